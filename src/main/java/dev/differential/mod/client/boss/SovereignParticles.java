/*
 * Registers client providers for four sovereign particle types; each turns a spawn request into a
 * particle with a randomized lifetime, size and friction. Three types extend Glowing. It renders
 * translucent at full brightness with no block collision, animates its sprite by age and fades
 * alpha over the last 40% of life. Its subclasses call super.tick first and then retint by lerping
 * colour over life. Shard instead takes one random sprite, renders opaque, falls under gravity and
 * spins until it lands.
 */
package dev.differential.mod.client.boss;

import dev.differential.mod.world.SovereignRegistry;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class SovereignParticles {
    private SovereignParticles() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(SovereignParticles::onProviders);
    }

    private static void onProviders(RegisterParticleProvidersEvent event) {
        // The particle options argument o is ignored; every spawn gets the registered sprite set
        // and the spawn velocity.
        event.registerSpriteSet(SovereignRegistry.STRING_SPARK.get(), sprites ->
                (o, level, x, y, z, xa, ya, za, random) ->
                        new Spark(level, x, y, z, xa, ya, za, sprites, random));
        event.registerSpriteSet(SovereignRegistry.GRADIENT_EMBER.get(), sprites ->
                (o, level, x, y, z, xa, ya, za, random) ->
                        new Ember(level, x, y, z, xa, ya, za, sprites, random));
        event.registerSpriteSet(SovereignRegistry.MASK_SHARD.get(), sprites ->
                (o, level, x, y, z, xa, ya, za, random) ->
                        new Shard(level, x, y, z, xa, ya, za, sprites, random));
        event.registerSpriteSet(SovereignRegistry.VOID_MOTE.get(), sprites ->
                (o, level, x, y, z, xa, ya, za, random) ->
                        new Mote(level, x, y, z, xa, ya, za, sprites, random));
    }

    /** Shared base: glowing, fullbright, and fading over the last stretch of life. */
    private abstract static class Glowing extends SingleQuadParticle {
        protected final SpriteSet sprites;

        Glowing(ClientLevel level, double x, double y, double z, double xa, double ya, double za, SpriteSet sprites) {
            // Starts on the first sprite, then setSpriteFromAge picks the age-matched frame at
            // once.
            super(level, x, y, z, xa, ya, za, sprites.first());
            this.sprites = sprites;
            // Reassigned after super so the spawn velocity is used exactly as given, replacing
            // whatever the base constructor set.
            this.xd = xa;
            this.yd = ya;
            this.zd = za;
            this.hasPhysics = false;
            setSpriteFromAge(sprites);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        protected int getLightCoords(float partialTicks) {
            // Packed light with both the block and sky halves at maximum, so the particle ignores
            // world darkness.
            return 0xF000F0;
        }

        @Override
        public void tick() {
            super.tick();
            setSpriteFromAge(sprites);
            float life = (float) this.age / (float) this.lifetime;
            // Alpha stays 1 until 60% of life, then falls linearly to 0; for a lifetime of 10, age
            // 8 gives life 0.8 and alpha 1 - 0.2/0.4 = 0.5.
            this.alpha = life > 0.6F ? 1.0F - (life - 0.6F) / 0.4F : 1.0F;
        }
    }

    private static final class Spark extends Glowing {
        Spark(ClientLevel level, double x, double y, double z, double xa, double ya, double za,
              SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, xa, ya, za, sprites);
            // Lifetime 8 to 14 ticks, with size 0.06 to 0.12.
            this.lifetime = 8 + random.nextInt(7);
            this.quadSize = 0.06F + random.nextFloat() * 0.06F;
            this.friction = 0.88F;
            setColor(1.0F, 0.96F, 1.0F);
        }

        @Override
        public void tick() {
            super.tick();
            float life = (float) this.age / (float) this.lifetime;
            // Red and green fall while blue stays at 1, moving from near white toward (0.72, 0.45,
            // 1.0).
            setColor(Mth.lerp(life, 1.0F, 0.72F), Mth.lerp(life, 0.96F, 0.45F), 1.0F);
        }
    }

    private static final class Ember extends Glowing {
        Ember(ClientLevel level, double x, double y, double z, double xa, double ya, double za,
              SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, xa, ya, za, sprites);
            // Lifetime 16 to 26 ticks; no colour is set here, so until the first tick it draws in
            // the base default colour.
            this.lifetime = 16 + random.nextInt(11);
            this.quadSize = 0.09F + random.nextFloat() * 0.07F;
            this.friction = 0.92F;
        }

        @Override
        public void tick() {
            super.tick();
            float life = (float) this.age / (float) this.lifetime;
            // Moves from orange (1, 0.7, 0.2) toward (0.36, 0.8, 1.0); at half life this gives
            // (0.68, 0.75, 0.6).
            setColor(Mth.lerp(life, 1.0F, 0.36F), Mth.lerp(life, 0.70F, 0.80F), Mth.lerp(life, 0.20F, 1.0F));
            // The shrink compounds each tick: after 20 ticks the size is about 0.985^20 ≈ 0.74 of
            // where it started.
            this.quadSize *= 0.985F; // slow burn-out
        }
    }

    private static final class Mote extends Glowing {
        Mote(ClientLevel level, double x, double y, double z, double xa, double ya, double za,
             SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, xa, ya, za, sprites);
            // Lifetime 20 to 40 ticks, with size 0.10 to 0.20.
            this.lifetime = 20 + random.nextInt(21);
            this.quadSize = 0.10F + random.nextFloat() * 0.10F;
            this.friction = 0.94F;
            setColor(0.62F, 0.32F, 1.0F);
        }

        @Override
        public void tick() {
            super.tick();
            // Added after super.tick has applied friction. With friction 0.94, the upward speed
            // settles near 0.002 / 0.06 ≈ 0.033 blocks per tick.
            this.yd += 0.002; // slow upward drift
            float life = (float) this.age / (float) this.lifetime;
            setColor(Mth.lerp(life, 0.62F, 0.30F), Mth.lerp(life, 0.32F, 0.08F), Mth.lerp(life, 1.0F, 0.55F));
        }
    }

    /** Falls and slowly tumbles until it lands. */
    private static final class Shard extends SingleQuadParticle {
        /**
         * Roll change per tick in radians, between -0.25 and 0.25.
         */
        private final float spin;

        Shard(ClientLevel level, double x, double y, double z, double xa, double ya, double za,
              SpriteSet sprites, RandomSource random) {
            super(level, x, y, z, xa, ya, za, sprites.get(random));
            this.xd = xa + (random.nextFloat() - 0.5D) * 0.10D;
            // Horizontal jitter is ±0.05 per axis, while vertical speed only gains 0 to 0.12
            // before gravity takes over.
            this.yd = ya + random.nextFloat() * 0.12D; // rises first
            this.zd = za + (random.nextFloat() - 0.5D) * 0.10D;
            this.lifetime = 40 + random.nextInt(21);
            this.quadSize = 0.10F + random.nextFloat() * 0.10F;
            this.gravity = 0.90F;
            this.friction = 0.96F;
            this.spin = (random.nextFloat() - 0.5F) * 0.5F;
            // A random starting angle between 0 and 2π, so shards spawned together do not line up.
            this.roll = random.nextFloat() * (float) Math.PI * 2.0F;
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }

        @Override
        public void tick() {
            super.tick();
            // Roll is copied to oRoll before it advances, so rendering interpolates between the
            // last and the new angle. Once on the ground both values stay equal and the tumbling
            // stops.
            this.oRoll = this.roll;
            if (!this.onGround) {
                this.roll += this.spin;
            }
        }
    }
}
