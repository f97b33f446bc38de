/*
 * Implements a fire-themed boss on top of DifferentialBoss, passing it a red boss bar colour and
 * using its inherited swingAttack and isEnraged. One custom goal runs combat every tick. It chases
 * the target until within 3 blocks, slams when the target is under 4 blocks away and the slam
 * cooldown has run out, and otherwise fires a fan of small fireballs at a visible target between 5
 * and 32 blocks away. The enraged state shortens both cooldowns, lengthens burning, widens the
 * volley and thickens the client-side particles. Pathfinding treats lava and fire as open ground.
 */
package dev.differential.mod.boss;

import java.util.EnumSet;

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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * <b>The Cinder Warden</b> — a fire-walking boss that slams foes close by, setting them alight and
 * throwing them back, and fires fans of small fireballs at distant ones. Enraged, it burns longer,
 * fires more and attacks more often.
 *
 * <p>320 HP, 14 attack, 12 armour.
 */
public final class CinderWarden extends DifferentialBoss {
    public CinderWarden(EntityType<? extends CinderWarden> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        // The route is harmless only because the entity type registered in Bosses is fire immune.
        setPathfindingMalus(PathType.LAVA, 0.0f); // lava and fire cost nothing to path through
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0.0f);
        setPathfindingMalus(PathType.FIRE, 0.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A knockback resistance of 1.0 cancels knockback entirely. Follow range sets how far the
        // target goals search, and a step height of 1.5 lets the boss climb full blocks without
        // jumping.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 320.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new WardenAttackGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The false argument drops the line-of-sight requirement, so players behind walls can
        // still be picked. Retaliation at priority 1 takes precedence over this goal.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            // Lava drips and smoke rise off it; more of them when enraged.
            for (int i = 0; i < (isEnraged() ? 3 : 1); i++) {
                // nextInt(3) == 0 picks lava about one time in three. Spawn heights fall in the
                // upper half of the bounding box.
                level().addParticle(random.nextInt(3) == 0 ? ParticleTypes.LAVA : ParticleTypes.LARGE_SMOKE,
                        getRandomX(0.6), getY() + getBbHeight() * (0.5 + random.nextDouble() * 0.5),
                        getRandomZ(0.6), 0.0, 0.02, 0.0);
            }
        }
    }

    // ---- attacks ----------------------------------------------------------------------------

    /** Ground slam: damages, ignites and knocks back every living thing close by. */
    void slam(ServerLevel level) {
        swingAttack(14);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2f, 0.7f);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.2, getZ(), 6, 2.0, 0.2, 2.0, 0.0);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(), 60, 2.5, 0.1, 2.5, 0.05);
        // The damage comes from the attribute, 14 at base, so any modifier on attack damage also
        // changes the slam.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The search box is the boss's own box grown by 3.5 blocks on each horizontal side and 1
        // block vertically. The filter excludes the boss itself and dead entities.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.5, 1.0, 3.5),
                candidate -> candidate != this && candidate.isAlive())) {
            // Entities whose damage is blocked are neither ignited nor pushed.
            if (e.hurtServer(level, damageSources().mobAttack(this), damage)) {
                e.igniteForSeconds(isEnraged() ? 6.0f : 4.0f);
                // The push runs horizontally away from the boss at strength 1.1. An entity
                // standing exactly on the boss's centre normalizes to the zero vector and gets
                // only the 0.55 upward push.
                Vec3 away = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.1);
                e.push(away.x, 0.55, away.z);
                // Flagging hurtMarked sends the new velocity to the client, without which a player
                // would not visibly fly back.
                e.hurtMarked = true;
            }
        }
    }

    /** Volley of small fireballs at the target — three in a fan, five when enraged. */
    void volley(ServerLevel level, LivingEntity target) {
        swingAttack(10);
        level.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.5f, 0.6f);
        int count = isEnraged() ? 5 : 3;
        // The aim runs from three-quarter body height to the target's mid-height.
        Vec3 aim = new Vec3(target.getX() - getX(), target.getY(0.5) - getY(0.75), target.getZ() - getZ());
        for (int i = 0; i < count; i++) {
            // Offsets are centred on the aim line, 0.18 radians apart. Three balls go out at
            // -0.18, 0, 0.18, and five at -0.36 through 0.36, about ±20.6 degrees.
            double spread = ((i - (count - 1) / 2.0) * 0.18);
            Vec3 dir = aim.normalize().yRot((float) spread);
            SmallFireball ball = new SmallFireball(level, this, dir);
            // The spawn point is shifted from the boss's centre by the horizontal part of the unit
            // direction, at three-quarter height.
            ball.setPos(getX() + dir.x, getY(0.75), getZ() + dir.z);
            level.addFreshEntity(ball);
        }
    }

    // ---- combat feel ------------------------------------------------------------------------

    private static final class WardenAttackGoal extends Goal {
        private final CinderWarden warden;
        /**
         * The goal is built once in registerGoals and its start never resets these, so cooldowns
         * persist across target changes. A slam is ready at once, while the first volley waits 40
         * ticks.
         */
        private int slamCooldown = 0;
        private int volleyCooldown = 40;

        WardenAttackGoal(CinderWarden warden) {
            this.warden = warden;
            // Claiming MOVE and LOOK keeps the stroll and look-around goals from running while
            // this goal is active.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = warden.getTarget();
            return t != null && t.isAlive() && warden.canAttack(t);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Running tick every game tick makes the cooldowns count true ticks.
            return true;
        }

        @Override
        public void stop() {
            warden.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = warden.getTarget();
            if (target == null || !(warden.level() instanceof ServerLevel level)) {
                return;
            }
            warden.getLookControl().setLookAt(target, 30f, 30f);
            // Distances are squared: 9, 16, 25 and 1024 stand for 3, 4, 5 and 32 blocks.
            double dist = warden.distanceToSqr(target);
            // The counters keep going negative while no attack fires, and the <= 0 checks still
            // treat them as ready.
            slamCooldown--;
            volleyCooldown--;

            if (dist > 9.0) {
                warden.getNavigation().moveTo(target, 1.0);
            } else {
                warden.getNavigation().stop();
            }

            // The else-if gives the slam priority. Between 4 and 5 blocks neither attack fires.
            // Enraged, slams come every 22 ticks (1.1 s) instead of 34.
            if (dist < 16.0 && slamCooldown <= 0) {
                warden.slam(level);
                slamCooldown = warden.isEnraged() ? 22 : 34;
            } else if (dist > 25.0 && dist < 1024.0 && volleyCooldown <= 0 && warden.getSensing().hasLineOfSight(target)) {
                warden.volley(level, target);
                volleyCooldown = warden.isEnraged() ? 45 : 70;
            }
        }
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false; // immune to fall damage
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_BURN;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.6f;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }
}
