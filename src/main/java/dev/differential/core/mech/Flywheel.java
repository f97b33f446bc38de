package dev.differential.core.mech;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.thermal.WorkSink;

/**
 * A spinning mass as a store-and-release energy sink. Work is supplied via
 * {@link #accept}; the wheel stores it as kinetic energy and bleeds it off through
 * friction over time, optionally routing that friction heat into a thermal node.
 *
 * <p>Kinetic energy in joules stands in directly for the wheel's spin; this is an
 * energy abstraction rather than a real spin simulation. The friction term decays the
 * store as {@code dE = −frictionRate·E·dt} exactly.
 *
 * <p>The friction work that leaves the wheel is exactly the heat injected into the
 * thermal network when one is wired via {@link #dumpFrictionInto}; otherwise it is
 * discarded. The heat network is never ticked here.
 */
public final class Flywheel implements WorkSink {
    private final double capacity;
    private final double frictionRate;

    private double energy;

    private ThermalNetwork heatNet;
    private ThermalNode heatTarget;
    private double frictionTotal;

    /**
     * @param capacity     maximum stored kinetic energy, J (finite, &gt; 0)
     * @param frictionRate fraction of stored energy lost per second to friction (negative
     *                     values are clamped to 0, a frictionless wheel)
     */
    public Flywheel(double capacity, double frictionRate) {
        // The negated comparison also rejects NaN, because every comparison with NaN is false;
        // isFinite rejects infinity.
        if (!(capacity > 0) || !Double.isFinite(capacity))
            throw new IllegalArgumentException("capacity");
        this.capacity = capacity;
        // A zero rate makes tick shed nothing.
        this.frictionRate = Math.max(0, frictionRate);
    }

    /** Route friction heat into {@code node} on {@code net} instead of discarding it. */
    public void dumpFrictionInto(ThermalNetwork net, ThermalNode node) {
        heatNet = net;
        heatTarget = node;
    }

    @Override
    public double accept(double joules) {
        // Zero, negative, NaN and infinite offers store nothing and report 0 taken.
        if (!(joules > 0) || !Double.isFinite(joules)) return 0;
        // Takes only the remaining headroom and returns it, so the caller keeps the rest. Example:
        // capacity 100 and energy 90, offered 25, takes 10.
        double taken = Math.min(joules, capacity - energy);
        energy += taken;
        return taken;
    }

    /** Draw up to {@code joules} of stored kinetic energy back out. */
    public double extract(double joules) {
        // Invalid requests draw nothing; a request beyond the store returns only what is held.
        if (!(joules > 0) || !Double.isFinite(joules)) return 0;
        double taken = Math.min(joules, energy);
        energy -= taken;
        return taken;
    }

    /** Advance spin-down by {@code dt} seconds: friction decays the stored energy exactly. */
    public void tick(double dt) {
        if (!(dt > 0) || energy <= 0) return;
        // Exact exponential decay, not a linear step, so the result does not depend on how dt is
        // sliced. Loss never exceeds energy and energy stays at or above 0. Example: rate 0.1/s,
        // dt 1 s, E 1000 J loses about 95.2 J.
        double loss = energy * (1 - Math.exp(-frictionRate * dt));
        energy -= loss;
        frictionTotal += loss;
        // Heat goes out only when both net and node are wired; otherwise the loss is only tallied.
        if (heatNet != null && heatTarget != null) heatNet.injectHeat(heatTarget, loss);
    }

    public double energy()       { return energy; }
    public double capacity()     { return capacity; }
    /**
     * Capacity is checked positive at construction, so this never divides by zero.
     */
    public double fillFraction() { return energy / capacity; }
    /** Total energy shed to friction since construction, J (not saved). */
    public double frictionTotal() { return frictionTotal; }
    public boolean frictionRouted() { return heatNet != null && heatTarget != null; }

    // Only the stored kinetic energy is saved; the heat-net wiring is not part of the state.
    public void save(StateWriter w, String p) {
        w.putDouble(p + "e", energy);
    }

    /** Restore clamped into [0, capacity]. */
    public void load(StateReader r, String p) {
        // The clamp covers a state saved by a wheel with a larger capacity, or a missing key,
        // which reads as empty.
        energy = Math.max(0, Math.min(capacity, r.getDouble(p + "e", 0)));
    }
}
