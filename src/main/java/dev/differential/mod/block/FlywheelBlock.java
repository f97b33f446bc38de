/*
 * Defines the flywheel mount block, which has a single AXIS state property. The default is Z. On
 * placement the axis comes from the clicked face, except that a click on a top or bottom face
 * gives a horizontal axis unless the player is sneaking. Rotation of the block is handed to
 * KineticShapes. Each placed block gets a FlywheelBlockEntity.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Flywheel mount: places on any face, axis set by the clicked face. */
public final class FlywheelBlock extends MemberBlock {

    public static final MapCodec<FlywheelBlock> CODEC = simpleCodec(FlywheelBlock::new);

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public FlywheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Z is the axis used when no placement context sets one.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.Z));
    }

    @Override
    protected MapCodec<FlywheelBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a side face always uses that face's horizontal axis. For example, clicking a
        // north face gives Z.
        Direction.Axis axis = context.getClickedFace().getAxis();
        // A vertical axle only when sneaking; otherwise the axis follows the player's facing.
        if (axis == Direction.Axis.Y && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown())) {
            // For example, clicking the top face while facing east without sneaking gives X. With
            // no player there is no sneaking, so a horizontal axis is used too.
            axis = context.getHorizontalDirection().getAxis();
        }
        return defaultBlockState().setValue(AXIS, axis);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return KineticShapes.rotateAxis(state, AXIS, rotation);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlywheelBlockEntity(pos, state);
    }
}
