/*
 * Maps each grindable item to its Grinding entry. The table is built on the first lookup and
 * cached in a static field. Entries go in a fixed order: the listed inputs first, then per-metal
 * entries from the Works catalog, then slag. A later put for the same input item replaces the
 * earlier entry. forInput looks an entry up by item alone, and all returns an unmodifiable copy of
 * the entries in table order.
 */
package dev.differential.mod.block.kinetic;

import dev.differential.mod.Differential;
import dev.differential.mod.material.Materials;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import dev.differential.mod.world.Thermocline;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/** The grinding table: a fixed list of vanilla and mod inputs, plus raw ore, raw blocks and
 *  ingots of every metal in the Works catalog. Each entry yields a fixed count with a chance of
 *  one extra. Built lazily on first use. */
public final class MillRecipes {
    /**
     * The output is held as a Supplier, so the product item is resolved only when a stack is
     * built.
     */
    public record Grinding(Item input, Supplier<? extends Item> output, int count, float bonusChance) {
        public ItemStack roll(RandomSource random) {
            // nextFloat lies in [0, 1), so a chance of 0 never adds the extra item and 0.5 adds it
            // about half the time; a raw iron block yields 13 or 14 dust.
            return new ItemStack(output.get(), count + (random.nextFloat() < bonusChance ? 1 : 0));
        }

        public ItemStack guaranteed() {
            // Base count only, without the bonus roll.
            return new ItemStack(output.get(), count);
        }

        /** A single item of the product. */
        public ItemStack kind() {
            return new ItemStack(output.get());
        }

        public int maxCount() {
            // Largest count roll can return, e.g. slag 0 + 1 = 1 and flawed steel 1 + 0 = 1.
            return count + (bonusChance > 0 ? 1 : 0);
        }
    }

    /**
     * Null until ensure first builds the table.
     */
    private static @Nullable Map<Item, Grinding> recipes;

    private MillRecipes() {}

    private static Map<Item, Grinding> ensure() {
        if (recipes != null) return recipes;
        Map<Item, Grinding> m = new LinkedHashMap<>();
        // The input items are resolved now through get on their suppliers, while the outputs stay
        // suppliers until a stack is made.
        var vanilla = List.of(
            new Grinding(Items.RAW_IRON, Differential.IRON_DUST, 1, 0.5F),
            new Grinding(Items.RAW_COPPER, Differential.COPPER_DUST, 1, 0.5F),
            new Grinding(Items.RAW_GOLD, Differential.GOLD_DUST, 1, 0.5F),
            new Grinding(Items.RAW_IRON_BLOCK, Differential.IRON_DUST, 13, 0.5F),
            new Grinding(Items.RAW_COPPER_BLOCK, Differential.COPPER_DUST, 13, 0.5F),
            new Grinding(Items.RAW_GOLD_BLOCK, Differential.GOLD_DUST, 13, 0.5F),
            new Grinding(Materials.RAW_ZINC.get(),
                Materials.ZINC_DUST, 1, 0.5F),
            new Grinding(Materials.RAW_ZINC_BLOCK.get().asItem(),
                Materials.ZINC_DUST, 13, 0.5F),
            new Grinding(Materials.SULFUR_ORE.get().asItem(),
                Materials.SULFUR, 4, 0.5F),
            new Grinding(Differential.FLAWED_STEEL.get(),
                Differential.IRON_DUST, 1, 0.0F),
            new Grinding(Items.COBBLESTONE, () -> Items.GRAVEL, 1, 0.0F),
            new Grinding(Items.GRAVEL, () -> Items.SAND, 1, 0.1F),
            new Grinding(Items.BONE, () -> Items.BONE_MEAL, 5, 0.25F),
            new Grinding(Items.BLAZE_ROD, () -> Items.BLAZE_POWDER, 3, 0.25F),
            new Grinding(Items.SUGAR_CANE, () -> Items.SUGAR, 2, 0.0F),
            new Grinding(Items.GLOWSTONE, () -> Items.GLOWSTONE_DUST, 4, 0.0F),
            new Grinding(Items.CLAY, () -> Items.CLAY_BALL, 4, 0.0F),
            new Grinding(Items.QUARTZ_BLOCK, () -> Items.QUARTZ, 4, 0.0F),
            new Grinding(Items.AMETHYST_BLOCK, () -> Items.AMETHYST_SHARD, 4, 0.0F),
            new Grinding(Thermocline.DUSKWOOD.log().get().asItem(),
                Thermocline.DUSK_RESIN, 2, 0.5F),
            new Grinding(Thermocline.CINDERSTONE.base().get().asItem(),
                () -> Thermocline.ASH.get().asItem(), 1, 0.25F),
            new Grinding(Thermocline.RIMESTONE.base().get().asItem(),
                () -> Items.PACKED_ICE, 1, 0.1F),
            new Grinding(Thermocline.IGNIUM_BLOCK.get().asItem(),
                Thermocline.IGNIUM_SHARD, 9, 0.0F),
            new Grinding(Thermocline.GLACITE_BLOCK.get().asItem(),
                Thermocline.GLACITE_SHARD, 9, 0.0F)
        );
        // Keyed by input item; a duplicate input keeps the later entry.
        for (var g : vanilla) m.put(g.input(), g);
        for (var metal : Metal.values()) {
            var parts = Works.of(metal);
            // MINED metals grind raw ore to 1 dust and raw blocks to 13, matching the vanilla
            // ores. A BAUXITE metal's raw ore gives its crushed form instead. Every other kind
            // gets only the ingot entry.
            if (metal.kind == Metal.Kind.MINED) {
                m.put(parts.raw().get(), new Grinding(parts.raw().get(), parts.dust(), 1, 0.5F));
                m.put(parts.rawBlock().get().asItem(),
                    new Grinding(parts.rawBlock().get().asItem(), parts.dust(), 13, 0.5F));
            } else if (metal.kind == Metal.Kind.BAUXITE) {
                m.put(parts.raw().get(), new Grinding(parts.raw().get(), parts.crushed(), 1, 0.5F));
            }
            // Every metal's ingot grinds back to its dust.
            m.put(parts.ingot().get(), new Grinding(parts.ingot().get(), parts.dust(), 1, 0.0F));
        }
        // Slag gives no dust except on the bonus roll.
        m.put(Works.SLAG.get(), new Grinding(Works.SLAG.get(), Differential.IRON_DUST, 0, 0.35F));
        // The field is set only after every entry is in, so a later call returns the finished
        // table.
        recipes = m;
        return m;
    }

    public static @Nullable Grinding forInput(ItemStack stack) {
        // An empty stack returns null without building the table.
        return stack.isEmpty() ? null : ensure().get(stack.getItem());
    }

    public static List<Grinding> all() {
        // Callers get a snapshot and cannot change the cached table.
        return List.copyOf(ensure().values());
    }
}
