/*
 * Shared click handling for the processing machines. On the server a held item is offered to the
 * ProcessingMachineBlockEntity. An empty hand, or an item the first handler passes on, empties the
 * machine into the player. Subclasses supply the codec and the concrete block entity, while both
 * handlers stay here.
 */
package dev.differential.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Base block of the work-path processing machines: a held item is loaded into the
 * {@link ProcessingMachineBlockEntity}, an empty hand takes its contents back.
 */
public abstract class ProcessingMachineBlock extends MemberBlock {

    protected ProcessingMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        if (stack.isEmpty()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // On the client, or without a processing entity at pos, the click reports SUCCESS and
        // nothing changes.
        if (!(level instanceof ServerLevel)
                || !(level.getBlockEntity(pos) instanceof ProcessingMachineBlockEntity machine)) {
            return InteractionResult.SUCCESS;
        }
        // An item the machine accepts but insert refused ends with FAIL, so it does not fall
        // through to takeAll. An item the machine never accepts goes on to useWithoutItem and
        // takes the contents back.
        return machine.insert(stack, player) ? InteractionResult.SUCCESS
                : machine.accepts(stack) ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel
                && level.getBlockEntity(pos) instanceof ProcessingMachineBlockEntity machine) {
            machine.takeAll(player);
        }
        return InteractionResult.SUCCESS;
    }
}
