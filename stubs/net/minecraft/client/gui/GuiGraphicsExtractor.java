// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (not the real class): a recorder of one GUI pass; keeps the text, items and tooltip drawn, drops the pixels.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records one GUI pass instead of drawing it, unlike the game's class, which renders: text and
 * items are kept with positions mapped through the pose stack, fills are only counted, blits keep
 * only the texture name, and each tooltip call replaces the stored lines.
 */
public class GuiGraphicsExtractor {
    /** One string drawn, at its final GUI position. */
    public record Text(String text, int x, int y, int color, boolean shadow) {
    }

    /** One item drawn, at its final GUI position. */
    public record DrawnItem(ItemStack stack, int x, int y) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Text> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<String> blits = new ArrayList<>();
    private List<String> tooltip = List.of();
    private int fills;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    // ---- read back ----

    /** The strings drawn, in order. */
    public List<String> strings() {
        return texts.stream().map(Text::text).toList();
    }

    public List<DrawnItem> items() {
        return items;
    }

    /** The lines of the tooltip set for the next frame, if any. */
    public List<String> tooltip() {
        return tooltip;
    }

    // ---- drawing ----

    private Vector2f at(int x, int y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills++;
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        fills++;
    }

    public void outline(int x, int y, int width, int height, int color) {
        fills += 4;
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
            int height, int texWidth, int texHeight) {
        blits.add(texture.toString());
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f p = at(x, y);
        texts.add(new Text(text, Math.round(p.x), Math.round(p.y), color, shadow));
    }

    public void text(Font font, FormattedText text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedText text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f p = at(x, y);
        items.add(new DrawnItem(stack.copy(), Math.round(p.x), Math.round(p.y)));
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the stack count is drawn here; the game's version also draws the durability bar and
        // cooldown overlay.
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        tooltip = List.of(text.getString());
    }

    /** The stack's tooltip lines, as the local player would see them. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    public void setComponentTooltipForNextFrame(Font font, List<? extends FormattedText> lines, int mouseX,
            int mouseY) {
        tooltip = lines.stream().map(FormattedText::getString).toList();
    }
}
