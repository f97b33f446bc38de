/*
 * Defines the plain pipe as a water-path member with a fluid port on every face, a cross-shaped
 * outline and a WaterJunctionBlockEntity behind it. Bucket handling is inherited from WaterBlock.
 */
package dev.differential.mod.block.fluid;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.KineticShapes;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain water pipe: a water junction open on every face.
 */
public final class FluidPipeBlock extends WaterBlock {

    public static final MapCodec<FluidPipeBlock> CODEC = simpleCodec(FluidPipeBlock::new);

    /** Thin runs along all three axes, one for each pair of open faces. */
    private static final VoxelShape SHAPE = shape();

    public FluidPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Joins the three rods that KineticShapes.rods(3.0) gives, one per axis, into a single cross.
     * It runs once, when SHAPE is initialised, not on every shape query.
     */
    private static VoxelShape shape() {
        Map<Direction.Axis, VoxelShape> rods = KineticShapes.rods(3.0);
        return Shapes.or(rods.get(Direction.Axis.X), rods.get(Direction.Axis.Y), rods.get(Direction.Axis.Z));
    }

    @Override
    protected MapCodec<FluidPipeBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean hasFluidPort(BlockState state, Direction face) {
        // Answers true for all six faces regardless of state, so every face counts as a port.
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets the same outline, since the pipe declares no state properties.
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterJunctionBlockEntity(pos, state);
    }
}
