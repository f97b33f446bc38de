/*
 * Draws a factory machine's container screen from filled rectangles instead of a texture, reading
 * every live value (kind, energy, water, progress, rate, redstone mode, eject flag) from the
 * FactoryMenu on each frame. extractBackground paints the bevelled panel, slot wells sized by slot
 * index range, the gauges, the progress arrow and plus marks in empty upgrade slots. extractLabels
 * adds the title, the inventory label and a power readout, and extractRenderState adds hover
 * tooltips for the gauges and the arrow. The two Toggle pads send button ids 0 and 1 to the menu
 * through the game mode, and redraw their icons from the menu state those clicks change.
 */
package dev.differential.mod.client;

import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Screen for the factory machines; the machine kind comes from the menu.
 * Draws a panel with a header strip, recessed slot wells, an energy gauge,
 * a water gauge for kinds that use water, a progress arrow, and two
 * toggles at the top right (redstone mode and output ejection). Hovering
 * a gauge or the arrow shows its values.
 */
public final class FactoryScreen extends AbstractContainerScreen<FactoryMenu> {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADE = 0xFF555555;
    private static final int EDGE = 0xFF000000;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int SLOT_BG = 0xFF8B8B8B;
    private static final int INK = 0xFF404040;
    private static final int HEADER = 0xFF3C4654;
    private static final int HEADER_LIGHT = 0xFF5C6878;
    private static final int ENERGY_TOP = 0xFF7FE8FF;
    private static final int ENERGY_BOTTOM = 0xFF1A6AA8;
    private static final int WATER_TOP = 0xFF6FA8FF;
    private static final int WATER_BOTTOM = 0xFF1A3A9A;

    // Gauge column: the energy gauge, with the water gauge beside it.
    private static final int BAR_X = 10;
    /**
     * Gauge geometry is shared by drawing and by the hover tests in extractRenderState, so the
     * tooltips line up with the bars.
     */
    private static final int BAR_Y = 18;
    private static final int BAR_W = 10;
    private static final int BAR_H = 52;
    /** X of the water gauge, just right of the energy gauge. */
    private static final int WATER_X = BAR_X + BAR_W + 4;

    public FactoryScreen(FactoryMenu menu, Inventory playerInventory, Component title) {
        // Panel size is 176×166, which sets imageWidth and imageHeight for the bevel, the header
        // and the centring.
        super(menu, playerInventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        // The third argument is the id sent to the menu on click; it also selects which icon the
        // Toggle draws.
        this.addRenderableWidget(new Toggle(this.leftPos + 134, this.topPos + 4, 0));
        this.addRenderableWidget(new Toggle(this.leftPos + 152, this.topPos + 4, 1));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        // The bevel uses a light top and left edge, a shaded bottom and right edge, and a black
        // outline one pixel outside the panel.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL);
        graphics.fill(x, y, x + this.imageWidth, y + 1, LIGHT);
        graphics.fill(x, y, x + 1, y + this.imageHeight, LIGHT);
        graphics.fill(x, y + this.imageHeight - 1, x + this.imageWidth, y + this.imageHeight, SHADE);
        graphics.fill(x + this.imageWidth - 1, y, x + this.imageWidth, y + this.imageHeight, SHADE);
        graphics.outline(x - 1, y - 1, this.imageWidth + 2, this.imageHeight + 2, EDGE);
        graphics.fill(x + 3, y + 3, x + this.imageWidth - 3, y + 15, HEADER);
        graphics.fill(x + 3, y + 3, x + this.imageWidth - 3, y + 4, HEADER_LIGHT);
        // A small rivet is drawn at each end of the header strip.
        for (int rx : new int[]{x + 5, x + this.imageWidth - 7}) {
            graphics.fill(rx, y + 8, rx + 2, y + 10, 0xFF9AA4B2);
        }
        // Slot wells: recessed frames; output slots get a larger 26px well.
        for (Slot s : this.menu.slots) {
            // Slots with index in [firstOutput, firstUpgrade) are outputs. Their 26px well is
            // offset 5px, so 5 + 16 + 5 centres the 16px item. Other slots get an 18px well offset
            // by 1px.
            boolean output = s.index >= this.menu.kind().firstOutput()
                    && s.index < this.menu.kind().firstUpgrade();
            if (output) {
                slot(graphics, x + s.x - 5, y + s.y - 5, 26);
            } else {
                slot(graphics, x + s.x - 1, y + s.y - 1, 18);
            }
        }
        // Energy, water and progress gauges.
        gauge(graphics, x + BAR_X, y + BAR_Y, (double) this.menu.energy() / Math.max(1, this.menu.capacity()),
                ENERGY_TOP, ENERGY_BOTTOM);
        // Only kinds flagged for water get this bar; the water tooltip checks the same flag.
        if (this.menu.kind().water) {
            // Water fill out of 8000.
            gauge(graphics, x + WATER_X, y + BAR_Y, (double) this.menu.water() / FactoryBlockEntity.WATER_CAPACITY, WATER_TOP, WATER_BOTTOM);
        }
        // Progress is in thousandths: 500 fills half the arrow.
        arrow(graphics, x + 76, y + 35, this.menu.progress() / 1000.0);
        // Empty upgrade slots show a drawn plus sign.
        for (int[] u : FactoryKind.UPGRADE_SLOTS) {
            // Each upgrade position is matched to a menu slot by its exact coordinates; if no slot
            // sits there, no plus sign is drawn.
            Slot s = this.slotAt(u[0], u[1]);
            if (s != null && !s.hasItem()) {
                graphics.fill(x + u[0] + 7, y + u[1] + 3, x + u[0] + 9, y + u[1] + 13, 0xFF9E9E9E);
                graphics.fill(x + u[0] + 3, y + u[1] + 7, x + u[0] + 13, y + u[1] + 9, 0xFF9E9E9E);
            }
        }
    }

    /**
     * Returns the first slot whose x and y both match, or null.
     */
    private Slot slotAt(int sx, int sy) {
        for (Slot s : this.menu.slots) {
            if (s.x == sx && s.y == sy) {
                return s;
            }
        }
        return null;
    }

    /**
     * The top and left edges are dark and the bottom and right edges light, so the well looks
     * recessed.
     */
    private static void slot(GuiGraphicsExtractor graphics, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, SLOT_BG);
        graphics.fill(x, y, x + size - 1, y + 1, SLOT_DARK);
        graphics.fill(x, y, x + 1, y + size - 1, SLOT_DARK);
        graphics.fill(x + 1, y + size - 1, x + size, y + size, LIGHT);
        graphics.fill(x + size - 1, y + 1, x + size, y + size, LIGHT);
    }

