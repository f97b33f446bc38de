package dev.differential.mod.block;

import dev.differential.mod.Differential;
import dev.differential.mod.material.Materials;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The stroke press recipe table: each loadable input and its result.
 * The public data entry point for {@link PressBlockEntity}.
 */
public final class PressRecipes {

    private PressRecipes() {
    }

    private static @Nullable Map<Item, Supplier<? extends Item>> results;

    /**
     * Built on the first call rather than at class load, so the registered-item get() lookups run
     * only once a result is first asked for.
     */
    private static Map<Item, Supplier<? extends Item>> results() {
        if (results == null) {
            // Insertion order is the table order all() exposes. A later put on an existing key,
            // such as a Metal ingot already listed, replaces the result but keeps its position.
            results = new LinkedHashMap<>();
            results.put(Items.IRON_INGOT, Differential.IRON_SHEET);
            results.put(Items.COPPER_INGOT, Differential.COPPER_SHEET);
            results.put(Materials.BRASS_INGOT.get(), Materials.BRASS_SHEET);
            // Cobblestone becomes gravel and gravel becomes sand, so taking one cobblestone to
            // sand needs two separate loads.
            results.put(Items.COBBLESTONE, () -> Items.GRAVEL);
            results.put(Items.GRAVEL, () -> Items.SAND);
            for (Metal m : Metal.values()) {
                Works.Parts parts = Works.of(m);
                results.put(parts.ingot().get(), parts.sheet());
            }
        }
        return results;
    }

    /** Every loadable input and the stack the press turns it into, in table order. */
    public static Map<Item, ItemStack> all() {
        Map<Item, ItemStack> out = new LinkedHashMap<>();
        for (Item i : results().keySet()) {
            // Each result is computed for a one-item input.
            out.put(i, result(new ItemStack(i)));
        }
        return out;
    }

    /** The press result for a loaded input, or empty when unmapped. */
    public static ItemStack result(ItemStack input) {
        Supplier<? extends Item> r = input.isEmpty() ? null : results().get(input.getItem());
        // A fresh stack on every call at the item's default count of one, so a caller may grow or
        // mutate it freely.
        return r == null ? ItemStack.EMPTY : new ItemStack(r.get());
    }
}
