/*
 * Flies a boss around its target on a tilted circle and fires frost shards, all from
 * customServerAiStep. Each server tick it picks a point to stand at, steers toward it with damped
 * velocity, and calls attack, which runs a burst state machine (a cooldown, then a fixed number of
 * shots spaced 4 ticks apart) and, only while enraged, a periodic ring of 12 shards. Every shard
 * is launched by shoot, whose spread tightens when enraged.
 */
package dev.differential.mod.boss;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Rime Sentinel: a flying boss that orbits above its target, fires frost-shard
 * bursts, and below half health also releases a ring of shards.
 */
public final class RimeSentinel extends DifferentialBoss {

    private int burstCooldown = 40;
    /**
     * Non-zero while a burst is in progress; the burst cooldown is paused until it reaches zero
     * again.
     */
    private int shotsLeft;
    /**
     * Ticks until the next shot of the current burst.
     */
    private int shotTimer;
    private int novaCooldown = 160;
    /**
     * Angle in radians of the boss around its target.
     */
    private double orbit;

    public RimeSentinel(EntityType<? extends RimeSentinel> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.60)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = this.getTarget();

        Vec3 stand;
        if (target != null && target.isAlive()) {
            // One lap takes about 286 ticks normally and about 180 once enraged.
            this.orbit += this.isEnraged() ? 0.035 : 0.022;
            // Point 7.5 blocks from the target horizontally and 3.5 to 5.5 blocks above it.
            stand = target.position().add(Math.cos(this.orbit) * 7.5, 4.5 + Math.sin(this.orbit * 2.3), Math.sin(this.orbit) * 7.5);
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            this.attack(level, target);
        } else {
            // Without a target the stand point is offset only vertically by at most 0.5, so the
            // proportional branch below always applies and the boss bobs in place.
            stand = this.position().add(0.0, Math.sin(this.tickCount * 0.05) * 0.5, 0.0);
        }
        Vec3 delta = stand.subtract(this.position());
        // With the default 0.6 flying speed this is 0.072 per tick toward points more than one
        // block away; closer points get 5% of the gap, so the boss slows as it arrives.
        double speed = this.getAttributeValue(Attributes.FLYING_SPEED) * 0.12;
        Vec3 motion = delta.lengthSqr() > 1.0 ? delta.normalize().scale(speed) : delta.scale(0.05);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.85).add(motion));
        // Checks only for a non-null target, so turning continues even on ticks when attack is
        // skipped.
        if (target != null) {
            this.setYRot((float) Math.toDegrees(Math.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())) - 90F);
            this.yBodyRot = this.getYRot();
        }
    }

    private void attack(ServerLevel level, LivingEntity target) {
        // While a burst is active each call counts shotTimer down and fires once it hits zero,
        // aiming from the boss's middle at the target's middle.
        if (this.shotsLeft > 0) {
            if (--this.shotTimer <= 0) {
                this.shoot(level, new Vec3(target.getX() - this.getX(), target.getY(0.5) - this.getY(0.5), target.getZ() - this.getZ()));
                this.shotsLeft--;
                this.shotTimer = 4;
            }
        } else if (--this.burstCooldown <= 0 && this.getSensing().hasLineOfSight(target)) {
            // Bursts of 3 or 5 shots; enrage also shortens the gap between bursts.
            this.shotsLeft = this.isEnraged() ? 5 : 3;
            this.burstCooldown = this.isEnraged() ? 30 : 50;
            this.swingAttack(12);
        }

        // novaCooldown only counts while enraged with a live target, so the first ring comes 160
        // such ticks after enrage and later ones every 140.
        if (this.isEnraged() && --this.novaCooldown <= 0) {
            this.novaCooldown = 140;
            this.swingAttack(20);
            level.playSound(null, this.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 2.0F, 0.5F);
            for (int i = 0; i < 12; i++) {
                // Twelve directions 30 degrees apart, tilted downward by the -0.35 vertical
                // component.
                double angle = Math.PI * 2 * i / 12.0;
                this.shoot(level, new Vec3(Math.cos(angle), -0.35, Math.sin(angle)));
            }
        }
    }

    private void shoot(ServerLevel level, Vec3 direction) {
        BossProjectile.FrostShard shard = new BossProjectile.FrostShard(this, level);
        shard.setPos(this.getX(), this.getY(0.5), this.getZ());
        // Speed 1.4; inaccuracy halves from 4 to 2 when enraged, and each shard plays its own
        // sound, so a ring plays twelve.
        shard.shoot(direction.x, direction.y, direction.z, 1.4F, this.isEnraged() ? 2.0F : 4.0F);
        level.addFreshEntity(shard);
        level.playSound(null, this.blockPosition(), SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) {
            for (int i = 0; i < 2; i++) {
                this.level().addParticle(ParticleTypes.SNOWFLAKE, this.getRandomX(0.8), this.getRandomY(),
                        this.getRandomZ(0.8), 0.0, -0.02, 0.0);
            }
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean canFreeze() {
        // Exempt from freezing, so powder snow does not slow or damage it.
        return false;
    }

    @Override
    public boolean isSensitiveToWater() {
        // Water does not hurt it.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GLASS_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GLASS_BREAK;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }
}
