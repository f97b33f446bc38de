package dev.differential.core.thermal;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * A lumped thermal body for the heat-graph: it has a temperature and a heat capacity (storage law <code>E = C * T</code>),
 * and is connected by {@link ThermalLink} conduction and {@link GradientEngine}s.
 * Temperature is the integrated state.
 *
 * A reservoir node is an infinite source/sink (ambient, disposal): its temperature never changes; whatever
 * heat reaches it is recorded in its {@code reservoirGain} bucket.
 */
public final class ThermalNode {

    // Numeric-integrity runtime bounds. A
    // physical injection that would cross them is clamped AND accounted, never silently dropped.
    public static final double MIN_T = 0.0;
    public static final double MAX_T = 5000.0;

    private final int id;
    private final double heatCapacity;
    private final boolean reservoir;
    private double temperature;
    // finite, non-negative Watts; 0 when inert
    private double heatInput;
    private double reservoirGain;
    private double clampLoss;

    private ThermalNode(int id, double c, boolean reservoir, double t) {
        if (!reservoir && (!(c > 0) || !Double.isFinite(c)))
            throw new IllegalArgumentException("heat capacity must be positive and finite: " + c);
        this.id = id;
        this.heatCapacity = reservoir ? Double.POSITIVE_INFINITY : c;
        this.reservoir = reservoir;
        this.temperature = sanitize(t);
    }

    public static ThermalNode mass(int id, double heatCapacity, double temperature) {
        return new ThermalNode(id, heatCapacity, false, temperature);
    }
    public static ThermalNode reservoir(int id, double temperature) {
        return new ThermalNode(id, 0, true, temperature);
    }

    private static double sanitize(double t) {
        if (!Double.isFinite(t)) return 288.0; // fallback for a non-finite temperature
        return Math.max(MIN_T, Math.min(MAX_T, t));
    }

    /**
     * Add absorbed heat (J), signed; non-finite or zero is a no-op. Reservoirs route the heat to
     * the gain bucket (energy exits the model); masses clamp to [MIN_T, MAX_T] and account the clamped amount.
     */
    void addHeat(double joules) {
        if (!Double.isFinite(joules) || joules == 0) return;
        if (reservoir) {
            reservoirGain += joules;
            return;
        }
        double t = temperature + joules / heatCapacity;
        if (t > MAX_T) {
            clampLoss += (t - MAX_T) * heatCapacity;
            t = MAX_T;
        }
        if (t < MIN_T) {
            clampLoss -= (MIN_T - t) * heatCapacity; // negative absorbed heat
            t = MIN_T;
        }
        this.temperature = t;
    }

    public int id() { return id; }
    public boolean isReservoir() { return reservoir; }
    public double heatCapacity() { return heatCapacity; }
    public double temperature() { return temperature; }
    public double heatInput() { return heatInput; }
    public void setHeatInput(double watts) { this.heatInput = Double.isFinite(watts) ? Math.max(0, watts) : 0; }
    public double reservoirGain() { return reservoirGain; }
    public double clampLoss() { return clampLoss; }
    /** Stored joules <code>C * T</code> (reservoirs report 0: they are not storage). */
    public double storedEnergy() { return reservoir ? 0 : heatCapacity * temperature; }

    public void save(StateWriter w, String p) {
        w.putDouble(p + "t", temperature);
        w.putDouble(p + "in", heatInput);
    }

    public void load(StateReader r, String p) {
        temperature = sanitize(r.getDouble(p + "t", temperature));
        setHeatInput(r.getDouble(p + "in", 0));
    }
}
