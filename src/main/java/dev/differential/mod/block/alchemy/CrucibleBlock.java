/*
 * Hands clicks on the crucible to its CrucibleBlockEntity on the server. Unlike the other members,
 * the held-item case passes both stack and hand to the entity's use method and returns whatever
 * result that method chooses, so the entity alone picks the outcome for every held item. An empty
 * hand calls takeBack. CONTENTS is a block-state value from 0 to 3, declared here and started at
 * 0.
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The crucible block: water, essence and catalyst go in by hand, brewed charges come
 * out into glass bottles, and an empty hand takes the ingredients back.
 */
public final class CrucibleBlock extends MemberBlock {
    public static final MapCodec<CrucibleBlock> CODEC =
        simpleCodec(CrucibleBlock::new);

    /** 0 empty, 1 water, 2 brewing, 3 charges ready. */
    public static final IntegerProperty CONTENTS =
        IntegerProperty.create("contents", 0, 3);

    public CrucibleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // CONTENTS must be in the state definition before it is defaulted, so a placed crucible
        // starts at 0, empty.
        registerDefaultState(stateDefinition.any().setValue(CONTENTS, 0));
    }

    @Override
    protected MapCodec<CrucibleBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CONTENTS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // On the client, or without a crucible entity, the click reports SUCCESS and nothing
        // changes.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos)
                instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.SUCCESS;
        }
        // The entity's own InteractionResult is returned as is. If that result is
        // TRY_WITH_EMPTY_HAND, the click goes on to useWithoutItem and so to takeBack.
        return crucible.use(stack, player, hand);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos)
                instanceof CrucibleBlockEntity crucible) {
            // There is no sneaking branch here: any empty-hand use goes to takeBack.
            crucible.takeBack(player);
        }
        return InteractionResult.SUCCESS;
    }
}
