/*
 * Registers six creative tabs and fills each one from the mod's item catalogues. The static block
 * registers one tab per Kind, each placed after the one before, starting after the vanilla Spawn
 * Eggs tab. When a tab lists its items, contents rebuilds the whole catalogue and gives every
 * entry a kind: its forced kind, else the first tag match in PRIORITY order, else MATERIALS. It
 * then keeps the unique stacks of the requested kind. register must hand TABS to the mod bus for
 * any tab to be created.
 */
package dev.differential.mod;

import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.material.Materials;
import dev.differential.mod.statue.Statues;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import dev.differential.mod.world.Thermocline;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * The creative tabs: one per role. Each tab shows the catalogued items
 * whose kind, chosen by item tag, matches it.
 */
public final class DifferentialTabs {
    private DifferentialTabs() {}

    /** The six roles. */
    public enum Kind {
        ENGINEERING("engineering", "machines", "electrical", "tools"),
        MATERIALS("materials", "ores", "raw_materials", "ingots", "dusts",
                "components", "crushed_ores", "materials"),
        BUILDING("building", "building_blocks", "stone", "wood", "logs",
                "natural_blocks", "plants", "lighting", "storage_blocks",
                "industrial_building"),
        ARCANA("arcana", "alchemy_apparatus", "stations", "essences",
                "solutions", "infused_materials", "spells"),
        ARMORY("armory", "creative", "weapons", "foci", "armor", "robes",
                "mining_tools", "artifacts", "linings"),
        BESTIARY("bestiary", "statues", "boss_items", "spawn_eggs",
                "mob_drops");

        final String id;
        final List<TagKey<Item>> groups = new ArrayList<>();

        /**
         * The first argument is the tab's registry id and translation suffix, and each remaining
         * name becomes the item tag differential:<name>, so the last group of MATERIALS is the tag
         * differential:materials.
         */
        Kind(String id, String... groups) {
            this.id = id;
            for (String g : groups) {
                this.groups.add(TagKey.create(Registries.ITEM,
                        Identifier.fromNamespaceAndPath(
                                "differential", g)));
            }
        }
    }

