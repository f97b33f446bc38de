package dev.differential.mod.block;

import dev.differential.mod.sim.InstallationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jspecify.annotations.Nullable;

/**
 * Base block of every installation member.
 *
 * <p>It declares no state of its own and no ticker: the {@link InstallationManager}
 * steps the members. Block events reach the block entity, which is how a machine's
 * operation is shown on both sides. A change beside the block marks the installation
 * for rebuilding, so what the members read from their surroundings at assembly (lava
 * or fire under a hot plate, water beside a cold plate or an intake) is read again.
 */
public abstract class MemberBlock extends BaseEntityBlock {

    protected MemberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level instanceof ServerLevel server) {
            InstallationManager.of(server).markDirty();
        }
    }
}
