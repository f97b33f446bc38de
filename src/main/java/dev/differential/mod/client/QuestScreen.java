/*
 * Draws the local player's quest book and lets them pick chapters, inspect quests and request
 * rewards. Every layout is rebuilt from two pieces of state, the chosen chapter and the selected
 * quest, by clearing widgets and calling init again. With no selection, the map shows one
 * clickable badge per quest in the chapter; otherwise a detail panel shows with claim and back
 * buttons. Progress is read fresh from the player on each draw and tick, not cached. Claiming only
 * sends a packet, so the screen learns the result when tick sees the unclaimed count change and
 * rebuilds.
 */
package dev.differential.mod.client;

import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.quest.Quest;
import dev.differential.mod.quest.QuestBook;
import dev.differential.mod.quest.QuestProgress;
import dev.differential.mod.quest.Quests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The quest screen: chapter tabs on the left; the selected chapter as a map of quest badges wired by lines.
 * Select a badge for the detail view with the story, the live task read-out and the rewards. Locked quests show what walls
 * them.
 *
 * <p>Ready badges pulse gold and carry a mark: the reward is yours for the claiming. Chapter tabs holding such a reward show a
 * gold dot.
 */
public final class QuestScreen extends Screen {

    /**
     * Panel size: left() and top() centre a W by H box, and every other offset below is measured
     * from its corner.
     */
    private static final int W = 356;
    private static final int H = 214;
    private static final int SIDE_X = 8;
    private static final int SIDE_W = 92;
    private static final int MAP_X = 108;
    private static final int MAP_Y = 30;
    /**
     * One map cell spans CELL_W by CELL_H pixels; a quest's col and row pick the cell, and NODE is
     * the square badge drawn inside it.
     */
    private static final int CELL_W = 30;
    private static final int CELL_H = 34;
    private static final int NODE = 22;
    private static final int DETAIL_X = 118;
    private static final int DETAIL_Y = 22;
    private static final int DETAIL_W = 228;
    private static final int DETAIL_H = 184;

    private static final int PANEL = 0xF2161B22;
    private static final int BRASS = 0xFF8A6A3A;
    private static final int MAP_BG = 0xFF10151C;
    private static final int GRID = 0xFF1C2633;
    private static final int TITLE = 0xFFE8C77A;
    private static final int TEXT = 0xFFD8DEE6;
    private static final int FADED = 0xFF8A94A0;
    private static final int GOLD = 0xFFF0C040;
    private static final int GREEN = 0xFF5ACB6A;
    private static final int LOCKED = 0xFF3A3F47;
    private static final int OPEN = 0xFF8A94A0;

    /**
     * Static, so it outlives each screen instance: reopening the screen starts on the last chapter
     * tab clicked.
     */
    private static Quest.Chapter lastChapter = Quest.Chapter.WORKSHOP;

    private Quest.Chapter chapter = lastChapter;
    private @Nullable Quest selected;

    public QuestScreen() {
        super(Component.translatable("quest.differential.title"));
    }

    private int left() {
        return (this.width - W) / 2;
    }

    private int top() {
        return (this.height - H) / 2;
    }

    /**
     * Falls back to an empty progress when there is no local player, so the drawing code never has
     * to check for null.
     */
    private static QuestProgress progress() {
        LocalPlayer p = Minecraft.getInstance().player;
        return p == null ? new QuestProgress() : Quests.of(p);
    }

    /**
     * The one path for any state change: widgets are dropped and init reads chapter and selected
     * again, so the buttons always match the view.
     */
    private void rebuild() {
        this.clearWidgets();
        this.init();
    }

