/*
 * Pyroclast is a boss mob that walks freely through lava and fire and fights with four abilities.
 * Its AttackGoal runs every server tick, counts down four cooldowns and calls slam, volley,
 * markGeyser and callCinderlings on the boss depending on range, line of sight and enrage.
 * markGeyser only records a position and a tick count; aiStep counts that down on the server and
 * then calls erupt. Entering enrage through onEnrage also summons Cinderlings at once, and on the
 * client aiStep only spawns ambient lava and smoke particles.
 */
package dev.differential.mod.world.mob;

import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.ThermoMobs;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Pyroclast — an armored lava elemental boss. It volleys fireballs when you stand clear, slams
 * the ground when you close in, and — once enraged — bursts lava geysers under your feet and
 * calls Cinderlings to swarm.
 *
 * <p>It walks through lava and fire freely and is sensitive to water
 * (see {@link #isSensitiveToWater()}).
 */
public final class Pyroclast extends DifferentialBoss {

    /** Position of a telegraphed lava geyser; it erupts once {@link #geyserTicks} runs out. */
    private @Nullable Vec3 geyser;
    /**
     * Counts down once per server aiStep while geyser is non-null; set to 22 by markGeyser, so the
     * eruption lands on the 22nd call after marking.
     */
    private int geyserTicks;

    public Pyroclast(EntityType<? extends Pyroclast> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        // A malus of 0 makes lava and fire cells cost the same as open ground when planning paths,
        // so routes go straight through them.
        setPathfindingMalus(PathType.LAVA, 0.0F);
        setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0.0F);
        setPathfindingMalus(PathType.FIRE, 0.0F);
        xpReward = 200;
    }

    /**
     * Starts from the monster defaults and overrides them; knockback resistance 1.0 cancels all
     * knockback, and step height 2.0 lets it walk up two-block ledges.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 440.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 2.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; AttackGoal holds MOVE and LOOK, so while it runs the stroll and look
        // goals at 7 and 8 are blocked, while FloatGoal still keeps it swimming.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new AttackGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 20.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The false flag means a player does not have to be visible to be chosen as a target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    // --- telegraphs & idle presentation -------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            // Client side only: enraged doubles the particle count, about one particle in three is
            // lava, and heights fall between 30% and 100% of the hitbox height.
            int ambient = isEnraged() ? 4 : 2;
            for (int i = 0; i < ambient; i++) {
                level().addParticle(random.nextInt(3) == 0 ? ParticleTypes.LAVA : ParticleTypes.LARGE_SMOKE,
                        getRandomX(0.8), getY() + getBbHeight() * (0.3 + random.nextDouble() * 0.7),
                        getRandomZ(0.8), 0.0, 0.03, 0.0);
            }
        } else if (geyser != null && level() instanceof ServerLevel level) {
            // Server side only, and only while a geyser is pending.
            geyserTicks--;
            // A small ground rumble while the geyser builds.
            level.sendParticles(ParticleTypes.LAVA, geyser.x, geyser.y + 0.1, geyser.z, 3, 0.6, 0.0, 0.6, 0.0);
            if (geyserTicks <= 0) {
                erupt(level, geyser);
                // Cleared right after erupting so each mark erupts once; the next markGeyser sets
                // a new one.
                geyser = null;
            }
        }
    }

    // --- abilities (called from AttackGoal) ---------------------------------------------------

    /** Scorching ground slam: damages, ignites and knocks back everything nearby. */
    void slam(ServerLevel level) {
        swingAttack(16);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5F, 0.6F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.3, getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.2, getZ(), 120, 4.0, 0.1, 4.0, 0.08);

        // Read from the attribute on every slam, so the base 16 includes any active modifiers.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Slam wave: wide, low box; ignites victims and knocks them away from the boss.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.5, 1.5, 4.5),
                e -> e != this && e.isAlive() && !(e instanceof Cinderling))) {
            // Burning and knockback apply only when hurtServer reports the hit landed; victims
            // that ignore the damage are left alone.
            if (e.hurtServer(level, damageSources().mobAttack(this), damage)) {
                e.igniteForSeconds(isEnraged() ? 7 : 5);
                // Horizontal direction from boss to victim, scaled to 1.3; a victim at exactly the
                // boss's x and z gives a zero vector, so it only gets the 0.6 upward push.
                Vec3 away = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.3);
                e.push(away.x, 0.6, away.z);
                // Flags the velocity change so it is sent to the client.
                e.hurtMarked = true;
            }
        }
    }

    /** Fire a fan of small fireballs at the target. */
    void volley(ServerLevel level, LivingEntity target) {
        swingAttack(12);
        level.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.0F, 0.5F);
        int count = isEnraged() ? 7 : 4;
        // Aims from 80% of the boss's height to the target's mid-height.
        Vec3 aim = new Vec3(target.getX() - getX(), target.getY(0.5) - getY(0.8), target.getZ() - getZ());
        for (int i = 0; i < count; i++) {
            // Centres the fan on the aim: with 4 balls the offsets are -0.21, -0.07, 0.07 and 0.21
            // radians; with 7 they run from -0.42 to 0.42 in steps of 0.14.
            double spread = (i - (count - 1) / 2.0) * 0.14;
            // yRot turns about the vertical axis, so the fan spreads sideways and keeps the aim's
            // pitch.
            Vec3 dir = aim.normalize().yRot((float) spread);
            SmallFireball ball = new SmallFireball(level, this, dir);
            // Each ball starts 1.5 blocks out along its horizontal direction, at the height the
            // aim was measured from.
            ball.setPos(getX() + dir.x * 1.5, getY(0.8), getZ() + dir.z * 1.5);
            level.addFreshEntity(ball);
        }
    }

    /** Mark a geyser under the target's feet; it erupts a moment later. */
    void markGeyser(ServerLevel level, LivingEntity target) {
        swingAttack(10);
        // The position is captured now, so a target that moves away within the 22 ticks escapes;
        // calling again while a geyser is pending replaces it.
        geyser = target.position();
        geyserTicks = 22;
        level.playSound(null, BlockPos.containing(geyser),
                SoundEvents.LAVA_AMBIENT, SoundSource.HOSTILE, 2.0F, 0.6F);
    }

    private void erupt(ServerLevel level, Vec3 at) {
        level.playSound(null, BlockPos.containing(at),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.2F, 1.2F);
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.5, at.z, 40, 0.8, 1.5, 0.8, 0.2);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1.0, at.z, 60, 0.5, 2.5, 0.5, 0.05);
        // Box centred on the geyser: 3.6 blocks wide and 5 tall, reaching 2.5 below and above the
        // point.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(1.8, 2.5, 1.8),
                e -> e != this && !(e instanceof Cinderling))) {
            // Fixed damage of 10, independent of the attack attribute.
            if (e.hurtServer(level, damageSources().mobAttack(this), 10.0F)) {
                e.igniteForSeconds(5);
                e.push(0, 1.1, 0);
                e.hurtMarked = true;
            }
        }
    }

    /** Phase-two: call a couple more Cinderlings to the fight. */
    void callCinderlings(ServerLevel level) {
        // Counts every Cinderling within 16 blocks, whoever summoned it.
        int near = level.getEntitiesOfClass(Cinderling.class, getBoundingBox().inflate(16.0)).size();
        // Spawns at most two and caps the nearby total at 5: near 0 spawns two, near 4 spawns one,
        // and near 5 or more spawns none.
        for (int i = near; i < Math.min(near + 2, 5); i++) {
            Cinderling c = ThermoMobs.CINDERLING.get()
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            // create can return null; that slot is skipped rather than retried.
            if (c == null) {
                continue;
            }
            // Random point on a 3-block circle at the boss's feet height.
            double a = random.nextDouble() * Math.PI * 2.0;
            c.snapTo(getX() + Math.cos(a) * 3.0, getY(), getZ() + Math.sin(a) * 3.0,
                    random.nextFloat() * 360.0F, 0.0F);
            // Finalized before addFreshEntity so it enters the world already set up for the local
            // difficulty.
            c.finalizeSpawn(level, level.getCurrentDifficultyAt(c.blockPosition()),
                    EntitySpawnReason.MOB_SUMMONED, null);
            // Shares the boss's current target, which may be null.
            c.setTarget(getTarget());
            level.addFreshEntity(c);
            level.sendParticles(ParticleTypes.LAVA, c.getX(), c.getY() + 0.5, c.getZ(), 12, 0.3, 0.3, 0.3, 0.1);
        }
    }

    @Override
    protected void onEnrage(ServerLevel level) {
        super.onEnrage(level);
        // Enraging summons right away, on top of the periodic summons from AttackGoal.
        callCinderlings(level);
    }

    // --- lava-body biology --------------------------------------------------------------------

    @Override
    public boolean isSensitiveToWater() {
        // Water and rain damage this mob.
        return true;
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // Never takes fall damage.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.LAVA_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BASALT_BREAK;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0F;
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    /** Picks slam / volley / geyser / summon by range, cooldowns and enrage; closes in on the target. */
    private static final class AttackGoal extends Goal {
        private final Pyroclast boss;
        /**
         * Cooldown counters in ticks, decremented every tick: slam starts at 0 and is ready at
         * once, the others give an opening delay of 40, 80 and 300 ticks. They go negative when
         * unused and carry over between runs of this goal.
         */
        private int slam;
        private int volley = 40;
        private int geyser = 80;
        private int summon = 300;

        AttackGoal(Pyroclast boss) {
            this.boss = boss;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = boss.getTarget();
            return t != null && t.isAlive() && boss.canAttack(t);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every tick keeps the cooldowns counted in real ticks.
            return true;
        }

        @Override
        public void stop() {
            // Stops any path left over from the last moveTo when the goal ends.
            boss.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = boss.getTarget();
            // Cooldowns are not decremented on ticks that return here.
            if (target == null || !(boss.level() instanceof ServerLevel level)) {
                return;
            }
            boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Squared distance: 12 is about 3.5 blocks, 25 is 5, 36 is 6 and 40 squared is 40
            // blocks.
            double dist = boss.distanceToSqr(target);
            slam--;
            volley--;
            geyser--;
            summon--;

            // Walk toward the target until it is close, then hold position.
            if (dist > 12.0) {
                boss.getNavigation().moveTo(target, 1.0);
            } else {
                boss.getNavigation().stop();
            }

            boolean sees = boss.getSensing().hasLineOfSight(target);
            // Checked in order and only one fires per tick: slam needs no line of sight, the
            // geyser only needs enrage and sight at any range, and the volley only fires between 6
            // and 40 blocks.
            if (dist < 25.0 && slam <= 0) {
                boss.slam(level);
                slam = boss.isEnraged() ? 26 : 38;
            } else if (boss.isEnraged() && geyser <= 0 && sees) {
                boss.markGeyser(level, target);
                geyser = 90;
            } else if (dist > 36.0 && dist < 40.0 * 40.0 && volley <= 0 && sees) {
                boss.volley(level, target);
                volley = boss.isEnraged() ? 50 : 75;
            }

            // Independent of the chain above, so a summon can fire on the same tick as another
            // ability.
            if (boss.isEnraged() && summon <= 0) {
                boss.callCinderlings(level);
                summon = 400;
            }
        }
    }
}
