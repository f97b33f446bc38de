/*
 * Runs a flying two-stance boss whose server tick drives everything: each tick it counts down a
 * shield timer, steers toward a hover point, then, with a live target, advances the stance timer
 * and two attack cooldowns. Two synced values connect server and client. HOT picks fire or frost
 * attacks and particle colour. SHIFTING is a countdown set by each stance swap, during which the
 * boss takes no damage, holds its attacks and shows denser particles. Only HOT is saved, so after
 * a reload the timers and cooldowns restart from their field defaults.
 */
package dev.differential.mod.world.mob;

import dev.differential.mod.boss.BossProjectile;
import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.ThermoMobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Thermarch — a floating elemental boss. It periodically alternates
 * between two stances:
 *
 * <ul>
 *   <li><b>Hot stance</b> — fires volleys of {@link SmallFireball}s and
 *       unleashes a flame nova at close range (AoE damage + ignite);</li>
 *   <li><b>Cold stance</b> — launches {@link BossProjectile.FrostShard}s and a
 *       freezing aura at close range (AoE damage + freeze + slowness).</li>
 * </ul>
 *
 * When enraged it swaps stance more often and summons Cinderlings /
 * Rimeclaws. The Thermarch levitates around its target rather than walking.
 */
public final class Thermarch extends DifferentialBoss {
    /**
     * Synced so client particles and the server attack choice agree on the current element;
     * defaults to true, so a fresh boss starts in the hot stance.
     */
    private static final EntityDataAccessor<Boolean> HOT =
            SynchedEntityData.defineId(Thermarch.class, EntityDataSerializers.BOOLEAN);

    /**
     * Ticks of shield left after a stance swap; zero means no swap in progress. Only the server
     * writes it, and clients read it for particle density.
     */
    private static final EntityDataAccessor<Integer> SHIFTING =
            SynchedEntityData.defineId(Thermarch.class, EntityDataSerializers.INT);
    public static final int SHIFT_TICKS = 40; // ~2 second shielded stance shift

    /**
     * Ticks until the next swap; the first stance lasts 240 with no shift time added, and the
     * timer only advances while a live target exists.
     */
    private int stanceTicks = 240;
    /**
     * Volley cooldown in ticks; it may go negative while the target is out of sight, so a volley
     * fires as soon as sight returns.
     */
    private int volley = 40;
    /**
     * Nova cooldown; it keeps counting down below zero while the target is beyond 6 blocks, so the
     * nova fires on the first tick the target comes close.
     */
    private int nova = 60;

    public Thermarch(EntityType<? extends Thermarch> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        // Gravity is off so that hover's velocity alone sets height; otherwise the boss would sink
        // between pushes.
        this.setNoGravity(true);
        this.xpReward = 400;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 560.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(HOT, true);
        data.define(SHIFTING, 0);
    }

    public boolean isHot() {
        return entityData.get(HOT);
    }

    public int shifting() {
        return entityData.get(SHIFTING);
    }

