package dev.differential.mod.block.fluid;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Cistern column block. A vertical stack fuses into one water node whose capacity is
 * {@code 1 m³ × height}; every face is a fluid port, and rainfall lands in its open top.
 *
 * <p>Transfers pass through {@link CisternFluidHandler} onto the network's pending external flow.
 */
public final class CisternBlock extends WaterBlock {

    /**
     * Codec for a block with no properties beyond its settings, built through the properties-only
     * constructor.
     */
    public static final MapCodec<CisternBlock> CODEC = simpleCodec(CisternBlock::new);

    /** 0 = empty … 8 = full, so a world glance reads the charge. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 8);

    public CisternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state can set LEVEL only because the block constructor has already run
        // createBlockStateDefinition, which adds LEVEL.
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected MapCodec<CisternBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public boolean hasFluidPort(BlockState state, Direction face) {
        return true;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CisternBlockEntity(pos, state);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    /** Comparator output, driven by the column's fill fraction. */
    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Any entity other than a cistern gives no signal.
        if (level.getBlockEntity(pos) instanceof CisternBlockEntity c) {
            double fill = c.fillFraction();
            if (fill <= 1.0e-6) {
                return 0;
            }
            // Any water reads at least 1, and 95 % or more reads a full 15. In between the value
            // is rounded: 0.02 gives 0.3, raised to 1, and 0.5 gives 7.5, rounded to 8.
            return fill >= 0.95 ? 15 : Math.max(1, Math.min(14, (int) Math.round(fill * 15.0)));
        }
        return 0;
    }
}
