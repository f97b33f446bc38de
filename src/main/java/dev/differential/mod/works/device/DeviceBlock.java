/*
 * One Block class shared by every device kind. Each instance carries a Kind that fixes how FACING
 * is chosen at placement and which outline shape it has. Block entities come from per-kind
 * factories registered through factory(); until one is registered for a kind, newBlockEntity
 * returns null. Every instance gets the same ticker, which calls tick on Ticking entities on both
 * sides and serverTick on PoweredBlockEntity entities on the server only. Right-clicks are
 * forwarded to Interactive entities, only GRID_MONITOR feeds comparators, and device entities set
 * the LIT property through showLit.
 */
package dev.differential.mod.works.device;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.works.electric.PoweredBlockEntity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * One block class for all device kinds. Each kind supplies a placement rule
 * and shape; block state, entity factory, ticking, item interaction and
 * comparator output are shared.
 */
public final class DeviceBlock extends Block implements EntityBlock {
    /**
     * Any of the six directions; UP placement kinds always store UP.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * How getStateForPlacement picks FACING for a kind.
     */
    public enum Placement { HORIZONTAL_TO_PLAYER, LOOK, AGAINST_FACE, UP }

    /**
     * Shapes are in sixteenths of a block via Block.box. Example: CHARGING_STATION is 14 by 14
     * wide and 10 high, inset one pixel on each side.
     */
    public enum Kind {
        BELT_MOTOR(Placement.HORIZONTAL_TO_PLAYER, Block.box(1, 0, 1, 15, 12, 15)),
        EXTRACTOR(Placement.LOOK, Shapes.block()),
        TESLA_COIL(Placement.UP, Block.box(2, 0, 2, 14, 16, 14)),
        CHARGING_STATION(Placement.HORIZONTAL_TO_PLAYER, Block.box(1, 0, 1, 15, 10, 15)),
        GRID_MONITOR(Placement.HORIZONTAL_TO_PLAYER, Shapes.block()),
        /**
         * getShape never uses this box; the lamp's shape comes from lampShape and follows FACING.
         */
        INDUSTRIAL_LAMP(Placement.AGAINST_FACE, Block.box(3, 3, 3, 13, 13, 13));

        final Placement placement;
        final VoxelShape shape;

        Kind(Placement placement, VoxelShape shape) {
            this.placement = placement;
            this.shape = shape;
        }

        public String id() {
            // Lower-cased enum name, e.g. TESLA_COIL becomes "tesla_coil". Locale.ROOT keeps the
            // result the same under any default locale.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Block entities that react to right-clicks, with or without an item. */
    public interface Interactive {
        /**
         * Whatever this returns becomes the block's useItemOn or useWithoutItem result.
         */
        InteractionResult use(Player player, ItemStack held, InteractionHand hand);
    }

    /** Block entities that tick themselves on both sides instead of the shared server tick. */
    public interface Ticking {
        void tick();
    }

    /**
     * One codec per kind, built once in the static block; codec() looks it up by the instance's
     * kind.
     */
    private static final Map<Kind, MapCodec<DeviceBlock>> CODECS = new EnumMap<>(Kind.class);
    /**
     * Starts empty and is filled only by factory().
     */
    private static final Map<Kind, BiFunction<BlockPos, BlockState, BlockEntity>> FACTORIES = new EnumMap<>(Kind.class);

    static {
        for (Kind k : Kind.values()) {
            // Each codec rebuilds the block from its properties with the same kind captured from
            // the loop.
            CODECS.put(k, simpleCodec(p -> new DeviceBlock(p, k)));
        }
    }

    /** Registers the block entity factory for a kind. */
    public static void factory(Kind kind, BiFunction<BlockPos, BlockState, BlockEntity> f) {
        // A second registration for the same kind replaces the first.
        FACTORIES.put(kind, f);
    }

    private final Kind kind;

    public DeviceBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        // The default faces UP for UP placement kinds and NORTH otherwise, so the default is valid
        // before placement sets FACING.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, kind.placement == Placement.UP ? Direction.UP : Direction.NORTH)
                .setValue(LIT, false));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected MapCodec<DeviceBlock> codec() {
        return CODECS.get(kind);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction f = switch (kind.placement) {
            // Faces back toward the player. Example: a player looking north places a block facing
            // south.
            case HORIZONTAL_TO_PLAYER -> context.getHorizontalDirection().getOpposite();
            // Faces along the player's look, including up or down, so the front points away from
            // the player.
            case LOOK -> context.getNearestLookingDirection();
            // faces the block it was placed against
            case AGAINST_FACE -> context.getClickedFace().getOpposite();
            case UP -> Direction.UP;
        };
        return defaultBlockState().setValue(FACING, f);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation turns FACING; vertical facings come out unchanged.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror implies for the current facing, then
        // applied through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the lamp's outline depends on state; every other kind keeps its fixed shape
        // whatever its FACING.
        if (kind == Kind.INDUSTRIAL_LAMP) return lampShape(state.getValue(FACING));
        return kind.shape;
    }

