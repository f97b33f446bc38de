// Stand-in for Minecraft's net.minecraft.world.item.Item (not the real class): an item kind with the properties it was
// built from (id, stack size, durability, default data components, use conversion) and the game's use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    /** The item that places each block (filled as block items are built). */
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final Properties properties;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.properties = properties;
        this.components = Map.copyOf(properties.components);
    }

    /** The item placing the block, or AIR. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The default data components of this item's stacks. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    public @Nullable Identifier id() {
        if (properties.id != null) return properties.id.identifier();
        return BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        Identifier id = id();
        String prefix = properties.blockDescription ? "block" : "item";
        // An item with no id gets the unregistered key here, whereas the real Item's constructor
        // throws if its Properties carry no id.
        return id == null ? prefix + ".unregistered" : prefix + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return properties.maxStackSize;
    }

    public int getMaxDamage() {
        return properties.maxDamage;
    }

    /** The armour points (toughness when asked for it) this item gives worn in the slot: its armour material's, for its slot only. */
    public double armorIn(net.minecraft.world.entity.EquipmentSlot slot, boolean toughness) {
        if (properties.armorSlot != slot) return 0.0;
        return toughness ? properties.armorToughness : properties.armor;
    }

    public boolean isFireResistant() {
        return properties.fireResistant;
    }

    public float getAttackDamage() {
        return properties.attackDamage;
    }

    public @Nullable EntityType<?> getSpawnEggType() {
        return properties.spawnEgg;
    }

    /** The block the player looks at within the 4.5-block reach, as the game's ray from the eyes. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        // Reach is fixed at 4.5 blocks in this stub; the real method scales by the player's block
        // interaction range, which attributes and creative mode change.
        Vec3 to = eye.add(player.getLookAngle().scale(4.5));
        return level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, fluid, player));
    }

    // ---- hooks the game calls; subclasses override them ----

    /** NeoForge's hook: runs before the block's own use. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Use in air: a consumable is consumed (its component applied) and the result put in the hand. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Eating or drinking completes at once here, whereas the real Item only starts using the
        // stack and completes it after the consume time; the real method also swaps equippable
        // items into their slot.
        if (stack.has(DataComponents.CONSUMABLE)) {
            ItemStack result = finishUsingItem(stack, level, player);
            if (result != stack) player.setItemInHand(hand, result);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Applies the stack's consumable component (if any); a used-up stack turns into what it converts to. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        ItemStack left = consumable.onConsume(level, entity, stack);
        Item into = properties.usingConvertsTo;
        if (into == null) return left;
        ItemStack remainder = new ItemStack(into);
        if (left.isEmpty()) return remainder;
        if (entity instanceof Player p && !p.hasInfiniteMaterials() && !p.getInventory().add(remainder)) {
            p.drop(remainder, false);
        }
        return left;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
    }

    /** Mining speed on a block: the tool component's rule speed, else 1. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    /** After a block is broken with this item: a tool wears by its damage per block. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        return 0.0F;
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    /** Durability bar: 13 pixels at full durability. */
    public int getBarWidth(ItemStack stack) {
        // The real Item clamps this width to 0 through 13; this stub does not, so damage beyond
        // the maximum gives a negative width.
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    /** Green at full durability through to red when worn out (RGB). */
    public int getBarColor(ItemStack stack) {
        float f = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    @Override
    public String toString() {
        Identifier id = id();
        return id == null ? "unregistered item" : id.toString();
    }

    /** What a tooltip may look up. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    /** The settings an item is built from. */
    public static class Properties {
        private @Nullable ResourceKey<Item> id;
        private int maxStackSize = 64;
        private int maxDamage;
        private boolean fireResistant;
        private int enchantable;
        private boolean blockDescription;
        private @Nullable Item usingConvertsTo;
        private @Nullable TagKey<Item> repairTag;
        private float attackDamage;
        private net.minecraft.world.entity.@Nullable EquipmentSlot armorSlot;
        private int armor;
        private float armorToughness;
        private @Nullable EntityType<?> spawnEgg;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties() {
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int max) {
            this.maxDamage = max;
            this.maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        /**
         * Like repairable below, this only stores a value that no method here reads; the real
         * Properties turn each into a data component on the item.
         */
        public Properties enchantable(int value) {
            this.enchantable = value;
            return this;
        }

        public Properties repairable(TagKey<Item> tag) {
            this.repairTag = tag;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public Properties usingConvertsTo(ItemLike item) {
            this.usingConvertsTo = item.asItem();
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        /** A tool: its mining rules, durability, repair tag and attack stats. */
        public Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed) {
            // attackSpeed is ignored and attack damage is kept in a plain field, whereas the real
            // tool properties build attack damage and speed attribute modifiers.
            material.applyCommonProperties(this);
            this.attackDamage = material.attackDamageBonus() + attackDamage;
            return component(DataComponents.TOOL, material.toolFor(mineable));
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            material.applyCommonProperties(this);
            this.attackDamage = material.attackDamageBonus() + attackDamage;
            return component(DataComponents.TOOL, Tool.sword());
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE, attackDamage, attackSpeed);
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            armorSlot = type.getSlot();
            // Armour and toughness are kept as plain fields read by armorIn, not as attribute
            // modifiers as in the real Properties, and the material's knockback resistance goes
            // unused.
            armor = material.defense().getOrDefault(type, 0);
            armorToughness = material.toughness();
            durability(type.getDurability(material.durability()));
            enchantable(material.enchantmentValue());
            repairable(material.repairIngredient());
            Holder<SoundEvent> sound = material.equipSound();
            return component(DataComponents.EQUIPPABLE,
                    new Equippable(type.getSlot(), sound, java.util.Optional.of(material.assetId())));
        }
    }
}
