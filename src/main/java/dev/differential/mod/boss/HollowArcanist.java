/*
 * Drives a hovering spellcaster boss entirely from customServerAiStep: each server tick it
 * corrects its height above the heightmap, holds a 6 to 10 block horizontal gap from its target,
 * and runs fight, which counts down three independent cooldowns for a bolt volley, a vex top-up
 * and a blink teleport. The cooldowns only count while a living target exists, and enrage shortens
 * each of them and enlarges volleys and summons. Taking damage can also trigger a blink early, and
 * clients add smoke and witch particles in aiStep.
 */
package dev.differential.mod.boss;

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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The Hollow Arcanist: hovers just above the terrain, keeps its target at medium range,
 * hurls umbral bolts, summons vexes and blinks around its target.
 */
public final class HollowArcanist extends DifferentialBoss {

    /**
     * Tick counters decremented in fight; each acts when it reaches zero or below and is then
     * reset.
     */
    private int castCooldown = 30;
    private int summonCooldown = 120;
    private int blinkCooldown = 160;

    public HollowArcanist(EntityType<? extends HollowArcanist> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        // Gravity is off so the altitude term in customServerAiStep alone sets the height.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        // No movement goals: this boss positions itself in customServerAiStep, not by pathfinding.
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = this.getTarget();

        // Altitude keeping: bob about 1.5 blocks above the terrain under us.
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, this.getBlockX(), this.getBlockZ());
        // The target height swings between 1.2 and 1.8 blocks above the highest motion-blocking
        // block, with a period of about 79 ticks.
        double hover = ground + 1.5 + Math.sin(this.tickCount * 0.08) * 0.3;
        // Proportional correction: sitting 2 blocks below the hover point adds 0.1 upward per
        // tick.
        Vec3 motion = new Vec3(0.0, (hover - this.getY()) * 0.05, 0.0);

        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Keep a horizontal distance of 6 to 10 blocks: back off when close, close in when far.
            Vec3 away = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
            double distance = away.length();
            // Example: at 4 blocks the boss is pushed 0.04 per tick straight away from the target,
            // at 12 blocks 0.035 toward it, and between 6 and 10 only altitude is corrected.
            if (distance < 6.0) {
                motion = motion.add(away.normalize().scale(0.04));
            } else if (distance > 10.0) {
                motion = motion.add(away.normalize().scale(-0.035));
            }
            // atan2 gives the angle from the x axis; subtracting 90 degrees converts it to the
            // game's yaw so the body faces the target.
            this.setYRot((float) Math.toDegrees(Math.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())) - 90F);
            this.yBodyRot = this.getYRot();

            this.fight(level, target);
        }
        // Old velocity is damped to 88% before the new push is added, so repeated pushes settle
        // into a bounded drift instead of piling up.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.88).add(motion));
    }

    private void fight(ServerLevel level, LivingEntity target) {
        // The pre-decrement runs every tick, so the cooldown keeps sinking while sight is blocked
        // and the volley fires on the first tick sight returns.
        if (--this.castCooldown <= 0 && this.getSensing().hasLineOfSight(target)) {
            this.castCooldown = this.isEnraged() ? 20 : 32;
            this.swingAttack(10);
            int count = this.isEnraged() ? 3 : 1;
            Vec3 aim = new Vec3(target.getX() - this.getX(),
                    target.getY(0.5) - this.getEyeY(),
                    target.getZ() - this.getZ());
            for (int i = 0; i < count; i++) {
                // Fan spread in radians: with 3 bolts the offsets are -0.2, 0 and 0.2; a single
                // bolt gets offset 0 and flies straight at the target's middle.
                Vec3 direction = aim.yRot((float) ((i - (count - 1) / 2.0) * 0.20));
                BossProjectile.UmbralBolt bolt = new BossProjectile.UmbralBolt(this, level);
                bolt.setPos(this.getX(), this.getEyeY() - 0.2, this.getZ());
                // Speed 1.3 with inaccuracy 1.0, launched from just below eye height.
                bolt.shoot(direction.x, direction.y, direction.z, 1.3F, 1.0F);
                level.addFreshEntity(bolt);
            }
            level.playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.5F, 0.7F);
        }

        if (--this.summonCooldown <= 0) {
            this.summonCooldown = this.isEnraged() ? 220 : 320;
            // Only top up to the cap, counting the vexes this boss already owns nearby.
            int alive = level.getEntitiesOfClass(Vex.class, this.getBoundingBox().inflate(24.0),
                    vex -> vex.getOwner() == this).size();
            // Zero or negative when enough vexes remain; then the loop and the sound are both
            // skipped, but the cooldown has already been reset.
            int summon = (this.isEnraged() ? 4 : 2) - alive;
            for (int i = 0; i < summon; i++) {
                Vex vex = EntityType.VEX.create(level, EntitySpawnReason.MOB_SUMMONED);
                if (vex != null) {
                    // Random offsets of -2 to 2 blocks on x and z, one block up.
                    BlockPos at = this.blockPosition().offset(this.random.nextInt(5) - 2, 1, this.random.nextInt(5) - 2);
                    vex.snapTo(at, 0.0F, 0.0F);
                    vex.finalizeSpawn(level, level.getCurrentDifficultyAt(at), EntitySpawnReason.MOB_SUMMONED, null);
                    vex.setOwner(this);
                    vex.setBoundOrigin(at);
                    // Lifetime of 500 to 880 ticks, since nextInt(20) yields 0 to 19.
                    vex.setLimitedLife(20 * (25 + this.random.nextInt(20)));
                    level.addFreshEntity(vex);
                }
            }
            if (summon > 0) {
                level.playSound(null, this.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5F, 0.8F);
            }
        }

        if (--this.blinkCooldown <= 0) {
            this.blink(level, target);
        }
    }

    private void blink(ServerLevel level, LivingEntity target) {
        // The cooldown is reset before the attempts, so a blink that finds no spot still waits a
        // full cooldown, and a blink triggered by damage restarts it too.
        this.blinkCooldown = this.isEnraged() ? 100 : 160;
        for (int i = 0; i < 10; i++) {
            // Candidate spots lie within 9 blocks of the target on each horizontal axis.
            double x = target.getX() + (this.random.nextDouble() - 0.5) * 18.0;
            double z = target.getZ() + (this.random.nextDouble() - 0.5) * 18.0;
            // Stay within 8 blocks of the target's height.
            double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z)) + 1;
            if (Math.abs(y - target.getY()) > 8.0) {
                continue;
            }
            // The departure particles are sent before each teleport attempt, so a failed attempt
            // still shows them.
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY(1.0), this.getZ(), 40, 0.4, 1.0, 0.4, 0.05);
            // The search stops at the first successful teleport; after 10 misses the boss stays
            // where it is.
            if (this.randomTeleport(x, y, z, true)) {
                level.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.2F, 0.6F);
                return;
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Sometimes blinks away after taking damage.
        if (hurt && this.isAlive() && this.getTarget() != null
                && this.random.nextFloat() < (this.isEnraged() ? 0.35F : 0.20F)) {
            // Runs only when the hit landed and the boss survived with a target, with a 20%
            // chance, or 35% once enraged.
            this.blink(level, this.getTarget());
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) {
            this.level().addParticle(ParticleTypes.SMOKE, this.getRandomX(0.5), this.getY() + this.random.nextDouble() * 0.6,
                    this.getRandomZ(0.5), 0.0, -0.03, 0.0);
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(ParticleTypes.WITCH, this.getRandomX(0.6), this.getRandomY(),
                        this.getRandomZ(0.6), 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // Fall damage is refused outright, so drops after a blink or while hovering never hurt it.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.EVOKER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.EVOKER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.EVOKER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Lower pitch deepens the evoker sounds used for all its voice lines.
        return 0.6F;
    }
}
