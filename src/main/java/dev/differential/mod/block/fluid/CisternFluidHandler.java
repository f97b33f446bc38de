/*
 * Exposes one cistern as a single-slot fluid resource handler that only takes or gives water.
 * Amounts are read live from the cistern's storedWater and room, converted to millibuckets and
 * floored, then offset by the uncommitted pending amount. Insert and extract only change pending
 * after journaling it, so a rolled-back transaction just restores the snapshot, and only the root
 * commit passes water to the cistern.
 */
package dev.differential.mod.block.fluid;

import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Water port over one cistern column, in millibuckets (1 m³ = 1000 mB). Extraction is capped at
 * the column's water and insertion at its free room. Transfers accumulate in a pending amount;
 * {@link #onRootCommit} applies the net delta, and a rolled-back transaction leaves the column
 * untouched.
 */
public final class CisternFluidHandler extends SnapshotJournal<Long> implements ResourceHandler<FluidResource> {
    private static final double MB_PER_M3 = 1000.0;
    private static final FluidResource WATER = FluidResource.of(Fluids.WATER);

    private final CisternBlockEntity cistern;
    /**
     * Net millibuckets inserted minus extracted in the open transaction; zeroed on every root
     * commit.
     */
    private long pending;

    CisternFluidHandler(CisternBlockEntity cistern) {
        this.cistern = cistern;
    }

    private long stored() {
        // For example, 1.2345 m³ stored and 300 pending gives floor(1234.5) + 300 = 1534 mB.
        return (long) Math.floor(cistern.storedWater() * MB_PER_M3) + pending;
    }

    private long capacity() {
        // storedWater plus room is the column's total capacity, so a fused two-layer column
        // reports 2000 mB.
        return (long) Math.floor((cistern.storedWater() + cistern.room()) * MB_PER_M3);
    }

    private static boolean isWater(FluidResource r) {
        return !r.isEmpty() && r.getFluid().isSame(Fluids.WATER);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return stored() > 0 ? WATER : FluidResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int index) {
        return Math.max(0L, stored());
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        // An empty resource is also answered with the full capacity; any fluid other than water
        // gets 0.
        return isWater(resource) || resource.isEmpty() ? capacity() : 0L;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return isWater(resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || !isWater(resource) || cistern.isRemoved()) return 0;
        // Room is counted against stored(), which already includes pending, so repeated inserts in
        // one transaction cannot overfill: 2000 capacity, 1500 stored, asking 800 accepts 500.
        int accepted = (int) Math.max(0L, Math.min(amount, capacity() - stored()));
        if (accepted > 0) {
            // The journal records pending before it changes, so revertToSnapshot can restore it on
            // rollback.
            updateSnapshots(transaction);
            pending += accepted;
        }
        return accepted;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || !isWater(resource) || cistern.isRemoved()) return 0;
        int taken = (int) Math.max(0L, Math.min(amount, stored()));
        if (taken > 0) {
            updateSnapshots(transaction);
            pending -= taken;
        }
        return taken;
    }

    @Override
    protected Long createSnapshot() {
        return pending;
    }

    @Override
    protected void revertToSnapshot(Long snapshot) {
        pending = snapshot;
    }

    @Override
    protected void onRootCommit(Long originalState) {
        long delta = pending;
        pending = 0L;
        // pending is cleared before the cistern is called; 500 mB becomes addSiteWater(0.5) at
        // ambient temperature, and -250 becomes takeWater(0.25).
        if (delta > 0) cistern.addSiteWater(delta / MB_PER_M3);
        else if (delta < 0) cistern.takeWater(-delta / MB_PER_M3);
    }
}
