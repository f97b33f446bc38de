// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEventPacket (not the real class): a
// block event the server ran, for the client to run on its own copy.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.Block;

public record ClientboundBlockEventPacket(BlockPos pos, Block block, int id, int param)
        implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) {
        listener.handleBlockEvent(this);
    }
}
