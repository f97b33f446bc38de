/*
 * Defines a horizontally facing block for one boss statue, whose block entity does its work on the
 * server. The constructor fixes which BossStatue the block stands for and sets a north default
 * facing. Placement, rotation and mirroring change only FACING, the codec is looked up per statue,
 * and the ticker passes each server tick to StatueBlockEntity.serverTick.
 */
package dev.differential.mod.statue;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A boss statue: one block per {@link BossStatue} line, its figure facing {@link #FACING}. Its entity blesses the
 * players around it.
 */
public final class StatueBlock extends Block implements EntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so only the four compass directions are
     * valid; createBlockStateDefinition must add it before any state can carry it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final BossStatue statue;

    public StatueBlock(BlockBehaviour.Properties properties, BossStatue statue) {
        super(properties);
        this.statue = statue;
        // The state definition is built inside the super constructor, so FACING already exists
        // here; setting a property that was never added would throw.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** The boss this statue honours. */
    public BossStatue statue() {
        return statue;
    }

    @Override
    protected MapCodec<StatueBlock> codec() {
        // Codecs are kept per statue, so each block returns the one for its own BossStatue.
        return Statues.CODECS.get(statue);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The figure faces the player who sets it down. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: a player looking EAST gets EAST from getHorizontalDirection, so the figure is
        // set facing WEST, back toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes the rotation that the mirror gives for the current facing, applied
        // through rotate above, so FACING stays the only property it touches.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StatueBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // The client gets no ticker; on the server the lambda skips any block entity that is not a
        // StatueBlockEntity instead of casting it.
        return level.isClientSide() ? null
                : (l, p, s, be) -> { if (be instanceof StatueBlockEntity statue) statue.serverTick(); };
    }
}
