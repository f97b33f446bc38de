// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.ItemTooltipEvent (not the real class): posted
// when a stack's tooltip is built; listeners edit the line list.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final @Nullable Player player;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The player the tooltip is for; null when there is none (e.g. while searching). */
    public @Nullable Player getEntity() {
        return player;
    }

    /** The mutable list of tooltip lines. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
