package dev.differential.core.fluid;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.mech.Flywheel;

/**
 * A pump or a turbine installed on a {@link FluidLink}.
 *
 * <ul>
 *   <li><b>Pump</b>: adds up to its rated head in the link's direction,
 *       drawing the work from its flywheel. When the flywheel cannot supply
 *       enough work, the commanded head scales down accordingly.</li>
 *   <li><b>Turbine</b>: takes up to its rated head out of the flow, crediting
 *       work into its flywheel at its efficiency.</li>
 * </ul>
 *
 * The throttle (0..1) scales the commanded head.
 */
public final class FluidMachine {

    public enum Kind {PUMP, TURBINE}

    private final Kind kind;
    final FluidLink link;
    private final double ratedHead;
    private final double efficiency;
    private Flywheel flywheel;
    private double throttle = 1.0;

    /**
     * Fraction of the commanded head a pump can still drive. It is reset to 1 each step and only
     * shrinks within a step.
     */
    private double starve = 1.0;

    // per-step

    private double workJ;              // +in / -out
    private double volume;
    private double workRate;
    private double flowRate;
    private final DiagnosticSink diagnostics = new DiagnosticSink();

    FluidMachine(Kind kind, FluidLink link, double ratedHead, double efficiency) {
        this.kind = kind;
        this.link = link;
        this.ratedHead = Math.max(0, ratedHead);
        // The 0.01 floor bounds the pump's work draw at 100× the hydraulic work.
        this.efficiency = Math.max(0.01, Math.min(1.0, efficiency));
    }

    public void setFlywheel(Flywheel flywheel) {
        this.flywheel = flywheel;
    }

    public void setThrottle(double throttle) {
        // A non-finite throttle stops the machine instead of running it at full.
        this.throttle = Double.isFinite(throttle) ? Math.max(0, Math.min(1, throttle)) : 0;
    }

    public double throttle() {
        return throttle;
    }

    public Kind kind() {
        return kind;
    }

    // ---------------------------------------------------------------- solve hooks

    void beginStep() {
        workJ = 0;
        volume = 0;
        starve = 1.0;
        diagnostics.clear();
        // A pump without a flywheel imposes no head. A turbine still imposes its head but credits
        // nothing.
        if (flywheel == null) diagnostics.report(DiagnosticCode.NO_FLYWHEEL, 0);
        applyHead();
    }

    private void applyHead() {
        double head = ratedHead * throttle;
        if (kind == Kind.PUMP) {
            link.sourceHead = (flywheel == null) ? 0 : head * starve;
        } else {
            // A turbine's head is negative, so it opposes a → b flow.
            link.sourceHead = -head;
        }
    }

    /** Integrate one substep at the committed flow; returns the work drawn (positive) or produced (negative). */
    double substep(double dt, FluidNetwork.Ledger ledger) {
        double q = link.flow;                 // committed; positive a → b
        volume += q * dt;
        // Volume counts reverse flow, but work is exchanged only on forward flow.
        if (q <= 0) return 0;                     // no forward flow: no work either way
        // 9810 is ρg for water (1000 kg/m³ × 9.81). Example: q 0.01 m³/s, head 5, dt 0.05 gives
        // 24.525 J.
        double hydraulic = 9810.0 * q * Math.abs(link.sourceHead) * dt;   // ρgQ·head·dt
        if (kind == Kind.PUMP) {
            if (flywheel == null || hydraulic <= 0) return 0;
            double needed = hydraulic / efficiency;
            double got = flywheel.extract(needed);
            ledger.pumpWorkIn += got;
            workJ += got;
            if (got < needed * 0.999) {   // starved: head scales with what the flywheel gave (FP slack tolerated)
                // Starvation compounds across substeps. A flywheel giving half the needed work
                // halves the head applied for the rest of the step.
                starve = needed > 0 ? starve * got / needed : 0;
                diagnostics.report(DiagnosticCode.PUMP_STARVED, got / dt);
                applyHead();
            }
            return got;
        } else {
            double produced = hydraulic * efficiency;
            double accepted = (flywheel == null) ? 0 : flywheel.accept(produced);
            ledger.turbineWorkOut += accepted;
            // Dissipation covers both the efficiency loss and any work the flywheel refused.
            ledger.turbineDissipated += (hydraulic - accepted);
            workJ -= accepted;
            return -accepted;
        }
    }

    void endStep(double dt) {
        // A non-positive dt reports zero rates instead of dividing.
        workRate = dt > 0 ? workJ / dt : 0;
        flowRate = dt > 0 ? volume / dt : 0;
    }

    public double flowRate() {
        return flowRate;
    }

    public double workRate() {
        return workRate;
    }

    public double ratedHead() {
        return ratedHead;
    }

    public DiagnosticSink diagnostics() {
        return diagnostics;
    }
}
