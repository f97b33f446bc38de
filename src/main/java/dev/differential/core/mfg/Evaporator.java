package dev.differential.core.mfg;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

/**
 * A brine evaporator driven by the thermal tier.
 *
 * <p>While its node on the {@link ThermalNetwork} sits above the boiling point
 * (373.15 K), held water converts: every {@link #LATENT_HEAT} joules of heat above
 * boiling boils away one bucket of water into one unit of salt. The heat is debited
 * on the network, so the node cools exactly as much as the evaporation takes, and
 * water on a cold node stays inert.
 */
public final class Evaporator {
    /** Water boils at 100 °C, in kelvin. */
    public static final double BOILING = 373.15;
    /** Latent heat of vaporization, J/bucket. */
    public static final double LATENT_HEAT = 2.0e7;
    /** Reservoir capacity in buckets. */
    public static final double CAPACITY = 4.0;

    private double water;        // buckets held
    private double boiled;       // salt buildup, in buckets boiled off
    private double rate;         // current evaporation rate, buckets/s

    /**
     * Boil off water using the node's heat above the boiling point, debiting the
     * latent heat from the network.
     */
    public void afterStep(double dt, ThermalNetwork net, ThermalNode node) {
        // Reset first, so the rate reads 0 on any call that does not boil.
        rate = 0;
        // An empty reservoir, a node at or below boiling, or a non-positive dt leaves everything
        // unchanged.
        if (!(dt > 0) || water <= 0 || node.temperature() <= BOILING) return;
        // Heat stored above the boiling point at the node's current heat capacity.
        double heatAbove = node.heatCapacity() * (node.temperature() - BOILING);
        // Example: heat capacity 1e6 J/K at 393.15 K gives 2e7 J above boiling, which boils 1
        // bucket. The volume is capped by the water held, so the debit never exceeds the heat
        // above boiling.
        double v = Math.min(water, heatAbove / LATENT_HEAT);
        if (v <= 0) return;
        water -= v;
        boiled += v;
        rate = v / dt;
        net.exchangeHeat(node, -v * LATENT_HEAT);
    }

    /** Pour water in; returns what fit. */
    public double addWater(double m3) {
        // Negative amounts clamp to 0; a full reservoir takes nothing.
        double v = Math.max(0, Math.min(m3, CAPACITY - water));
        water += v;
        return v;
    }

    /** Draw off the whole units of salt ready. */
    public int takeSalt() {
        // The 1e-9 tolerance lets fractional boils that sum to just under a whole unit count as
        // one. Example: 0.9999999999 yields 1.
        int n = (int) Math.floor(boiled + 1e-9);
        boiled -= n;
        return n;
    }

    public int saltReady() { return (int) Math.floor(boiled + 1e-9); }
    public double water() { return water; }
    public double rate() { return rate; }

    public void save(StateWriter w, String p) {
        w.putDouble(p + "water", water);
        w.putDouble(p + "boiled", boiled);
    }

    public void load(StateReader r, String p) {
        water = Math.max(0, Math.min(CAPACITY, r.getDouble(p + "water", 0)));
        // The salt backlog is capped at 16 reservoirs' worth, 64 units.
        boiled = Math.max(0, Math.min(CAPACITY * 16, r.getDouble(p + "boiled", 0)));
    }
}
