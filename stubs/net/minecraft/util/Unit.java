// Stand-in for Minecraft's net.minecraft.util.Unit (not the real enum): the one value of a flag-like component.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
