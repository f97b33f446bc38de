// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec (not the real interface). Encodes to and decodes
// from a plain Java tree: String, Number, Boolean, List<Object>, Map<String, Object> (no DynamicOps here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /** The value as a tree. */
    DataResult<Object> encode(A value);

    /** The value read back from a tree. */
    DataResult<A> decode(Object tree);

    Codec<String> STRING = primitive(String.class, "string", s -> s);
    Codec<Boolean> BOOL = primitive(Boolean.class, "boolean", b -> b);
    Codec<Integer> INT = primitive(Number.class, "number", Number::intValue);
    Codec<Double> DOUBLE = primitive(Number.class, "number", Number::doubleValue);

    private static <T, A> Codec<A> primitive(Class<T> kind, String what, Function<T, A> read) {
        return new Codec<>() {
            @Override public DataResult<Object> encode(A value) {
                return value == null ? DataResult.error(() -> "null " + what) : DataResult.success(value);
            }

            @Override public DataResult<A> decode(Object tree) {
                return kind.isInstance(tree) ? DataResult.success(read.apply(kind.cast(tree)))
                        : DataResult.error(() -> "Not a " + what + ": " + tree);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<Object> encode(B value) { return self.encode(from.apply(value)); }

            @Override public DataResult<B> decode(Object tree) { return self.decode(tree).map(to); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<Object> encode(List<A> value) {
                List<Object> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<Object> r = self.encode(a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }

            @Override public DataResult<List<A>> decode(Object tree) {
                if (!(tree instanceof List<?> list)) return DataResult.error(() -> "Not a list: " + tree);
                List<A> out = new ArrayList<>();
                for (Object o : list) {
                    DataResult<A> r = self.decode(o);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().orElseThrow());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }
        };
    }

    /** A map whose keys encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            @Override public DataResult<Object> encode(Map<K, V> value) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<Object> k = keys.encode(e.getKey());
                    if (k.isError()) return k;
                    if (!(k.getOrThrow() instanceof String s)) return DataResult.error(() -> "Map key is not a string: " + e.getKey());
                    DataResult<Object> v = values.encode(e.getValue());
                    if (v.isError()) return v;
                    out.put(s, v.getOrThrow());
                }
                return DataResult.success(out);
            }

            @Override public DataResult<Map<K, V>> decode(Object tree) {
                if (!(tree instanceof Map<?, ?> map)) return DataResult.error(() -> "Not a map: " + tree);
                Map<K, V> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    DataResult<K> k = keys.decode(e.getKey());
                    DataResult<V> v = values.decode(e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.errorMessage().orElseThrow());
                    if (v.isError()) return DataResult.error(() -> v.errorMessage().orElseThrow());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(out);
            }
        };
    }

    /** This codec as the field {@code name} of a map; missing field is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<Map<String, Object>> encode(A value, Map<String, Object> into) {
                return self.encode(value).map(t -> {
                    into.put(name, t);
                    return into;
                });
            }

            @Override public DataResult<A> decode(Map<String, Object> map) {
                return map.containsKey(name) ? self.decode(map.get(name)) : DataResult.error(() -> "No key " + name + " in " + map);
            }
        };
    }

    /** This codec as an optional field: missing (or unreadable) reads as the fallback; the fallback is not written. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<Map<String, Object>> encode(A value, Map<String, Object> into) {
                if (java.util.Objects.equals(value, fallback)) return DataResult.success(into);
                return self.encode(value).map(t -> {
                    into.put(name, t);
                    return into;
                });
            }

            @Override public DataResult<A> decode(Map<String, Object> map) {
                if (!map.containsKey(name)) return DataResult.success(fallback);
                // A value that is present but unreadable falls back to the default here, as
                // DataFixerUpper's lenientOptionalFieldOf does. DataFixerUpper's optionalFieldOf
                // returns the decode error instead.
                Optional<A> got = self.decode(map.get(name)).result();
                return DataResult.success(got.orElse(fallback));
            }
        };
    }
}
