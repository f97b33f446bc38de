// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapCodec (not the real class): encodes a value as
// fields of a Map<String, Object> tree (see Codec for the tree).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public interface MapCodec<A> {
    /** Puts the value's fields into the map; answers the map. */
    DataResult<Map<String, Object>> encode(A value, Map<String, Object> into);

    DataResult<A> decode(Map<String, Object> map);

    /** This map codec as a codec of whole maps. */
    default Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<Object> encode(A value) {
                return self.encode(value, new LinkedHashMap<>()).map(m -> m);
            }

            @SuppressWarnings("unchecked")
            @Override public DataResult<A> decode(Object tree) {
                return tree instanceof Map<?, ?> m ? self.decode((Map<String, Object>) m) : DataResult.error(() -> "Not a map: " + tree);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<Map<String, Object>> encode(B value, Map<String, Object> into) {
                return self.encode(from.apply(value), into);
            }

            @Override public DataResult<B> decode(Map<String, Object> map) {
                return self.decode(map).map(to);
            }
        };
    }

    /** A field of a record codec: this codec plus the getter that reads the field from the record. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
