// Stand-in for NeoForge's net.neoforged.neoforge.transfer.transaction.Transaction (not the real class): an open
// transaction. Changes made in it are kept when it is committed and rolled back when it is closed without commit.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;

    private Transaction() {
    }

    /** Opens the outermost transaction of this thread; fails while another is open. */
    public static Transaction openRoot() {
        if (CURRENT.get() != null) throw new IllegalStateException("A transaction is already open on this thread");
        Transaction tx = new Transaction();
        CURRENT.set(tx);
        return tx;
    }

    void join(SnapshotJournal<?> journal) {
        if (!open) throw new IllegalStateException("Transaction is closed");
        journals.add(journal);
    }

    /** Keeps the changes, then tells each journal its state from before. */
    public void commit() {
        finish();
        List<Runnable> after = new ArrayList<>();
        for (SnapshotJournal<?> j : journals) after.add(j.commitRoot(this));
        for (Runnable r : after) r.run();
    }

    /** Rolls the changes back unless committed. */
    @Override
    public void close() {
        if (!open) return;
        finish();
        for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).rollback(this);
    }

    private void finish() {
        if (!open) throw new IllegalStateException("Transaction is closed");
        open = false;
        CURRENT.remove();
    }
}
