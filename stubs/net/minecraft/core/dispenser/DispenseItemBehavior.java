// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior (not the real interface): what a
// dispenser does with an item; answers the stack left in the slot.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

public interface DispenseItemBehavior {
    ItemStack dispense(BlockSource source, ItemStack stack);
}
