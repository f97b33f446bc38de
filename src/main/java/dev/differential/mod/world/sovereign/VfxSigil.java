package dev.differential.mod.world.sovereign;

import dev.differential.mod.world.SovereignRegistry;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A ground sigil: a flat mark telegraphed under an area, as a real, synced entity carrying its radius,
 * style and duration.
 *
 * <p>Pure decoration, like {@link VfxRay}: no hitbox, no persistence. Anything that must actually
 * HAPPEN there is up to the caller; the sigil just disappears after {@link #duration()} ticks.
 */
public final class VfxSigil extends Entity {

    /** What flavour of area the sigil marks. */
    public enum Style {
        /**
         * The ordinal is sent as the STYLE byte, so the order of these constants must stay fixed.
         */
        WARNING,
        SUMMON,
        RITUAL,
        SHOCKWAVE
    }

    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(VfxSigil.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> STYLE =
            SynchedEntityData.defineId(VfxSigil.class, EntityDataSerializers.BYTE);
    /**
     * Compared against tickCount, so this is the age at which the sigil is removed.
     */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.defineId(VfxSigil.class, EntityDataSerializers.INT);

    public VfxSigil(EntityType<? extends VfxSigil> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(RADIUS, 2.0F);
        data.define(STYLE, (byte) 0);
        data.define(DURATION, 20);
    }

    /** Telegraph an area now; the sigil goes away {@code duration} ticks later. */
    public static VfxSigil spawn(ServerLevel level, Vec3 at, float radius, Style style, int duration) {
        // The position is set before addFreshEntity so the sigil spawns in its final place.
        VfxSigil s = new VfxSigil(SovereignRegistry.SIGIL.get(), level);
        // sit just above the bottom of the block the point is in
        s.setPos(at.x, Math.floor(at.y) + 0.02, at.z);
        s.entityData.set(RADIUS, radius);
        s.entityData.set(STYLE, (byte) style.ordinal());
        s.entityData.set(DURATION, duration);
        level.addFreshEntity(s);
        return s;
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    public Style style() {
        // floorMod maps any byte, including negatives, onto a valid style.
        return Style.values()[Math.floorMod(this.entityData.get(STYLE), Style.values().length)];
    }

    public int duration() {
        return this.entityData.get(DURATION);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server expires the sigil; clients follow the removal.
        if (level().isClientSide()) return;
        // A duration of 0 or less removes the sigil on its first server tick.
        if (this.tickCount >= duration()) {
            discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The distance is squared, so the render limit is 128 blocks.
        return distanceSqr < 128.0D * 128.0D;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not persisted, so a sigil never outlives an unload or restart; the save hooks stay
        // empty.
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
