// Stand-in for Minecraft's net.minecraft.client.Options (not the real class): the client settings the mod reads, and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void addKeyMapping(KeyMapping mapping) {
        if (!keyMappings.contains(mapping)) {
            keyMappings.add(mapping);
            KeyMapping.add(mapping);
        }
    }

    public List<KeyMapping> keyMappings() {
        return List.copyOf(keyMappings);
    }
}
