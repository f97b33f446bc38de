// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel (not the real interface): bakes into a standalone model.
package net.neoforged.neoforge.client.model.standalone;

public interface UnbakedStandaloneModel<T> {
    T bake();
}
