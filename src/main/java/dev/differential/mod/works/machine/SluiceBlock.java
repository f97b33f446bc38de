/*
 * Defines a horizontally facing block that creates a SluiceBlockEntity and passes player clicks to
 * it on the server. Placement points the outlet the way the player is looking, and rotation and
 * mirroring turn that facing along with the structure. A click with a held item tries
 * sluice.insert. If that is refused, a washable input blocks the click, while any other item falls
 * through to the empty-hand path, which calls takeAll.
 */
package dev.differential.mod.works.machine;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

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
 * The sluice block: water enters at the back and leaves through the outlet at {@link #FACING}. A held washable item
 * is fed in; an empty hand takes the products, or the input when there are none.
 */
public final class SluiceBlock extends MemberBlock {
    public static final MapCodec<SluiceBlock> CODEC = simpleCodec(SluiceBlock::new);

    /** The outlet face; the inlet is opposite. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SluiceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<SluiceBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Water runs away from the player who places it: the inlet is on the near side. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the direction the player is looking, so a player looking north
        // gets the outlet on the north side, away from them, and the inlet on their side.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it gives for the current facing, so a facing on
        // the mirrored axis turns around and any other facing is left as it is.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SluiceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND hands an empty hand on to useWithoutItem.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Only the server changes the sluice's contents; the client, or a position whose entity is
        // missing or of another type, just reports SUCCESS.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos) instanceof SluiceBlockEntity sluice)) {
            return InteractionResult.SUCCESS;
        }
        // When insert refuses, an item that has a sluice recipe returns FAIL, so the click ends
        // there; an item with no recipe falls through to the empty-hand action, so clicking with
        // any other item still takes products out.
        return sluice.insert(stack, player) ? InteractionResult.SUCCESS
                : SluiceRecipes.forInput(stack) != null ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof SluiceBlockEntity sluice) {
            // Runs for empty-hand clicks and for held items that have no sluice recipe; the client
            // still returns SUCCESS without changing anything.
            sluice.takeAll(player);
        }
        return InteractionResult.SUCCESS;
    }
}