    @Override
    protected void init() {
        int x = this.left();
        int y = this.top();
        QuestProgress progress = progress();

        Quest.Chapter[] chapters = Quest.Chapter.values();
        for (int i = 0; i < chapters.length; i++) {
            Quest.Chapter c = chapters[i];
            // Tabs stack 20 pixels apart from y + 24, one per enum constant in declaration order.
            // A click also clears the selection so the new chapter's map shows.
            this.addRenderableWidget(new ChapterButton(x + SIDE_X, y + 24 + i * 20, c, () -> {
                lastChapter = c;
                this.chapter = c;
                this.selected = null;
                this.rebuild();
            }));
        }

        // Side buttons
        this.addRenderableWidget(
                Button.builder(Component.translatable("quest.differential.handbook"),
                                button -> this.minecraft.setScreen(new EngineeringLogScreen()))
                        .bounds(x + SIDE_X, y + H - 44, SIDE_W, 16)
                        .build());
        // Read once per init; the label and active flag stay fixed until tick sees the count move
        // and rebuilds.
        int unclaimed = progress.unclaimed();
        // The id "*" is sent as the claim target for the claim-all request.
        Button all = Button.builder(
                        Component.translatable("quest.differential.claim_all", unclaimed),
                        button -> this.claim("*"))
                .bounds(x + SIDE_X, y + H - 24, SIDE_W, 16)
                .build();
        all.active = unclaimed > 0;
        this.addRenderableWidget(all);

        if (this.selected == null) {
            for (Quest q : QuestBook.chapter(this.chapter)) {
                this.addRenderableWidget(new QuestNode(this.nodeX(q), this.nodeY(q), q));
            }
        } else {
            int dx = x + DETAIL_X;
            int dy = y + DETAIL_Y;
            Quest q = this.selected;
            // Only a finished, still unclaimed quest gets a claim button. Nothing changes locally
            // until the server's answer shows up in a later progress read.
            if (progress.isDone(q.id()) && !progress.isClaimed(q.id())) {
                this.addRenderableWidget(
                        Button.builder(Component.translatable("quest.differential.claim"),
                                        button -> this.claim(q.id()))
                                .bounds(dx + 8, dy + DETAIL_H - 22, 100, 16)
                                .build());
            }
            this.addRenderableWidget(
                    Button.builder(Component.translatable("quest.differential.back"),
                                    button -> {
                                        this.selected = null;
                                        this.rebuild();
                                    })
                            .bounds(dx + DETAIL_W - 64, dy + DETAIL_H - 22, 56, 16)
                            .build());
        }
    }

    /**
     * Sends the request only; no local state is updated here.
     */
    private void claim(String id) {
        ClientPacketDistributor.sendToServer(new Quests.Claim(id));
    }

    @Override
    public void tick() {
        super.tick();
        // Polls each tick, so a claim the server has handled, or a quest finished while the screen
        // is open, refreshes the buttons. Only a change in the unclaimed count triggers a rebuild.
        QuestProgress progress = progress();
        int unclaimed = progress.unclaimed();
        if (unclaimed != this.shownUnclaimed) {
            this.shownUnclaimed = unclaimed;
            this.rebuild();
        }
    }

    /**
     * Starts at -1, not 0, so the first tick with zero unclaimed rewards still counts as a change
     * and rebuilds.
     */
    private int shownUnclaimed = -1;

    /**
     * The map starts at MAP_X with a 4-pixel inset; a quest in column 2 sits at left + 108 + 60 +
     * 4 = left + 172.
     */
    private int nodeX(Quest q) {
        return this.left() + MAP_X + q.col() * CELL_W + 4;
    }

