// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (not the real class): the client's level: the blocks and block entities the server sent; its particles go to the client's particle engine.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RandomSource random) {
        super(dimension, true, registryAccess, random);
    }

    /** The game time the server's level has reached. */
    public void setTimeFromServer(long gameTime) {
        this.gameTime = gameTime;
    }

    /** A particle here is made by the provider registered for its type (none: nothing shows). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }
}
