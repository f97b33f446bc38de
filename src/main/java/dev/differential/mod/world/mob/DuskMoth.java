/*
 * Drives an ambient flyer's wandering on the server. customServerAiStep keeps a target block a few
 * blocks away, between 1.5 and 7 blocks above the surface under the moth, and each step nudges
 * velocity a little toward it. tick damps vertical speed and spawns client particles. The target
 * is dropped when it stops being empty or sits at or below the world's minimum Y, and it is
 * replaced when missing, on a one-in-forty roll, or once the moth is within 1.5 blocks.
 * checkSpawnRules limits spawns to the surface.
 */
package dev.differential.mod.world.mob;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Drifting ambient moths that flutter a few blocks above the ground, trailing faint light particles.
 * Harmless. */
public final class DuskMoth extends AmbientCreature {

    /**
     * Null until the first server AI step picks a destination.
     */
    private @Nullable BlockPos target;

    public DuskMoth(EntityType<? extends DuskMoth> type, Level level) {
        super(type, level);
        // With gravity off, vertical motion comes only from steering and the damping in tick.
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4).add(Attributes.FLYING_SPEED, 0.4D);
    }

    @Override
    public void tick() {
        super.tick();
        // Damp vertical motion so they drift rather than fall or shoot up.
        setDeltaMovement(getDeltaMovement().multiply(1.0, 0.6, 1.0));
        // Roughly one client tick in eight emits a slowly sinking particle at mid-height.
        if (level().isClientSide() && random.nextInt(8) == 0) {
            level().addParticle(ParticleTypes.END_ROD, getX(), getY(0.5), getZ(), 0, -0.01, 0);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Clearing an invalid target first means the selection below always leaves target non-null
        // before the steering math reads it.
        if (target != null && (!level.isEmptyBlock(target) || target.getY() <= level.getMinY())) {
            target = null;
        }
        if (target == null || random.nextInt(40) == 0 || target.closerToCenterThan(position(), 1.5)) {
            // Ground is the heightmap top at the moth's own column, not at the new target's
            // column.
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(getX()), Mth.floor(getZ()));
            // Example: moth at Y 70, ground 64, roll +2 gives 72, clamped into 65.5 to 71, so 71.
            double y = Mth.clamp(getY() + random.nextInt(5) - 2.0, ground + 1.5, ground + 7.0);
            // Horizontal offset is -4 to +4 blocks on each axis.
            target = BlockPos.containing(getX() + random.nextInt(9) - 4.0, y, getZ() + random.nextInt(9) - 4.0);
        }

        // Aims at the block's horizontal centre, 0.1 above its base.
        double dx = target.getX() + 0.5 - getX();
        double dy = target.getY() + 0.1 - getY();
        double dz = target.getZ() + 0.5 - getZ();
        // Gentle steering — these are ambient, drifting creatures, not chasers.
        Vec3 m = getDeltaMovement();
        // Each axis moves 8% of the way toward a fixed speed in the target's direction, 0.3
        // horizontally and 0.5 vertically. Example: m.x 0 with dx positive gives 0.024. A zero
        // delta steers that axis toward a stop.
        Vec3 n = m.add((Math.signum(dx) * 0.3 - m.x) * 0.08, (Math.signum(dy) * 0.5 - m.y) * 0.08, (Math.signum(dz) * 0.3 - m.z) * 0.08);
        setDeltaMovement(n);
        // The constant converts radians to degrees, and subtracting 90 matches the entity yaw
        // convention; the body then turns 30% of the wrapped difference per step.
        float yaw = (float) (Mth.atan2(n.z, n.x) * 57.2957763671875) - 90.0F;
        setYRot(getYRot() + Mth.wrapDegrees(yaw - getYRot()) * 0.3F);
        // Constant forward input of 0.4.
        zza = 0.4F;
    }

    public static boolean checkSpawnRules(EntityType<DuskMoth> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Requires the position to be no more than one block below the WORLD_SURFACE height, on
        // top of the standard mob checks.
        return pos.getY() >= level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY() - 1
                && checkMobSpawnRules(type, level, reason, pos, random);
    }

    /**
     * True on one tick in six.
     */
    public boolean isFlapping() { return tickCount % 6 == 0; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { }
    @Override protected void pushEntities() { }
    @Override protected void checkFallDamage(double yDelta, boolean onGround, BlockState onState, BlockPos pos) { }
    @Override public boolean isIgnoringBlockTriggers() { return true; }
    /**
     * EVENTS emits movement game events but no step sounds.
     */
    @Override protected MovementEmission getMovementEmission() { return MovementEmission.EVENTS; }
    @Override public float getLightLevelDependentMagicValue() { return 1.0F; }
    @Override protected @Nullable SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BAT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BAT_DEATH; }
    @Override protected float getSoundVolume() { return 0.2F; }
    @Override public float getVoicePitch() { return 1.8F; }
}
