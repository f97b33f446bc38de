/*
 * Binds the mill to the shared ProcessingMachineBlock click handling. It adds only its codec and a
 * MillBlockEntity, which is the machine the inherited loading and take-back calls reach.
 */
package dev.differential.mod.block.kinetic;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.ProcessingMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The grinding mill block; its entity is a {@link MillBlockEntity}. */
public final class MillBlock extends ProcessingMachineBlock {

    public static final MapCodec<MillBlock> CODEC = simpleCodec(MillBlock::new);

    public MillBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MillBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MillBlockEntity(pos, state);
    }
}
