/*
 * Implements the plain and sorting conveyor belts as one block type, told apart by a sorting flag
 * that also picks the codec. The state holds the direction of travel and a powered flag, north and
 * unpowered by default, and the shape is a thin slab along the floor. The block entity ticks on
 * both client and server through tick(). On a sorting belt, an item used on the block is passed to
 * setFilter on the server.
 */
package dev.differential.mod.works.logistics;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A low belt segment that carries items and entities along {@link #FACING} while a belt motor keeps it
 * {@link #POWERED}. The sorting belt turns items matching its filter clockwise; using an item on it sets the filter.
 */
public final class ConveyorBeltBlock extends Block implements EntityBlock {
    /**
     * FACING is the direction of travel, not the side that faces the player as on the machines and
     * statues.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * The two codecs differ only in the sorting flag they pass, so codec() must return the one
     * that matches this block.
     */
    public static final MapCodec<ConveyorBeltBlock> CONVEYOR_CODEC = simpleCodec(p -> new ConveyorBeltBlock(p, false));
    public static final MapCodec<ConveyorBeltBlock> SORTING_CODEC = simpleCodec(p -> new ConveyorBeltBlock(p, true));

    /**
     * Full width and four pixels high, a quarter of a block, so entities stand at height 4/16 on
     * the belt.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 4, 16);

    private final boolean sorting;

    public ConveyorBeltBlock(BlockBehaviour.Properties properties, boolean sorting) {
        super(properties);
        this.sorting = sorting;
        // Belts start running north and stay unpowered until something sets POWERED.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(POWERED, false));
    }

    /** True for the sorting belt. */
    public boolean sorting() { return sorting; }

    @Override
    protected MapCodec<ConveyorBeltBlock> codec() {
        return sorting ? SORTING_CODEC : CONVEYOR_CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED);
    }

    /** The belt runs away from the player who lays it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // There is no getOpposite here: a player looking NORTH lays a belt running NORTH, away
        // from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Rotating a placed belt, for example in a structure, turns its direction of travel with
        // it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // As on the other facing blocks, mirroring is reduced to a rotation, so the direction of
        // travel is the only thing it changes.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConveyorBeltBlockEntity(pos, state);
    }

    /** Belts tick on both sides: the client moves its own player, the server everything else. */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The ticker is returned on both sides and for every block entity type; the instanceof
        // check makes it do nothing for anything but a belt entity.
        return (l, p, s, be) -> { if (be instanceof ConveyorBeltBlockEntity belt) belt.tick(); };
    }

    /** On a sorting belt, the held item becomes the filter. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand, or any item on a plain belt, falls through to useWithoutItem, which this
        // block does not override.
        if (!sorting || stack.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The filter changes only on the server; the client still returns SUCCESS, so the hand
        // swings even though nothing changes there.
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof ConveyorBeltBlockEntity belt) {
            belt.setFilter(stack);
        }
        return InteractionResult.SUCCESS;
    }
}
