// Stand-in for NeoForge's net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler (not the real class): an energy
// buffer with a capacity and per-operation insert and extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected int energy;
    protected int capacity;
    protected int maxInsert;
    protected int maxExtract;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        if (capacity < 0 || maxInsert < 0 || maxExtract < 0) throw new IllegalArgumentException("Negative limit");
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    /** Sets the amount outside any transaction. */
    public void set(int amount) {
        if (amount < 0 || amount > capacity) throw new IllegalArgumentException("Energy out of range: " + amount);
        int previous = energy;
        energy = amount;
        if (previous != amount) onEnergyChanged(previous);
    }

    /** Called after the amount changed (set, or a committed transaction). */
    protected void onEnergyChanged(int previousAmount) {
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        int inserted = Math.min(amount, Math.min(maxInsert, capacity - energy));
        if (inserted > 0) {
            updateSnapshots(transaction);
            energy += inserted;
        }
        return Math.max(0, inserted);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        int extracted = Math.min(amount, Math.min(maxExtract, energy));
        if (extracted > 0) {
            updateSnapshots(transaction);
            energy -= extracted;
        }
        return Math.max(0, extracted);
    }

    @Override
    protected Integer createSnapshot() {
        return energy;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        energy = snapshot;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (originalState != energy) onEnergyChanged(originalState);
    }
}
