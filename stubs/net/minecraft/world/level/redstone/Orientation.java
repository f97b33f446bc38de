// Stand-in for Minecraft's net.minecraft.world.level.redstone.Orientation (not the real class): the direction a
// neighbour update travels (the stand-in sends none, so callers get null).
package net.minecraft.world.level.redstone;

public final class Orientation {
}
