// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.SnapshotJournal (not the real class): state
// that takes part in transactions by snapshots: the first change in a transaction saves a snapshot, an abort
// restores it, and a root commit reports the state from before.
package net.neoforged.neoforge.transfer.transaction;

import java.util.HashMap;
import java.util.Map;

public abstract class SnapshotJournal<T> {
    private final Map<Transaction, T> snapshots = new HashMap<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called after the outermost transaction committed, with the state from before it. */
    protected void onRootCommit(T originalState) {
    }

    /** Call before changing state within the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        if (!snapshots.containsKey(tx)) {
            snapshots.put(tx, createSnapshot());
            tx.join(this);
        }
    }

    void rollback(Transaction tx) {
        T snapshot = snapshots.remove(tx);
        if (snapshot != null) revertToSnapshot(snapshot);
    }

    Runnable commitRoot(Transaction tx) {
        T snapshot = snapshots.remove(tx);
        return snapshot == null ? () -> { } : () -> onRootCommit(snapshot);
    }
}
