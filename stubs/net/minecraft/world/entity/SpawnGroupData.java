// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData (not the real interface): data shared by a spawn group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
