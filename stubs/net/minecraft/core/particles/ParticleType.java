// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (not the real class): a kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: shown even when many particles are about (ignored: particles are dropped). */
    protected ParticleType(boolean overrideLimiter) {
    }
}
