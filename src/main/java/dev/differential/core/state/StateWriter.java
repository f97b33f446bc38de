package dev.differential.core.state;

/**
 * Backend-agnostic sink for mechanism state, keyed by string; {@link MapState} is
 * an in-memory implementation.
 */
public interface StateWriter {
    /**
     * Callers build keys as prefix plus suffix, so distinct prefixes keep mechanisms apart.
     */
    void putDouble(String key, double v);
    void putBoolean(String key, boolean v);
    void putInt(String key, int v);
}
