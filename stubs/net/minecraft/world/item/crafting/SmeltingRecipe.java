// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe (not the real class): one item smelts into
// a result stack.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record SmeltingRecipe(Item input, ItemStack result, float experience, int cookingTime)
        implements Recipe<SingleRecipeInput> {
    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return in.item().is(input);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return result.copy();
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }
}
