package dev.differential.core.state;

/**
 * Reads back state written by a {@code StateWriter} with the same key layout; each
 * accessor returns the given fallback where no usable value is found.
 */
public interface StateReader {
    /**
     * The loaders here depend on the fallback for keys that are absent.
     */
    double getDouble(String key, double fallback);
    boolean getBoolean(String key, boolean fallback);
    int getInt(String key, int fallback);
}
