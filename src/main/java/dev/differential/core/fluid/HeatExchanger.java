package dev.differential.core.fluid;

import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

/**
 * A contact between cooling water and a thermal block.
 *
 * <p>The flux is equal and opposite across the pair (added once to the water and once,
 * negated, to the block) and clamped to {@code |ΔT|} times the series capacitance of water
 * and block, so one exchange cannot overshoot the temperatures.
 */
public final class HeatExchanger {

    final FluidNode water;
    final ThermalNetwork thermal;
    final ThermalNode block;
    private final double ua;

    private double heat;
    private double rate;

    HeatExchanger(FluidNode water, ThermalNetwork thermal, ThermalNode block, double ua) {
        this.water = water;
        this.thermal = thermal;
        this.block = block;
        // A negative or non-finite ua becomes zero, so no heat moves.
        this.ua = Double.isFinite(ua) ? Math.max(0.0, ua) : 0.0;
    }

    void beginStep() {
        heat = 0.0;
    }

    /** Exchange for one substep; returns joules + toward the water. */
    double exchange(double dt) {
        // Positive dT means the block is hotter and heat flows into the water.
        double dT = block.temperature() - water.temperature();
        double q = ua * dT * dt;
        double cw = FluidNode.RHO_C * water.volume();
        double cb = block.isReservoir() ? Double.POSITIVE_INFINITY : block.heatCapacity();
        // A reservoir block leaves the water as the only limit; a finite block uses the
        // series capacitance of both sides.
        double cMix = Double.isInfinite(cb) ? cw : (cw * cb) / (cw + cb);
        // The clamp is the heat that equalises both sides. Example: cw = cb = 2 MJ/K, dT 10 K →
        // limit 10 MJ, each side moves 5 K. Empty water gives a limit of zero.
        double limit = Math.abs(dT) * cMix;
        q = Math.max(-limit, Math.min(limit, q));
        heat += q;
        return q;
    }

    void endStep(double dt) {
        // A non-positive dt reports zero.
        rate = dt > 0 ? heat / dt : 0;
    }

    /** Mean heat rate over the last macro-step, W (+ = into the fluid). */
    public double rate() {
        return rate;
    }

    public double ua() {
        return ua;
    }
}
