// Stand-in for Minecraft's net.minecraft.core.HolderSet (not the real interface): a set of holders, e.g. a tag's members.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    default boolean contains(Holder<T> holder) {
        T v = holder.value();
        return stream().anyMatch(h -> h.value() == v);
    }

    /** A tag's members, read live from the owning registry (so it sees entries registered later). */
    final class Named<T> implements HolderSet<T> {
        private final Registry<T> owner;
        private final TagKey<T> key;

        public Named(Registry<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        @Override public Stream<Holder<T>> stream() {
            List<Holder<T>> out = new ArrayList<>();
            owner.getTagOrEmpty(key).forEach(out::add);
            return out.stream();
        }

        @Override public boolean contains(Holder<T> holder) {
            return owner.isInTag(key, holder.value());
        }

        @Override public String toString() { return "NamedSet(" + key + ")"; }
    }
}
