package dev.differential.mod.world.sovereign;

import dev.differential.mod.world.SovereignRegistry;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * A tracer segment as a real, synced entity: endpoints, style, width and duration ride the entity
 * data sync. The tail may follow an entity via {@link #fromEntityId()} and the tip via
 * {@link #toEntityId()}; otherwise both ends stay where they were placed in the world.
 */
public final class VfxRay extends Entity {

    /** The drawing style of the segment. */
    public enum Style {
        /**
         * The ordinal is sent as the STYLE byte, so reordering or inserting constants changes how
         * live rays decode.
         */
        TELEGRAPH,
        STRING,
        GRADIENT,
        SEVERANCE,
        BURST,
        TETHER
    }

    /** The stored world point of the tip. */
    private static final EntityDataAccessor<Vector3fc> TO        = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.VECTOR3);
    /** Where the tail is anchored when it follows an entity, in that entity's local frame. */
    private static final EntityDataAccessor<Vector3fc> FROM_OFFSET = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.VECTOR3);
    /** -1 (anchored to the world), else the id of the entity whose origin the tail follows. */
    private static final EntityDataAccessor<Integer> FROM_ENTITY = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.INT);
    /** -1, else the id of the entity the tip keeps pace with. */
    private static final EntityDataAccessor<Integer> TO_ENTITY = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.INT);
    /**
     * Holds Style.ordinal(); style() wraps any out-of-range value back into the enum.
     */
    private static final EntityDataAccessor<Byte>    STYLE    = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float>   WIDTH    = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.FLOAT);
    /**
     * An absolute tickCount at which the server discards the ray, not a countdown; fade() relies
     * on this.
     */
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.defineId(VfxRay.class, EntityDataSerializers.INT);

    /**
     * Physics and gravity are off so the ray never drifts; only tick() and the setters move it.
     */
    public VfxRay(EntityType<? extends VfxRay> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(TO, new Vector3f());
        data.define(FROM_OFFSET, new Vector3f());
        data.define(FROM_ENTITY, -1);
        data.define(TO_ENTITY, -1);
        data.define(STYLE, (byte) 0);
        data.define(WIDTH, 0.2F);
        data.define(DURATION, 20);
    }

    /** An anchored world segment. */
    public static VfxRay between(ServerLevel level, Vec3 from, Vec3 to, Style style, float width, int lifetimeTicks) {
        return spawn(level, from, null, Vec3.ZERO, to, null, style, width, lifetimeTicks);
    }

    /**
     * A segment whose tail may follow {@code fromEntity} (at the owner-local {@code fromOffset}) and whose
     * tip may follow {@code toEntity}. Either may be {@code null} to keep that end in the world.
     */
    public static VfxRay spawn(ServerLevel level, Vec3 from, @Nullable Entity fromEntity, Vec3 fromOffset,
                               Vec3 to, @Nullable Entity toEntity,
                               Style style, float width, int lifetimeTicks) {
        VfxRay ray = new VfxRay(SovereignRegistry.RAY.get(), level);
        // Endpoints sync as floats, so coordinates lose precision beyond about seven significant
        // digits.
        ray.entityData.set(FROM_OFFSET, new Vector3f((float) fromOffset.x, (float) fromOffset.y, (float) fromOffset.z));
        ray.entityData.set(FROM_ENTITY, fromEntity == null ? -1 : fromEntity.getId());
        ray.entityData.set(TO_ENTITY, toEntity == null ? -1 : toEntity.getId());
        ray.entityData.set(STYLE, (byte) style.ordinal());
        ray.entityData.set(WIDTH, width);
        ray.entityData.set(DURATION, lifetimeTicks);
        ray.setTo(to);
        // The entity's own position is the tail. A following tail starts at the owner's current
        // anchor, so it doesn't jump on the first tick.
        ray.setPos(fromEntity == null ? from : anchor(fromEntity, fromOffset, 1.0F));
        level.addFreshEntity(ray);
        return ray;
    }

    /** The world point of an owner-local offset, turned by the entity's (body) yaw. */
    public static Vec3 anchor(Entity e, Vec3 offset, float partialTicks) {
        // Body yaw for living entities, so the anchor turns with the body rather than the head.
        float yaw = e instanceof LivingEntity l
                ? Mth.rotLerp(partialTicks, l.yBodyRotO, l.yBodyRot)
                : e.getYRot(partialTicks);
        // Forward is (-sin, cos) and right is (-cos, -sin). At yaw 0, offset (1, 0, 2) lands at
        // base + (-1, 0, 2).
        double rad = yaw * Mth.DEG_TO_RAD;
        double fx = -Math.sin(rad);
        double fz =  Math.cos(rad);
        double rx = -Math.cos(rad);
        double rz = -Math.sin(rad);
        Vec3 base = e.getPosition(partialTicks);
        return new Vec3(base.x + rx * offset.x + fx * offset.z,
                        base.y + offset.y,
                        base.z + rz * offset.x + fz * offset.z);
    }

    /** A point a little over half way up the entity's bounding box. */
    public static Vec3 targetPoint(Entity e, float partialTicks) {
        // For a 1.8-tall entity this is 0.99 above its feet.
        return e.getPosition(partialTicks).add(0.0, e.getBbHeight() * 0.55, 0.0);
    }

    public void setTo(Vec3 to) {
        this.entityData.set(TO, new Vector3f((float) to.x, (float) to.y, (float) to.z));
    }

    /** Move the tail. For a tail that follows an entity, the owner's anchor prevails on the next tick. */
    public void setFrom(Vec3 from) {
        // Only the tail moves. The tip is stored separately in TO.
        this.setPos(from);
    }

    /** Re-glue the tip to another entity (or {@code null} to release it to the world). */
    public void setToEntity(@Nullable Entity e) {
        this.entityData.set(TO_ENTITY, e == null ? -1 : e.getId());
    }

    public void setDuration(int lifetimeTicks) {
        this.entityData.set(DURATION, lifetimeTicks);
    }

    public void setWidth(float width) {
        this.entityData.set(WIDTH, width);
    }

    /** Swap the drawing style mid-life. */
    public void setStyle(Style style) {
        this.entityData.set(STYLE, (byte) style.ordinal());
    }

    /** End the ray early: its remaining life drops to at most {@code fadeTicks} from now. */
    public void fade(int fadeTicks) {
        // DURATION is absolute. At tickCount 30 with duration 100, fade(10) gives 40. min() means
        // a fade never extends the life.
        this.entityData.set(DURATION, Math.min(duration(), this.tickCount + fadeTicks));
    }

    // ---- reads ----

    public Vec3 to() {
        Vector3fc v = this.entityData.get(TO);
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Owner-local tail anchor (only used when {@link #fromEntityId()} {@code >= 0}). */
    public Vec3 fromOffset() {
        Vector3fc v = this.entityData.get(FROM_OFFSET);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public int fromEntityId() {
        return this.entityData.get(FROM_ENTITY);
    }

    /** The entity the TIP is glued to, or {@code -1} for a world-anchored tip. */
    public int toEntityId() {
        return this.entityData.get(TO_ENTITY);
    }

    public Style style() {
        // floorMod also maps negative bytes into range, so a bad value picks a style instead of
        // throwing.
        return Style.values()[Math.floorMod(this.entityData.get(STYLE), Style.values().length)];
    }

    public float width() {
        return this.entityData.get(WIDTH);
    }

    public int duration() {
        return this.entityData.get(DURATION);
    }

    /** The live tip: the followed entity's target point when glued and present, else the stored world point. */
    public Vec3 currentTo() {
        // While glued, TO is not updated. If the entity is missing from this level, the tip falls
        // back to the last stored point.
        net.minecraft.world.entity.Entity t = toEntityId() >= 0
                ? level().getEntity(toEntityId()) : null;
        return t != null ? targetPoint(t, 1.0F) : to();
    }

    @Override
    public void tick() {
        super.tick();
        // Lifetime and following run only on the server; clients see the synced data and the
        // removal.
        if (level().isClientSide()) return;
        if (fromEntityId() >= 0) {
            Entity src = level().getEntity(fromEntityId());
            // A missing or dead owner ends the ray, because a tail with nothing to follow has no
            // position.
            if (src == null || !src.isAlive()) {
                discard();
                return;
            }
            // This overwrites any setFrom() made since the last tick.
            this.setPos(anchor(src, fromOffset(), 1.0F));
        }
        if (toEntityId() >= 0) {
            Entity dst = level().getEntity(toEntityId());
            // A glued tip needs no move here, since currentTo() reads the live target. A vanished
            // or dead target ends the ray.
            if (dst == null || !dst.isAlive()) {
                discard();
                return;
            }
        }
        // A duration of 0 or less is discarded on the first server tick.
        if (this.tickCount >= duration()) {
            discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The distance is compared squared, so the render limit is 160 blocks.
        return distanceSqr < 160.0D * 160.0D;
    }

    @Override
    public boolean shouldBeSaved() {
        // Rays are never written to disk, which is why the save hooks below are empty.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }
}
