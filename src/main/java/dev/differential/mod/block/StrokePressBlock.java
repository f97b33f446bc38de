/*
 * Registers the stroke press as a processing machine block. simpleCodec builds it from its
 * properties alone, and each placement creates a fresh PressBlockEntity to hold the press's items
 * and state.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The stroke press block; its entity is a {@link PressBlockEntity}. */
public final class StrokePressBlock extends ProcessingMachineBlock {

    public static final MapCodec<StrokePressBlock> CODEC = simpleCodec(StrokePressBlock::new);

    public StrokePressBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<StrokePressBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity starts with empty input and output.
        return new PressBlockEntity(pos, state);
    }
}
