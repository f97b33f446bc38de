package dev.differential.core.mfg;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * A controlled thermal cycle: a temperature window held for a dwell and a verdict
 * on how well it was run.
 *
 * <p>The batch is pure and tick-driven: the host feeds it the actual temperature
 * each tick. Two numbers carry the verdict, and {@link #grade()} maps them onto a
 * {@link Grade}:
 *
 * <ul>
 *   <li><b>excursion</b> — the fraction of total time spent outside the window
 *       after first entering it. Out-of-window ticks abort nothing; they only
 *       lower the quality.</li>
 *   <li><b>overshoot</b> — how far past the window top the temperature peaked.</li>
 * </ul>
 */
public final class ProcessBatch {
    /** Excursion ceiling for FINE grade. */
    static final double FINE_EXCURSION = 0.05;
    /** Excursion ceiling for SOUND grade. */
    static final double SOUND_EXCURSION = 0.25;
    /** Peak-over-window ceiling (K) for FINE grade. */
    static final double FINE_OVERSHOOT = 0.0;
    /** Peak-over-window ceiling (K) for SOUND grade. */
    static final double SOUND_OVERSHOOT = 40.0;

    private final ProcessWindow window;
    private double inWindow;
    private double excursion;
    private double peak;
    private boolean started;

    public enum Grade { FLAWED, SOUND, FINE }

    public ProcessBatch(ProcessWindow window) { this.window = window; }

    /** Feed one tick at the actual temperature (kelvin). */
    public void tick(double dt, double kelvin) {
        // Once the dwell is met, every counter freezes. Non-finite temperatures and non-positive
        // steps are ignored.
        if (!(dt > 0) || !Double.isFinite(kelvin) || done()) return;
        if (window.contains(kelvin)) { inWindow += dt; started = true; }
        else if (started) excursion += dt; // time outside the window before first contact is not counted
        // Peak is tracked from the first tick, including before entry. It starts at 0, so
        // overshoot is positive only after a reading above the window top.
        peak = Math.max(peak, kelvin);
    }

    /**
     * Only in-window time advances completion; excursions delay nothing.
     */
    public boolean done() { return inWindow >= window.dwellSeconds(); }

    public boolean started() { return started; }

    /** 0..1 progress through the dwell. */
    public double progress() { return Math.min(1.0, inWindow / window.dwellSeconds()); }

    /** Fraction of counted batch time spent outside the window. */
    public double excursionFraction() {
        double t = inWindow + excursion;
        // Example: 95 s in and 5 s out gives 0.05, which is still FINE if there was no overshoot.
        // No counted time gives 0.
        return t > 0 ? excursion / t : 0;
    }

    /** Peak temperature above the window top, kelvin (0 if never above it). */
    public double overshoot() { return Math.max(0, peak - window.high()); }

    public ProcessWindow window() { return window; }

    /** The verdict: flawed unless excursion and overshoot stay within the ceilings. */
    public Grade grade() {
        double e = excursionFraction();
        double o = overshoot();
        // With FINE_OVERSHOOT at 0, any peak above the window top rules out FINE. Example:
        // excursion 0.1 with a 10 K overshoot grades SOUND.
        if (e <= FINE_EXCURSION && o <= FINE_OVERSHOOT) return Grade.FINE;
        if (e <= SOUND_EXCURSION && o <= SOUND_OVERSHOOT) return Grade.SOUND;
        return Grade.FLAWED;
    }

    // All four fields round-trip; a missing `started` falls back to whether any
    // in-window time has accumulated.
    public void save(StateWriter w, String p) {
        w.putDouble(p + "in", inWindow);
        w.putDouble(p + "ex", excursion);
        w.putDouble(p + "peak", peak);
        w.putBoolean(p + "started", started);
    }

    public void load(StateReader r, String p) {
        inWindow = Math.max(0, r.getDouble(p + "in", 0));
        excursion = Math.max(0, r.getDouble(p + "ex", 0));
        peak = Math.max(0, r.getDouble(p + "peak", 0));
        // Needed because an old save may lack the flag; any in-window time implies the batch had
        // started.
        started = r.getBoolean(p + "started", inWindow > 0);
    }
}
