/*
 * Holds the forge's lookup table from item to part role, tier and gem school. The table is built
 * lazily on the first call to of or all, so the registry entries it uses are fetched only then.
 * The forge calls of to accept inserted items and to rank the finished focus.
 */
package dev.differential.mod.arcane;

import dev.differential.mod.Differential;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.material.Materials;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The forge's palette: what counts as a haft, a metal and a focus gem, and
 * how well it counts. The rank is decided from the three parts' tiers together.
 */
public final class ForgeParts {
    private ForgeParts() {
    }

    public enum Slot {HAFT, METAL, GEM}

    /** tier 1..5 and, for gems, the school it tunes. */
    public record Part(Slot slot, int tier, String school) {
    }

    /**
     * Stays null until ensure first runs. A LinkedHashMap keeps the order the entries are added in
     * for all().
     */
    private static Map<Item, Part> parts;

    private static void ensure() {
        // Fills the table only once; later calls return right away.
        if (parts != null) return;
        parts = new LinkedHashMap<>();
        // Hafts.
        haft(Items.STICK, 1);
        haft(Items.BAMBOO, 1);
        haft(Items.BONE, 2);
        haft(Items.BLAZE_ROD, 3);
        haft(Items.BREEZE_ROD, 3);
        haft(Items.END_ROD, 4);
        // Metals.
        metal(Items.COPPER_INGOT, 1);
        metal(Items.IRON_INGOT, 1);
        metal(Items.GOLD_INGOT, 1);
        metal(Differential.SOUND_STEEL.get(), 2);
        metal(Materials.BRASS_INGOT.get(), 2);
        metal(Differential.FINE_STEEL.get(), 3);
        metal(Differential.INFUSED_COPPER.get(), 2);
        metal(Differential.INFUSED_IRON.get(), 3);
        metal(Differential.INFUSED_GOLD.get(), 3);
        metal(Differential.INFUSED_STEEL.get(), 4);
        metal(Items.NETHERITE_INGOT, 5);
        // Gems: tier and the school they tune.
        gem(Items.QUARTZ, 1, "none");
        gem(Items.AMETHYST_SHARD, 1, "none");
        gem(Items.LAPIS_LAZULI, 1, "none");
        gem(Items.DIAMOND, 2, "lux");
        gem(Items.EMERALD, 2, "vita");
        gem(Items.PRISMARINE_CRYSTALS, 2, "aqua");
        gem(Differential.INFUSED_QUARTZ.get(), 3, "glacies");
        gem(Differential.INFUSED_AMETHYST.get(), 3, "umbra");
        gem(Materials.RESONITE_SHARD.get(), 3, "aether");
        // Boss items.
        gem(Bosses.UMBRAL_SHARD.get(), 4, "umbra");
        gem(Bosses.FROST_SHARD.get(), 4, "glacies");
        gem(Bosses.MOLTEN_HEART.get(), 5, "ignis");
        gem(Bosses.EVERFROST_CORE.get(), 5, "glacies");
        gem(Bosses.UMBRAL_CORE.get(), 5, "umbra");
        gem(Items.ECHO_SHARD, 4, "umbra");
        gem(Items.HEART_OF_THE_SEA, 4, "aqua");
        gem(Items.NETHER_STAR, 5, "aether");
    }

    /**
     * A later put for the same item would replace the earlier entry, so each item has exactly one
     * role.
     */
    private static void haft(Item i, int t) { parts.put(i, new Part(Slot.HAFT, t, "none")); }
    private static void metal(Item i, int t) { parts.put(i, new Part(Slot.METAL, t, "none")); }
    private static void gem(Item i, int t, String school) { parts.put(i, new Part(Slot.GEM, t, school)); }

    public static @Nullable Part of(ItemStack stack) {
        ensure();
        // Returns null for an empty stack or for an item that is not in the table.
        return stack.isEmpty() ? null : parts.get(stack.getItem());
    }

    /**
     * Returns the table itself rather than a copy, in insertion order.
     */
    public static Map<Item, Part> all() {
        ensure();
        return parts;
    }
}
