package dev.differential.core.thermal;

/**
 * Where a {@link GradientEngine}'s usable output work is delivered. {@code accept} returns the amount
 * of work actually accepted; the engine clamps it to <code>[0, work]</code>, and accepting less than offered
 * drives the engine's output-side backpressure diagnostic
 * ({@link dev.differential.core.diag.DiagnosticCode#OUTPUT_BLOCKED}).
 */
public interface WorkSink {
    /** Offers work (J) and returns the amount accepted. */
    double accept(double work);
}
