package dev.differential.core.thermal;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * A 2-terminal thermal engine between two {@link ThermalNode}s.
 *
 * Per substep it pulls a Fourier flow <code>conductance * gScale * throttle * (T_hot - T_cold)</code> from hot,
 * only while hot is warmer (the second-law floor: heat only flows down the gradient), then converts a rated
 * fraction <code>eta = carnotFraction * (1 - T_cold / T_hot)</code> of that flow into usable output work (clamped by
 * the {@link #setOutput(WorkSink) output sink}); the remainder is rejected to cold. The Carnot form makes it
 * physical: <em>zero</em> gradient => zero output (feeding it does nothing); on a finite
 * hot mass it cools as it works; on a finite cold mass the cold side warms (saturation). Over-temperature accrues
 * {@linkplain #wear() wear} that decays efficiency and eventually faults it.
 */
public final class GradientEngine {

    static final double WEAR_RATE = 0.02;          // wear/s per (degK over ratedMaxHot / ratedMaxHot)
    static final double SATURATION_CARNOT = 0.25;  // saturation warning once the Carnot factor drops below this
    final ThermalNode hot;
    final ThermalNode cold;
    private final double conductance;
    private final double carnotFraction;
    private final double ratedMaxHot;

    private WorkSink output;
    private double throttle = 1.0;
    private double wear;
    private boolean faulted;

    // rates averaged over the substeps of the last step
    private double heatInRate, workRate, rejectRate;
    private double lastColdT = Double.NaN;
    private boolean outputLimited;
    private final DiagnosticSink diagnostics = new DiagnosticSink();

    GradientEngine(ThermalNode hot, ThermalNode cold, double conductance, double carnotFraction, double ratedMaxHot) {
        if (hot == cold) throw new IllegalArgumentException("hot and cold side must differ");
        this.hot = hot;
        this.cold = cold;
        this.conductance = Math.max(0, conductance);
        this.carnotFraction = Math.max(0, Math.min(1, carnotFraction));
        this.ratedMaxHot = ratedMaxHot;
    }

    double maxConductance() { return conductance; }

    /** Install the sink for usable work. Null safe. */
    public void setOutput(WorkSink sink) { this.output = sink; }

    /** The throttle in [0..1]; non-finite values close it. */
    public void setThrottle(double t) { this.throttle = Double.isFinite(t) ? Math.max(0, Math.min(1, t)) : 0; }

    void beginStep() { heatInRate = workRate = rejectRate = 0; outputLimited = false; }

    void substep(double dt, double gScale, double[] dQ, int hotIdx, int coldIdx, ThermalNetwork.Ledger ledger) {
        if (faulted || throttle <= 0) return;
        double th = hot.temperature();
        double tc = cold.temperature();
        double dT = th - tc;
        if (dT <= 0 || th <= 0) return; // second-law floor: no gradient, no work
        double sealFactor = 1.0 - 0.5 * wear;
        double qh = conductance * gScale * throttle * sealFactor * dT * dt; // heat pulled from hot
        double eta = carnotFraction * sealFactor * (1.0 - tc / th);          // Carnot-capped rated eta
        double work = eta * qh;
        double accepted = output == null ? 0 : Math.max(0, Math.min(work, output.accept(work)));
        if (work > 0 && accepted < work * 0.999) {
            outputLimited = true;
            qh *= work > 0 ? accepted / work : 0; // can't pull more heat than the work accepted allows
        }
        double rejected = qh - accepted;
        dQ[hotIdx] -= qh;
        dQ[coldIdx] += rejected;
        ledger.workOut += accepted;
        heatInRate += qh / dt;
        workRate += accepted / dt;
        rejectRate += rejected / dt;
        if (th > ratedMaxHot) {
            wear = Math.min(1.0, wear + dt * WEAR_RATE * (th - ratedMaxHot) / ratedMaxHot);
            if (wear >= 1.0) faulted = true;
        }
    }

    void endStep(int substeps) {
        if (substeps > 0) { heatInRate /= substeps; workRate /= substeps; rejectRate /= substeps; }
        diagnostics.clear();
        double th = hot.temperature();
        double tc = cold.temperature();
        if (faulted) {
            diagnostics.report(DiagnosticCode.WORN_OUT, wear);
        } else {
            if (th - tc < 1.0) diagnostics.report(DiagnosticCode.NO_GRADIENT, th - tc);
            else if (!cold.isReservoir() && !Double.isNaN(lastColdT) && tc > lastColdT
                    && (1.0 - tc / th) < SATURATION_CARNOT) {
                diagnostics.report(DiagnosticCode.COLD_SIDE_SATURATING, tc);
            }
            if (outputLimited) diagnostics.report(DiagnosticCode.OUTPUT_BLOCKED, workRate);
            if (th > ratedMaxHot) diagnostics.report(DiagnosticCode.OVER_TEMPERATURE, th);
        }
        lastColdT = tc;
    }

    /** Clears wear and the fault. */
    public void replaceSeal() { wear = 0; faulted = false; }

    public double heatInRate() { return heatInRate; }
    public double workRate() { return workRate; }
    public double rejectRate() { return rejectRate; }
    public double wear() { return wear; }
    public boolean isFaulted() { return faulted; }
    public double throttle() { return throttle; }
    public DiagnosticSink diagnostics() { return diagnostics; }

    public void save(StateWriter w, String p) {
        w.putDouble(p + "wear", wear);
        w.putBoolean(p + "fault", faulted);
        w.putDouble(p + "thr", throttle);
    }

    public void load(StateReader r, String p) {
        wear = Math.max(0, Math.min(1, r.getDouble(p + "wear", 0)));
        faulted = r.getBoolean(p + "fault", false) || wear >= 1.0;
        setThrottle(r.getDouble(p + "thr", 1));
    }
}
