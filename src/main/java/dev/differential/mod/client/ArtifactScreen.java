/*
 * Draws the artifact menu's background from filled rectangles rather than a texture. It draws a
 * bevelled grey panel with a black frame, then a sunken 18-pixel well behind each slot the menu
 * holds, wherever those slots sit.
 */
package dev.differential.mod.client;

import dev.differential.mod.arcane.ArtifactMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Screen for the artifact inventory: a plain panel with a recessed well under every
 * slot of the menu, the player's inventory below.
 */
public final class ArtifactScreen extends AbstractContainerScreen<ArtifactMenu> {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADE = 0xFF555555;
    private static final int EDGE = 0xFF000000;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int SLOT_BG = 0xFF8B8B8B;

    public ArtifactScreen(ArtifactMenu menu, Inventory playerInventory, Component title) {
        // 176 and 166 set imageWidth and imageHeight, which size the panel drawn below.
        super(menu, playerInventory, title, 176, 166);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        // The panel comes first, then a one-pixel light top and left edge and a shaded bottom and
        // right edge. The right and bottom bounds of fill are exclusive.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL);
        graphics.fill(x, y, x + this.imageWidth, y + 1, LIGHT);
        graphics.fill(x, y, x + 1, y + this.imageHeight, LIGHT);
        graphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, SHADE);
        graphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, SHADE);
        graphics.outline(x - 1, y - 1, this.imageWidth + 2, this.imageHeight + 2, EDGE);
        for (Slot s : this.menu.slots) {
            // A slot's x and y are the top-left corner of its 16-pixel item area, so the well
            // starts one pixel outside it. A slot at (8, 18) gets a well from leftPos + 7 to
            // leftPos + 25 across.
            int sx = x + s.x - 1;
            int sy = y + s.y - 1;
            graphics.fill(sx, sy, sx + 18, sy + 18, SLOT_BG);
            // Dark top and left, light bottom and right: the reverse of the panel's bevel, so the
            // well looks sunken.
            graphics.fill(sx, sy, sx + 17, sy + 1, SLOT_DARK);
            graphics.fill(sx, sy, sx + 1, sy + 17, SLOT_DARK);
            graphics.fill(sx + 1, sy + 17, sx + 18, sy + 18, LIGHT);
            graphics.fill(sx + 17, sy + 1, sx + 18, sy + 18, LIGHT);
        }
    }
}