    /**
     * The same for rows, with a 6-pixel inset; row 1 sits at top + 30 + 34 + 6 = top + 70.
     */
    private int nodeY(Quest q) {
        return this.top() + MAP_Y + q.row() * CELL_H + 6;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = this.left();
        int y = this.top();
        g.fill(x, y, x + W, y + H, PANEL);
        g.outline(x, y, W, H, BRASS);
        // Chapter strip and map frame
        g.fill(x + SIDE_X + SIDE_W + 4, y + 6, x + SIDE_X + SIDE_W + 5, y + H - 6, BRASS);
        // The map frame starts 4 pixels above and left of the first cell. It reaches the panel's
        // right edge and stops 6 pixels above its bottom.
        int mx = x + MAP_X - 4;
        int my = y + MAP_Y - 4;
        int mw = W - MAP_X;
        int mh = H - MAP_Y - 6;
        g.fill(mx, my, mx + mw, my + mh, MAP_BG);
        // Grid lines fall every CELL_W / 2 = 15 pixels, starting 8 pixels in. The horizontal pass
        // also steps by CELL_W, so the grid is square even though rows are CELL_H apart.
        for (int gx = mx + 8; gx < mx + mw; gx += CELL_W / 2) {
            g.fill(gx, my + 1, gx + 1, my + mh - 1, GRID);
        }
        for (int gy = my + 8; gy < my + mh; gy += CELL_W / 2) {
            g.fill(mx + 1, gy, mx + mw - 1, gy + 1, GRID);
        }

        QuestProgress progress = progress();
        if (this.selected == null) {
            // Links are drawn here, beneath the badge widgets, one per requirement. Requirements
            // in other chapters or with unknown ids are skipped, and a link turns gold once the
            // required quest is done.
            for (Quest q : QuestBook.chapter(this.chapter)) {
                for (String r : q.requires()) {
                    Quest from = QuestBook.get(r);
                    if (from != null && from.chapter() == this.chapter) {
                        this.link(g, from, q, progress.isDone(r) ? GOLD : LOCKED);
                    }
                }
            }
        } else {
            int dx = x + DETAIL_X;
            int dy = y + DETAIL_Y;
            g.fill(dx, dy, dx + DETAIL_W, dy + DETAIL_H, 0xF8121820);
            g.outline(dx, dy, DETAIL_W, DETAIL_H, BRASS);
        }
    }

    /**
     * Joins the right edge of the source badge to the left edge of the target with an elbow
     * through the horizontal midpoint.
     */
    private void link(GuiGraphicsExtractor g, Quest from, Quest to, int color) {
        int x0 = this.nodeX(from) + NODE;
        int y0 = this.nodeY(from) + NODE / 2;
        int x1 = this.nodeX(to);
        int y1 = this.nodeY(to) + NODE / 2;
        // The segment runs down the source badge's centre x, from the bottom edge of the upper
        // badge to the top edge of the lower one.
        if (x1 <= x0) {
            // Same column or back: a vertical line from one badge to the other
            int cx = this.nodeX(from) + NODE / 2;
            int ya = Math.min(this.nodeY(from), this.nodeY(to)) + NODE;
            int yb = Math.max(this.nodeY(from), this.nodeY(to));
            g.fill(cx, ya, cx + 1, yb, color);
            return;
        }
        // Example: a source in column 0 and a target in column 1 give x0 = left + 134 and x1 =
        // left + 142. So mid = left + 138, and the vertical leg sits 4 pixels from each badge.
        int mid = (x0 + x1) / 2;
        g.fill(x0, y0, mid + 1, y0 + 1, color);
        g.fill(mid, Math.min(y0, y1), mid + 1, Math.max(y0, y1) + 1, color);
        g.fill(mid, y1, x1, y1 + 1, color);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int x = this.left();
        int y = this.top();

        g.text(this.font,
                Component.translatable("quest.differential.title").withStyle(s -> s.withBold(true)),
                x + SIDE_X + 2, y + 10, TITLE, false);

        // The detail view draws its own header, so the chapter counter and name are left out while
        // a quest is selected.
        if (this.selected != null) {
            this.drawDetail(g, this.selected, mouseX, mouseY);
            return;
        }

        QuestProgress progress = progress();
        List<Quest> qs = QuestBook.chapter(this.chapter);
        // Counts finished quests, claimed or not, for the "done / total" read-out in the top right
        // corner.
        int done = 0;
        for (Quest q : qs) {
            if (progress.isDone(q.id())) {
                done++;
            }
        }
        String count = done + " / " + qs.size();
        g.text(this.font, count, x + W - 10 - this.font.width(count), y + 10, FADED, false);
        // The chapter name gets whatever width the counter leaves: the map width minus a 10-pixel
        // margin, the counter's width and an 8-pixel gap.
        ClientText.fit(g, this.font,
                Component.translatable(this.chapter.key()).withStyle(s -> s.withBold(true)),
                x + MAP_X, y + 10, W - MAP_X - 10 - this.font.width(count) - 8, TITLE, false);
    }

