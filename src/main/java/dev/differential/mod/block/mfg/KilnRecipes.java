package dev.differential.mod.block.mfg;

import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.mfg.ProcessWindow;
import dev.differential.mod.Differential;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * What the kiln bakes, and what it comes out as.
 *
 * <p>An input has exactly one recipe and each of its three grades has its own
 * product.
 */
public final class KilnRecipes {

	/**
	 * Holds only static data, so it is never instantiated.
	 */
	private KilnRecipes() {
	}

	/**
	 * One bake.
	 *
	 * @param window the band the kiln must hold its load inside
	 * @param flawed the product at the flawed grade
	 * @param sound  the product at the sound grade
	 * @param fine   the product at the fine grade
	 */
	public record Recipe(
		ProcessWindow window,
		Supplier<? extends Item> flawed,
		Supplier<? extends Item> sound,
		Supplier<? extends Item> fine
	) {
		/** The item a load that finished at {@code grade} comes out as. */
		public ItemStack product(ProcessBatch.Grade grade, int count) {
			// The switch has no default, so a new grade must be given a product before this
			// compiles.
			Supplier<? extends Item> s = switch (grade) {
				case FLAWED -> flawed;
				case SOUND -> sound;
				case FINE -> fine;
			};
			// Items are resolved from their suppliers only when a product is made, not when the
			// map is built.
			return new ItemStack(s.get(), count);
		}
	}

	/** Recipes keyed by input item. */
	private static final Map<Item, Recipe> RECIPES = Map.of(
		Items.CLAY_BALL, new Recipe(
			new ProcessWindow(700.0, 800.0, 45.0),
			Differential.CRACKED_CERAMIC,
			Differential.CERAMIC_INSULATOR,
			Differential.FINE_CERAMIC_INSULATOR
		),
		Items.GLASS, new Recipe(
			new ProcessWindow(820.0, 900.0, 60.0),
			Differential.ROUGH_LENS,
			Differential.CALIBRATED_LENS,
			Differential.LABORATORY_LENS
		),
		Items.IRON_INGOT, new Recipe(
			new ProcessWindow(920.0, 1000.0, 90.0),
			Differential.FLAWED_STEEL,
			Differential.SOUND_STEEL,
			Differential.FINE_STEEL
		)
	);

	/** Everything that may be baked. */
	public static Map<Item, Recipe> all() {
		// The map is built with Map.of, so callers cannot change it, and a duplicate key fails at
		// class load.
		return RECIPES;
	}

	/** The recipe for {@code input}, or null if it cannot be baked. */
	public static @Nullable Recipe forInput(ItemStack input) {
		// An empty stack never has a recipe, whatever item it reports.
		if (input.isEmpty()) return null;
		// Lookup goes by item alone, so components do not affect which recipe applies.
		return RECIPES.get(input.getItem());
	}
}
