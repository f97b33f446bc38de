/*
 * Defines one block class for both pumps and turbines, told apart by the FluidMachine.Kind fixed
 * at construction. The kind picks which of the two codecs the block reports. FACING marks the
 * outlet side; it is set at placement and kept through rotation and mirroring. Use on the server
 * cycles the throttle in the HydraulicMachineBlockEntity and shows the new setting to the player.
 */
package dev.differential.mod.block.fluid;

import com.mojang.serialization.MapCodec;

import dev.differential.core.fluid.FluidMachine;
import dev.differential.mod.block.MemberBlock;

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
 * A pump or a turbine. The inlet is behind, the outlet in front; the machine itself
 * lives in {@link HydraulicMachineBlockEntity}.
 */
public final class HydraulicMachineBlock extends MemberBlock {

    /**
     * Both codecs build from properties only, with the kind fixed inside each lambda, because the
     * kind is not part of the encoded properties.
     */
    public static final MapCodec<HydraulicMachineBlock> PUMP_CODEC =
            simpleCodec(p -> new HydraulicMachineBlock(p, FluidMachine.Kind.PUMP));
    public static final MapCodec<HydraulicMachineBlock> TURBINE_CODEC =
            simpleCodec(p -> new HydraulicMachineBlock(p, FluidMachine.Kind.TURBINE));

    /** The front, where the outlet is. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /**
     * Fixed for the life of the block and not stored in the block state, so every state of one
     * block shares it.
     */
    private final FluidMachine.Kind kind;

    public HydraulicMachineBlock(BlockBehaviour.Properties properties, FluidMachine.Kind kind) {
        super(properties);
        this.kind = kind;
        // NORTH is only the initial facing; placement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Returns the kind given at construction; newBlockEntity creates the entity without it.
     */
    public FluidMachine.Kind kind() {
        return kind;
    }

    /**
     * Any kind other than TURBINE gets PUMP_CODEC.
     */
    @Override
    protected MapCodec<HydraulicMachineBlock> codec() {
        // Each kind has its own codec, so it decodes back as the same machine.
        return kind == FluidMachine.Kind.TURBINE ? TURBINE_CODEC : PUMP_CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The outlet faces the way the player looks, so water runs away from them. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation.rotate leaves UP and DOWN unchanged, so only a horizontal outlet swings round.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as a rotation of the facing. Under Mirror.LEFT_RIGHT a NORTH
        // outlet turns to SOUTH, while an EAST one stays put.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HydraulicMachineBlockEntity(pos, state);
    }

    /** Use cycles the throttle and shows the new setting as a percentage. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof HydraulicMachineBlockEntity machine) {
            // cycleThrottle returns the new setting as a fraction, which is scaled and printed
            // with no decimals, so 0.75 reads 75.
            double t = machine.cycleThrottle();
            player.sendOverlayMessage(Component.translatable("message.differential.hydraulic.throttle",
                    String.format("%.0f", t * 100.0)));
        }
        // SUCCESS is returned on both sides, whether or not the machine entity was found.
        return InteractionResult.SUCCESS;
    }
}
