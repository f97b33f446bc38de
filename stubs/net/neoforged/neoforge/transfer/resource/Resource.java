// Stand-in for NeoForge's net.neoforged.neoforge.transfer.resource.Resource (not the real interface): an immutable
// kind of thing that can be moved (an item with its components, a fluid).
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
