// Stand-in for Minecraft's net.minecraft.util.ColorRGBA (not the real record): a packed colour.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
