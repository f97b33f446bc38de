// Stand-in for NeoForge's net.neoforged.neoforge.transfer.energy.EnergyHandler (not the real interface): stored
// energy with transactional insert and extract.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Puts up to amount in; returns how much went in. */
    int insert(int amount, TransactionContext transaction);

    /** Takes up to amount out; returns how much came out. */
    int extract(int amount, TransactionContext transaction);
}
