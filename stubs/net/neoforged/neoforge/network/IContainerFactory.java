// Stand-in for NeoForge's net.neoforged.neoforge.network.IContainerFactory (not the real interface):
// builds a menu from the extra data its opener wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * This stub does not extend MenuType.MenuSupplier, unlike NeoForge's factory, which does.
 */
@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inventory, RegistryFriendlyByteBuf data);
}
