// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (not the real class): keeps the baked standalone models by key.
package net.minecraft.client.resources.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final Map<StandaloneModelKey<?>, Object> standalone = new LinkedHashMap<>();

    /** Bakes every registered standalone model. */
    public void bakeStandalone(Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> unbaked) {
        standalone.clear();
        unbaked.forEach((key, model) -> standalone.put(key, model.bake()));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standalone.get(key);
    }
}
