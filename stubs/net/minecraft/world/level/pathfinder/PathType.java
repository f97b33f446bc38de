// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType (not the real enum): kinds of path node a mob
// weighs (the cost is whatever the mob sets).
package net.minecraft.world.level.pathfinder;

/**
 * Three of Minecraft's many path types.
 */
public enum PathType {
    LAVA, FIRE, FIRE_IN_NEIGHBOR
}
