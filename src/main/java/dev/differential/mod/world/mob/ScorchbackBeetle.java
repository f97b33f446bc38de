/*
 * Defines a slow, heavily armoured melee monster that hunts players and treats fire as no obstacle
 * when it plans a path. Its stats come from createAttributes and its behaviour from the goals
 * registered below. It borrows silverfish and shulker sounds and plays them at half pitch.
 */
package dev.differential.mod.world.mob;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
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

/** A slow, heavily shelled beetle of the scorched wastes that charges whatever disturbs it. Its fire-proof shell
 * shrugs off blows and heat. */
public final class ScorchbackBeetle extends Monster {

    public ScorchbackBeetle(EntityType<? extends ScorchbackBeetle> type, Level level) {
        super(type, level);
        // A zero malus lets the path finder cross burning cells, and the cells next to them, as
        // cheaply as open ground; without these two lines it routes around fire. The damage that
        // fire deals to the mob is not changed here.
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0.0F);
        setPathfindingMalus(PathType.FIRE, 0.0F);
    }

    /**
     * Armor 10 and 0.6 knockback resistance make it hard to wear down or push back. The base speed
     * of 0.2 is slow, and the chase multiplier of 1.3 below raises it only to 0.26.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    protected void registerGoals() {
        // Floating outranks everything, so in water it swims up before it does anything else.
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag keeps it charging a target that has gone out of sight. Strolling at 0.8
        // gives 0.16.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation at priority 1 beats the nearest-player search at priority 2, so whatever
        // hits it becomes its target first.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SHULKER_HURT_CLOSED; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }
    /**
     * A fixed 0.5 replaces the randomly varied default pitch, so every sound plays one octave
     * lower.
     */
    @Override public float getVoicePitch() { return 0.5F; }
}
