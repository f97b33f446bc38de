// Stand-in for NeoForge's net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper (not the real class): the
// slots a WorldlyContainer shows to one side, as a transactional item handler honouring the container's
// place/take rules.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jspecify.annotations.Nullable;

public class WorldlyContainerWrapper extends SnapshotJournal<List<ItemStack>> implements ResourceHandler<ItemResource> {
    private final WorldlyContainer container;
    private final @Nullable Direction side;

    public WorldlyContainerWrapper(WorldlyContainer container, @Nullable Direction side) {
        this.container = container;
        this.side = side;
    }

    private int[] slots() {
        if (side != null) return container.getSlotsForFace(side);
        int[] all = new int[container.getContainerSize()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return all;
    }

    @Override
    public int size() {
        return slots().length;
    }

    private int slot(int index) {
        int[] slots = slots();
        if (index < 0 || index >= slots.length) throw new IndexOutOfBoundsException(index);
        return slots[index];
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(slot(index)));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(slot(index)).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        int limit = container.getMaxStackSize();
        return resource.isEmpty() ? limit : Math.min(limit, resource.toStack(1).getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        if (resource.isEmpty()) return false;
        int slot = slot(index);
        ItemStack probe = resource.toStack(1);
        return container.canPlaceItem(slot, probe) && (side == null || container.canPlaceItemThroughFace(slot, probe, side));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || resource.isEmpty() || !isValid(index, resource)) return 0;
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        int room = (int) getCapacityAsLong(index, resource) - current.getCount();
        int moved = Math.min(amount, room);
        if (moved <= 0) return 0;
        updateSnapshots(transaction);
        container.setItem(slot, resource.toStack(current.getCount() + moved));
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || resource.isEmpty()) return 0;
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (current.isEmpty() || !resource.matches(current)) return 0;
        if (side != null && !container.canTakeItemThroughFace(slot, current, side)) return 0;
        int moved = Math.min(amount, current.getCount());
        updateSnapshots(transaction);
        container.setItem(slot, moved == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - moved));
        return moved;
    }

    @Override
    protected List<ItemStack> createSnapshot() {
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) copy.add(container.getItem(i).copy());
        return copy;
    }

    @Override
    protected void revertToSnapshot(List<ItemStack> snapshot) {
        for (int i = 0; i < snapshot.size(); i++) container.setItem(i, snapshot.get(i));
    }

    @Override
    protected void onRootCommit(List<ItemStack> originalState) {
        container.setChanged();
    }
}
