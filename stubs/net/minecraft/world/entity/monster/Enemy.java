// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy (not the real interface): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
