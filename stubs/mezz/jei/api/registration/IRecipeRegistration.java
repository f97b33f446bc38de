// Stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration (not the real interface): recipes and info pages.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> type, List<T> recipes);

    void addItemStackInfo(ItemStack stack, Component... lines);
}
