// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (not the real interface): tooltip detail switches.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new Default(false, false);
    TooltipFlag ADVANCED = new Default(true, false);

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
    }
}
