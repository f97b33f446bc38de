// Stand-in for Minecraft's net.minecraft.core.Registry (not the real interface): ids to values and back, with tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    /** The id of the root registry, the registry of registries. */
    Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");

    @Override ResourceKey<? extends Registry<T>> key();

    /** The id of a value, or the default id (defaulted registries) / null when it is not registered. */
    Identifier getKey(T value);

    /** The value under an id, or the registry's default (AIR for items) / null. */
    T getValue(Identifier id);

    default T getValue(ResourceKey<T> key) {
        return getValue(key.identifier());
    }

    Optional<T> getOptional(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    /** The value wrapped in its registry holder (a direct holder when it is not registered). */
    Holder<T> wrapAsHolder(T value);

    /** The members of a tag (bound in code or read from data/<ns>/tags/<registry>/<path>.json). */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Is this value a member of the tag? */
    boolean isInTag(TagKey<T> tag, T value);

    /** Adds members to a tag from code (vanilla tag contents the host provides). */
    void bindTag(TagKey<T> tag, Iterable<? extends T> values);

    /** Adds an entry; fails when the id is taken. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }
}
