// Stand-in for Minecraft's net.minecraft.network.chat.Style (not the real class): an immutable text style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false);
    private final Integer color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;

    private Style(Integer color, boolean bold, boolean italic, boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined); }

    public Style withColor(ChatFormatting format) { return format.isColor() ? withColor(format.getColor()) : this; }

    public Style withBold(boolean b) { return new Style(color, b, italic, underlined); }

    public Style withItalic(boolean b) { return new Style(color, bold, b, underlined); }

    public Style withUnderlined(boolean b) { return new Style(color, bold, italic, b); }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        return switch (format) {
            case ITALIC -> withItalic(true);
            default -> this;
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined;
    }

    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined); }

    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + "}";
    }
}
