/*
 * Renders a two-page in-game manual whose whole position is a chapter index (-1 for the contents)
 * and a spread index. Every move goes through open, which sets both values and rebuilds the
 * widgets through init, so the buttons and links always match the spread on show. Chapter length
 * is found at run time by probing the active language for numbered keys. extractBackground draws
 * the book texture. extractRenderState then draws either the contents or two numbered chapter
 * pages, and the first page of a chapter carries an icon-and-title heading.
 */
package dev.differential.mod.client;

import dev.differential.mod.Differential;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArtifactItem;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.WorksGear;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.world.Thermocline;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Engineering Log: a two-page book with a table of contents and one
 * chapter per topic. Page text comes from translation keys
 * (log.differential.&lt;chapter&gt;.&lt;n&gt;) and is wrapped by the font;
 * text that overruns a page is cut at the bottom.
 */
public final class EngineeringLogScreen extends Screen {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "differential", "textures/gui/engineering_log.png");
    private static final int W = 320;
    private static final int H = 200;
    /**
     * Size of the whole texture sheet passed to blit; only the W×H region at its top-left corner
     * is drawn.
     */
    private static final int TEX_W = 512;
    private static final int TEX_H = 256;
    private static final int LEFT_PAGE_X = 24;
    private static final int RIGHT_PAGE_X = 172;
    private static final int PAGE_W = 124;
    private static final int PAGE_TOP = 18;
    private static final int LINE_H = 10;
    /**
     * Offset from the book's top edge that limits page text and anchors the page numbers, arrows
     * and contents link placed just below it.
     */
    private static final int PAGE_BOTTOM = 172;
    private static final int INK = 0xFF3A2A1A;
    private static final int TITLE_INK = 0xFF7A3D12;
    private static final int FADED_INK = 0xFF8A7558;
    private static final int LINK_HOVER = 0xFFB0541A;

    private record Chapter(String id, Supplier<? extends Item> icon) {
    }

    /**
     * List order is reading order: forward and back step through it by index, and the contents
     * numbers each entry as index + 1. Each icon is fetched through its supplier only when
     * drawChapterHeading draws it.
     */
    private static final List<Chapter> CHAPTERS = List.of(
            new Chapter("getting_started", Differential.FIELD_KIT),
            new Chapter("heat", Differential.HOT_PLATE_ITEM),
            new Chapter("engine", Differential.GRADIENT_ENGINE_ITEM),
            new Chapter("work", Differential.STROKE_PRESS_ITEM),
            new Chapter("resistor", Differential.THERMAL_RESISTOR_ITEM),
            new Chapter("water", Differential.CISTERN_ITEM),
            new Chapter("pumps", Differential.PUMP_ITEM),
            new Chapter("cooling", Differential.COOLANT_JACKET_ITEM),
            new Chapter("kiln", Differential.KILN_ITEM),
            new Chapter("control", Differential.GOVERNOR_ITEM),
            new Chapter("salt", Differential.EVAPORATION_PAN_ITEM),
            new Chapter("alchemy", Differential.ALEMBIC_ITEM),
            new Chapter("mana", ArcaneRegistry.MANA_DRAUGHT),
            new Chapter("spells", ArcaneRegistry.ARCANE_STAFF),
            new Chapter("robes", ArcaneRegistry.ARCANE_ROBE),
            new Chapter("artifacts",
                    ArcaneRegistry.ARTIFACT_ITEMS.get(ArtifactItem.Artifact.AERONAUTS_BAND)),
            new Chapter("products", Differential.CALIBRATED_LENS),
            new Chapter("factory", () -> WorksFactory.of(FactoryKind.ASSEMBLER).get().asItem()),
            new Chapter("logistics", () -> WorksLogistics.CONVEYOR_BELT.get().asItem()),
            new Chapter("powered_gear", WorksGear.POWER_DRILL),
            new Chapter("thermocline", () -> Thermocline.RIFT_GATE.get().asItem()),
            new Chapter("diagnostics", Differential.LABORATORY_FIELD_KIT));

    /** Current chapter, or -1 for the table of contents. */
    private int chapter = -1;

    /** The pair of page faces currently shown (chapter spreads only). */
    private int spread;

    public EngineeringLogScreen() {
        super(Component.translatable("item.differential.engineering_log"));
    }

    private int left() {
        return (this.width - W) / 2;
    }

    private int top() {
        return (this.height - H) / 2;
    }

    private static String key(String chapterId, String suffix) {
        return "log.differential." + chapterId + "." + suffix;
    }

    /**
     * Probes keys .1, .2, … and stops at the first missing one, so a gap ends the chapter: keys 1,
     * 2, 3 and 5 give 3 pages. It returns 0 when .1 is absent.
     */
    private static int pageCount(String chapterId) {
        Language lang = Language.getInstance();
        int n = 0;
        while (lang.has(key(chapterId, String.valueOf(n + 1)))) {
            n++;
        }
        return n;
    }

    /**
     * Two pages per spread, rounded up: 5 pages give (5+1)/2 = 3 spreads. A chapter with no pages
     * still counts as one spread, and the contents is always one spread.
     */
    private int spreadCount() {
        if (this.chapter < 0) {
            return 1;
        }
        return Math.max(1, (pageCount(CHAPTERS.get(this.chapter).id()) + 1) / 2);
    }

    /**
     * Widgets are cleared before init runs again; otherwise the previous spread's buttons and
     * links would stay on screen beside the new ones.
     */
    private void open(int newChapter, int newSpread) {
        this.chapter = newChapter;
        this.spread = newSpread;
        this.clearWidgets();
        this.init();
    }

    @Override
    protected void init() {
        int x = this.left();
        int y = this.top();
        // On the contents, chapter is -1 and spread 0 with one spread, so the second test (0 <
        // size) shows a forward arrow that opens chapter 0. The arrow is hidden only on the last
        // spread of the last chapter.
        boolean hasNext = this.spread + 1 < this.spreadCount()
                || this.chapter + 1 < CHAPTERS.size();
        // The back arrow and the contents link exist only inside a chapter; the contents page has
        // nothing before it.
        if (this.chapter >= 0) {
            this.addRenderableWidget(
                    new PageButton(x + 120, y + PAGE_BOTTOM + 4, false, b -> this.back(), true));
            this.addRenderableWidget(new TextLink(
                    x + LEFT_PAGE_X, y + PAGE_BOTTOM + 6,
                    Component.translatable("log.differential.contents"), () -> open(-1, 0)));
        }
        if (hasNext) {
            this.addRenderableWidget(
                    new PageButton(x + RIGHT_PAGE_X + 95, y + PAGE_BOTTOM + 4, true,
                            b -> this.forward(), true));
        }
        // Link to the quest screen, right-aligned above the right page.
        Component quests = Component.translatable("quest.differential.open_quests");
        this.addRenderableWidget(new TextLink(
                x + RIGHT_PAGE_X + PAGE_W - this.font.width(quests), y + PAGE_TOP - 12, quests,
                () -> Minecraft.getInstance().setScreen(new QuestScreen())));
        // Contents entries fill the right page first. Once an entry would start below the page
        // bottom, the column moves once to the left page, under the intro text.
        if (this.chapter < 0) {
            int ly = y + PAGE_TOP + 14;
            int lx = x + RIGHT_PAGE_X;
            // Left-column start is the intro's top (the same PAGE_TOP + 56 used in drawContents)
            // plus its wrapped height at page width, plus a 6px gap, so the entries never overlap
            // the intro.
            int leftStart = y + PAGE_TOP + 56
                    + this.font.split(Component.translatable("log.differential.contents.intro"),
                    PAGE_W).size() * LINE_H + 6;
            for (int i = 0; i < CHAPTERS.size(); i++) {
                if (lx == x + RIGHT_PAGE_X && ly > y + PAGE_BOTTOM) {
                    lx = x + LEFT_PAGE_X;
                    ly = leftStart;
                }
                // A per-iteration copy of the index, because the lambda cannot capture the
                // changing loop variable.
                int target = i;
                Component label = Component.literal(i + 1 + ".  ")
                        .append(Component.translatable(key(CHAPTERS.get(i).id(), "title")));
                // Entries are clamped to page width, so long titles are cut rather than spilling
                // onto the other page.
                this.addRenderableWidget(new TextLink(lx, ly, label, PAGE_W, () -> open(target, 0)));
                // Entries sit 9px apart, one pixel tighter than body text lines.
                ly += LINE_H - 1;
            }
        }
    }

    /**
     * Advances a spread within the chapter, otherwise moves to the first spread of the next
     * chapter; on the final spread it does nothing.
     */
    private void forward() {
        if (this.spread + 1 < this.spreadCount()) {
            open(this.chapter, this.spread + 1);
        } else if (this.chapter + 1 < CHAPTERS.size()) {
            open(this.chapter + 1, 0);
        }
    }

    /**
     * Steps back a spread. At a chapter's first spread it jumps to the last spread of the previous
     * chapter, and from chapter 0 it returns to the contents.
     */
    private void back() {
        if (this.spread > 0) {
            open(this.chapter, this.spread - 1);
        } else if (this.chapter > 0) {
            int prev = this.chapter - 1;
            // Last spread index of the previous chapter: 5 pages give 3 - 1 = 2. For 0 pages the
            // formula gives -1, which is clamped to 0.
            open(prev, Math.max(0, (pageCount(CHAPTERS.get(prev).id()) + 1) / 2 - 1));
        } else {
            open(-1, 0);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
                this.left(), this.top(), 0.0F, 0.0F, W, H, TEX_W, TEX_H);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int x = this.left();
        int y = this.top();
        if (this.chapter < 0) {
            this.drawContents(graphics, x, y);
            return;
        }
        Chapter c = CHAPTERS.get(this.chapter);
        int pages = pageCount(c.id());
        for (int side = 0; side < 2; side++) {
            // Left and right faces show pages spread*2 and spread*2+1. A face past the page count
            // is left blank, as with the right face of an odd-length chapter's last spread.
            int page = this.spread * 2 + side;
            if (page >= pages) {
                continue;
            }
            int px = x + (side == 0 ? LEFT_PAGE_X : RIGHT_PAGE_X);
            int py = y + PAGE_TOP;
            if (page == 0) {
                // Only the chapter's first page gets the heading, and its body text starts at the
                // y the heading returns.
                py = this.drawChapterHeading(graphics, c, px, py);
            }
            this.drawText(graphics, Component.translatable(key(c.id(), String.valueOf(page + 1))), px, py);
            // Page numbers are shown 1-based, centred under each face.
            graphics.centeredText(this.font, "- " + (page + 1) + " -",
                    px + PAGE_W / 2, y + PAGE_BOTTOM + 6, FADED_INK);
        }
    }

    private void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        int cx = x + LEFT_PAGE_X + PAGE_W / 2;
        graphics.item(new ItemStack(Differential.ENGINEERING_LOG.get()), cx - 8, y + PAGE_TOP + 4);
        graphics.centeredText(this.font,
                Component.translatable("item.differential.engineering_log").withStyle(style -> style.withBold(true)),
                cx, y + PAGE_TOP + 26, TITLE_INK);
        graphics.centeredText(this.font,
                Component.translatable("log.differential.subtitle"),
                cx, y + PAGE_TOP + 38, FADED_INK);
        this.drawText(graphics, Component.translatable("log.differential.contents.intro"),
                x + LEFT_PAGE_X, y + PAGE_TOP + 56);
        graphics.text(this.font,
                Component.translatable("log.differential.contents")
                        .withStyle(style -> style.withBold(true)),
                x + RIGHT_PAGE_X, y + PAGE_TOP + 2, TITLE_INK, false);
    }

    /**
     * Places the icon at the left and fits the bold title into the remaining width after a 20px
     * icon column, then draws a faint rule. It returns a y 22px lower, where the body text starts.
     */
    private int drawChapterHeading(GuiGraphicsExtractor graphics, Chapter c, int px, int py) {
        graphics.item(new ItemStack(c.icon().get()), px, py - 2);
        ClientText.fit(graphics, this.font,
                Component.translatable(key(c.id(), "title")).withStyle(style -> style.withBold(true)),
                px + 20, py + 2, PAGE_W - 20, TITLE_INK, false);
        graphics.fill(px, py + 16, px + PAGE_W, py + 17, 0x607A3D12);
        return py + 22;
    }

    private void drawText(GuiGraphicsExtractor graphics, Component text, int px, int py) {
        // Line budget is the room left above the page bottom: a heading page starts 40px down and
        // gets (172-40)/10 = 13 lines, while a plain page gets (172-18)/10 = 15. Text beyond that
        // budget is not drawn.
        int maxLines = (this.top() + PAGE_BOTTOM - py) / LINE_H;
        ClientText.wrap(graphics, this.font, text, px, py, PAGE_W, LINE_H, maxLines, INK);
    }

    /** A vanilla button rendered as ink-coloured text, underlined when hovered or focused. */
    private static final class TextLink extends Button {
        /**
         * With no width limit, the button is exactly as wide as its label.
         */
        TextLink(int x, int y, Component label, Runnable action) {
            this(x, y, label, Integer.MAX_VALUE, action);
        }

        TextLink(int x, int y, Component label, int maxWidth, Runnable action) {
            // Width is the smaller of the label width and maxWidth, and the height is one text
            // line, so the clickable area matches the visible text.
            super(x, y, Math.min(maxWidth, Minecraft.getInstance().font.width(label)), LINE_H,
                    label, b -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            boolean hot = this.isHoveredOrFocused();
            // When hovered or focused, a copy of the label is underlined and drawn in the hover
            // colour; the label is fitted to the button's width either way.
            ClientText.fit(graphics, font,
                    hot ? this.getMessage().copy().withStyle(s -> s.withUnderlined(true)) : this.getMessage(),
                    this.getX(), this.getY(), this.getWidth(), hot ? LINK_HOVER : INK, false);
        }
    }
}
