/*
 * Keeps a cable segment in the server level's PowerGrids index while it is loaded, adding it on
 * load and removing it when its chunk unloads or it is removed, and answers a survey with the grid
 * lines for its position.
 */
package dev.differential.mod.works.electric;

import dev.differential.mod.block.Surveyable;
import dev.differential.mod.works.WorksPower;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity for a cable segment. Registers itself with the level's grid index on load. */
public final class CableBlockEntity extends BlockEntity implements Surveyable {

    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(WorksPower.CABLE_BLOCK_ENTITY.get(), pos, state);
    }

    /** True for an electrum cable. */
    public boolean electrum() {
        // Reads false when the current block is not a CableBlock, as well as for a non-electrum
        // cable.
        return getBlockState().getBlock() instanceof CableBlock cb && cb.electrum();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only a server level registers, so client-side copies never enter the grid index.
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).add(this);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level instanceof ServerLevel sl) {
            // Unloading and removal both deregister, so the index keeps no cable that is no longer
            // loaded.
            PowerGrids.of(sl).remove(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).remove(this);
        }
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // The survey grade is unused; a cable reports only its local grid's members, flow and
        // storage.
        GridReport.report(level, worldPosition, out);
    }
}
