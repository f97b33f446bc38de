/*
 * Forwards clicks on the alembic to its AlembicBlockEntity on the server. A held item is offered
 * to insert, and an empty hand takes everything back. The WORKING flag is kept in the block state;
 * this class declares it and starts it at false, and nothing here changes it afterwards.
 */
package dev.differential.mod.block.alchemy;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The alembic block: a held item is loaded into it, an empty hand takes its contents back.
 */
public final class AlembicBlock extends MemberBlock {
    public static final MapCodec<AlembicBlock> CODEC =
        simpleCodec(AlembicBlock::new);

    /** Set while a batch distils. */
    public static final BooleanProperty WORKING =
        BooleanProperty.create("working");

    public AlembicBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // WORKING has to be added in createBlockStateDefinition for this default to be valid, so a
        // new alembic starts idle.
        registerDefaultState(stateDefinition.any().setValue(WORKING, false));
    }

    @Override
    protected MapCodec<AlembicBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WORKING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlembicBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Client calls, and a missing or foreign block entity, report SUCCESS and do nothing.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos)
                instanceof AlembicBlockEntity alembic)) {
            return InteractionResult.SUCCESS;
        }
        // AlchemyRecipes.distillation returns null for items with no distillation. A distillable
        // item that insert refused ends with FAIL rather than triggering takeAll, and anything
        // else falls through to useWithoutItem.
        return alembic.insert(stack, player) ? InteractionResult.SUCCESS
                : AlchemyRecipes.distillation(stack) != null ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos)
                instanceof AlembicBlockEntity alembic) {
            // Runs for an empty hand and for any held item the item handler passed on, so clicking
            // with an unrelated item also empties the alembic.
            alembic.takeAll(player);
        }
        return InteractionResult.SUCCESS;
    }
}