    // The lamp's box sits against the block it is mounted on.
    private static VoxelShape lampShape(Direction mount) {
        // Each box is 8 pixels across and 9 deep, flush against the mounting side. Example: DOWN
        // spans y 0 to 9, UP spans y 7 to 16.
        return switch (mount) {
            case DOWN -> Block.box(4, 0, 4, 12, 9, 12);
            case UP -> Block.box(4, 7, 4, 12, 16, 12);
            case NORTH -> Block.box(4, 3, 0, 12, 12, 9);
            case SOUTH -> Block.box(4, 3, 7, 12, 12, 16);
            case WEST -> Block.box(0, 3, 4, 9, 12, 12);
            case EAST -> Block.box(7, 3, 4, 16, 12, 12);
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        BiFunction<BlockPos, BlockState, BlockEntity> f = FACTORIES.get(kind);
        // Kinds with no registered factory get no block entity.
        return f == null ? null : f.apply(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                          BlockEntityType<T> type) {
        // Self-ticking entities tick on both sides; powered ones tick on the
        // server only.
        return (l, p, s, be) -> {
            if (be instanceof Ticking t) {
                t.tick();
            } else if (!l.isClientSide() && be instanceof PoweredBlockEntity pe) {
                pe.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // An empty hand or a non-interactive entity returns TRY_WITH_EMPTY_HAND, so the game falls
        // through to useWithoutItem.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof Interactive i)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        return i.use(player, stack, hand);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Empty-hand clicks always reach the entity as EMPTY in MAIN_HAND.
        return level.getBlockEntity(pos) instanceof Interactive i
                ? i.use(player, ItemStack.EMPTY, InteractionHand.MAIN_HAND)
                : InteractionResult.PASS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Only GRID_MONITOR reports comparator output; other kinds never have
        // getAnalogOutputSignal called for them.
        return kind == Kind.GRID_MONITOR;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Returns 0 when the entity at pos is not a GridMonitorBlockEntity.
        return level.getBlockEntity(pos) instanceof GridMonitorBlockEntity m ? m.signal() : 0;
    }

    // ---- Lit state ----------------------------------------------------------

    /** Flip LIT on state change only (block updates are not free). */
    public static void showLit(Level level, BlockPos pos, boolean lit) {
        BlockState s = level.getBlockState(pos);
        // Reads LIT only after checking the block is a DeviceBlock, since other states lack that
        // property. Skips setBlock when LIT already matches. UPDATE_CLIENTS sends the change to
        // clients without neighbour updates.
        if (s.getBlock() instanceof DeviceBlock && s.getValue(LIT) != lit) {
            level.setBlock(pos, s.setValue(LIT, lit), Block.UPDATE_CLIENTS);
        }
    }
}
