// Stand-in for Minecraft's net.minecraft.world.entity.Entity (not the real class): position, motion, box, synched
// data, tags, fire/freeze, save/load through ValueOutput/ValueInput, and NeoForge data attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jspecify.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean hurtMarked;
    public boolean noPhysics;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean glowingTag;
    private boolean invulnerable;
    private int remainingFireTicks;
    private int ticksFrozen;
    public double fallDistance;
    private @Nullable RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private @Nullable CompoundTag persistentData;
    private @Nullable Component customName;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Set<AttachmentType<?>> syncRequests = new LinkedHashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    // ------------------------------------------------------------------ identity

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's free-form data kept with the entity and saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ------------------------------------------------------------------ synched data

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // ------------------------------------------------------------------ position and motion

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The height at this fraction of the box (0 = feet, 1 = top). */
    public double getY(double scale) {
        return y + getBbHeight() * scale;
    }

    public double getRandomX(double scale) {
        return x + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public double getRandomY() {
        return y + getBbHeight() * random.nextDouble();
    }

    public double getRandomZ(double scale) {
        return z + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /** The position between last tick's and this one's. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPos() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        setOldPos();
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        snapTo(x, y, z);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    /** Two overlapping entities push each other apart. */
    public void push(Entity other) {
        double dx = other.getX() - x, dz = other.getZ() - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (isPushable()) push(-dx, 0.0, -dz);
        if (other.isPushable()) other.push(dx, 0.0, dz);
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit vector the entity looks along (yaw and pitch in degrees, as the game uses them). */
    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double f = xRot * (Math.PI / 180.0);
        double g = -yRot * (Math.PI / 180.0);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /**
     * Moves by the motion, stopped by the collision boxes of blocks (vertical first, then x, then z); a blocked
     * horizontal move steps up onto a ledge no higher than maxUpStep(). Entities with noPhysics pass through.
     */
    public void move(Vec3 motion) {
        if (noPhysics || level == null) {
            setPos(x + motion.x, y + motion.y, z + motion.z);
            return;
        }
        AABB start = getBoundingBox();
        float step = maxUpStep();
        // Only block collision shapes stop the move here, where Minecraft also collides with the
        // world border and entity collision boxes and runs block triggers and movement sounds
        // afterwards.
        List<AABB> obstacles = blockBoxes(start.expandTowards(motion).expandTowards(0.0, step, 0.0));
        double dy = collide(Direction.Axis.Y, start, obstacles, motion.y);
        AABB box = start.move(0.0, dy, 0.0);
        double dx = collide(Direction.Axis.X, box, obstacles, motion.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = collide(Direction.Axis.Z, box, obstacles, motion.z);
        box = box.move(0.0, 0.0, dz);
        boolean landing = motion.y < 0.0 && dy != motion.y;
        if (step > 0.0F && (landing || onGround) && (dx != motion.x || dz != motion.z)) {
            double up = collide(Direction.Axis.Y, start, obstacles, step);
            AABB stepped = start.move(0.0, up, 0.0);
            double sx = collide(Direction.Axis.X, stepped, obstacles, motion.x);
            stepped = stepped.move(sx, 0.0, 0.0);
            double sz = collide(Direction.Axis.Z, stepped, obstacles, motion.z);
            stepped = stepped.move(0.0, 0.0, sz);
            double down = collide(Direction.Axis.Y, stepped, obstacles, -up + Math.min(motion.y, 0.0));
            stepped = stepped.move(0.0, down, 0.0);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                box = stepped;
                dx = sx;
                dz = sz;
                dy = box.minY - start.minY;
                landing = true;
            }
        }
        this.onGround = landing;
        setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        BlockPos below = BlockPos.containing(x, y - 0.2, z);
        checkFallDamage(dy, onGround, level.getBlockState(below), below);
        Vec3 m = deltaMovement;
        setDeltaMovement(dx != motion.x ? 0.0 : m.x, dy != motion.y ? 0.0 : m.y,
                dz != motion.z ? 0.0 : m.z);
    }

    /** How high a blocked move may step up. */
    public float maxUpStep() {
        return 0.0F;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int bx = (int) Math.floor(area.minX); bx <= (int) Math.floor(area.maxX); bx++) {
            for (int by = (int) Math.floor(area.minY) - 1; by <= (int) Math.floor(area.maxY); by++) {
                for (int bz = (int) Math.floor(area.minZ); bz <= (int) Math.floor(area.maxZ); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB b : state.getCollisionShape(level, pos).toAabbs()) out.add(b.move(pos));
                }
            }
        }
        return out;
    }

    /** The part of the move d along the axis that the box can make before it meets an obstacle. */
    private static double collide(Direction.Axis axis, AABB box, List<AABB> obstacles, double d) {
        if (d == 0.0) return 0.0;
        for (AABB o : obstacles) {
            switch (axis) {
                case X -> {
                    if (o.maxY <= box.minY || o.minY >= box.maxY || o.maxZ <= box.minZ || o.minZ >= box.maxZ) continue;
                    if (d > 0.0 && o.minX >= box.maxX - 1.0E-7) d = Math.min(d, o.minX - box.maxX);
                    else if (d < 0.0 && o.maxX <= box.minX + 1.0E-7) d = Math.max(d, o.maxX - box.minX);
                }
                case Y -> {
                    if (o.maxX <= box.minX || o.minX >= box.maxX || o.maxZ <= box.minZ || o.minZ >= box.maxZ) continue;
                    if (d > 0.0 && o.minY >= box.maxY - 1.0E-7) d = Math.min(d, o.minY - box.maxY);
                    else if (d < 0.0 && o.maxY <= box.minY + 1.0E-7) d = Math.max(d, o.maxY - box.minY);
                }
                case Z -> {
                    if (o.maxX <= box.minX || o.minX >= box.maxX || o.maxY <= box.minY || o.minY >= box.maxY) continue;
                    if (d > 0.0 && o.minZ >= box.maxZ - 1.0E-7) d = Math.min(d, o.minZ - box.maxZ);
                    else if (d < 0.0 && o.maxZ <= box.minZ + 1.0E-7) d = Math.max(d, o.maxZ - box.minZ);
                }
            }
        }
        return d;
    }

    protected void checkFallDamage(double yDelta, boolean onGround, BlockState onState, BlockPos pos) {
        if (onGround) {
            // The landing goes straight to causeFallDamage with a multiplier of 1, where Minecraft
            // passes it through the block's fallOn, which can change or cancel the damage.
            if (fallDistance > 0.0 && level instanceof ServerLevel) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (yDelta < 0.0) {
            fallDistance -= yDelta;
        }
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public float getLightLevelDependentMagicValue() {
        return 1.0F;
    }

    public void resetFallDistance() {
        this.fallDistance = 0;
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    // ------------------------------------------------------------------ box and size

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ------------------------------------------------------------------ life

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPos();
        tickCount++;
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) {
                    hurtServer(server, damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        // Fire is put out only when the block at the feet holds water, where Minecraft also clears
        // it in rain and tracks water contact over the whole box.
        if (isInWater()) remainingFireTicks = 0;
        if (level != null && y < level.getMinY() - 64) onBelowWorld();
    }

    /** Below the world: gone (living entities take out-of-world damage instead, see LivingEntity). */
    protected void onBelowWorld() {
        discard();
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // Only the first reason is recorded, and nothing more happens: Minecraft also detaches
        // passengers and tells the level, which then drops the entity.
        if (this.removalReason == null) this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Invulnerability is bypassed here by two fixed damage type keys, where Minecraft checks
        // the bypasses_invulnerability tag and creative players and also counts fire damage to
        // fire-immune entities.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD));
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean canUsePortal(boolean allowVehicles) {
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return true;
    }

    public boolean shouldBeSaved() {
        return removalReason == null || !removalReason.shouldDestroy();
    }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double d = getBoundingBox().getSize() * 64.0;
        return distanceSqr < d * d;
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public void handleEntityEvent(byte id) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ------------------------------------------------------------------ state flags

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        // Crouching follows the shift key directly here, where Minecraft reads it from the
        // crouching pose.
        return shiftKeyDown;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    /** In water when the block at the feet holds water. */
    public boolean isInWater() {
        // Minecraft instead tracks water contact each tick over the bounding box, taking fluid
        // height into account.
        return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isInLava() {
        return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA);
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean canFreeze() {
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    // ------------------------------------------------------------------ save and load

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /** Writes the common state, then the subclass's own data. */
    public void saveWithoutId(ValueOutput out) {
        // The keys and layout here are the stub's own, since Minecraft writes Pos, Motion and
        // Rotation as lists, the UUID as an int array and Tags as a list, so data saved here does
        // not match a real save.
        out.putString("UUID", uuid.toString());
        out.putDouble("X", x);
        out.putDouble("Y", y);
        out.putDouble("Z", z);
        out.putFloat("YRot", yRot);
        out.putFloat("XRot", xRot);
        out.putDouble("MotionX", deltaMovement.x);
        out.putDouble("MotionY", deltaMovement.y);
        out.putDouble("MotionZ", deltaMovement.z);
        out.putInt("Fire", remainingFireTicks);
        out.putInt("TicksFrozen", ticksFrozen);
        out.putBoolean("OnGround", onGround);
        out.putBoolean("NoGravity", noGravity);
        out.putBoolean("Glowing", glowingTag);
        out.putBoolean("Invulnerable", invulnerable);
        out.putInt("Tags", tags.size());
        int i = 0;
        for (String tag : tags) out.putString("Tag" + i++, tag);
        // Only the plain text of the name is kept, so any styling is lost, where Minecraft saves
        // the whole component.
        if (customName != null) out.putString("CustomName", customName.getString());
        if (persistentData != null) out.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        saveAttachments(out);
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        in.getString("UUID").ifPresent(s -> this.uuid = UUID.fromString(s));
        setPos(in.getDoubleOr("X", 0), in.getDoubleOr("Y", 0), in.getDoubleOr("Z", 0));
        setYRot(in.getFloatOr("YRot", 0));
        setXRot(in.getFloatOr("XRot", 0));
        setOldPos();
        setDeltaMovement(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        remainingFireTicks = in.getIntOr("Fire", 0);
        ticksFrozen = in.getIntOr("TicksFrozen", 0);
        onGround = in.getBooleanOr("OnGround", false);
        noGravity = in.getBooleanOr("NoGravity", false);
        glowingTag = in.getBooleanOr("Glowing", false);
        invulnerable = in.getBooleanOr("Invulnerable", false);
        tags.clear();
        int n = in.getIntOr("Tags", 0);
        for (int i = 0; i < n; i++) in.getString("Tag" + i).ifPresent(tags::add);
        customName = in.getString("CustomName").map(s -> (Component) Component.literal(s)).orElse(null);
        persistentData = in.read("NeoForgeData", CompoundTag.CODEC).orElse(null);
        loadAttachments(in);
        readAdditionalSaveData(in);
    }

    // ------------------------------------------------------------------ data attachments (NeoForge)

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.createDefault());
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    /** Asks for the value to be sent to clients; the host's client side takes the requests with takeSyncRequests. */
    public void syncData(AttachmentType<?> type) {
        if (type.syncCodec() == null) throw new IllegalArgumentException("Attachment type is not synced: " + type);
        syncRequests.add(type);
    }

    /** The attachment types synced since the last call (for the host's client sync). */
    public Set<AttachmentType<?>> takeSyncRequests() {
        Set<AttachmentType<?>> out = new LinkedHashSet<>(syncRequests);
        syncRequests.clear();
        return out;
    }

    /**
     * Copies the other entity's attachments (on death only those whose type says so), as NeoForge does for a
     * respawned player: a value with a save codec is copied through it, so the two do not share it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsFrom(Entity other, boolean death) {
        for (Map.Entry<AttachmentType<?>, Object> e : other.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (death && !type.copyOnDeath()) continue;
            Object value = e.getValue();
            if (type.serializer() != null) {
                var codec = type.serializer().codec();
                value = codec.decode(codec.encode(value).getOrThrow()).getOrThrow();
            }
            attachments.put(type, value);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void saveAttachments(ValueOutput out) {
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializer() != null && id != null) out.store("attachment/" + id, type.serializer().codec(), e.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadAttachments(ValueInput in) {
        for (AttachmentType type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializer() == null || id == null) continue;
            in.read("attachment/" + id, type.serializer().codec()).ifPresent(v -> attachments.put(type, v));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " @ " + x + "," + y + "," + z + "]";
    }
}
