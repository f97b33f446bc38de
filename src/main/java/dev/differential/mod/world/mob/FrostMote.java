/*
 * Specialises the boss projectile base with a glacite shard item, 3 damage, a snowflake trail and
 * a hit effect. The effect gives 50 ticks of slowness I, credited to the owner, and adds 35 ticks
 * of freezing.
 */
package dev.differential.mod.world.mob;

import dev.differential.mod.boss.BossProjectile;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.Thermocline;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A chilling shard projectile that applies slowness and adds to the target's freezing. */
public final class FrostMote extends BossProjectile {

    public FrostMote(EntityType<? extends FrostMote> type, Level level) {
        super(type, level);
    }

    /**
     * Owner-fired constructor that uses the registered FROST_MOTE type and shows a glacite shard
     * stack.
     */
    public FrostMote(LivingEntity owner, Level level) {
        super(ThermoMobs.FROST_MOTE.get(), owner, level, new ItemStack(Thermocline.GLACITE_SHARD.get()));
    }

    @Override protected Item getDefaultItem() { return Thermocline.GLACITE_SHARD.get(); }
    @Override protected float damage() { return 3.0F; }
    @Override protected ParticleOptions trail() { return ParticleTypes.SNOWFLAKE; }

    @Override
    protected void afflict(LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 0), getOwner());
        // Adds 35 frozen ticks, capped 20 past the freeze threshold. Example: with 140 required
        // and 150 frozen, min(160, 185) gives 160.
        target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 20, target.getTicksFrozen() + 35));
    }
}
