// Stand-in for FancyModLoader's net.neoforged.fml.event.IModBusEvent (not the real interface): marks mod-bus events.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
