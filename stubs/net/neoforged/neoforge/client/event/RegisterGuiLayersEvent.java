// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (not the real class): collects the HUD layers in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** A layer and its id. */
    public record Entry(Identifier id, GuiLayer layer) {
    }

    private final List<Entry> layers = new ArrayList<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        check(id);
        layers.add(new Entry(id, layer));
    }

    private void check(Identifier id) {
        for (Entry e : layers) {
            if (e.id().equals(id)) {
                throw new IllegalArgumentException("GUI layer registered twice: " + id);
            }
        }
    }

    public List<Entry> layers() {
        return layers;
    }
}
