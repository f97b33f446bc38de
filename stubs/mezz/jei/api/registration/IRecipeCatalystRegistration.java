// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration (not the real interface): crafting stations.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> type, ItemLike... stations);
}
