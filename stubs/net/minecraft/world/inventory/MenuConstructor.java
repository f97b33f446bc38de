// Stand-in for Minecraft's net.minecraft.world.inventory.MenuConstructor (not the real interface): builds a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player);
}
