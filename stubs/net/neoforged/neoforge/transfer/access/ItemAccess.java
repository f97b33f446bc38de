// Stand-in for NeoForge's net.neoforged.neoforge.transfer.access.ItemAccess (not the real interface): access to the
// items in one place (here: one stack), so an item's capability can change them.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /**
     * Turns amount of the current items into the new resource; returns how many were turned. Here the whole count
     * of the same item is exchanged, or nothing.
     */
    int exchange(ItemResource newResource, int amount, TransactionContext transaction);

    /** Access that writes straight into the given stack (on commit; rolled back on abort). */
    static ItemAccess forStack(ItemStack stack) {
        return new StackItemAccess(stack);
    }
}
