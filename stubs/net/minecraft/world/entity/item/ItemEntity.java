// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (not the real class): a dropped stack that
// falls, can be picked up by a player touching it once its pickup delay is over, and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = Short.MAX_VALUE;
    private static final int INFINITE_LIFETIME = Short.MIN_VALUE;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setOldPos();
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setUnlimitedLifetime() {
        this.age = INFINITE_LIFETIME;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        applyGravity();
        move(getDeltaMovement());
        // Ground drag is fixed here, whereas Minecraft uses the friction of the block below times
        // 0.98, so items slide farther on ice.
        double drag = onGround() ? 0.546 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        // Nearby matching stacks are never combined here, whereas Minecraft merges them as they
        // lie.
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide()) {
            if (age >= LIFETIME) {
                discard();
                return;
            }
            if (pickupDelay == 0) {
                for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                        p -> p.isAlive() && !p.isSpectator())) {
                    // Any nearby player may take the item, whereas Minecraft can reserve a dropped
                    // item for one player.
                    playerTouch(player);
                    if (isRemoved()) break;
                }
            }
        }
    }

    /** A touching player takes what fits in their inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay != 0) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only the generic invulnerability check applies here, whereas Minecraft also spares
        // stacks the damage cannot hurt, such as fire-resistant items in fire.
        if (isInvulnerableTo(level, source)) return false;
        health -= amount;
        if (health <= 0.0F) discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        output.putFloat("Health", health);
        if (!item.isEmpty()) output.store("Item", ItemStack.OPTIONAL_CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        health = input.getFloatOr("Health", 5.0F);
        setItem(input.read("Item", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        if (item.isEmpty()) discard();
    }
}
