// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (not the real class): named values in the plain tree that
// Codec uses (String, Number, Boolean, List<Object>, Map<String, Object>); CODEC reads and writes it.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CompoundTag {
    /** The tag as its map (copied both ways). */
    @SuppressWarnings("unchecked")
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override public DataResult<Object> encode(CompoundTag tag) {
            return DataResult.success(deepCopy(tag.map));
        }

        @Override public DataResult<CompoundTag> decode(Object tree) {
            return tree instanceof Map<?, ?> m ? DataResult.success(new CompoundTag(deepCopy((Map<String, Object>) m)))
                    : DataResult.error(() -> "Not a compound: " + tree);
        }
    };
    private final Map<String, Object> map;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    /** A tag over the given map (not copied: changes go both ways). */
    public CompoundTag(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String key) { return map.get(key); }

    /**
     * Takes plain tree values. Minecraft's put takes Tag objects.
     */
    public void put(String key, Object value) {
        if (!(value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof List<?>
                || value instanceof Map<?, ?>)) {
            throw new IllegalArgumentException("Not a tree value: " + value);
        }
        map.put(key, value);
    }

    public void putLong(String key, long value) { map.put(key, value); }

    /** The number under the key as a long, or the fallback when there is none. */
    public long getLongOr(String key, long fallback) {
        return map.get(key) instanceof Number n ? n.longValue() : fallback;
    }

    public Object remove(String key) { return map.remove(key); }

    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T value) {
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put((String) k, deepCopy(v)));
            return (T) out;
        }
        if (value instanceof List<?> l) {
            return (T) new java.util.ArrayList<>(l.stream().map(CompoundTag::deepCopy).toList());
        }
        return value;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.map.equals(map); }

    @Override public int hashCode() { return map.hashCode(); }

    @Override public String toString() { return map.toString(); }
}
