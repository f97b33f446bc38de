package dev.differential.mod.block.fluid;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A water block that draws from adjacent source water. Every face is a fluid port.
 */
public final class WaterIntakeBlock extends WaterBlock {
    /**
     * Returned by codec() so the block type can be encoded.
     */
    public static final MapCodec<WaterIntakeBlock> CODEC = simpleCodec(WaterIntakeBlock::new);

    public WaterIntakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WaterIntakeBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean hasFluidPort(BlockState state, Direction face) {
        // Pipes may connect from any side, so an intake needs no orientation.
        return true; // every face is a port
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterIntakeBlockEntity(pos, state);
    }
}
