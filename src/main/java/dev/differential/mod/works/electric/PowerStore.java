/*
 * Wraps the NeoForge simple energy handler as one machine's tank. Each energy change the handler
 * reports calls setChanged on the owning block entity so the level saves it. It adds read-outs,
 * plus direct fill and drain for code acting outside transactions.
 */
package dev.differential.mod.works.electric;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** One machine's energy tank on the NeoForge energy handler; changes mark the owner as changed. */
public class PowerStore extends SimpleEnergyHandler {
    private final BlockEntity owner;

    public PowerStore(BlockEntity owner, int capacity, int maxInsert, int maxExtract) {
        super(capacity, maxInsert, maxExtract);
        this.owner = owner;
    }

    @Override
    protected void onEnergyChanged(int previousAmount) { owner.setChanged(); }

    public int stored() { return energy; }
    public int capacity() { return capacity; }
    public int room() { return Math.max(0, capacity - energy); }
    public double fraction() { return capacity <= 0 ? 0 : (double) energy / capacity; }
    public int maxInsert() { return maxInsert; }
    public int maxExtract() { return maxExtract; }

    /** Sets the amount directly, outside any transaction and ignoring the insert rate. */
    public int fill(long joules) {
        // Clamps to the free room before narrowing to int, so a negative request adds nothing and
        // a request of 5000 against 1200 of room adds 1200.
        int added = (int) Math.max(0, Math.min(joules, room()));
        if (added > 0) set(energy + added);
        return added;
    }

    public int drain(long joules) {
        int taken = (int) Math.max(0, Math.min(joules, energy));
        if (taken > 0) set(energy - taken);
        return taken;
    }

    public int simulateInsert() {
        // Asks for as much as possible inside a root transaction that closes without commit, so
        // the result is what insert would accept now and the tank is left unchanged.
        try (Transaction tx = Transaction.openRoot()) { return insert(Integer.MAX_VALUE, tx); }
    }

    public int simulateExtract() {
        try (Transaction tx = Transaction.openRoot()) { return extract(Integer.MAX_VALUE, tx); }
    }
}
