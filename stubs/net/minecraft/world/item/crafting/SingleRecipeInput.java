// Stand-in for Minecraft's net.minecraft.world.item.crafting.SingleRecipeInput (not the real record): one input stack.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
}
