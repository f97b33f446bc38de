/*
 * Routes player clicks on the loom to its ArcaneLoomBlockEntity, and only on the server. A held
 * item goes to insert. An empty hand either cycles the pattern, when sneaking, or weaves or takes
 * back. Whenever useItemOn declines a held item it answers TRY_WITH_EMPTY_HAND, which lets the
 * game carry on into useWithoutItem, so the two handlers form one chain. Client-side calls never
 * touch the block entity.
 */
package dev.differential.mod.arcane;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.Differential;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The arcane loom block: infused string and trims go in from the hand, an empty hand weaves the chosen garment (or
 * takes the materials back), and a sneaking empty hand cycles the pattern.
 */
public final class ArcaneLoomBlock extends Block implements EntityBlock {
    /**
     * Built by simpleCodec from the properties constructor alone, since the block has no fields of
     * its own.
     */
    public static final MapCodec<ArcaneLoomBlock> CODEC = simpleCodec(ArcaneLoomBlock::new);

    public ArcaneLoomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ArcaneLoomBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneLoomBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // On the client, or when the entity at pos is missing or of another type, the click is
        // reported as handled and nothing happens.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos)
                instanceof ArcaneLoomBlockEntity loom)) {
            return InteractionResult.SUCCESS;
        }
        // An accepted item ends the click. A refused infused string, gold or leather ends it with
        // FAIL, so a loom material that is turned away does not also trigger a weave or take-back.
        // Any other item is passed on to useWithoutItem, where it acts like an empty hand.
        return loom.insert(stack, player) ? InteractionResult.SUCCESS
                : stack.is(Differential.INFUSED_STRING.get()) || stack.is(Differential.INFUSED_GOLD.get())
                || stack.is(Differential.INFUSED_LEATHER.get()) ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos)
                instanceof ArcaneLoomBlockEntity loom) {
            if (player.isShiftKeyDown()) {
                // Sneaking is checked first, so a sneaking empty hand never weaves or takes back.
                loom.cyclePattern(player);
            } else {
                loom.weaveOrTake(player);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
