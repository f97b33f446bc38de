package dev.differential.core.mech;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * A press that stamps raw input into a product once per cycle, paid in stored
 * mechanical work from a {@link Flywheel}.
 *
 * <p>Minimal and driven directly, like {@link Flywheel}. Reports why it is idle through
 * its diagnostics: {@link DiagnosticCode#MISSING_INPUT} (nothing to press), {@link
 * DiagnosticCode#OUTPUT_FULL} (product has nowhere to go), {@link
 * DiagnosticCode#INSUFFICIENT_WORK} (flywheel can't cover one stroke).
 */
public final class StrokePress {
    private final Flywheel source;
    private double strokeEnergy;
    private final double cycleTime;
    private final int outputCapacity;

    private int inputCount;
    private int outputCount;
    private double cooldown;

    private long strokes;
    private double workConsumed;

    private final DiagnosticSink diagnostics = new DiagnosticSink();

    public StrokePress(Flywheel source, double strokeEnergy, double cycleTime, int outputCapacity) {
        this.source = source;
        setStrokeEnergy(strokeEnergy);
        // Stroke period is at least 0.05 s whatever is passed.
        this.cycleTime = Math.max(0.05, cycleTime);
        // At least one output slot, so a stroke is always possible once stock is taken.
        this.outputCapacity = Math.max(1, outputCapacity);
    }

    /** Set the work one stroke draws from the flywheel, J (at least 1; non-finite becomes 1). */
    public void setStrokeEnergy(double j) { this.strokeEnergy = Double.isFinite(j) ? Math.max(1, j) : 1; }

    /** Set input and output stock directly, clamped to be non-negative. */
    public void setInventory(int input, int output) {
        this.inputCount = Math.max(0, input);
        this.outputCount = Math.max(0, output);
    }

    public double strokeEnergy() { return strokeEnergy; }

    public int outputCapacity() { return outputCapacity; }

    /** Add {@code n} raw items to the press's own input stock. */
    public int insert(int n) {
        // Zero or negative counts add nothing; input stock has no upper bound.
        if (n <= 0) return 0;
        inputCount += n;
        return n;
    }

    /** Remove up to {@code n} pressed products; returns what was actually taken. */
    public int take(int n) {
        // A negative n takes nothing instead of adding stock.
        int t = Math.max(0, Math.min(n, outputCount));
        outputCount -= t;
        return t;
    }

    /**
     * Advance {@code dt} seconds and perform at most one stroke. Never pays for a stroke
     * it can't complete, and leaves inventory untouched while waiting.
     */
    public void tick(double dt) {
        // Cleared every tick, so the diagnostics show only this tick's blocking reason, or none
        // after a stroke.
        diagnostics.clear();
        // Cooldown runs down even while blocked, so a wait on input or output does not add another
        // full cycle.
        cooldown = Math.max(0, cooldown - dt);
        // Checks run in a fixed order and only the first failing one is reported. A press that is
        // cooling down reports nothing.
        if (inputCount <= 0) {
            diagnostics.report(DiagnosticCode.MISSING_INPUT, 0);
            return;
        }
        if (outputCount >= outputCapacity) {
            diagnostics.report(DiagnosticCode.OUTPUT_FULL, outputCount);
            return;
        }
        if (cooldown > 0) return;
        // Checked before extracting, so a short flywheel is never partly drained for a stroke that
        // cannot happen.
        if (source.energy() < strokeEnergy) {
            diagnostics.report(DiagnosticCode.INSUFFICIENT_WORK, source.energy());
            return;
        }
        // Equals strokeEnergy here because the check above passed.
        double got = source.extract(strokeEnergy);
        workConsumed += got;
        inputCount--;
        outputCount++;
        strokes++;
        cooldown = cycleTime;
    }

    /** Lifetime strokes completed. */
    public long strokes() { return strokes; }

    public int inputCount() { return inputCount; }

    public int outputCount() { return outputCount; }

    /** Lifetime mechanical work actually drawn from the flywheel by strokes, J. */
    public double workConsumed() { return workConsumed; }

    public DiagnosticSink diagnostics() { return diagnostics; }

    // Inventory, current cooldown and stroke energy are saved; the lifetime totals are not.
    public void save(StateWriter w, String p) {
        w.putInt(p + "in", inputCount);
        w.putInt(p + "out", outputCount);
        w.putDouble(p + "cd", cooldown);
        w.putDouble(p + "stroke", strokeEnergy);
    }

    public void load(StateReader r, String p) {
        inputCount = Math.max(0, r.getInt(p + "in", 0));
        outputCount = Math.max(0, r.getInt(p + "out", 0));
        // Clamped to this press's own cycle time, so a stale save cannot stall it longer than one
        // cycle.
        cooldown = Math.max(0, Math.min(cycleTime, r.getDouble(p + "cd", 0)));
        // A missing key keeps the stroke energy currently set.
        setStrokeEnergy(r.getDouble(p + "stroke", strokeEnergy));
    }
}