    private static void gauge(GuiGraphicsExtractor graphics, int x, int y, double fill, int top, int bottom) {
        graphics.fill(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, SLOT_DARK);
        graphics.fill(x, y, x + BAR_W + 1, y + BAR_H + 1, LIGHT);
        graphics.fill(x, y, x + BAR_W, y + BAR_H, 0xFF1E2228);
        // Fill is clamped to 0..1 and rounded: 0.5 gives 26 of 52 px, rising from the bottom. The
        // gradient is skipped when the bar is empty.
        int h = (int) Math.round(BAR_H * Math.max(0, Math.min(1, fill)));
        if (h > 0) {
            graphics.fillGradient(x, y + BAR_H - h, x + BAR_W, y + BAR_H, top, bottom);
        }
        // Tick marks at quarter heights: 13, 26 and 39 px.
        for (int i = 1; i < 4; i++) {
            graphics.fill(x, y + BAR_H * i / 4, x + 3, y + BAR_H * i / 4 + 1, 0x80FFFFFF);
        }
    }

    /** A progress arrow, filled white from the left as progress rises. */
    private static void arrow(GuiGraphicsExtractor graphics, int x, int y, double progress) {
        // The arrow is 22 columns. The first 14 form a 7px-tall shaft (half height 3), and the
        // head tapers from half height 7 at column 14 to 0 at column 21. Columns left of fillTo
        // are white, so progress 0.5 whitens 11 columns.
        int fillTo = x + (int) Math.round(22 * Math.max(0, Math.min(1, progress)));
        for (int i = 0; i < 22; i++) {
            int half = i < 14 ? 3 : 7 - (i - 14);
            int cy = y + 7;
            int colour = x + i < fillTo ? 0xFFFFFFFF : SLOT_BG;
            if (i < 14) {
                graphics.fill(x + i, cy - half, x + i + 1, cy + half + 1, colour);
            } else if (half >= 0) {
                graphics.fill(x + i, cy - half, x + i + 1, cy + half + 1, colour);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is fitted to the header width.
        ClientText.fit(graphics, this.font, this.title, 9, 5, 121, 0xFFE8EEF4, false);
        graphics.text(this.font, this.playerInventoryTitle, 8, 73, INK, false);
        // A positive rate is shown with a grouping separator, for example 1500 as "1,500 W" in
        // locales that group with commas. Otherwise the idle text is shown in grey.
        String w = this.menu.rate() > 0
                ? String.format("%,d W", this.menu.rate())
                : Component.translatable("screen.differential.factory.idle").getString();
        // The readout is centred on x = 87 by subtracting half its width.
        graphics.text(this.font, w, 87 - this.font.width(w) / 2, 55,
                this.menu.rate() > 0 ? 0xFF2A7A3A : 0xFF808080, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Mouse coordinates are made relative to the panel so they can be compared with the gauge
        // constants. The else-if chain shows at most one tooltip per frame.
        int rx = mouseX - this.leftPos;
        int ry = mouseY - this.topPos;
        if (in(rx, ry, BAR_X, BAR_Y, BAR_W, BAR_H)) {
            // Energy and capacity are shown in thousands with one decimal: 12500 shows as "12.5".
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.translatable("screen.differential.factory.energy",
                            String.format("%.1f", this.menu.energy() / 1000.0),
                            String.format("%.1f", this.menu.capacity() / 1000.0)),
                    Component.translatable("screen.differential.factory.rating", this.menu.rating())),
                    mouseX, mouseY);
        } else if (this.menu.kind().water && in(rx, ry, WATER_X, BAR_Y, BAR_W, BAR_H)) {
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.translatable("screen.differential.factory.water",
                            this.menu.water(), FactoryBlockEntity.WATER_CAPACITY),
                    Component.translatable("screen.differential.factory.water_hint")),
                    mouseX, mouseY);
        } else if (in(rx, ry, 76, 35, 22, 15)) {
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.translatable("screen.differential.factory.progress",
                            this.menu.progress() / 10)), mouseX, mouseY);
        }
    }

    /**
     * Half-open test: x0 is inside the box and x0 + w is not.
     */
    private static boolean in(int x, int y, int x0, int y0, int w, int h) {
        return x >= x0 && x < x0 + w && y >= y0 && y < y0 + h;
    }

    /** A 16px pad showing an item icon; clicking sends its id to the menu as a button click. */
    private final class Toggle extends Button {
        private final int id;

        Toggle(int x, int y, int id) {
            super(x, y, 16, 16, Component.empty(),
                    b -> {
                        // If the client or its game mode is missing, the click does nothing.
                        if (FactoryScreen.this.minecraft != null && FactoryScreen.this.minecraft.gameMode != null) {
                            FactoryScreen.this.minecraft.gameMode.handleInventoryButtonClick(
                                    FactoryScreen.this.menu.containerId, id);
                        }
                    }, DEFAULT_NARRATION);
            this.id = id;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            graphics.fill(x, y, x + 16, y + 16, this.isHoveredOrFocused() ? 0xFF6C7888 : 0xFF4A5462);
            graphics.outline(x, y, 16, 16, 0xFF20262E);
            ItemStack icon;
            boolean off;
            // Pad 0 shows the redstone mode: gunpowder for IGNORE, a redstone torch for HIGH and
            // redstone dust for any other mode, and it is never struck through. Pad 1 shows a
            // hopper, struck through when ejection is off.
            if (this.id == 0) {
                FactoryBlockEntity.Redstone r = FactoryScreen.this.menu.redstone();
                icon = new ItemStack(r == FactoryBlockEntity.Redstone.IGNORE ? Items.GUNPOWDER
                        : r == FactoryBlockEntity.Redstone.HIGH ? Items.REDSTONE_TORCH : Items.REDSTONE);
                off = false;
            } else {
                icon = new ItemStack(Items.HOPPER);
                off = !FactoryScreen.this.menu.eject();
            }
            graphics.item(icon, x, y);
            if (off) {
                // The strike is a red diagonal from bottom-left to top-right, drawn as 14 steps
                // 2px wide.
                for (int i = 0; i < 14; i++) {
                    graphics.fill(x + 1 + i, y + 14 - i, x + 3 + i, y + 15 - i, 0xFFE04040);
                }
            }
            if (this.isHovered()) {
                // The redstone tooltip key ends with the lower-cased enum name, so HIGH looks up
                // screen.differential.factory.redstone.high.
                Component tip = this.id == 0
                        ? Component.translatable("screen.differential.factory.redstone."
                                + FactoryScreen.this.menu.redstone().name().toLowerCase(Locale.ROOT))
                        : Component.translatable(FactoryScreen.this.menu.eject()
                                ? "screen.differential.factory.eject_on" : "screen.differential.factory.eject_off");
                graphics.setTooltipForNextFrame(FactoryScreen.this.font, tip, mouseX, mouseY);
            }
        }
    }
}
