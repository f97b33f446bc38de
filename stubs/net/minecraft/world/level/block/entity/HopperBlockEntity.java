// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity (not the real class): the hopper's
// item moving, which other blocks use to push stacks into containers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public abstract class HopperBlockEntity extends BlockEntity {
    protected HopperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The container whose block entity is at the position, or null. */
    public static @Nullable Container getContainerAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof Container c ? c : null;
    }

    /**
     * Puts as much of the stack as fits into the destination (through the given face when the destination is sided);
     * answers what is left. An empty slot takes the stack object itself.
     */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack,
                                    @Nullable Direction face) {
        if (destination instanceof WorldlyContainer worldly && face != null) {
            for (int slot : worldly.getSlotsForFace(face)) {
                if (stack.isEmpty()) break;
                stack = tryMoveInItem(source, destination, stack, slot, face);
            }
        } else {
            for (int slot = 0; slot < destination.getContainerSize() && !stack.isEmpty(); slot++) {
                stack = tryMoveInItem(source, destination, stack, slot, face);
            }
        }
        return stack;
    }

    private static boolean canPlaceItemInContainer(Container container, ItemStack stack, int slot,
                                                   @Nullable Direction face) {
        if (!container.canPlaceItem(slot, stack)) return false;
        return !(container instanceof WorldlyContainer worldly) || worldly.canPlaceItemThroughFace(slot, stack, face);
    }

    private static ItemStack tryMoveInItem(@Nullable Container source, Container destination, ItemStack stack,
                                           int slot, @Nullable Direction face) {
        ItemStack present = destination.getItem(slot);
        if (!canPlaceItemInContainer(destination, stack, slot, face)) return stack;
        boolean changed = false;
        if (present.isEmpty()) {
            int max = destination.getMaxStackSize(stack);
            if (stack.getCount() <= max) {
                destination.setItem(slot, stack);
                stack = ItemStack.EMPTY;
            } else {
                destination.setItem(slot, stack.split(max));
            }
            changed = true;
        } else if (ItemStack.isSameItemSameComponents(present, stack)) {
            int room = destination.getMaxStackSize(present) - present.getCount();
            int move = Math.min(stack.getCount(), room);
            if (move > 0) {
                stack.shrink(move);
                present.grow(move);
                changed = true;
            }
        }
        if (changed) destination.setChanged();
        return stack;
    }
}
