// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (not the real class): an item, a count, damage, and data
// components over the item's defaults (set/remove per stack), with the game's stack arithmetic and saving codec.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saves a stack as {id, count, damage, components}; the empty stack as an empty map. Transient components are
     * not saved, as in the game. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public DataResult<Object> encode(ItemStack stack) {
            Map<String, Object> out = new LinkedHashMap<>();
            if (stack.isEmpty()) return DataResult.success(out);
            out.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            out.put("count", stack.count);
            // Damage is a separate top-level field in this stub. The game keeps damage as the
            // minecraft:damage component and saves it among the components.
            if (stack.damage != 0) out.put("damage", stack.damage);
            Map<String, Object> comps = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : stack.patch.entrySet()) {
                Identifier key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (key == null || e.getKey().codec() == null) continue;
                if (e.getValue().isEmpty()) {
                    comps.put("!" + key, Map.of());
                    continue;
                }
                DataResult<Object> r = encodeValue(e.getKey(), e.getValue().get());
                if (r.isError()) return r;
                comps.put(key.toString(), r.getOrThrow());
            }
            if (!comps.isEmpty()) out.put("components", comps);
            return DataResult.success(out);
        }

        @Override
        public DataResult<ItemStack> decode(Object tree) {
            if (!(tree instanceof Map<?, ?> map)) return DataResult.error(() -> "Not a map: " + tree);
            if (map.isEmpty() || !(map.get("id") instanceof String id)) return DataResult.success(EMPTY);
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id));
            if (item.isEmpty()) return DataResult.error(() -> "Unknown item: " + id);
            // Any count is taken as it stands. The game's codec only accepts counts from 1 to 99.
            int count = map.get("count") instanceof Number n ? n.intValue() : 1;
            ItemStack stack = new ItemStack(item.get(), count);
            if (map.get("damage") instanceof Number d) stack.damage = d.intValue();
            if (map.get("components") instanceof Map<?, ?> comps) {
                for (Map.Entry<?, ?> e : comps.entrySet()) {
                    String key = String.valueOf(e.getKey());
                    boolean removed = key.startsWith("!");
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                            Identifier.parse(removed ? key.substring(1) : key));
                    if (type == null) return DataResult.error(() -> "Unknown component: " + key);
                    if (removed) {
                        stack.patch.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> v = type.codec().decode(e.getValue());
                    if (v.isError()) return DataResult.error(() -> v.errorMessage().orElse("bad component " + key));
                    stack.patch.put(type, Optional.of(v.getOrThrow()));
                }
            }
            return DataResult.success(stack);
        }
    };

    @SuppressWarnings("unchecked")
    private static <T> DataResult<Object> encodeValue(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    private final @Nullable Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Optional<?>> patch = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up items, except for players with infinite materials. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to amount off this stack as a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.patch.putAll(patch);
        return c;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        Optional<?> p = patch.get(type);
        if (p != null) return (T) p.orElse(null);
        return isEmpty() ? null : (T) getItem().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component on this stack; answers the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (value == null) return remove(type);
        if (!isEmpty() && Objects.equals(getItem().components().get(type), value)) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    /** Removes a component (also one the item gives by default); answers the previous value. */
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (!isEmpty() && getItem().components().containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    /** The effective components: the item's defaults with this stack's changes applied. */
    public Map<DataComponentType<?>, Object> getComponents() {
        Map<DataComponentType<?>, Object> out = new HashMap<>(isEmpty() ? Map.of() : getItem().components());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) out.put(e.getKey(), e.getValue().get());
            else out.remove(e.getKey());
        }
        return out;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.damage == b.damage && a.getComponents().equals(b.getComponents());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- size, damage, rarity, name ----

    public int getMaxStackSize() {
        // This reads the item's default and ignores a max_stack_size component set on the stack.
        // The game reads the stack's component.
        return isEmpty() ? 64 : getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamaged();
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /** Wears the item; when worn out it breaks (one item is used up). Players with infinite materials take none. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity entity, @Nullable EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity != null && entity.hasInfiniteMaterials()) return;
        // The full amount is applied. The game first lets the Unbreaking enchantment cancel some
        // of the damage, and when the item breaks it plays a break sound.
        int next = damage + amount;
        if (next >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            damage = next;
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** May this stack's tool harvest the block's drops? Blocks that need no tool always drop. */
    public boolean isCorrectToolForDrops(BlockState state) {
        // This stub answers true for any block that needs no tool. The game's stack asks only its
        // tool component, and the player's harvest check handles blocks that need no tool.
        if (!state.requiresCorrectToolForDrops()) return true;
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The tooltip: the hover name, the item's own lines, then what ItemTooltipEvent's listeners make of the list. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // Only the name and the item's own lines come before the event. The game also adds
        // component lines such as enchantments and attribute modifiers, and with advanced tooltips
        // it adds durability and the item id.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    // ---- uses, as the game routes them through the stack ----

    public InteractionResult useOn(UseOnContext context) {
        // This skips the game's adventure-mode placement check and its item-used statistic.
        return getItem().useOn(context);
    }

    public InteractionResult onItemUseFirst(UseOnContext context) {
        return getItem().onItemUseFirst(this, context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
