/*
 * Defines a boss that chases its target and bites, adding slowness and freezing, and uses its own
 * AttackGoal instead of a stock melee goal. AttackGoal keeps two countdowns. One spaces the bites
 * 22 ticks apart, or 14 once enraged. The other spaces pack calls, which happen only while enraged
 * and then every 400 ticks. Becoming enraged also calls the pack at once through onEnrage, and
 * each callPack summons at most two Rimeclaws without taking the nearby count past five.
 */
package dev.differential.mod.world.mob;

import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.ThermoMobs;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Frostfang Matriarch — the great mother of the Rimeclaws. She runs her target down and bites, each bite
 * deeply chilling; once enraged she bites faster and howls her pack of Rimeclaws to the fight.
 */
public final class FrostfangMatriarch extends DifferentialBoss {

    public FrostfangMatriarch(EntityType<? extends FrostfangMatriarch> type, Level level) {
        // Passes a white boss-bar colour to DifferentialBoss.
        super(type, level, BossEvent.BossBarColor.WHITE);
        xpReward = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 380.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new AttackGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 20.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // false lets her pick up players she cannot see.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    // --- abilities (called from AttackGoal) ---------------------------------------------------

    /** A chilling bite: deep slowness and freezing on the target. */
    void bite(ServerLevel level, LivingEntity target) {
        // The swing plays whether or not the bite lands; the effects follow only a bite that
        // lands.
        swingAttack(10);
        if (doHurtTarget(level, target)) {
            // Slowness with amplifier 2 for 100 ticks.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2), this);
            // Adds 100 frozen ticks, capped at 140 past the freezing threshold: with a threshold
            // of 140, a target at 0 goes to 100, and one at 250 goes to 280 instead of 350.
            target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 140, target.getTicksFrozen() + 100));
            level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY(0.5), target.getZ(),
                    16, 0.4, 0.5, 0.4, 0.03);
        }
    }

    /** Howl the pack in: Rimeclaws join her, up to five nearby. */
    void callPack(ServerLevel level) {
        level.playSound(null, blockPosition(), SoundEvents.POLAR_BEAR_WARNING, SoundSource.HOSTILE, 3.0F, 0.5F);
        // Rimeclaws within 16 blocks of her bounding box count toward the cap.
        int near = level.getEntitiesOfClass(Rimeclaw.class, getBoundingBox().inflate(16.0)).size();
        // Spawns at most two and never takes the count past five: with 0 nearby it makes two, with
        // 4 nearby one, and with 5 or more none.
        for (int i = near; i < Math.min(near + 2, 5); i++) {
            Rimeclaw r = ThermoMobs.RIMECLAW.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // A null from create skips that slot without retrying, so a call can add fewer.
            if (r == null) {
                continue;
            }
            // Each one lands at a random angle on a circle of radius 3 around her, at her height,
            // facing a random yaw.
            double a = random.nextDouble() * Math.PI * 2.0;
            r.snapTo(getX() + Math.cos(a) * 3.0, getY(), getZ() + Math.sin(a) * 3.0,
                    random.nextFloat() * 360.0F, 0.0F);
            r.finalizeSpawn(level, level.getCurrentDifficultyAt(r.blockPosition()),
                    EntitySpawnReason.MOB_SUMMONED, null);
            // They take her current target, which may be null.
            r.setTarget(getTarget());
            level.addFreshEntity(r);
            level.sendParticles(ParticleTypes.SNOWFLAKE, r.getX(), r.getY() + 0.5, r.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
        }
    }

    @Override
    protected void onEnrage(ServerLevel level) {
        // Runs the parent's enrage handling first, then calls the pack once straight away.
        super.onEnrage(level);
        callPack(level);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // While enraged, nextInt(1) is always 0, so a snowflake spawns on every client tick
        // instead of about one tick in three.
        if (level().isClientSide() && random.nextInt(isEnraged() ? 1 : 3) == 0) {
            level().addParticle(ParticleTypes.SNOWFLAKE, getRandomX(1.0), getRandomY(), getRandomZ(1.0), 0, -0.02, 0);
        }
    }

    // --- frost-beast biology ------------------------------------------------------------------

    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    /** Runs the target down and bites in reach; once enraged, bites faster and keeps calling the pack. */
    private static final class AttackGoal extends Goal {
        private final FrostfangMatriarch boss;
        /**
         * Bite countdown; it starts at 0, so the first bite once in reach is immediate.
         */
        private int bite;
        /**
         * Ticks until the next pack call from the goal; it counts down before enrage too, so after
         * 300 ticks of fighting the goal can call again on the first enraged tick, right after the
         * call from onEnrage.
         */
        private int pack = 300;

        AttackGoal(FrostfangMatriarch boss) {
            this.boss = boss;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = boss.getTarget();
            // The goal runs only with a living target she is allowed to attack; otherwise the
            // lower-priority stroll and look goals can run.
            return t != null && t.isAlive() && boss.canAttack(t);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking on every tick keeps both countdowns measured in real ticks.
            return true;
        }

        @Override
        public void stop() {
            // Stops the chase path when the goal ends, so she does not keep running after a lost
            // target.
            boss.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = boss.getTarget();
            if (target == null || !(boss.level() instanceof ServerLevel level)) {
                return;
            }
            boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Re-paths toward the target on every tick at 1.2 times her speed.
            boss.getNavigation().moveTo(target, 1.2);
            bite--;
            pack--;

            // A bite needs the countdown done, the target within reach and in sight; the countdown
            // is reset only when she bites, so it stays at or below zero until then.
            if (bite <= 0 && boss.isWithinMeleeAttackRange(target) && boss.getSensing().hasLineOfSight(target)) {
                boss.bite(level, target);
                bite = boss.isEnraged() ? 14 : 22;
            }
            if (boss.isEnraged() && pack <= 0) {
                boss.callPack(level);
                pack = 400;
            }
        }
    }
}
