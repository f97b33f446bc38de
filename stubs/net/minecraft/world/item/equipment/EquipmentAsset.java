// Stand-in for Minecraft's net.minecraft.world.item.equipment.EquipmentAsset (not the real interface): the key type
// of worn-equipment textures.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
