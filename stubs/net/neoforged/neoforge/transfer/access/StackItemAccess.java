// Stand-in helper for NeoForge's transfer API (not a real NeoForge class): the ItemAccess of one item stack, used by
// ItemAccess.forStack. Changes go into the stack itself and are undone when the transaction is aborted.
package net.neoforged.neoforge.transfer.access;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

final class StackItemAccess extends SnapshotJournal<ItemStack> implements ItemAccess {
    private final ItemStack stack;
    private final Set<DataComponentType<?>> touched = new LinkedHashSet<>();

    StackItemAccess(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ItemResource getResource() {
        return ItemResource.of(stack);
    }

    @Override
    public int getAmount() {
        return stack.getCount();
    }

    @Override
    public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
        int count = stack.getCount();
        // Unlike NeoForge's item access, which can exchange part of the items or turn them into
        // another item, this gives 0 unless the whole count of the same item is exchanged.
        if (stack.isEmpty() || amount < count || newResource.getItem() != stack.getItem()) return 0;
        updateSnapshots(transaction);
        for (ItemResource.Edit<?> edit : newResource.edits()) {
            touched.add(edit.type());
            edit.applyTo(stack);
        }
        return count;
    }

    @Override
    protected ItemStack createSnapshot() {
        return stack.copy();
    }

    @Override
    protected void revertToSnapshot(ItemStack snapshot) {
        for (DataComponentType<?> type : touched) restore(type, snapshot);
    }

    private <D> void restore(DataComponentType<D> type, ItemStack snapshot) {
        D old = snapshot.get(type);
        if (old == null) stack.remove(type);
        else stack.set(type, old);
    }
}
