// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ModelEvent (not the real class): the mod-bus model loading events.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event implements IModBusEvent {
    protected ModelEvent() {}

    /** Collects the standalone models to load and bake, by key. */
    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) {
                throw new IllegalStateException("Duplicate standalone model registration: " + key);
            }
        }

        public Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models() {
            return models;
        }
    }
}
