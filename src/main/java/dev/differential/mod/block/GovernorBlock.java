/*
 * Defines the governor as a member block with a six-way facing, whose use adjusts the setpoint
 * held in its GovernorBlockEntity. Placement, rotation and mirroring only change FACING. The valve
 * work and the setpoint value belong to the block entity; this class just forwards a signed step
 * and reports the result to the player.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The governor: a valve from the node behind it to the node ahead, steering the front
 * node towards a setpoint. The valve itself lives in {@link GovernorBlockEntity}.
 */
public final class GovernorBlock extends MemberBlock {

    public static final MapCodec<GovernorBlock> CODEC = simpleCodec(GovernorBlock::new);

    /** The front: the node the governor steers. The opposite face is the source. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /** Setpoint change per use, kelvin. */
    public static final double SETPOINT_STEP = 50.0;

    public GovernorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING must be in the state definition before it can be defaulted. NORTH is only the
        // initial value, since placement overrides it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<GovernorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getNearestLookingDirection can give any of the six directions, so a governor placed
        // while looking down steers the node below it.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation.rotate turns only horizontal directions, so an UP or DOWN governor keeps its
        // facing.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation of the current facing. Mirror.FRONT_BACK turns an EAST
        // facing half round to WEST and leaves NORTH alone.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GovernorBlockEntity(pos, state);
    }

    /** Use raises the setpoint a step, sneak-use lowers it; the new setpoint is shown. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof GovernorBlockEntity governor) {
            // Sneaking subtracts SETPOINT_STEP, otherwise it is added. What is shown is the value
            // adjustSetpoint returns, not the requested sum.
            double setpoint = governor.adjustSetpoint(player.isShiftKeyDown() ? -SETPOINT_STEP : SETPOINT_STEP);
            // Formatted with no decimals, so a setpoint of 350.0 kelvin reads 350.
            player.sendOverlayMessage(Component.translatable("message.differential.governor.setpoint",
                    String.format("%.0f", setpoint)));
        }
        // SUCCESS is returned on both sides, whether or not a governor entity was found.
        return InteractionResult.SUCCESS;
    }
}
