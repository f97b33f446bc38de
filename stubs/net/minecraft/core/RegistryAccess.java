// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (not the real class): the built-in registries plus
// the data-driven ones (damage types, dimensions, ...) that whoever loads the data adds.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> extra = new LinkedHashMap<>();

    /** Adds a data-driven registry (or replaces one with the same key). */
    public <T> Registry<T> add(Registry<T> registry) {
        extra.put(registry.key().identifier(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = extra.get(key.identifier());
        if (r == null) r = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        return Optional.ofNullable((Registry<T>) r);
    }

    @Override public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }
}
