// Stand-in for NeoForge's net.neoforged.neoforge.common.ItemAbilities (not the real class): the abilities the mod names.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
}
