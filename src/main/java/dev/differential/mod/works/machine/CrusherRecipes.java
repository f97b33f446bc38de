/*
 * Builds, once and on first use, a lookup from input item to grinding recipe covering vanilla
 * ores, zinc, every mined Metal and a chain of stone types, then answers lookups by item. The map
 * is a LinkedHashMap filled in a fixed order, so all() lists recipes in that order, and a later
 * put for the same item replaces an earlier one.
 */
package dev.differential.mod.works.machine;

import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.material.Materials;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * The crusher's recipes for {@link CrusherBlockEntity}: raw ore, raw ore blocks and ore blocks
 * become crushed ore, and stone is ground down towards gravel and sand.
 */
public final class CrusherRecipes {
    /**
     * Null until ensure() first runs; after that the same map serves every lookup.
     */
    @Nullable private static Map<Item, MillRecipes.Grinding> recipes;

    private CrusherRecipes() {
    }

    /**
     * Registers one crushed product for a whole ore family: the raw item gets 2 and 0.25F, the raw
     * block 18 and 0.5F, and each listed ore item 2 and 0.5F as the Grinding's third and fourth
     * arguments.
     */
    private static void ore(Map<Item, MillRecipes.Grinding> m, Item raw, Item rawBlock,
                            List<Item> ores, Supplier<? extends Item> crushed) {
        m.put(raw, new MillRecipes.Grinding(raw, crushed, 2, 0.25F));
        m.put(rawBlock, new MillRecipes.Grinding(rawBlock, crushed, 18, 0.5F));
        for (Item ore : ores) { m.put(ore, new MillRecipes.Grinding(ore, crushed, 2, 0.5F)); }
    }

    private static Map<Item, MillRecipes.Grinding> ensure() {
        if (recipes != null) { return recipes; }
        Map<Item, MillRecipes.Grinding> m = new LinkedHashMap<>();
        ore(m, Items.RAW_IRON, Items.RAW_IRON_BLOCK, List.of(Items.IRON_ORE, Items.DEEPSLATE_IRON_ORE),
                Works.CRUSHED_IRON);
        ore(m, Items.RAW_COPPER, Items.RAW_COPPER_BLOCK, List.of(Items.COPPER_ORE, Items.DEEPSLATE_COPPER_ORE),
                Works.CRUSHED_COPPER);
        ore(m, Items.RAW_GOLD, Items.RAW_GOLD_BLOCK,
                List.of(Items.GOLD_ORE, Items.DEEPSLATE_GOLD_ORE, Items.NETHER_GOLD_ORE), Works.CRUSHED_GOLD);
        ore(m, Materials.RAW_ZINC.get(), Materials.RAW_ZINC_BLOCK.get().asItem(),
                List.of(Materials.ZINC_ORE.get().asItem(), Materials.DEEPSLATE_ZINC_ORE.get().asItem()),
                Works.CRUSHED_ZINC);
        // Every mined metal crushes too, from its ore, deepslate ore (if any), raw item and raw block.
        for (Metal metal : Metal.values()) {
            if (!metal.mined()) { continue; }
            Works.Parts p = Works.of(metal);
            // A metal without a deepslate variant contributes only its plain ore; otherwise both
            // ore blocks map to the same crushed item.
            List<Item> ores = p.deepslateOre() == null
                    ? List.<Item>of(p.ore().get().asItem())
                    : List.<Item>of(p.ore().get().asItem(), p.deepslateOre().get().asItem());
            ore(m, p.raw().get(), p.rawBlock().get().asItem(), ores, p.crushed());
        }
        // Stone crushes step by step: stone to cobblestone, cobblestone to gravel, gravel to sand.
        for (MillRecipes.Grinding g : List.of(
                new MillRecipes.Grinding(Items.STONE, () -> Items.COBBLESTONE, 1, 0.0F),
                new MillRecipes.Grinding(Items.COBBLESTONE, () -> Items.GRAVEL, 1, 0.0F),
                new MillRecipes.Grinding(Items.GRAVEL, () -> Items.SAND, 1, 0.1F),
                new MillRecipes.Grinding(Items.ANDESITE, () -> Items.GRAVEL, 1, 0.0F),
                new MillRecipes.Grinding(Items.DIORITE, () -> Items.GRAVEL, 1, 0.0F),
                new MillRecipes.Grinding(Items.GRANITE, () -> Items.GRAVEL, 1, 0.0F),
                new MillRecipes.Grinding(Items.SANDSTONE, () -> Items.SAND, 4, 0.0F),
                new MillRecipes.Grinding(Items.DEEPSLATE, () -> Items.COBBLED_DEEPSLATE, 1, 0.0F),
                new MillRecipes.Grinding(Items.COBBLED_DEEPSLATE, () -> Items.GRAVEL, 1, 0.1F))) {
            // Each stone recipe is keyed by its own input, so cobblestone fed back in continues
            // down the chain to gravel and then to sand.
            m.put(g.input(), g);
        }

        recipes = m;
        return m;
    }

    /** The crushing recipe for {@code stack}, or null if the crusher refuses it. */
    public static MillRecipes.@Nullable Grinding forInput(ItemStack stack) {
        // An empty stack returns null without building the map; any other stack is looked up by
        // item alone, so components on the stack do not affect the match.
        return stack.isEmpty() ? null : ensure().get(stack.getItem());
    }

    /** Every crushing recipe. */
    public static java.util.List<MillRecipes.Grinding> all() {
        // Returns an unmodifiable copy, so callers cannot change the cached map through the list.
        return java.util.List.copyOf(ensure().values());
    }
}
