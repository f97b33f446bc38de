// Stand-in for JEI's mezz.jei.api.constants.RecipeTypes (not the real class): the vanilla recipe types JEI shows.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;

public final class RecipeTypes {
    /**
     * Typed by Object, unlike JEI's smelting recipe type.
     */
    public static final IRecipeType<Object> SMELTING = IRecipeType.create("minecraft", "smelting", Object.class);
}
