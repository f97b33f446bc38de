package dev.differential.mod.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text drawing for the screens: one line cut to a width, or wrapped lines cut to a
 * line count. Neither draws past the room it is given.
 */
final class ClientText {

    /** Marks a line that was cut. */
    private static final Component ELLIPSIS = Component.literal("...");

    private ClientText() {
    }

    /**
     * Draws {@code text} on one line at (x, y). A line wider than {@code maxWidth} is
     * cut, keeping its style, and ends in an ellipsis.
     */
    static void fit(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int maxWidth,
                    int color, boolean shadow) {
        if (font.width(text) <= maxWidth) {
            graphics.text(font, text, x, y, color, shadow);
            return;
        }
        FormattedText cut = font.substrByWidth(text, Math.max(0, maxWidth - font.width(ELLIPSIS)));
        FormattedCharSequence line = Language.getInstance().getVisualOrder(FormattedText.composite(cut, ELLIPSIS));
        graphics.text(font, line, x, y, color, shadow);
    }

    /**
     * Draws {@code text} wrapped to {@code width}, one line every {@code lineHeight}
     * from y, at most {@code maxLines} lines; the rest is cut.
     *
     * @return the y just below the last line drawn ({@code y} when none is drawn)
     */
    static int wrap(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width,
                    int lineHeight, int maxLines, int color) {
        var lines = font.split(text, width);
        int drawn = Math.max(0, Math.min(maxLines, lines.size()));
        for (int i = 0; i < drawn; i++) {
            graphics.text(font, lines.get(i), x, y + i * lineHeight, color, false);
        }
        return y + drawn * lineHeight;
    }
}
