// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (not the real enum): spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
