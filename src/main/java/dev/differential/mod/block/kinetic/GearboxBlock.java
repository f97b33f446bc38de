/*
 * Defines the gearbox as a member block with no state of its own. Its only behaviour here is
 * creating a GearboxBlockEntity; placement, shape and use fall back to the defaults of MemberBlock
 * and the game.
 */
package dev.differential.mod.block.kinetic;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The gearbox block: joins the drive train from every side; its entity is a {@link GearboxBlockEntity}. */
public final class GearboxBlock extends MemberBlock {

    /**
     * Needs only the properties, since the block has no other fields.
     */
    public static final MapCodec<GearboxBlock> CODEC = simpleCodec(GearboxBlock::new);

    public GearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<GearboxBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GearboxBlockEntity(pos, state);
    }
}
