// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (not the real interface):
// the client side that applies the game packets (here only block entity data).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
