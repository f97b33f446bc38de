// Stand-in for Minecraft's net.minecraft.world.item.component.Consumables (not the real class): consumable presets.
package net.minecraft.world.item.component;

public final class Consumables {
    /** A drink: 1.6 s, drunk rather than eaten, no effects yet. */
    public static Consumable.Builder defaultDrink() {
        return Consumable.builder().consumeSeconds(1.6F).drink();
    }
}
