// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput (not the real class): a ValueInput that
// reads a CompoundTag (the plain tree Codec uses). Used by the host stand-in to load what TagValueOutput wrote.
package net.minecraft.world.level.storage;

import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/**
 * Reads values back from the tag's plain objects. create ignores the registries, so read decodes
 * without the registry-aware ops that Minecraft's version uses.
 */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    TagValueInput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    private Optional<Number> number(String key) {
        return tag.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    @Override public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    @Override public int getIntOr(String key, int fallback) { return number(key).map(Number::intValue).orElse(fallback); }

    @Override public long getLongOr(String key, long fallback) { return number(key).map(Number::longValue).orElse(fallback); }

    @Override public float getFloatOr(String key, float fallback) { return number(key).map(Number::floatValue).orElse(fallback); }

    @Override public double getDoubleOr(String key, double fallback) { return number(key).map(Number::doubleValue).orElse(fallback); }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        Object v = tag.get(key);
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n) return n.intValue() != 0;
        return fallback;
    }

    @Override public Optional<String> getString(String key) { return tag.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }

    @Override public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object v = tag.get(key);
        if (v == null) return Optional.empty();
        DataResult<T> r = codec.decode(v);
        if (r.isError()) reporter.report("Failed to read field '" + key + "': " + r.errorMessage().orElse(""));
        return r.result();
    }
}
