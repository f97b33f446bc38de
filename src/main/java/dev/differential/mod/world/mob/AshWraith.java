/*
 * Runs a hovering monster's dive attack as a two-state cycle. While the diving counter is zero,
 * each fight call counts the cooldown down, and once it reaches zero with dist under 200 a dive
 * starts. While diving, the hold-distance, hold-height and speed overrides switch to close, low,
 * fast values for the base class to use. Contact ends the dive early, deals damage and knocks the
 * wraith back; otherwise the dive lapses after 30 fight calls. On the client, aiStep adds ash and
 * flame particles.
 */
package dev.differential.mod.world.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A hovering wraith that periodically dives at its target, blinding and igniting it on contact.
 * Hurt by water. */
public final class AshWraith extends HoveringMonster {
    /**
     * Fight calls spent out of a dive before the next one may start; the first dive needs 40.
     */
    private int diveCooldown = 40;
    /**
     * Fight calls left in the current dive; zero means hovering normally.
     */
    private int diving;

    public AshWraith(EntityType<? extends AshWraith> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.FLYING_SPEED, 0.4D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    /**
     * A dive pulls the hold point onto the target (distance 0, height 1) at 0.16 speed, against 6,
     * 3 and 0.05 while hovering.
     */
    @Override protected double holdDistance() { return diving > 0 ? 0 : 6.0; }
    @Override protected double holdHeight() { return diving > 0 ? 1.0 : 3.0; }
    @Override protected double speed() { return diving > 0 ? 0.16 : 0.05; }

    @Override
    protected void fight(ServerLevel level, LivingEntity target, double dist) {
        if (diving > 0) {
            diving--;
            // Contact is tested against the wraith's box grown by 0.4 on every side.
            if (getBoundingBox().inflate(0.4).intersects(target.getBoundingBox())) {
                // Blindness and fire follow only if hurtServer reports the damage landed; the
                // smoke, reset and knockback below happen on any contact.
                if (target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
                    target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60), this);
                    target.igniteForSeconds(3);
                }
                level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 12, 0.4, 0.4, 0.4, 0.02);
                diving = 0;
                // New cooldown of 50 to 79 fight calls.
                diveCooldown = 50 + random.nextInt(30);
                // Knockback points from the target toward the wraith at length 0.6, plus 0.3
                // upward.
                Vec3 away = position().subtract(target.position()).normalize().scale(0.6);
                setDeltaMovement(away.add(0, 0.3, 0));
            }
        } else if (--diveCooldown <= 0 && dist < 200.0) {
            // The decrement runs only outside a dive and before the range test, so while dist
            // stays at 200 or more the cooldown keeps falling below zero and a dive starts on the
            // first call back in range.
            diving = 30;
            diveCooldown = 50 + random.nextInt(30);
            // A null player means the swoop sound goes to every nearby player.
            level.playSound(null, blockPosition(), SoundEvents.PHANTOM_SWOOP, SoundSource.HOSTILE, 1.0F, 0.7F);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Two particles per client tick, one in five of them flame, drifting slowly down.
        if (level().isClientSide()) {
            for (int i = 0; i < 2; i++) {
                level().addParticle(random.nextInt(5) == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.ASH,
                        getRandomX(0.6), getY() + getBbHeight() * random.nextDouble(), getRandomZ(0.6),
                        0, -0.02, 0);
            }
        }
    }

    @Override public boolean isSensitiveToWater() { return true; }
    @Override public float getLightLevelDependentMagicValue() { return 1.0F; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.VEX_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VEX_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.VEX_DEATH; }
    @Override public float getVoicePitch() { return 0.6F; }
}
