package dev.differential.mod.works.machine;

import dev.differential.mod.Differential;
import dev.differential.mod.material.Materials;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/** The Sluice's washing table. */
public final class SluiceRecipes {

    /**
     * Null until the first call to ensure(), then holds the built table for all later lookups.
     */
    private static @Nullable Map<Item, Washing> recipes;

    private SluiceRecipes() {}

    /**
     * One washing recipe: the product plus an optional secondary gamble.
     *
     * @param input the crushed item in
     * @param product the cleaned product out (always yielded, plus a lucky extra)
     * @param extraChance chance of one extra product
     * @param byproduct the gamble out
     * @param byproductChance chance of the byproduct at all
     */
    public record Washing(Item input, Supplier<? extends Item> product, float extraChance,
            Supplier<? extends Item> byproduct, float byproductChance) {

        /** Rolls this wash's product: one, sometimes two of it. */
        public ItemStack rollProduct(RandomSource r) {
            // The roll is below extraChance at that rate, so 0.25 gives two items about one wash
            // in four. Gravel's 0.0 never gives a second flint, because nextFloat() is never below
            // zero.
            return new ItemStack(product.get(), 1 + (r.nextFloat() < extraChance ? 1 : 0));
        }

        /** Rolls this wash's gamble, or an empty stack. */
        public ItemStack rollByproduct(RandomSource r) {
            // Rolled apart from the product, so a wash can yield both. Gravel's 0.05 gives a gold
            // nugget about one wash in twenty.
            return r.nextFloat() < byproductChance ? new ItemStack(byproduct.get()) : ItemStack.EMPTY;
        }
    }

    private static Supplier<? extends Item> dust(Metal m) {
        return Works.of(m).dust();
    }

    /**
     * The table is keyed by input item. A later entry with the same input replaces the earlier
     * recipe but keeps its original place in the iteration order.
     */
    private static Map<Item, Washing> ensure() {
        if (recipes != null) {
            return recipes;
        }
        var m = new LinkedHashMap<Item, Washing>();
        for (Washing w : List.of(
                // Vanilla ores, each with a modded by-product.
                new Washing(Works.CRUSHED_IRON.get(), Differential.IRON_DUST, 0.25f, dust(Metal.NICKEL), 0.2f),
                new Washing(Works.CRUSHED_COPPER.get(), Differential.COPPER_DUST, 0.25f, dust(Metal.TIN), 0.2f),
                new Washing(Works.CRUSHED_GOLD.get(), Differential.GOLD_DUST, 0.25f, dust(Metal.SILVER), 0.2f),
                new Washing(Works.CRUSHED_ZINC.get(), Materials.ZINC_DUST, 0.25f, dust(Metal.LEAD), 0.2f),
                // The modded ores.
                new Washing(Works.of(Metal.TIN).crushed().get(), dust(Metal.TIN), 0.25f, Differential.COPPER_DUST, 0.2f),
                new Washing(Works.of(Metal.NICKEL).crushed().get(), dust(Metal.NICKEL), 0.25f, Differential.IRON_DUST, 0.2f),
                new Washing(Works.of(Metal.LEAD).crushed().get(), dust(Metal.LEAD), 0.25f, dust(Metal.SILVER), 0.2f),
                new Washing(Works.of(Metal.SILVER).crushed().get(), dust(Metal.SILVER), 0.25f, dust(Metal.LEAD), 0.2f),
                new Washing(Works.of(Metal.TUNGSTEN).crushed().get(), dust(Metal.TUNGSTEN), 0.25f, dust(Metal.TIN), 0.2f),
                // The classic sluice gamble: gravel to flint, with the odd gold nugget.
                new Washing(Items.GRAVEL, () -> Items.FLINT, 0.0f, () -> Items.GOLD_NUGGET, 0.05f))) {
            m.put(w.input(), w);
        }
        recipes = m;
        return m;
    }

    /** The wash for {@code stack}, or null when there is none. */
    public static @Nullable Washing forInput(ItemStack stack) {
        // An empty stack returns null without building the table.
        return stack.isEmpty() ? null : ensure().get(stack.getItem());
    }

    /** Every wash, in registration order. */
    public static java.util.List<Washing> all() {
        // An unmodifiable snapshot of the values, so callers cannot change the table through it.
        return java.util.List.copyOf(ensure().values());
    }
}
