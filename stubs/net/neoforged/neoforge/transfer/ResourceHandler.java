// Stand-in for NeoForge's net.neoforged.neoforge.transfer.ResourceHandler (not the real interface): indexed storage of
// resources with transactional insert and extract.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to amount of the resource into the slot; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to amount of the resource out of the slot; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}
