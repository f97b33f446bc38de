// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (not the real class): the client end
// of the connection; applies what the server sends to the client level.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Connection connection = new Connection();
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    /** The state goes into the client level (its block entity, if any, made there from the state); no neighbour updates. */
    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level.setBlock(packet.pos(), packet.state(), Block.UPDATE_CLIENTS);
    }

    /** The client's own block entity at the position, if of the packet's type, reads the sent tag. */
    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = level.getBlockEntity(packet.getPos());
        if (be == null || be.getType() != packet.getType()) return;
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(be.problemPath(),
                org.slf4j.LoggerFactory.getLogger(ClientPacketListener.class))) {
            be.onDataPacket(connection, TagValueInput.create(reporter, level.registryAccess(), packet.getTag()));
        }
    }

    @Override
    public void handleBlockEvent(ClientboundBlockEventPacket packet) {
        level.blockEvent(packet.pos(), packet.block(), packet.id(), packet.param());
    }

    /** Count 0: one particle moving along the spread times the speed; else count particles spread about the point. */
    @Override
    public void handleParticleEvent(ClientboundLevelParticlesPacket p) {
        if (p.count() == 0) {
            level.addParticle(p.particle(), p.x(), p.y(), p.z(), p.xDist() * p.maxSpeed(), p.yDist() * p.maxSpeed(),
                    p.zDist() * p.maxSpeed());
            return;
        }
        RandomSource r = level.getRandom();
        for (int i = 0; i < p.count(); i++) {
            level.addParticle(p.particle(), p.x() + r.nextGaussian() * p.xDist(), p.y() + r.nextGaussian() * p.yDist(),
                    p.z() + r.nextGaussian() * p.zDist(), r.nextGaussian() * p.maxSpeed(),
                    r.nextGaussian() * p.maxSpeed(), r.nextGaussian() * p.maxSpeed());
        }
    }
}
