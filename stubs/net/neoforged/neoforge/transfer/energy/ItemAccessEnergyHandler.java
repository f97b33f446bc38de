// Stand-in for NeoForge's net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler (not the real class): the
// energy of an item, kept in an integer data component of the item and changed through its ItemAccess.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessEnergyHandler implements EnergyHandler {
    protected final ItemAccess itemAccess;
    protected final DataComponentType<Integer> energyComponent;
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;

    public ItemAccessEnergyHandler(ItemAccess itemAccess, DataComponentType<Integer> energyComponent,
                                   int capacity, int maxInsert, int maxExtract) {
        this.itemAccess = itemAccess;
        this.energyComponent = energyComponent;
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    /** The energy of one item of the access. */
    protected int getAmount(ItemResource resource) {
        Integer stored = resource.get(energyComponent);
        return stored == null ? 0 : Math.max(0, Math.min(capacity, stored));
    }

    @Override
    public long getAmountAsLong() {
        ItemResource resource = itemAccess.getResource();
        return resource.isEmpty() ? 0 : (long) getAmount(resource) * itemAccess.getAmount();
    }

    @Override
    public long getCapacityAsLong() {
        return itemAccess.getResource().isEmpty() ? 0 : (long) capacity * itemAccess.getAmount();
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        return move(Math.min(amount, maxInsert), transaction, true);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        return move(Math.min(amount, maxExtract), transaction, false);
    }

    /** Moves energy into or out of every item of the access alike; returns the total moved. */
    private int move(int amount, TransactionContext transaction, boolean in) {
        ItemResource resource = itemAccess.getResource();
        int count = itemAccess.getAmount();
        if (resource.isEmpty() || count <= 0 || amount <= 0) return 0;
        int current = getAmount(resource);
        int perItem = in ? Math.min(amount / count, capacity - current) : Math.min(amount / count, current);
        if (perItem <= 0) return 0;
        ItemResource changed = resource.with(energyComponent, in ? current + perItem : current - perItem);
        int exchanged = itemAccess.exchange(changed, count, transaction);
        return exchanged == count ? perItem * count : 0;
    }
}
