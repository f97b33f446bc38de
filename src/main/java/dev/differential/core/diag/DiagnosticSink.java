package dev.differential.core.diag;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the active diagnostics. Reporters may report every tick; the sink
 * holds at most one active entry per code, the latest report replacing the
 * previous one.
 */
public final class DiagnosticSink {
    /**
     * The map holds at most one entry per code.
     */
    private final EnumMap<DiagnosticCode, Diagnostic> active = new EnumMap<>(DiagnosticCode.class);

    public void report(DiagnosticCode code, double value) {
        // This replaces any earlier entry for the same code. Entries stay until clear().
        active.put(code, new Diagnostic(code, value));
    }

    public void clear() {
        active.clear();
    }

    public boolean has(DiagnosticCode code) {
        return active.containsKey(code);
    }

    public Map<DiagnosticCode, Diagnostic> view() {
        // The view is read-only but live, so it reflects later reports and clears.
        return Collections.unmodifiableMap(active);
    }
}
