package dev.differential.mod.works.electric;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A cable segment, copper or electrum. Cables carry no state of their own: {@link PowerGrids} groups them with the
 * members they touch and ticks the grids centrally, so the block has no ticker.
 */
public final class CableBlock extends Block implements EntityBlock {
    public static final MapCodec<CableBlock> COPPER_CODEC = simpleCodec(p -> new CableBlock(p, false));
    public static final MapCodec<CableBlock> ELECTRUM_CODEC = simpleCodec(p -> new CableBlock(p, true));

    private static final VoxelShape SHAPE = Block.box(5, 5, 5, 11, 11, 11);

    private final boolean electrum;

    public CableBlock(BlockBehaviour.Properties properties, boolean electrum) {
        super(properties);
        this.electrum = electrum;
    }

    /** True for the low-loss electrum cable. */
    public boolean electrum() { return electrum; }

    @Override
    protected MapCodec<CableBlock> codec() {
        return electrum ? ELECTRUM_CODEC : COPPER_CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }

    /** Something beside the cable changed: an energy handler may have come or gone, so the grids are re-formed. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).markDirty();
        }
    }
}
