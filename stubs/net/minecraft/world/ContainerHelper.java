// Stand-in for Minecraft's net.minecraft.world.ContainerHelper (not the real class): list helpers and item saving.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** Splits up to count items off a slot. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int count) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && count > 0
                ? items.get(slot).split(count) : ItemStack.EMPTY;
    }

    /** Takes the whole stack out of a slot. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    /** Writes every slot, in order, under "Items". */
    public static void saveAllItems(ValueOutput out, NonNullList<ItemStack> items) {
        out.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), List.copyOf(items));
    }

    /** Reads what saveAllItems wrote back into the list. */
    public static void loadAllItems(ValueInput in, NonNullList<ItemStack> items) {
        in.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            for (int i = 0; i < Math.min(list.size(), items.size()); i++) items.set(i, list.get(i));
        });
    }
}
