/*
 * Defines throwable boss projectiles that fly with almost no gravity, leave a particle trail on
 * the client and are removed after a fixed lifetime or on their first hit. On the server, an
 * entity hit that is not the owner takes indirect magic damage from damage(). Only if that damage
 * lands does afflict run on a living target. Any hit then broadcasts entity event 3 and discards
 * the projectile, and clients answer that event with a burst of trail particles. Each final
 * subclass supplies its item, damage, trail and affliction.
 */
package dev.differential.mod.boss;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Base for the boss projectiles. Hits ignore the owner; a hit that deals damage to a living
 * entity also afflicts it.
 */
public abstract class BossProjectile extends ThrowableItemProjectile {
    protected BossProjectile(EntityType<? extends BossProjectile> type, Level level) {
        super(type, level);
    }

    protected BossProjectile(EntityType<? extends BossProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
    }

    protected abstract float damage();

    protected abstract void afflict(LivingEntity target);

    protected abstract ParticleOptions trail();

    @Override
    protected double getDefaultGravity() {
        return 0.005; // a nearly straight flight
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            level().addParticle(trail(), getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        }
        // This check is not side-guarded, so both sides drop the projectile on its 121st tick,
        // about six seconds at 20 ticks per second, even if it never hits anything.
        if (tickCount > 120) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        Entity e = hit.getEntity();
        // Returning early for the owner means a boss is never damaged or afflicted by its own
        // shot.
        if (!(level() instanceof ServerLevel level) || e == getOwner()) {
            return;
        }
        // hurtServer returns false when the damage does not go through, for example during
        // invulnerability ticks, so a blocked hit applies no affliction.
        boolean hurt = e.hurtServer(level, damageSources().indirectMagic(this, getOwner()), damage());
        if (hurt && e instanceof LivingEntity living) {
            afflict(living);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) {
            // The event is broadcast before discard so that tracking clients still receive it for
            // a live entity and play the impact burst.
            level().broadcastEntityEvent(this, (byte) 3);
            discard();
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 3 scatters eight trail particles with Gaussian velocities of about 0.1, and other
        // ids keep their inherited handling.
        if (id == 3) {
            for (int i = 0; i < 8; i++) {
                level().addParticle(trail(), getX(), getY(), getZ(),
                        random.nextGaussian() * 0.1, random.nextGaussian() * 0.1, random.nextGaussian() * 0.1);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Frost shard — chills and briefly slows. */
    public static final class FrostShard extends BossProjectile {
        public FrostShard(EntityType<? extends FrostShard> type, Level level) {
            super(type, level);
        }

        public FrostShard(LivingEntity owner, Level level) {
            // The type and item are read from registry holders here, so this constructor only
            // works after the registers in Bosses have been filled.
            super(Bosses.FROST_SHARD_ENTITY.get(), owner, level, new ItemStack(Bosses.FROST_SHARD.get()));
        }

        @Override
        protected Item getDefaultItem() {
            return Bosses.FROST_SHARD.get();
        }

        @Override
        protected float damage() {
            return 7.0f;
        }

        @Override
        protected ParticleOptions trail() {
            return ParticleTypes.SNOWFLAKE;
        }

        @Override
        protected void afflict(LivingEntity target) {
            // Slowness with amplifier 1, that is level II, for 60 ticks.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), getOwner());
            // Freeze ticks rise by 50 per hit but stop at 60 past the freeze threshold; with a
            // threshold of 140, hits go 0, 50, 100, 150, 200, then stay at 200.
            target.setTicksFrozen(Math.min(
                    target.getTicksRequiredToFreeze() + 60, target.getTicksFrozen() + 50));
        }
    }

    /** Umbral bolt — withers the target. */
    public static final class UmbralBolt extends BossProjectile {
        public UmbralBolt(EntityType<? extends UmbralBolt> type, Level level) {
            super(type, level);
        }

        public UmbralBolt(LivingEntity owner, Level level) {
            super(Bosses.UMBRAL_BOLT_ENTITY.get(), owner, level, new ItemStack(Bosses.UMBRAL_SHARD.get()));
        }

        @Override
        protected Item getDefaultItem() {
            return Bosses.UMBRAL_SHARD.get();
        }

        @Override
        protected float damage() {
            return 8.0f;
        }

        @Override
        protected ParticleOptions trail() {
            return ParticleTypes.WITCH;
        }

        @Override
        protected void afflict(LivingEntity target) {
            // Wither with amplifier 1, that is level II, for 80 ticks, credited to the shooter.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1), getOwner());
        }
    }
}
