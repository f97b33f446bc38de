/*
 * Defines a fast melee monster that hunts players and adds frost to whatever its claws wound.
 * createAttributes gives its base stats, and registerGoals fills the movement and targeting
 * selectors when the mob is built. doHurtTarget adds the frost after the normal attack has landed.
 * The remaining overrides make it immune to freezing and give it polar bear sounds at a fixed
 * higher pitch.
 */
package dev.differential.mod.world.mob;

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

/** A frost-furred prowler of the cold wastes: it runs its prey down and its claws chill what they cut.
 * Never freezes itself. */
public final class Rimeclaw extends Monster {

    public Rimeclaw(EntityType<? extends Rimeclaw> type, Level level) {
        super(type, level);
    }

    /**
     * Speed 0.32 is the base value; during a chase the melee goal's 1.2 multiplier lifts it to
     * about 0.38. Follow range 24 limits how far the target goals search.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so staying afloat in water outranks attacking, strolling
        // and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true flag makes it keep chasing a target it can no longer see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // At priority 1, striking back at whatever hurt it wins over the search for the nearest
        // player at priority 2.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Frost is added only when the base attack reported a hit and the target can freeze. A
        // target at 0 frozen ticks gets 40. One at 130 would reach 170, but the cap holds it at 20
        // ticks past its freeze threshold.
        if (hit && target.canFreeze()) {
            target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 20, target.getTicksFrozen() + 40));
        }
        return hit;
    }

    /**
     * Powder snow never freezes it, and another Rimeclaw it attacks in retaliation gains no frost
     * from its claws.
     */
    @Override public boolean canFreeze() { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.POLAR_BEAR_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.POLAR_BEAR_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.POLAR_BEAR_DEATH; }
    /**
     * A fixed 1.2 replaces the randomly varied default pitch, so every borrowed sound plays at the
     * same raised pitch.
     */
    @Override public float getVoicePitch() { return 1.2F; }
}