    @Override
    protected void registerGoals() {
        // No movement goals are registered; hover sets motion directly each server tick.
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation at priority 1 overrides the nearest-player pick; false means the target need
        // not be visible to be chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Any remaining shift ticks block every damage source, before the parent's own checks run.
        return this.shifting() > 0 || super.isInvulnerableTo(level, source);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) {
            boolean hot = this.isHot();
            // Two ring particles per tick normally, six while shifting, scattered on a circle of
            // radius 1.6 at mid-height plus up to half a block either way.
            for (int i = 0; i < (this.shifting() > 0 ? 6 : 2); i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                double r = 1.6;
                this.level().addParticle(hot ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                        this.getX() + Math.cos(a) * r, this.getY(0.5) + (this.random.nextDouble() - 0.5),
                        this.getZ() + Math.sin(a) * r, 0.0, 0.01, 0.0);
            }
            if (this.shifting() > 0) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        this.getRandomX(1.0), this.getY(this.random.nextDouble()), this.getRandomZ(1.0),
                        0.0, 0.05, 0.0);
            }
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        int shift = this.shifting();
        if (shift > 0) {
            // Decremented before the target check, so the shield expires on schedule even with no
            // target.
            this.entityData.set(SHIFTING, shift - 1);
        }
        LivingEntity target = this.getTarget();
        // Runs with or without a target, so the boss keeps bobbing above the ground while idle.
        this.hover(level, target);
        if (target == null || !target.isAlive()) {
            return;
        }
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);

        // periodic stance shift — shorter stances while enraged
        if (--this.stanceTicks <= 0) {
            this.shiftStance(level);
            return; // no attacks on the swap tick
        }
        // Uses the value read before this tick's decrement, so the tick on which SHIFTING falls
        // from 1 to 0 is still attack-free.
        if (shift > 0) {
            return;
        }

        this.volley--;
        this.nova--;
        boolean hot = this.isHot();
        double dist = this.distanceToSqr(target);

        // Compared squared against 36, so the nova needs the target within 6 blocks. If the nova
        // is still cooling down at close range, the else branch can still fire a volley.
        if (dist < 6.0 * 6.0 && this.nova <= 0) {
            if (hot) {
                this.flameNova(level);
            } else {
                this.freezingAura(level);
            }
            this.nova = this.isEnraged() ? 50 : 70;
        } else if (this.volley <= 0 && this.getSensing().hasLineOfSight(target)) {
            if (hot) {
                this.fireballs(level, target, this.isEnraged() ? 5 : 3);
            } else {
                this.shards(level, target, this.isEnraged() ? 7 : 5);
            }
            if (this.isEnraged()) {
                // enraged: add a second fan of the other element
                if (hot) {
                    this.shards(level, target, 3);
                } else {
                    this.fireballs(level, target, 2);
                }
            }
            this.volley = this.isEnraged() ? 34 : 50;
        }
    }

    /** Levitate in a slow orbit / bob above the target, or bob above the ground without one. */
    private void hover(ServerLevel level, LivingEntity target) {
        // Aim point is 8 blocks out horizontally from the target and 4 above it, with the angle
        // advanced 0.02 rad per tick so the boss circles.
        Vec3 goal;
        if (target != null && target.isAlive()) {
            Vec3 off = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
            // A near-zero offset occurs when the boss is directly above the target; a fixed +X
            // direction replaces it before normalizing.
            if (off.lengthSqr() < 0.001) off = new Vec3(1, 0, 0);
            off = off.normalize().yRot(0.02f).scale(8.0);
            // Bobs up to 0.8 blocks either way with a period of about 126 ticks (2π / 0.05).
            goal = target.position().add(off.x, 4.0 + Math.sin(this.tickCount * 0.05) * 0.8, off.z);
        } else {
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING, this.blockPosition());
            // Without a target, it bobs ±1 block around 4 above the highest motion-blocking block
            // below it.
            goal = new Vec3(this.getX(), ground.getY() + 4 + Math.sin(this.tickCount * 0.05), this.getZ());
        }
        Vec3 toGoal = goal.subtract(this.position());
        double speed = 0.06;
        // Velocity decays by 0.8 each tick and gains up to 0.18 toward the goal, scaled down
        // within 1 block. Under a constant full push the speed settles near 0.18 / (1 − 0.8) = 0.9
        // blocks per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.8)
                .add(toGoal.normalize().scale(Math.min(toGoal.length(), 1.0) * speed * 3)));
    }

    /**
     * Flips HOT first, so every later isHot() call here, for sound pitch, particles and message,
     * describes the new stance.
     */
    private void shiftStance(ServerLevel level) {
        this.entityData.set(HOT, !this.isHot());
        this.entityData.set(SHIFTING, SHIFT_TICKS);
        // The shift time is added on top of the next stance's duration.
        this.stanceTicks = (this.isEnraged() ? 160 : 240) + SHIFT_TICKS;
        this.swingAttack(SHIFT_TICKS);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE,
                2.0F, this.isHot() ? 0.7F : 1.3F);
        level.sendParticles(this.isHot() ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                this.getX(), this.getY(0.5), this.getZ(), 80, 1.5, 1.5, 1.5, 0.15);
        // Tell nearby players the new stance on the action bar.
        Component msg = Component.translatable(this.isHot()
                ? "message.differential.thermarch.hot" : "message.differential.thermarch.cold");
        // Uses the bounding box grown by 32 on each axis, a cube rather than a sphere.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(32))) {
            p.sendOverlayMessage(msg);
        }
        if (this.isEnraged()) {
            // Both minion types are summoned on each enraged swap, whatever the new stance; summon
            // applies a separate cap to each.
            this.summon(level, ThermoMobs.CINDERLING.get());
            this.summon(level, ThermoMobs.RIMECLAW.get());
        }
    }

    private void summon(ServerLevel level, EntityType<? extends Mob> type) {
        // Caps each type at 3 within 20 blocks; an existing group of 3 skips this call without
        // spawning.
        if (level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(20),
                e -> e.getType() == type).size() >= 3) {
            return;
        }
        Mob mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (mob == null) return;
        // nextInt(9) − 4 gives an offset from −4 to 4 blocks on X and Z. The column's heightmap
        // top, ignoring leaves, becomes the spawn height.
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(this.getX() + this.random.nextInt(9) - 4, this.getY(), this.getZ() + this.random.nextInt(9) - 4));
        mob.snapTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, this.random.nextFloat() * 360, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), EntitySpawnReason.MOB_SUMMONED, null);
        // Copies the boss's current target, which may be null; the minion's own goals then decide.
        mob.setTarget(this.getTarget());
        level.addFreshEntity(mob);
    }

    private void fireballs(ServerLevel level, LivingEntity target, int count) {
        this.swingAttack(10);
        level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.0F, 0.7F);
        Vec3 aim = new Vec3(target.getX() - this.getX(), target.getY(0.5) - this.getY(0.5), target.getZ() - this.getZ()).normalize();
        for (int i = 0; i < count; i++) {
            Vec3 dir = aim.yRot((float) ((i - (count - 1) / 2.0) * 0.16));
            SmallFireball ball = new SmallFireball(level, this, dir);
            // Spawned 1.8 blocks out along the horizontal aim at mid-height, keeping the new
            // fireballs outside the boss's own hitbox.
            ball.setPos(this.getX() + dir.x * 1.8, this.getY(0.5), this.getZ() + dir.z * 1.8);
            level.addFreshEntity(ball);
        }
    }

    private void shards(ServerLevel level, LivingEntity target, int count) {
        this.swingAttack(10);
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 2.0F, 0.6F);
        Vec3 aim = new Vec3(target.getX() - this.getX(), target.getY(0.5) - this.getY(0.5), target.getZ() - this.getZ()).normalize();
        for (int i = 0; i < count; i++) {
            // Same fan as fireballs with 0.12 rad spacing, so 5 shards span ±0.24 rad and 7 span
            // ±0.36.
            Vec3 dir = aim.yRot((float) ((i - (count - 1) / 2.0) * 0.12));
            BossProjectile.FrostShard shard = new BossProjectile.FrostShard(this, level);
            shard.setPos(this.getX() + dir.x * 1.8, this.getY(0.5), this.getZ() + dir.z * 1.8);
            // Speed 1.5 with inaccuracy 1.5 adds random spread on top of the fan angle.
            shard.shoot(dir.x, dir.y, dir.z, 1.5F, 1.5F);
            level.addFreshEntity(shard);
        }
    }

    private void flameNova(ServerLevel level) {
        this.swingAttack(16);
        level.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 2.0F, 0.5F);
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(0.5), this.getZ(), 150, 3.0, 2.0, 3.0, 0.2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(6.0), o -> o != this && !(o instanceof Cinderling))) {
            // Ignites only when the 10 damage actually lands, so entities that block the hit are
            // not set on fire.
            if (e.hurtServer(level, this.damageSources().mobAttack(this), 10.0F)) {
                e.igniteForSeconds(6.0F);
            }
        }
    }

    private void freezingAura(ServerLevel level) {
        this.swingAttack(16);
        level.playSound(null, this.blockPosition(), SoundEvents.POWDER_SNOW_STEP, SoundSource.HOSTILE, 3.0F, 0.5F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(0.5), this.getZ(), 150, 3.0, 2.0, 3.0, 0.1);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(6.0), o -> o != this && !(o instanceof Rimeclaw))) {
            if (e.hurtServer(level, this.damageSources().mobAttack(this), 8.0F)) {
                // Slowness level 2 is Slowness III in game terms, lasting 100 ticks (5 seconds).
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2), this);
                // Adds 120 frozen ticks but caps the total at the freeze threshold plus 120. With
                // a threshold of 140 and 200 ticks already frozen, the result is min(260, 320) =
                // 260.
                e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 120, e.getTicksFrozen() + 120));
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the stance persists; the shield countdown and cooldowns are not saved.
        output.putBoolean("Hot", this.isHot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing data falls back to the hot stance, matching the synced default.
        this.entityData.set(HOT, input.getBooleanOr("Hot", true));
    }

    @Override
    public boolean canFreeze() {
        // The boss's own frost cannot freeze it.
        return false;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource) {
        // Returning false cancels fall damage from the hovering motion.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEACON_DEACTIVATE;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }
}
