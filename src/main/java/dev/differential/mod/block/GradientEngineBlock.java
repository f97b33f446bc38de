/*
 * Defines the engine block: which grade it is, which way it faces, and how players use it. The
 * constructor stores the grade's rated hot temperature and a north default facing. The codec is
 * picked from that rating, and placement, rotation and mirroring all act on the single FACING
 * property. Both use handlers act only on the server, hand the work to the EngineBlockEntity at
 * the position, and report the outcome as an overlay message.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.Differential;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The gradient engine block, built in three grades.
 *
 * <p>The grades differ only in one number, {@link #ratedMaxHot()}: the hottest
 * temperature the engine is rated for. The thermal behaviour itself lives in
 * {@link EngineBlockEntity}.
 */
public final class GradientEngineBlock extends MemberBlock {

    /** Rated hot temperatures of the three built grades. */
    public static final double STANDARD_RATING = 1000.0;
    /**
     * A hardened engine is rated 250 K above a standard one, and a gradite engine 600 K above.
     */
    public static final double HARDENED_RATING = 1250.0;
    public static final double GRADITE_RATING = 1600.0;

    public static final MapCodec<GradientEngineBlock> CODEC =
            simpleCodec(p -> new GradientEngineBlock(p, STANDARD_RATING));
    public static final MapCodec<GradientEngineBlock> HARDENED_CODEC =
            simpleCodec(p -> new GradientEngineBlock(p, HARDENED_RATING));
    public static final MapCodec<GradientEngineBlock> GRADITE_CODEC =
            simpleCodec(p -> new GradientEngineBlock(p, GRADITE_RATING));

    /**
     * The vanilla four-way horizontal facing, so FACING takes only NORTH, SOUTH, EAST or WEST.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final double ratedMaxHot;

    /**
     * The rating is stored as given, without any check. Any value below 1000 still selects the
     * standard codec.
     */
    public GradientEngineBlock(BlockBehaviour.Properties properties, double ratedMaxHotKelvin) {
        super(properties);
        this.ratedMaxHot = ratedMaxHotKelvin;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public double ratedMaxHot() {
        return ratedMaxHot;
    }

    /**
     * Ratings are checked from the top down. For example, 1250 is not at least 1600 but is above
     * 1000, so it gets HARDENED_CODEC, while exactly 1000 falls through to CODEC.
     */
    @Override
    protected MapCodec<GradientEngineBlock> codec() {
        // Each grade has its own codec, so it decodes back at its own rating.
        return ratedMaxHot >= GRADITE_RATING
                ? GRADITE_CODEC
                : ratedMaxHot > STANDARD_RATING ? HARDENED_CODEC : CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The engine faces back toward the player placing it. A player looking north places an
        // engine facing SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes. For example, CLOCKWISE_90 turns NORTH into EAST.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation for the current facing and goes through state.rotate,
        // which ends in rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EngineBlockEntity(pos, state);
    }

    /** A seal ring replaces the engine's seal if it needs it; otherwise the player is told it is fine. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        if (!stack.is(Differential.SEAL_RING.get())) {
            // Anything other than a seal ring passes on, so the game can try the bare-hand path
            // and cycle the throttle.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // On the client, or when the block entity is not an engine, nothing changes but the use
        // still counts as a success.
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof EngineBlockEntity engine) {
            if (engine.replaceSeal()) {
                // A ring is spent only when replaceSeal returns true, meaning the seal was
                // actually replaced.
                stack.consume(1, player);
                player.sendOverlayMessage(Component.translatable("message.differential.engine.seal_replaced"));
            } else {
                player.sendOverlayMessage(Component.translatable("message.differential.engine.seal_fine"));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Bare-handed use cycles the throttle and shows the new setting as a percentage. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof EngineBlockEntity engine) {
            // The returned fraction is shown as a whole-number percentage. For example, 0.5
            // becomes "50".
            double t = engine.cycleThrottle();
            player.sendOverlayMessage(Component.translatable("message.differential.engine.throttle",
                    String.format("%.0f", t * 100.0)));
        }
        return InteractionResult.SUCCESS;
    }
}
