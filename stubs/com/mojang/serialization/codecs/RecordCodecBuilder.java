// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (not the real class):
// a record's fields (codec + getter each), grouped and applied to the record's constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private DataResult<Map<String, Object>> write(O value, Map<String, Object> into) {
        return codec.encode(getter.apply(value), into);
    }

    /** Reads every field, then builds; the first failing field's error wins. */
    private static <O> MapCodec<O> record(RecordCodecBuilder<O, ?>[] fields, Function<Object[], O> build) {
        return new MapCodec<>() {
            @Override public DataResult<Map<String, Object>> encode(O value, Map<String, Object> into) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    DataResult<Map<String, Object>> r = f.write(value, into);
                    if (r.isError()) return r;
                }
                return DataResult.success(into);
            }

            @Override public DataResult<O> decode(Map<String, Object> map) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    DataResult<?> r = fields[i].codec.decode(map);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().orElseThrow());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(build.apply(values));
            }
        };
    }

    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        /**
         * This stub offers groups of only one or four fields. DataFixerUpper's Instance provides
         * group overloads for one up to sixteen fields.
         */
        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                           RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> i, Function<F1, O> ctor) {
            return record(new RecordCodecBuilder[] {f1}, v -> ctor.apply((F1) v[0]));
        }
    }

    public record P4<O, F1, F2, F3, F4>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                        RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> i, Function4<F1, F2, F3, F4, O> ctor) {
            return record(new RecordCodecBuilder[] {f1, f2, f3, f4},
                    v -> ctor.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }
}
