package dev.differential.core.fluid;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * One point of the fluid network: a {@link Kind#VESSEL} with floor area and a stored water
 * volume, a {@link Kind#JUNCTION} with a fixed water volume whose head is solved by
 * {@link FluidNetwork}, or a fixed-head {@link Kind#RESERVOIR}.
 *
 * <p>SI throughout: volume in m³, temperature in K, enthalpy in J. Enthalpy is
 * {@code C·V·T} with the volumetric heat capacity {@link #RHO_C}.
 */
public final class FluidNode {

    /** Water volumetric heat capacity, J/(m³·K): 4180 J/(kg·K) × 1000 kg/m³. */
    public static final double RHO_C = 4180.0 * 1000.0;

    /** Liquid-water temperature band, K. */
    public static final double MIN_T = 273.15;
    /**
     * Temperatures are clamped to [MIN_T, MAX_T]; enthalpy above the band is reported as boil
     * loss.
     */
    public static final double MAX_T = 373.15;

    public enum Kind {
        /** A floor cell with area; volume maps to a free surface. */
        VESSEL,
        /** An infinite water source/sink held at its elevation as surface head. */
        RESERVOIR,
        /** A pressure fitting with a fixed water volume. */
        JUNCTION
    }

    private final int id;
    private final Kind kind;
    private final double elevation;
    private final double area;
    /** VESSEL: maximum stored volume. JUNCTION: its fixed volume. */
    private final double capacity;
    private double volume;
    private double temperature;
    /** JUNCTION only: the head from the last solve (written by the network). */
    double head;

    private FluidNode(int id, Kind kind, double elevation, double area, double capacity,
                      double volume, double t) {
        this.id = id;
        this.kind = kind;
        this.elevation = elevation;
        this.area = area;
        this.capacity = capacity;
        this.volume = volume;
        this.temperature = sanitizeT(t);
        // A junction's head starts at its elevation until the first solve.
        this.head = elevation;
    }

    /** A vessel: floor elevation (m), floor area (m²), capacity (m³), initial volume,
        kelvin. Rejects non-positive geometry. */
    public static FluidNode vessel(int id, double floor, double area, double capacity,
                                   double volume, double t) {
        // The negated test also rejects NaN.
        if (!(area > 0) || !(capacity > 0)) {
            throw new IllegalArgumentException("vessel area and capacity must be positive");
        }
        return new FluidNode(id, Kind.VESSEL, floor, area, capacity, clampVolume(volume, capacity), t);
    }

    /** A fixed-head boundary at the given surface elevation. */
    public static FluidNode reservoir(int id, double surfaceHead, double t) {
        // Area and capacity are zero; head() never divides by area for a reservoir.
        return new FluidNode(id, Kind.RESERVOIR, surfaceHead, 0, 0, 0, t);
    }

    /** A junction holding a fixed, positive water volume. */
    public static FluidNode junction(int id, double elevation, double volume, double t) {
        if (!(volume > 0)) {
            throw new IllegalArgumentException("junction volume must be positive");
        }
        return new FluidNode(id, Kind.JUNCTION, elevation, 0, volume, volume, t);
    }

    private static double clampVolume(double v, double cap) {
        // Non-finite volume becomes empty; otherwise clamped to [0, capacity].
        return Double.isFinite(v) ? Math.max(0.0, Math.min(cap, v)) : 0.0;
    }

    private static double sanitizeT(double t) {
        // Non-finite temperature falls back to 288 K.
        return Double.isFinite(t) ? Math.max(MIN_T, Math.min(MAX_T, t)) : 288.0;
    }

    public int id() {
        return id;
    }

    public Kind kind() {
        return kind;
    }

    public double elevation() {
        return elevation;
    }

    public double area() {
        return area;
    }

    /** Maximum stored volume before spilling; zero for reservoirs. */
    public double capacity() {
        return capacity;
    }

    /** Stored water volume, m³ (zero for reservoirs). */
    public double volume() {
        return volume;
    }

    /** Water temperature, K. */
    public double temperature() {
        return temperature;
    }

    /** Head, m: floor + V/A for a vessel, the elevation for a reservoir, the solved head for a junction. */
    public double head() {
        return switch (kind) {
            case VESSEL -> elevation + volume / area;
            case RESERVOIR -> elevation;
            case JUNCTION -> head;
        };
    }

    /** Stored enthalpy, J: exactly C·V·T (reservoirs are boundary references, carried at 0). */
    public double enthalpy() {
        return kind == Kind.RESERVOIR ? 0.0 : RHO_C * volume * temperature;
    }

    /**
     * Apply a change of volume and enthalpy, returning the enthalpy not kept because the
     * temperature was clamped to the liquid band (all of it when the node is left empty).
     */
    double apply(double dVolume, double dEnthalpy) {
        if (kind == Kind.RESERVOIR) {
            return 0;
        }
        // Only a vessel's volume changes, floored at zero; a junction ignores dVolume but takes
        // the enthalpy.
        double h = enthalpy() + dEnthalpy;
        if (kind == Kind.VESSEL) {
            volume = Math.max(0.0, volume + dVolume);
        }
        if (volume <= 1.0e-12) {
            // A near-empty node returns all its enthalpy as loss and keeps its old temperature.
            return h;
        }
        double t = h / (RHO_C * volume);
        temperature = sanitizeT(t);
        // Example: 1 m³ at an implied 380 K is clamped to 373.15 K and returns RHO_C·6.85 J.
        return h - RHO_C * volume * temperature;
    }

    /** VESSEL overflow above capacity, removed and returned as volume; zero for other kinds. */
    double spill() {
        if (kind != Kind.VESSEL || volume <= capacity) {
            return 0;
        }
        double s = volume - capacity;
        volume = capacity;
        return s;
    }

    /** Save volume/temperature under {@code p}; reservoirs keep no state. */
    public void save(StateWriter w, String p) {
        // Keys are p+"v" and p+"t"; a junction saves only temperature.
        if (kind == Kind.VESSEL) {
            w.putDouble(p + "v", volume);
        }
        if (kind != Kind.RESERVOIR) {
            w.putDouble(p + "t", temperature);
        }
    }

    public void load(StateReader r, String p) {
        if (kind == Kind.VESSEL) {
            // Missing keys keep current values; loaded values pass the same clamps as
            // construction.
            volume = clampVolume(r.getDouble(p + "v", volume), capacity);
        }
        if (kind != Kind.RESERVOIR) {
            temperature = sanitizeT(r.getDouble(p + "t", temperature));
        }
    }
}
