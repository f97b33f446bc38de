// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (not the real interface): a line of text ready to
// draw, readable back as a string.
package net.minecraft.util;

public interface FormattedCharSequence {
    String getString();
}
