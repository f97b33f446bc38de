// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (not the real interface): a message for a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
