// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput (not the real interface): named values read
// back when something is loaded; a missing or mistyped value gives the fallback.
package net.minecraft.world.level.storage;

import java.util.Optional;
import com.mojang.serialization.Codec;

public interface ValueInput {
    Optional<Integer> getInt(String key);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);

    /** The value under the key decoded with the codec; empty when absent or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);
}
