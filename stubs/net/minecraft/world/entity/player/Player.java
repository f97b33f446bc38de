// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (not the real class): a living entity with an
// inventory (its hands and armour are the inventory's slots), abilities, food, experience, item cooldowns, an open
// menu, chat and overlay messages kept as text, and PlayerTickEvent around its tick.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Identifier, Integer> stats = new HashMap<>();
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();
    public @Nullable AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int containerCounter;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only attack damage and movement speed are added here. The game's players also get attack
        // speed, luck, interaction ranges and other attributes.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return createAttributes().build();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    // ------------------------------------------------------------------ inventory, abilities, food

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipped(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipped(slot, stack);
    }

    /**
     * Always false here, whereas the game's players report their game mode.
     */
    public boolean isCreative() {
        return false;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** Throws the stack out in front of the player; null for an empty stack. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored, so the item never gets a thrower. The game sets the
        // thrower and gives the throw a random spread.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    /** Sneaking uses the item or block's secondary action. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source)
                || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // ------------------------------------------------------------------ experience and stats

    /** Adds points; levels go up as the progress bar fills (7 + 2·level points below 15, more above). */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float part = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + part / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void awardStat(Identifier stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Identifier stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    // ------------------------------------------------------------------ messages (kept as text)

    public void sendSystemMessage(Component message) {
        // Kept in a list for later reading instead of being sent to a client.
        systemMessages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** The chat messages sent to this player, oldest first. */
    public List<Component> getSystemMessages() {
        return systemMessages;
    }

    /** The overlay (action bar) messages sent to this player, oldest first. */
    public List<Component> getOverlayMessages() {
        return overlayMessages;
    }

    // ------------------------------------------------------------------ menus

    /** Builds the provider's menu for this player and makes it the open one; empty when it made none. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        // No packet is sent and the menu gets no listeners. Only the id counter and the open menu
        // are kept.
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        // In the game, closing returns the player to its own inventory menu rather than null, and
        // calls the old menu's removed hook.
        containerMenu = null;
    }

    // ------------------------------------------------------------------ combat

    /** A melee hit: the attack damage attribute plus the held item's as player damage, then the item's hit hook. */
    public void attack(Entity target) {
        // A flat hit: there is no attack-strength scaling, critical hit, sweep or knockback, as
        // the game has.
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        ItemStack weapon = getMainHandItem();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + (weapon.isEmpty() ? 0.0F : weapon.getItem().getAttackDamage());
        DamageSource source = damageSources().playerAttack(this);
        if (!weapon.isEmpty()) damage += weapon.getItem().getAttackDamageBonus(target, damage, source);
        boolean hurt = target.hurtServer(server, source, damage);
        if (!hurt) return;
        if (target instanceof LivingEntity living && !weapon.isEmpty()) weapon.postHurtEnemy(living, this);
        setLastHurtMob(target);
        causeFoodExhaustion(0.1F);
    }

    /** Taking damage also tires the player by the damage type's exhaustion. */
    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        super.actuallyHurt(level, source, amount);
        causeFoodExhaustion(source.getFoodExhaustion());
    }

    // ------------------------------------------------------------------ ticking, death

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        if (!level().isClientSide()) foodData.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        // Everything is always dropped. The game skips this under keepInventory and destroys
        // curse-of-vanishing items first.
        inventory.dropAll();
    }

    @Override
    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        // The game gives 0 here under keepInventory or for a spectator. This stub ignores both.
        return Math.min(experienceLevel * 7, 100);
    }

    @Override
    protected boolean isAlwaysExperienceDropper() {
        return true;
    }

    /** A dead player stays until it respawns. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        // Each stack is stored under its own "Slot"+index key, unlike the game's single Inventory
        // list.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) output.store("Slot" + i, ItemStack.OPTIONAL_CODEC, stack);
        }
        output.putInt("XpLevel", experienceLevel);
        output.putInt("XpTotal", totalExperience);
        output.putFloat("XpP", experienceProgress);
        output.putInt("foodLevel", foodData.getFoodLevel());
        output.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
        output.putBoolean("flying", abilities.flying);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            inventory.setItem(i, input.read("Slot" + i, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        }
        experienceLevel = input.getIntOr("XpLevel", 0);
        totalExperience = input.getIntOr("XpTotal", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0F);
        foodData.setFoodLevel(input.getIntOr("foodLevel", 20));
        foodData.setSaturation(input.getFloatOr("foodSaturationLevel", 5.0F));
        abilities.flying = input.getBooleanOr("flying", false);
    }
}
