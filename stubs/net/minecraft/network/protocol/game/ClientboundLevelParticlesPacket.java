// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket (not the real class):
// particles the server sends: count of them spread about a point, or one moving along the spread when count is 0.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, double xDist,
        double yDist, double zDist, double maxSpeed, int count) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) {
        listener.handleParticleEvent(this);
    }
}
