// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView (not the real interface): a read-only recipe slot.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    List<ItemStack> getItemStacks();
}
