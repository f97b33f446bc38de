// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (not the real class): the kinds of column height.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    /** Which blocks count when the top of a column is found. */
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
