/*
 * Defines a horizontally facing block that creates a WeatherweavingStationBlockEntity and passes
 * clicks to it. Placement turns the front toward the player, and rotation and mirroring turn that
 * facing along with the structure. A held item that the station accepts is inserted on the server.
 * A refused piece of armor or lining blocks the click, and any other item goes on to the
 * empty-hand path, which calls weaveOrTake.
 */
package dev.differential.mod.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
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
 * The weatherweaving station: a garment and a lining go in from the hand, and an empty hand weaves the lining into
 * the garment, or takes back a half-laid weave.
 */
public final class WeatherweavingStationBlock extends Block implements EntityBlock {
    public static final MapCodec<WeatherweavingStationBlock> CODEC = simpleCodec(WeatherweavingStationBlock::new);

    /**
     * Front of the station; placement sets it to point back at the player.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public WeatherweavingStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<WeatherweavingStationBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getOpposite gives a player who is looking north a station that faces south, toward them,
        // unlike the sluice, whose outlet faces away.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The facing turns around only when it lies on the mirrored axis.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherweavingStationBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // The acceptance check runs on both sides, so the client reaches FAIL or SUCCESS from the
        // same test as the server; a missing or foreign block entity counts as a refusal.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof WeatherweavingStationBlockEntity station)
                || !station.accepts(stack)) {
            // The result depends on what the item is, not on why it was refused: armor by
            // Climate.isArmor, or an item that has a lining, blocks the click with FAIL, while any
            // other item continues to the empty-hand action.
            return Climate.isArmor(stack) || WeatherweavingStationBlockEntity.liningOf(stack) != null
                    ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Only the server inserts; the client returns SUCCESS without touching the entity.
        if (level instanceof ServerLevel) {
            station.insert(stack, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof WeatherweavingStationBlockEntity station) {
            // Held items that are neither armor nor a lining also end up here, so a click with one
            // of them weaves or takes just as an empty hand does.
            station.weaveOrTake(player);
        }
        return InteractionResult.SUCCESS;
    }
}
