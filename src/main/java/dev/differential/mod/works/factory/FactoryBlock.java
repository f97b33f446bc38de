/*
 * Implements every factory machine as one block type whose behaviour splits on the FactoryKind it
 * was built with. The state holds a horizontal FACING and a LIT flag, and placement, rotation and
 * mirroring touch only FACING. The block entity is ticked on the server only. A water bucket used
 * on a washing machine tops up its water, and any other use opens the block entity's menu, with
 * the position and kind written out for the client.
 */
package dev.differential.mod.works.factory;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * One block class for every factory machine; the {@link FactoryKind} picks the recipes, slots and rating. Use opens
 * the machine's menu; a water bucket fills a machine that washes.
 */
public final class FactoryBlock extends Block implements EntityBlock {
    /**
     * FACING and LIT must both be added in createBlockStateDefinition before the constructor's
     * default state can set them.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /** One bucket of water, in millibuckets. */
    private static final int BUCKET = 1_000;

    /**
     * One codec per kind, filled once when the class loads; every FactoryKind constant gets an
     * entry.
     */
    private static final Map<FactoryKind, MapCodec<FactoryBlock>> CODECS = new EnumMap<>(FactoryKind.class);

    static {
        for (FactoryKind k : FactoryKind.values()) {
            // Each codec rebuilds the block with the kind captured by this loop, since the
            // properties alone do not tell the kinds apart.
            CODECS.put(k, simpleCodec(p -> new FactoryBlock(p, k)));
        }
    }

    private final FactoryKind kind;

    public FactoryBlock(BlockBehaviour.Properties properties, FactoryKind kind) {
        super(properties);
        this.kind = kind;
        // New machines start facing north and unlit.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    public FactoryKind kind() {
        return kind;
    }

    @Override
    protected MapCodec<FactoryBlock> codec() {
        return CODECS.get(kind);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: placed by a player looking SOUTH, the machine faces NORTH, its front toward
        // them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FactoryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Only the server ticks machines; the instanceof check skips any other block entity passed
        // in.
        return level.isClientSide() ? null
                : (l, p, s, be) -> { if (be instanceof FactoryBlockEntity f) f.serverTick(); };
    }

    /** A water bucket goes into a machine that takes water; anything else falls through to opening the menu. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Returning TRY_WITH_EMPTY_HAND lets the game go on to useWithoutItem, so a machine that
        // does not wash, or any other held item, still opens the menu.
        if (!kind.water || !stack.is(Items.WATER_BUCKET)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof FactoryBlockEntity f) {
            // If the machine refuses the water (addWater returns false), the bucket stays full and
            // the use falls through to opening the menu.
            if (!f.addWater(BUCKET)) {
                return InteractionResult.TRY_WITH_EMPTY_HAND;
            }
            // The water bucket in hand is swapped for an empty bucket through
            // ItemUtils.createFilledResult.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
            // The sound has no source player, so every nearby player hears it, the user included.
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1f, 1f);
        }
        return InteractionResult.SUCCESS;
    }

    /** Opens the machine's menu; the client reads the position and the kind back from the extra data. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The block entity itself is the menu provider, and the menu opens only from the server.
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof FactoryBlockEntity f) {
            player.openMenu(f, buf -> {
                // The reading side must take these in the same order, position first and then the
                // kind's ordinal; the ordinal depends on the order of the FactoryKind constants.
                buf.writeBlockPos(pos);
                buf.writeVarInt(f.kind().ordinal());
            });
        }
        return InteractionResult.SUCCESS;
    }
}
