// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput (not the real interface): named values written
// when something is saved.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import org.jspecify.annotations.Nullable;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    /** Writes the value encoded with the codec. */
    <T> void store(String key, Codec<T> codec, T value);

    /** Writes the value encoded with the codec, or nothing when it is null. */
    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);
}
