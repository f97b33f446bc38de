package dev.differential.core.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory {@link StateWriter}/{@link StateReader} backed by a map, so state can
 * be saved and loaded without any external storage.
 *
 * <p>Values are kept as the exact type written; {@code get*} accessors never
 * succeed across types — a key written as a {@link Double} only ever serves a
 * {@code getDouble} call, and so on. Non-finite doubles read back as the fallback.
 */
public final class MapState implements StateWriter, StateReader {
    /**
     * Insertion-ordered, so copyTo replays keys in first-write order. Overwriting a key keeps its
     * original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putDouble(String key, double v) { values.put(key, v); }
    @Override public void putBoolean(String key, boolean v) { values.put(key, v); }
    @Override public void putInt(String key, int v) { values.put(key, v); }

    @Override
    public double getDouble(String key, double fallback) {
        // A stored NaN or infinity, or an Integer under the key, yields the fallback.
        return values.get(key) instanceof Double d && Double.isFinite(d) ? d : fallback;
    }

    @Override
    public boolean getBoolean(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override
    public int getInt(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }

    /**
     * Replay this map's contents into another writer, with every key prefixed by
     * {@code prefix}. Values of other types are skipped.
     */
    public void copyTo(StateWriter w, String prefix) {
        for (var e : values.entrySet()) {
            String k = prefix + e.getKey();
            // Only the three typed values are replayed; anything stored through putRaw under
            // another type is dropped.
            switch (e.getValue()) {
                case Double d -> w.putDouble(k, d);
                case Boolean b -> w.putBoolean(k, b);
                case Integer i -> w.putInt(k, i);
                default -> { }
            }
        }
    }

    /** Direct key insertion of a value of any type. */
    public void putRaw(String key, Object value) { values.put(key, value); }

    public int size() { return values.size(); }
}