    /**
     * Order in which kindOf tests the kinds' tags, separate from declaration order, which sets tab
     * order. An item tagged both differential:weapons and differential:ingots lands in ARMORY,
     * because ARMORY is tested before MATERIALS.
     */
    private static final Kind[] PRIORITY = {
            Kind.BESTIARY, Kind.ARMORY, Kind.ARCANA, Kind.ENGINEERING,
            Kind.MATERIALS, Kind.BUILDING
    };

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB,
                    "differential");
    private static final Map<Kind, DeferredHolder<CreativeModeTab,
            CreativeModeTab>> BY_KIND = new EnumMap<>(Kind.class);

    // The six tabs chain in their own order, placed right after vanilla
    // Spawn Eggs.
    static {
        // Icons are suppliers, so none of these items is looked up while this class initialises;
        // each item is fetched only when its supplier is called.
        Map<Kind, Supplier<ItemStack>> icons = Map.of(
                Kind.ENGINEERING, () -> Differential.GRADIENT_ENGINE_ITEM.get().getDefaultInstance(),
                Kind.MATERIALS, () -> Works.of(Metal.BRONZE).ingot().get().getDefaultInstance(),
                Kind.BUILDING, () -> Materials.RIVETED_CASING.get().asItem().getDefaultInstance(),
                Kind.ARCANA, () -> ArcaneRegistry.forged(
                        ArcaneRegistry.ARCANE_STAFF.get(), 3, "glacies"),
                Kind.ARMORY, () -> Thermocline.GRADITE_SWORD.get().getDefaultInstance(),
                Kind.BESTIARY, () -> Statues.icon());
        ResourceKey<CreativeModeTab> before = CreativeModeTabs.SPAWN_EGGS;
        for (Kind k : Kind.values()) {
            // A fresh local on each pass because the registration lambda needs an effectively
            // final value while before keeps changing. The chain runs Spawn Eggs, ENGINEERING,
            // MATERIALS, BUILDING, ARCANA, ARMORY, BESTIARY.
            ResourceKey<CreativeModeTab> after = before;
            DeferredHolder<CreativeModeTab, CreativeModeTab> tab =
                    TABS.register(k.id, () -> CreativeModeTab.builder()
                            .title(Component.translatable(
                                    "itemGroup.differential." + k.id))
                            .withTabsBefore(after)
                            .icon(icons.get(k))
                            .displayItems((params, out) -> {
                                // The catalogue is rebuilt on every call, once per tab, so tag
                                // membership is checked again each time the items are listed.
                                for (ItemStack s : contents(k)) {
                                    out.accept(s);
                                }
                            })
                            .build());
            BY_KIND.put(k, tab);
            // The next kind's tab is placed after this one, using the key the holder already
            // carries.
            before = tab.getKey();
        }
    }

    /** A catalogue entry: the stack, plus an optional kind override. */
    private record Entry(ItemStack stack, @Nullable Kind forced) {}

    /**
     * Every differential item/block with its creative stack(s), taken from
     * the module catalogues, plus a plain stack of any
     * {@code differential:} item the catalogues missed.
     */
    private static List<Entry> catalogue() {
        List<Entry> out = new ArrayList<>();
        // Wraps each catalogue method, which writes into a CreativeModeTab.Output, so every stack
        // it emits becomes an entry with no forced kind; the visibility argument is ignored.
        Consumer<Consumer<CreativeModeTab.Output>> add = part -> part.accept(
                (stack, vis) -> out.add(new Entry(stack, null)));
        add.accept(Differential::machineCatalogue);
        add.accept(Works::machineCatalogue);
        add.accept(Differential::productCatalogue);
        add.accept(Materials::catalogue);
        add.accept(Works::metalCatalogue);
        add.accept(Thermocline::catalogue);
        add.accept(Differential::alchemyCatalogue);
        add.accept(ArcaneRegistry::catalogue);
        add.accept(Gear::catalogue);
        add.accept(Statues::catalogue);
        add.accept(Bosses::catalogue);
        // Creative gear stacks always go to the Armory tab.
        Gear.creativeCatalogue((stack, vis) -> out.add(
                new Entry(stack, DifferentialTabs.Kind.ARMORY)));

        // Safety net: any mod item present in no catalogue.
        Set<Item> seen = new HashSet<>();
        // Seen is keyed by Item alone, so an item listed in any catalogue, with any components,
        // gets no plain fallback stack.
        for (Entry e : out) {
            seen.add(e.stack().getItem());
        }
        // Fallback entries come after all catalogue entries, so they appear last in their tab.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if ("differential".equals(id.getNamespace())
                    && !seen.contains(item)) {
                out.add(new Entry(new ItemStack(item), null));
            }
        }
        return out;
    }

    /** The tag group an item belongs to, or MATERIALS if none matches. */
    public static Kind kindOf(ItemStack stack) {
        // The first kind in PRIORITY that holds any of the stack's tags wins, so later kinds never
        // see an item that has already matched.
        for (Kind k : PRIORITY) {
            for (TagKey<Item> g : k.groups) {
                if (stack.is(g)) {
                    return k;
                }
            }
        }
        return Kind.MATERIALS;
    }

    private static List<ItemStack> contents(Kind kind) {
        List<ItemStack> out = new ArrayList<>();
        for (Entry e : catalogue()) {
            // A forced kind overrides the tags entirely, which is how creative gear reaches ARMORY
            // whatever its tags are.
            Kind k = e.forced() != null ? e.forced() : kindOf(e.stack());
            if (k != kind) continue;
            // Linear scan over everything kept so far, comparing item and components. The first
            // copy stays in catalogue order, and two stacks of one item with different components
            // are both kept.
            boolean dup = false;
            for (ItemStack s : out) {
                if (ItemStack.isSameItemSameComponents(s, e.stack())) {
                    dup = true;
                    break;
                }
            }
            if (!dup) out.add(e.stack());
        }
        return out;
    }

    /**
     * Attaches TABS to the given bus; the holders in BY_KIND resolve only after that registration
     * has run.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
