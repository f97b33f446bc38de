// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason (not the real enum): why an entity was made.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, SPAWNER, MOB_SUMMONED, TRIGGERED, SPAWN_EGG, LOAD
}
