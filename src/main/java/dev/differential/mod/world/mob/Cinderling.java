/*
 * Defines a fast melee monster that treats fire and lava as open ground when pathing, chases
 * players or whatever hurt it, and sets a target on fire for three seconds after each hit that
 * lands. The client spawns flame and smoke around it, and it plays blaze sounds at a higher pitch.
 * It also reports itself as sensitive to water and as fully lit.
 */
package dev.differential.mod.world.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

/** A small ember creature, the fire bosses' minion: it rushes its target and sets it alight on a hit.
 * Walks through fire and lava; hurt by water. */
public final class Cinderling extends Monster {

    public Cinderling(EntityType<? extends Cinderling> type, Level level) {
        super(type, level);
        // A malus of zero makes lava, fire and cells beside fire cost the same as open ground to
        // the pathfinder, so it paths straight through them.
        setPathfindingMalus(PathType.LAVA, 0.0F);
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0.0F);
        setPathfindingMalus(PathType.FIRE, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Closes in at 1.2 times its base speed; false means it gives up the chase once it cannot
        // see the target.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true means a player must be in line of sight before it is picked as a target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Fire follows only an attack that dealt its hit, so an attack that fails leaves the
        // target unlit.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) target.igniteForSeconds(3);
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Particles are client-only: about one tick in three spawns one, and about one in four of
        // those is a flame and the rest smoke, drifting up at 0.02.
        if (level().isClientSide() && random.nextInt(3) == 0) {
            level().addParticle(random.nextInt(4) == 0 ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                    getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0, 0.02, 0);
        }
    }

    /**
     * Sensitivity to water makes the base entity code hurt it in water and rain.
     */
    @Override public boolean isSensitiveToWater() { return true; }
    @Override public float getLightLevelDependentMagicValue() { return 1.0F; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.BLAZE_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BLAZE_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BLAZE_DEATH; }
    @Override public float getVoicePitch() { return 1.6F; }
}
