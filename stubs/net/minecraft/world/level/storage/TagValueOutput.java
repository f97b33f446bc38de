// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput (not the real class): a ValueOutput that
// writes into a CompoundTag (the plain tree Codec uses).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import org.jspecify.annotations.Nullable;

/**
 * Writes plain Java values into the tag. createWithContext ignores the registries, so store
 * encodes without the registry-aware ops that Minecraft's version uses.
 */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    TagValueOutput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    /** The tag written so far (the live tag). */
    public CompoundTag buildResult() { return tag; }

    @Override public void putInt(String key, int value) { tag.put(key, value); }

    @Override public void putLong(String key, long value) { tag.put(key, value); }

    @Override public void putFloat(String key, float value) { tag.put(key, value); }

    @Override public void putDouble(String key, double value) { tag.put(key, value); }

    /**
     * Stored as a Boolean here; Minecraft stores a byte.
     */
    @Override public void putBoolean(String key, boolean value) { tag.put(key, value); }

    @Override public void putString(String key, String value) { tag.put(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<Object> r = codec.encode(value);
        if (r.isSuccess()) {
            tag.put(key, r.getOrThrow());
        } else {
            reporter.report("Failed to encode value '" + value + "' to field '" + key + "': " + r.errorMessage().orElse(""));
        }
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }
}
