// Stand-in for Minecraft's net.minecraft.world.item.ItemUtils (not the real class): swapping a used stack for a result.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    /** One of the held stack becomes the result: a single item is replaced, a larger stack shrinks and the result
     * goes to the inventory (or drops). Creative players keep the held stack and get the result if they lack it. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        return createFilledResult(held, player, result, true);
    }

    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result, boolean limitCreative) {
        boolean creative = player.hasInfiniteMaterials();
        if (limitCreative && creative) {
            if (!player.getInventory().contains(result)) player.getInventory().add(result);
            return held;
        }
        held.consume(1, player);
        if (held.isEmpty()) return result;
        if (!player.getInventory().add(result)) player.drop(result, false);
        return held;
    }
}
