// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (not the real interface):
// the client side that applies the game packets (here blocks, block entity data, block events and particles).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleBlockEvent(ClientboundBlockEventPacket packet);

    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
}
