package dev.differential.mod.world.mob;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A monster that flies without gravity and fights from the air. Each server tick, while it has a living target, it
 * steers toward a point {@link #holdDistance()} out from the target and {@link #holdHeight()} above it, accelerating
 * at {@link #speed()}, faces the target and calls {@link #fight} with the squared distance to it. Without a target it
 * drifts to a stop where it is.
 */
public abstract class HoveringMonster extends Monster {

    protected HoveringMonster(EntityType<? extends HoveringMonster> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /** Horizontal distance to keep from the target. */
    protected abstract double holdDistance();

    /** Height to keep above the target's feet. */
    protected abstract double holdHeight();

    /** Acceleration toward the hold point, in blocks per tick per tick. */
    protected abstract double speed();

    /** The attack, run every server tick with a living target; {@code distanceSqr} is the squared distance to it. */
    protected abstract void fight(ServerLevel level, LivingEntity target, double distanceSqr);

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8));
            return;
        }
        // The hold point: out from the target on our own side of it, and above it.
        Vec3 off = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        if (off.lengthSqr() < 1.0E-4) off = new Vec3(1.0, 0.0, 0.0);
        Vec3 hold = target.position().add(off.normalize().scale(this.holdDistance())).add(0.0, this.holdHeight(), 0.0);
        Vec3 delta = hold.subtract(this.position());
        Vec3 push = delta.lengthSqr() > 1.0 ? delta.normalize().scale(this.speed()) : delta.scale(this.speed());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9).add(push));

        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.setYRot((float) Math.toDegrees(Math.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())) - 90.0F);
        this.yBodyRot = this.getYRot();

        this.fight(level, target, this.distanceToSqr(target));
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }
}
