// Stand-in for Minecraft's net.minecraft.network.PacketListener (not the real interface): who handles packets.
package net.minecraft.network;

public interface PacketListener {
}