    private void drawDetail(GuiGraphicsExtractor g, Quest q, int mouseX, int mouseY) {
        int dx = this.left() + DETAIL_X;
        int dy = this.top() + DETAIL_Y;
        QuestProgress progress = progress();

        g.item(q.iconStack(), dx + 8, dy + 8);
        int inner = DETAIL_W - 16;
        ClientText.fit(g, this.font,
                Component.translatable(q.titleKey()).withStyle(s -> s.withBold(true)),
                dx + 30, dy + 9, DETAIL_W - 38, TITLE, false);
        ClientText.fit(g, this.font, status(q, progress), dx + 30, dy + 19, DETAIL_W - 38,
                statusColour(q, progress), false);

        // Footer: rewards line, optional requires line, and the task line; the description takes what is left above them.
        int ry = dy + DETAIL_H - 16 - 38;
        Component task = Component.translatable("quest.differential.task")
                .append(q.taskText())
                .append(progressText(q, progress));
        Component req = null;
        // Lists, by title, only the requirements not yet done; unknown ids are dropped silently.
        if (!progress.isUnlocked(q)) {
            List<Component> missing = new ArrayList<>();
            for (String r : q.requires()) {
                Quest rq = QuestBook.get(r);
                if (rq != null && !progress.isDone(r)) {
                    missing.add(Component.translatable(rq.titleKey()));
                }
            }
            req = Component.translatable("quest.differential.requires",
                    ComponentUtils.formatList(missing, Component.literal(", ")));
        }
        // The task and requires blocks are each capped at two wrapped lines, so the description
        // keeps some room.
        int taskLines = Math.min(2, this.font.split(task, inner).size());
        int reqLines = req == null ? 0 : Math.min(2, this.font.split(req, inner).size());
        // Reward row, then the task block with its own wrap, then the description in what's above.
        int bottom = ry - 4 - (taskLines + reqLines) * 10;
        // The footer is measured up from the panel bottom: 16 pixels for the buttons and 38 for
        // the rewards row give ry = dy + 130. The task and requires lines sit above that, 10
        // pixels each.
        int ty = dy + 34;
        // Example: one task line and no requires line give bottom = dy + 116, so (116 - 6 - 34) /
        // 10 = 7 description lines. Two lines of each give bottom = dy + 86 and 4 lines; the max
        // keeps at least one.
        int descLines = Math.max(1, (bottom - 6 - ty) / 10);
        // wrap returns a y below what it drew, and that becomes the start of the next block.
        ty = ClientText.wrap(g, this.font, Component.translatable(q.descKey()), dx + 8, ty, inner, 10,
                descLines, TEXT) + 6;
        ty = ClientText.wrap(g, this.font, task, dx + 8, ty, inner, 10, 2, FADED);
        if (req != null) {
            ClientText.wrap(g, this.font, req, dx + 8, ty, inner, 10, 2, 0xFFCC7A5A);
        }

        // Rewards row: items with live tooltips, then the XP
        g.text(this.font, Component.translatable("quest.differential.rewards"), dx + 8, ry, TITLE, false);
        int rx = dx + 8;
        // Icons are 16 pixels on a 20-pixel stride; the hover test covers just the icon square, so
        // each stack shows its own tooltip.
        for (Quest.Reward r : q.rewards()) {
            ItemStack s = r.stack();
            g.item(s, rx, ry + 10);
            g.itemDecorations(this.font, s, rx, ry + 10);
            if (mouseX >= rx && mouseX < rx + 16 && mouseY >= ry + 10 && mouseY < ry + 26) {
                g.setTooltipForNextFrame(this.font, s, mouseX, mouseY);
            }
            rx += 20;
        }
        // The XP label follows the last icon and is fitted up to the panel's inner right edge.
        if (q.xp() > 0) {
            ClientText.fit(g, this.font,
                    Component.translatable("quest.differential.xp", q.xp()), rx + 4, ry + 14,
                    dx + DETAIL_W - 8 - (rx + 4), GREEN, false);
        }
    }

