// Stand-in for Minecraft's net.minecraft.util.StringRepresentable (not the real interface): a value with a saved name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec writing an enum constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return new Codec<>() {
            @Override public DataResult<Object> encode(E value) {
                return DataResult.success(value.getSerializedName());
            }

            @Override public DataResult<E> decode(Object tree) {
                for (E e : values.get()) if (e.getSerializedName().equals(tree)) return DataResult.success(e);
                return DataResult.error(() -> "Unknown element name: " + tree);
            }
        };
    }
}
