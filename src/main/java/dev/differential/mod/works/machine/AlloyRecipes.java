package dev.differential.mod.works.machine;

import dev.differential.mod.Differential;
import dev.differential.mod.material.Materials;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Alloy recipes: two ingredients, each accepted as an ingot or its dust, fired within a
 * temperature band to give the alloy ingot.
 *
 * <p>{@link #isIngredient} and {@link #match} answer which inputs belong to some alloy and which
 * alloy a pair of stacks makes.
 */
public final class AlloyRecipes {
    /**
     * Static holder for the alloy table; it is never instantiated.
     */
    private AlloyRecipes() {
    }

    /** A slot that accepts an ingot or its dust; {@code items().get(0)} is the display stack. */
    public record Ingredient(String name, List<Supplier<? extends Item>> items) {
        /**
         * An empty stack never matches. Otherwise the stack matches if it is any item in the list,
         * with no count check.
         */
        public boolean test(ItemStack s) {
            if (s.isEmpty()) { return false; }
            for (Supplier<? extends Item> i : items) { if (s.is(i.get())) { return true; } }
            return false;
        }

        /**
         * Throws if items is empty. Every ingredient built here lists the ingot first, so the
         * ingot is what gets displayed.
         */
        public ItemStack display() { return new ItemStack(items.get(0).get()); }
    }

    /** {@code countA} of {@code a} plus {@code countB} of {@code b} give {@code count} of the result, fired between {@code low} and {@code high} for {@code seconds}. */
    public record Alloy(String id,
                        Ingredient a, int countA,
                        Ingredient b, int countB,
                        Supplier<? extends Item> result, int count,
                        double low, double high, double seconds) {
        public ItemStack output() { return new ItemStack(result.get(), count); }
    }

    // Any metal may be an alloy component, as ingot or dust.
    private static Ingredient metal(Metal m) {
        // Ingot comes before dust so that display() shows the ingot.
        return new Ingredient(m.id, List.of(Works.of(m).ingot(), Works.of(m).dust()));
    }

    private static final Ingredient COPPER = new Ingredient("copper",
            List.of(() -> Items.COPPER_INGOT, Differential.COPPER_DUST));
    private static final Ingredient IRON = new Ingredient("iron",
            List.of(() -> Items.IRON_INGOT, Differential.IRON_DUST));
    private static final Ingredient GOLD = new Ingredient("gold",
            List.of(() -> Items.GOLD_INGOT, Differential.GOLD_DUST));
    // Zinc comes from the Materials registrations rather than a Metal entry.
    private static final Ingredient ZINC = new Ingredient("zinc",
            List.of(Materials.ZINC_INGOT, Materials.ZINC_DUST));
    // Either grade of steel serves as the steel input.
    private static final Ingredient STEEL = new Ingredient("steel",
            List.of(Differential.SOUND_STEEL, Differential.FINE_STEEL));

    /**
     * Null until the first all() call. After that it holds the one shared immutable list.
     */
    private static @Nullable List<Alloy> all;

    /**
     * Built on first call rather than at class load, and every later call returns the same list.
     * Order matters to match(), because the first hit wins.
     */
    public static List<Alloy> all() {
        if (all == null) {
            all = List.of(
                    new Alloy("solder", metal(Metal.TIN), 1, metal(Metal.LEAD), 1,
                    Works.of(Metal.SOLDER).ingot(), 2, 560, 720, 15),
                    new Alloy("electrum", GOLD, 1, metal(Metal.SILVER), 1, Works.of(Metal.ELECTRUM).ingot(), 2, 780, 920, 20),
                    new Alloy("brass", COPPER, 3, ZINC, 1, Materials.BRASS_INGOT, 4, 800, 950, 20),
                    new Alloy("bronze", COPPER, 3, metal(Metal.TIN), 1, Works.of(Metal.BRONZE).ingot(), 4, 850, 1000, 25),
                    new Alloy("constantan", COPPER, 1, metal(Metal.NICKEL), 1, Works.of(Metal.CONSTANTAN).ingot(), 2, 940, 1080, 25),
                    new Alloy("invar", IRON, 2, metal(Metal.NICKEL), 1, Works.of(Metal.INVAR).ingot(), 3, 960, 1100, 30),
                    // Tungstensteel: tungsten with steel, the hottest recipe.
                    new Alloy("tungstensteel", metal(Metal.TUNGSTEN), 1, STEEL, 1,
                            Works.of(Metal.TUNGSTENSTEEL).ingot(), 2, 1300, 1600, 40));
        }
        return all;
    }

    /** True when {@code s} is an input of some alloy. */
    public static boolean isIngredient(ItemStack s) {
        for (Alloy a : all()) {
            // Only the item kind counts here, not the stack size. A single dust of any listed
            // metal qualifies.
            if (a.a().test(s) || a.b().test(s)) { return true; }
        }
        return false;
    }

    /** The alloy this two-stack loadout fires as, in either slot order, or null. */
    public static @Nullable Alloy match(ItemStack x, ItemStack y) {
        for (Alloy a : all()) {
            // Either slot may hold either ingredient. Counts are not checked here; countA and
            // countB are left to the caller.
            if ((a.a().test(x) && a.b().test(y)) || (a.a().test(y) && a.b().test(x))) { return a; }
        }
        return null;
    }
}
