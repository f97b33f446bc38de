// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent (not the real class): names the special item model types.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> types = new LinkedHashMap<>();

    public void register(Identifier key, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        if (types.putIfAbsent(key, codec) != null) {
            throw new IllegalStateException("Duplicate special model renderer type: " + key);
        }
    }

    public Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> types() {
        return types;
    }
}
