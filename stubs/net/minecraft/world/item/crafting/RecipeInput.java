// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeInput (not the real interface): a recipe's inputs.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
