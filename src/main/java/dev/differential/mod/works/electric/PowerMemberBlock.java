/*
 * Defines one block class shared by three machine kinds. The kind is fixed at construction and
 * decides which codec serializes the block and which block entity it creates. Every state carries
 * a facing and a lit flag. Placement sets the facing from where the player looks, and rotation and
 * mirroring turn that facing so structure transforms keep it consistent.
 */
package dev.differential.mod.works.electric;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * One block for three electrical machines: the thermocouple, the dynamo and the heater. The kind picks the codec and
 * the block entity.
 */
public final class PowerMemberBlock extends MemberBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public enum Kind { THERMOCOUPLE, DYNAMO, HEATER }

    /**
     * There is one codec per kind, each rebuilding the block with its kind baked in, because
     * simpleCodec carries only the block properties. codec() must hand back the codec matching
     * this instance's kind.
     */
    public static final MapCodec<PowerMemberBlock> THERMOCOUPLE_CODEC =
            simpleCodec(p -> new PowerMemberBlock(p, Kind.THERMOCOUPLE));
    public static final MapCodec<PowerMemberBlock> DYNAMO_CODEC =
            simpleCodec(p -> new PowerMemberBlock(p, Kind.DYNAMO));
    public static final MapCodec<PowerMemberBlock> HEATER_CODEC =
            simpleCodec(p -> new PowerMemberBlock(p, Kind.HEATER));

    private final Kind kind;

    public PowerMemberBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    public Kind kind() { return kind; }

    @Override
    protected MapCodec<PowerMemberBlock> codec() {
        return switch (kind) {
            case THERMOCOUPLE -> THERMOCOUPLE_CODEC;
            case DYNAMO -> DYNAMO_CODEC;
            case HEATER -> HEATER_CODEC;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the dynamo faces back toward the player. Looking north gives a dynamo facing south,
        // while a thermocouple or heater faces north. LIT stays false from the default state.
        Direction look = context.getNearestLookingDirection();
        return defaultBlockState().setValue(FACING, kind == Kind.DYNAMO ? look.getOpposite() : look);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror implies for the current facing, then
        // applied through state.rotate, which reaches rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The switch covers every Kind with no default, so adding a kind without a branch here
        // fails to compile.
        return switch (kind) {
            case THERMOCOUPLE -> new ThermocoupleBlockEntity(pos, state);
            case DYNAMO -> new DynamoBlockEntity(pos, state);
            case HEATER -> new HeaterBlockEntity(pos, state);
        };
    }
}