    /**
     * Order matters: claimed is tested before done, then unlocked. Locked shows only when none of
     * the three holds.
     */
    private static Component status(Quest q, QuestProgress p) {
        if (p.isClaimed(q.id())) {
            return Component.translatable("quest.differential.status.claimed");
        }
        if (p.isDone(q.id())) {
            return Component.translatable("quest.differential.status.ready");
        }
        if (p.isUnlocked(q)) {
            return Component.translatable("quest.differential.status.open");
        }
        return Component.translatable("quest.differential.status.locked");
    }

    /**
     * Uses the same precedence as status, so the text and its colour always agree.
     */
    private static int statusColour(Quest q, QuestProgress p) {
        if (p.isClaimed(q.id())) {
            return GREEN;
        }
        if (p.isDone(q.id())) {
            return GOLD;
        }
        return p.isUnlocked(q) ? OPEN : 0xFFCC7A5A;
    }

    /** The live progress number for the task line: " (4/13)". */
    private static Component progressText(Quest q, QuestProgress progress) {
        // Nothing is shown once the quest is done, or when there is no player to read from.
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || progress.isDone(q.id())) {
            return Component.empty();
        }
        return switch (q.task()) {
            // With a single item, the held count is capped at the target, so holding 20 against 13
            // reads " (13/13)".
            case Quest.Obtain o when o.items().size() == 1 ->
                    Component.literal(" (" + Math.min(o.count(),
                            Quests.count(p, o.items().getFirst())) + "/" + o.count() + ")");
            // With several items, counts those each held at the full count. With a count of 2 and
            // three items held as 3, 1 and 0, this reads " (1/3)".
            case Quest.Obtain o -> {
                int have = 0;
                for (String i : o.items()) {
                    if (Quests.count(p, i) >= o.count()) {
                        have++;
                    }
                }
                yield Component.literal(" (" + have + "/" + o.items().size() + ")");
            }
            // An entity id without a namespace gets "differential:", so "x" becomes
            // "differential:x". Parsing and re-stringifying gives the key looked up in the kill
            // tally.
            case Quest.Kill k -> Component.literal(" (" + Math.min(k.count(),
                    progress.kills(Identifier.parse(k.entity().contains(":") ? k.entity() : "differential:" + k.entity())
                            .toString())) + "/" + k.count() + ")");
            // Progress is the size of the player's known-spell set from the arcana attachment,
            // capped at the target.
            case Quest.Spells s ->
                    Component.literal(" (" + Math.min(s.count(),
                            p.getData(ArcaneRegistry.ARCANA.get()).known().size()) + "/" + s.count() + ")");
            default -> Component.empty();
        };
    }

    /** A chapter tab: item icon, title, and a dot when it has unclaimed rewards. */
    private final class ChapterButton extends Button {

        private final Quest.Chapter c;

        ChapterButton(int x, int y, Quest.Chapter c, Runnable action) {
            // A height of 19 on a 20-pixel stride leaves a one-pixel gap between tabs.
            super(x, y, SIDE_W, 19, Component.translatable(c.key()), b -> action.run(), DEFAULT_NARRATION);
            this.c = c;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            // The current tab gets a gold tint and a hovered or focused tab a faint white one; the
            // gold tint wins when both apply.
            boolean on = this.c == QuestScreen.this.chapter;
            if (on || this.isHoveredOrFocused()) {
                g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height,
                        on ? 0x40E8C77A : 0x20FFFFFF);
            }
            g.item(this.c.iconStack(), this.getX() + 2, this.getY() + 2);
            ClientText.fit(g, QuestScreen.this.font, this.getMessage(), this.getX() + 21, this.getY() + 6,
                    this.width - 21 - 8, on ? TITLE : TEXT, false);
            // Progress is re-read every frame, so the gold dot appears or vanishes as soon as a
            // reward becomes ready or is claimed.
            QuestProgress p = QuestScreen.progress();
            int ready = 0;
            for (Quest q : QuestBook.chapter(this.c)) {
                if (p.isDone(q.id()) && !p.isClaimed(q.id())) {
                    ready++;
                }
            }
            if (ready > 0) {
                g.fill(this.getX() + this.width - 6, this.getY() + 7, this.getX() + this.width - 2, this.getY() + 11, GOLD);
            }
        }
    }

    /** A node badge on the map. */
    private final class QuestNode extends Button {

        private final Quest q;

        QuestNode(int x, int y, Quest q) {
            // Selecting a badge switches to the detail view through rebuild, which removes all the
            // badges.
            super(x, y, NODE, NODE, Component.translatable(q.titleKey()), b -> {
                QuestScreen.this.selected = q;
                QuestScreen.this.rebuild();
            }, DEFAULT_NARRATION);
            this.q = q;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            QuestProgress p = QuestScreen.progress();
            boolean done = p.isDone(this.q.id());
            boolean claimed = p.isClaimed(this.q.id());
            boolean open = p.isUnlocked(this.q);
            // Flips every 450 milliseconds, so ready badges alternate between GOLD and a darker
            // gold.
            boolean pulse = (System.currentTimeMillis() / 450) % 2 == 0;
            // Frame precedence: claimed is green, then done (pulsing), then open grey, then
            // locked.
            int frame = claimed ? GREEN : done ? (pulse ? GOLD : 0xFFB08A2A) : open ? OPEN : LOCKED;
            g.fill(this.getX(), this.getY(), this.getX() + NODE, this.getY() + NODE, 0xFF0A0D12);
            g.outline(this.getX(), this.getY(), NODE, NODE, frame);
            if (this.isHoveredOrFocused()) {
                g.outline(this.getX() - 1, this.getY() - 1, NODE + 2, NODE + 2, 0xFFFFFFFF);
            }
            g.item(this.q.iconStack(), this.getX() + 3, this.getY() + 3);
            // Locked badges get a translucent black cover over the icon, inside the frame.
            if (!open) {
                g.fill(this.getX() + 1, this.getY() + 1, this.getX() + NODE - 1, this.getY() + NODE - 1, 0xA0000000);
            }
            if (done && !claimed) {
                g.text(QuestScreen.this.font, "!", this.getX() + NODE - 5, this.getY() - 3, GOLD, true);
            }
            if (claimed) {
                g.text(QuestScreen.this.font, "\u2714", this.getX() + NODE - 7, this.getY() + NODE - 8, GREEN, true);
            }
            // The tooltip follows mouse hover only, not keyboard focus. It uses the same status
            // text and colour as the detail view.
            if (this.isHovered()) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.translatable(this.q.titleKey()).withStyle(s -> s.withColor(TITLE)));
                tip.add(this.q.taskText().copy().withStyle(s -> s.withColor(TEXT)));
                tip.add(QuestScreen.status(this.q, p).copy().withStyle(s -> s.withColor(QuestScreen.statusColour(this.q, p))));
                g.setComponentTooltipForNextFrame(QuestScreen.this.font, tip, mouseX, mouseY);
            }
        }
    }
}
