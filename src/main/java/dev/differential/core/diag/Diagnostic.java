/*
 * Pairs a diagnostic code with a measured value, taking severity from the code.
 */
package dev.differential.core.diag;

public record Diagnostic(DiagnosticCode code, double value) {
    public Severity severity() {
        return code.severity();
    }
}
