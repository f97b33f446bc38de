/*
 * A projectile built on BossProjectile that supplies the damage, trail particle, hit effect and
 * item, and refuses to hit Sovereign allies when a Sovereign fired it. The registry constructor
 * keeps 6 damage and a non-falling needle; the owner constructor sets both. A falling needle also
 * bursts when it hits a block, hurting nearby living entities for 70% of its damage and slowing
 * each one it actually hurts.
 */
package dev.differential.mod.world.sovereign;

import dev.differential.mod.boss.BossProjectile;
import dev.differential.mod.world.SovereignRegistry;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Needle projectile: slows what it hits. A falling needle also bursts on the ground, hurting
 *  everything close to where it lands. */
public final class PuppetNeedle extends BossProjectile {

    private float damage = 6.0F;
    private boolean falling;

    public PuppetNeedle(final EntityType<? extends PuppetNeedle> type, final Level level) {
        super(type, level);
    }

    public PuppetNeedle(final LivingEntity owner, final Level level, final float damage, final boolean falling) {
        super(SovereignRegistry.PUPPET_NEEDLE_ENTITY.get(), owner, level, new ItemStack(SovereignRegistry.PUPPET_NEEDLE.get()));
        this.damage = damage;
        this.falling = falling;
    }

    @Override
    protected Item getDefaultItem() {
        return SovereignRegistry.PUPPET_NEEDLE.get();
    }

    @Override
    protected float damage() {
        return damage;
    }

    @Override
    protected ParticleOptions trail() {
        return SovereignRegistry.STRING_SPARK.get();
    }

    @Override
    protected void afflict(final LivingEntity target) {
        // Slowness for 40 ticks at amplifier 1, which is level II, credited to the needle's owner.
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1), getOwner());
    }

    @Override
    protected boolean canHitEntity(final Entity target) {
        // The ally exemption applies only when the owner is a Sovereign; needles with any other
        // owner follow the base rule alone.
        return super.canHitEntity(target) && (!(getOwner() instanceof Sovereign) || !Sovereign.isAlly(target));
    }

    @Override
    protected void onHitBlock(final BlockHitResult hit) {
        super.onHitBlock(hit);
        // Falling needles burst on impact and hit everything nearby.
        if (!falling || !(level() instanceof ServerLevel level)) return;
        // The burst reaches living entities within 1.6 blocks of the needle's box and skips the
        // owner, dead entities and, for a Sovereign owner, its allies.
        final Entity owner = getOwner();
        for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.6),
                other -> other != owner && other.isAlive() && (!(owner instanceof Sovereign) || !Sovereign.isAlly(other)))) {
            // Burst damage is 70% of the needle's damage, so 6 becomes 4.2; slowness is applied
            // only if the hurt call succeeds.
            if (e.hurtServer(level, damageSources().indirectMagic(this, owner), damage * 0.7F)) {
                afflict(e);
            }
        }
        level.sendParticles(SovereignRegistry.STRING_SPARK.get(), getX(), getY() + 0.1, getZ(), 14, 0.4, 0.1, 0.4, 0.08);
    }
}
