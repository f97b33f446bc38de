/*
 * Defines a slow, armoured melee monster. Every attack starts a 12-tick slam count held in synced
 * entity data and plays a golem attack sound before the normal hit is dealt. The server counts the
 * value down each tick, and the client reads it through slam() to animate. It chases players or
 * whatever hurt it, has full knockback resistance, cannot freeze and uses glass sounds.
 */
package dev.differential.mod.world.mob;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

/** A hulking golem of packed ice. Slow, but each blow is an overhead slam that throws its target back; the slam
 * animation runs off the synced {@link #slam()} count-down. */
public final class GlacialGolem extends Monster {
    /**
     * Synced to clients so that rendering sees the slam start and end; only the server changes it.
     */
    private static final EntityDataAccessor<Integer> SLAM =
            SynchedEntityData.defineId(GlacialGolem.class, EntityDataSerializers.INT);
    /** Length of the slam animation, in ticks. */
    public static final int SLAM_TICKS = 12;

    public GlacialGolem(EntityType<? extends GlacialGolem> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack knockback 1.0 adds to the throw on each hit, while knockback resistance 1.0 keeps
        // the golem itself from being pushed.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.ARMOR, 8)
                .add(Attributes.ATTACK_DAMAGE, 12)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 24)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at zero, so a new golem is not mid-slam.
        builder.define(SLAM, 0);
    }

    /** Ticks left of the slam animation; above zero while it plays. */
    public int slam() {
        return entityData.get(SLAM);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // true keeps it chasing even when the target is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The slam starts and the sound plays before the damage is dealt, so an attack that fails
        // still animates.
        entityData.set(SLAM, SLAM_TICKS);
        level.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 1.0F, 0.7F);
        return super.doHurtTarget(level, target);
    }

    @Override
    public void tick() {
        super.tick();
        int s = entityData.get(SLAM);
        // Only the server writes the value and the synced copy follows it; a slam set to 12
        // reaches 0 twelve ticks later, where the zero check stops it.
        if (s > 0 && !level().isClientSide()) entityData.set(SLAM, s - 1);
    }

    /**
     * Cannot be frozen, like the frost wisp and the matriarch.
     */
    @Override public boolean canFreeze() { return false; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GLASS_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.GLASS_BREAK; }
    @Override protected float getSoundVolume() { return 1.5F; }
    @Override public float getVoicePitch() { return 0.6F; }
}
