package dev.differential.mod.block.fluid;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Water path block used as a coolant jacket. It carries a water junction and is a fluid port on
 * every face.
 */
public final class CoolantJacketBlock extends WaterBlock {

    /**
     * Codec for a block with no properties beyond its settings.
     */
    public static final MapCodec<CoolantJacketBlock> CODEC = simpleCodec(CoolantJacketBlock::new);

    public CoolantJacketBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<CoolantJacketBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean hasFluidPort(BlockState state, Direction face) {
        // Every face is a port regardless of state, so pipes can join from any side.
        return true;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The jacket has no entity type of its own. It uses the plain water junction entity.
        return new WaterJunctionBlockEntity(pos, state);
    }
}
