package dev.differential.core.electric;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;
import dev.differential.core.thermal.WorkSink;

/**
 * A bounded energy reservoir (battery, capacitor) that can be charged and
 * discharged. Its only state is the stored energy.
 */
public final class EnergyBuffer implements WorkSink {
    private final double capacity;
    private double energy;

    public EnergyBuffer(double capacityJ) {
        // The negated form also rejects NaN, which fails every comparison; infinity is rejected by
        // the finite check.
        if (!(capacityJ > 0) || !Double.isFinite(capacityJ)) throw new IllegalArgumentException("capacity");
        this.capacity = capacityJ;
    }

    /** Charge with up to {@code joules}; returns what fit. */
    @Override
    public double accept(double joules) {
        // Non-positive, NaN or infinite requests are ignored and charge nothing.
        if (!(joules > 0) || !Double.isFinite(joules)) return 0;
        double taken = Math.min(joules, capacity - energy);
        energy += taken;
        return taken;
    }

    /** Discharge up to {@code joules} as whole integer energy, leaving the fractional remainder stored. */
    public long takeWhole(long joules) {
        if (joules <= 0) return 0;
        // Only whole joules leave the buffer. With 7.6 stored and 10 requested, 7 is taken and 0.6
        // stays stored.
        long taken = Math.min(joules, (long) Math.floor(energy));
        energy -= taken;
        return taken;
    }

    public double energy() { return energy; }
    public double capacity() { return capacity; }
    public double room() { return capacity - energy; }

    public void save(StateWriter w, String t) { w.putDouble(t + "e", energy); }
    /**
     * Clamped to 0..capacity, so a saved value larger than the current capacity cannot overfill
     * the buffer.
     */
    public void load(StateReader r, String t) { energy = Math.max(0, Math.min(capacity, r.getDouble(t + "e", 0))); }
}
