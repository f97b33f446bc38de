// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (not the real class): the recipes a server
// knows (none are read from data here; code may add some), found by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.level.Level;

public class RecipeManager {
    /**
     * Nothing adds to this list, so lookups always come back empty, unlike Minecraft's recipes
     * loaded from data.
     */
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
                                                                                                I input, Level level) {
        for (RecipeHolder<?> h : recipes) {
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        return Optional.empty();
    }
}
