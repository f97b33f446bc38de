/*
 * Defines the drive shaft as a member block whose only state is AXIS. The axis is chosen at
 * placement, carried through rotation by KineticShapes.rotateAxis, and used to pick the matching
 * rod outline. The outlines are built once per axis and looked up by AXIS, and each shaft gets a
 * ShaftBlockEntity.
 */
package dev.differential.mod.block.kinetic;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.KineticShapes;
import dev.differential.mod.block.MemberBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Drive shaft: places on any face, axis set by the clicked face; a thin rod along its axis. */
public final class ShaftBlock extends MemberBlock {

    public static final MapCodec<ShaftBlock> CODEC = simpleCodec(ShaftBlock::new);

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    /**
     * Rods made with 2.0, against the 3.0 the fluid pipe uses, kept as one shape per axis.
     */
    private static final Map<Direction.Axis, VoxelShape> SHAPES = KineticShapes.rods(2.0);

    public ShaftBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Z is only the starting axis; placement always sets it.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.Z));
    }

    @Override
    protected MapCodec<ShaftBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a side face keeps that face's axis, so the north face gives Z. A top or bottom
        // face gives Y only for a sneaking player. With no player, or without sneaking, the
        // horizontal facing decides, so clicking a top face while facing east gives X.
        Direction.Axis axis = context.getClickedFace().getAxis();
        // A vertical shaft only when sneaking; otherwise the axis follows the player's facing.
        if (axis == Direction.Axis.Y && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown())) {
            axis = context.getHorizontalDirection().getAxis();
        }
        return defaultBlockState().setValue(AXIS, axis);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Delegated to KineticShapes.rotateAxis, which is handed the AXIS property to change.
        return KineticShapes.rotateAxis(state, AXIS, rotation);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Looked up by the current axis, so the outline rod runs along the shaft.
        return SHAPES.get(state.getValue(AXIS));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShaftBlockEntity(pos, state);
    }
}
