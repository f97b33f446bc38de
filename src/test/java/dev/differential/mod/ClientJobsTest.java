/*
 * Tests the client side through a hosted Minecraft instance that shares a server player with the
 * test world. Screens are checked by reading back the strings, items and tooltips that extractGui
 * reports, and widgets are found by their message text and clicked just inside their corner.
 * Block-entity and entity renderers are checked through the named parts they submit, flattened to
 * strings by parts. Item tooltips are built by posting ItemTooltipEvent on the NeoForge bus. me()
 * clears the shared player's inventory and quest progress so that each screen test starts from the
 * same state.
 */
package dev.differential.mod;

import com.mojang.blaze3d.platform.InputConstants;
import dev.differential.mod.arcane.ArcanaData;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArtifactInventory;
import dev.differential.mod.arcane.ArtifactItem;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.GearSet;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.boss.CinderWarden;
import dev.differential.mod.boss.RimeSentinel;
import dev.differential.mod.client.ArtifactScreen;
import dev.differential.mod.client.EngineeringLogScreen;
import dev.differential.mod.client.FactoryScreen;
import dev.differential.mod.client.QuestScreen;
import dev.differential.mod.quest.Quest;
import dev.differential.mod.quest.QuestBook;
import dev.differential.mod.quest.QuestProgress;
import dev.differential.mod.quest.Quests;
import dev.differential.mod.statue.StatueBlock;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.WorksGear;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.WorksPower;
import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryMenu;
import dev.differential.mod.works.factory.FactoryRecipes;
import dev.differential.mod.world.Climate;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.Thermocline;
import dev.differential.mod.world.sovereign.Sovereign;
import dev.differential.mod.world.sovereign.VfxRay;
import dev.differential.mod.world.sovereign.VfxSigil;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The client: screens read back by their drawn text, renderers by their submitted parts, tooltips. */
class ClientJobsTest {
    /**
     * The chapters in the order the log's contents buttons are numbered and the forward button
     * walks through them; each name keys "log.differential.<chapter>.title" and its pages.
     */
    static final String[] CHAPTERS = {"getting_started", "heat", "engine", "work", "resistor", "water", "pumps",
            "cooling", "kiln", "control", "salt", "alchemy", "mana", "spells", "robes", "artifacts", "products",
            "factory", "logistics", "powered_gear", "thermocline", "diagnostics"};

    static Minecraft mc() {
        // Play.host() is called before reading the client singleton, the same way me() reaches the
        // hosted player.
        Play.host();
        return Minecraft.getInstance();
    }

    /** The server player the client plays as, with an empty inventory and no quest progress left from other tests. */
    static ServerPlayer me() {
        Launcher host = Play.host();
        ServerPlayer p = host.player;
        // The host's player is shared across tests, so its inventory and quest progress are reset
        // and the progress is synced to the client; the tick lets that sync arrive.
        p.getInventory().clearContent();
        p.setData(Quests.PROGRESS.get(), new QuestProgress());
        p.syncData(Quests.PROGRESS.get());
        Play.tick(1);
        return p;
    }

    static List<String> drawn() {
        // The mouse is placed at (-1, -1), off the screen, so no hover tooltip appears among the
        // drawn strings.
        return mc().extractGui(-1, -1, 0).strings();
    }

    static AbstractWidget widget(String message) {
        // Takes the first renderable whose message text matches; the failure message lists every
        // widget's text to help find a renamed button.
        return mc().screen.renderables().stream().filter(w -> w.getMessage().getString().equals(message)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + message + " in " + mc().screen.renderables().stream().map(w -> w.getMessage().getString()).toList()));
    }

    static void click(AbstractWidget w) {
        // Clicks one pixel inside the widget's top-left corner with button 0 and asserts that the
        // screen handled the click.
        assertTrue(mc().screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0), w.getMessage().getString());
    }

    /** The page-turn button pointing forward (the rightmost), or null. */
    static AbstractWidget forward() {
        // Only a page button right of the screen's centre counts, so a lone back button on the
        // left gives null.
        return mc().screen.renderables().stream().filter(w -> w instanceof PageButton).max(Comparator.comparingInt(AbstractWidget::getX))
                .filter(w -> w.getX() > mc().screen.width / 2).orElse(null);
    }

    static int pages(String chapter) {
        int n = 0;
        while (Language.getInstance().has("log.differential." + chapter + "." + (n + 1))) n++;
        return n;
    }

    /**
     * Opens the Engineering Log from the player's hand, walks every page of every chapter in
     * order, then follows its link to the quests.
     */
    @Test
    void theEngineeringLogOpensTheHandbookWithItsChaptersPagesAndTheQuestLink() {
        ServerPlayer p = me();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Differential.ENGINEERING_LOG.get()));
        // The tick lets the client see the log placed in the hand before it is used on the client
        // side.
        Play.tick(1);
        Minecraft mc = mc();
        mc.player.getItemInHand(InteractionHand.MAIN_HAND).use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(EngineeringLogScreen.class, mc.screen);
        List<String> contents = drawn();
        assertTrue(contents.contains(Play.text("item.differential.engineering_log")), contents.toString());
        assertTrue(contents.contains(Play.text("log.differential.subtitle")), contents.toString());
        assertTrue(contents.contains(Play.text("log.differential.contents")), contents.toString());
        // widget throws if any chapter's numbered button, "N.  title" with two spaces, is missing.
        for (int i = 0; i < CHAPTERS.length; i++) widget((i + 1) + ".  " + Play.text("log.differential." + CHAPTERS[i] + ".title"));

        click(widget("1.  " + Play.text("log.differential." + CHAPTERS[0] + ".title")));
        for (String chapter : CHAPTERS) {
            List<String> seen = new ArrayList<>();
            // Page 1's text is wrapped at 124 pixels, and its first wrapped line must be on screen
            // when the chapter opens.
            String first = mc.font.split(Component.translatable("log.differential." + chapter + ".1"), 124).getFirst().getString();
            assertTrue(drawn().contains(first), chapter + ": " + drawn());
            while (true) {
                // Collects the "- n -" page markers from each view and turns forward until as many
                // markers as the chapter has pages have been seen.
                for (String s : drawn()) if (s.matches("- \\d+ -")) seen.add(s);
                if (seen.size() >= pages(chapter)) break;
                click(forward());
            }
            List<String> expected = new ArrayList<>();
            for (int n = 1; n <= pages(chapter); n++) expected.add("- " + n + " -");
            // The markers must run 1 to n exactly, so a skipped or repeated page fails.
            assertEquals(expected, seen, chapter);
            // Turning past a chapter's last page leads into the next chapter.
            if (forward() != null) click(forward());
        }
        assertNull(forward(), "the last page of the last chapter has no next page");

        click(widget(Play.text("quest.differential.open_quests")));
        assertInstanceOf(QuestScreen.class, mc.screen);
        mc.setScreen(null);
    }

    static AbstractWidget node(Quest q) {
        // Quest nodes are picked out by their class's simple name and their title text.
        return mc().screen.renderables().stream().filter(w -> w.getClass().getSimpleName().equals("QuestNode")
                && w.getMessage().getString().equals(Play.text(q.titleKey()))).findFirst().orElseThrow();
    }

    static String status(ServerPlayer p, Quest q) {
        var progress = Quests.of(p);
        // The status follows a fixed order: claimed wins over ready (done), which wins over open
        // (unlocked), and locked is the fallback.
        return Play.text("quest.differential.status." + (progress.isClaimed(q.id()) ? "claimed"
                : progress.isDone(q.id()) ? "ready" : progress.isUnlocked(q) ? "open" : "locked"));
    }

    /**
     * Walks the quest screen's chapter tabs and node tooltips, then checks one quest's detail view
     * and the claim and claim-all buttons.
     */
    @Test
    void theQuestScreenShowsTheMapTheDetailAndClaims() {
        ServerPlayer p = me();
        for (String id : List.of("engineering_log", "field_kit", "hot_plate")) p.getInventory().add(QuestJobsTest.item(id));
        // Five conveyor belts, so that quest's task later reads 5 of its 8.
        p.getInventory().add(QuestJobsTest.item("conveyor_belt").copyWithCount(5));
        // Twenty ticks give the quest checks time to notice the new items before field_kit is
        // claimed.
        Play.tick(20);
        QuestJobsTest.claim(p, "field_kit");
        Play.tick(1);
        Minecraft mc = mc();
        mc.setScreen(new QuestScreen());
        for (Quest.Chapter c : Quest.Chapter.values()) {
            click(widget(Play.text(c.key())));
            List<Quest> quests = QuestBook.chapter(c);
            long done = quests.stream().filter(q -> Quests.of(p).isDone(q.id())).count();
            // Each chapter tab shows its number of completed quests over its total, e.g. "2 / 7".
            assertTrue(drawn().contains(done + " / " + quests.size()), c + ": " + drawn());
            for (Quest q : quests) {
                AbstractWidget n = node(q);
                // Hovering a node's corner gives three tooltip lines: its title, its task text and
                // its status.
                GuiGraphicsExtractor g = mc.extractGui(n.getX() + 1, n.getY() + 1, 0);
                assertEquals(List.of(Play.text(q.titleKey()), q.taskText().getString(), status(p, q)), g.tooltip());
            }
        }
        click(widget(Play.text(Quest.Chapter.WORKSHOP.key())));
        List<String> map = drawn();
        // The Workshop map is expected to show exactly one claimed badge and two ready badges.
        assertEquals(1, map.stream().filter(s -> s.equals("\u2714")).count(), "one claimed badge");
        assertEquals(2, map.stream().filter(s -> s.equals("!")).count(), "two ready badges");

        Quest belt = QuestBook.get("conveyor_belt");
        click(widget(Play.text(belt.chapter().key())));
        click(node(belt));
        List<String> detail = drawn();
        assertTrue(detail.contains(Play.text("quest.differential.status.locked")), detail.toString());
        // The task line with its count is wrapped at 212 pixels, and only its first wrapped line
        // is compared.
        String task = Play.text("quest.differential.task") + belt.taskText().getString() + " (5/8)";
        assertTrue(detail.contains(mc.font.split(Component.literal(task), 212).getFirst().getString()), task + " in " + detail);
        GuiGraphicsExtractor g = mc.extractGui(-1, -1, 0);
        List<ItemStack> items = g.items().stream().map(GuiGraphicsExtractor.DrawnItem::stack).toList();
        // The rewards are the last items drawn, in reward order.
        List<ItemStack> rewards = items.subList(items.size() - belt.rewards().size(), items.size());
        for (int i = 0; i < rewards.size(); i++) assertTrue(ItemStack.matches(belt.rewards().get(i).stack(), rewards.get(i)), rewards.get(i).toString());
        assertTrue(detail.contains(Play.text("quest.differential.xp", belt.xp())), detail.toString());

        Quest log = QuestBook.get("engineering_log");
        click(widget(Play.text(log.chapter().key())));
        click(node(log));
        assertTrue(drawn().contains(Play.text("quest.differential.status.ready")));
        // The count before claiming, so the claim must add exactly the first reward's stack size.
        int bread = QuestJobsTest.count(p, log.rewards().getFirst().stack());
        click(widget(Play.text("quest.differential.claim")));
        assertEquals(bread + log.rewards().getFirst().stack().getCount(), QuestJobsTest.count(p, log.rewards().getFirst().stack()));
        Play.tick(1);
        assertTrue(drawn().contains(Play.text("quest.differential.status.claimed")), drawn().toString());
        // Once claimed, the claim button is gone, so looking for it throws.
        assertThrows(AssertionError.class, () -> widget(Play.text("quest.differential.claim")), "no claim button once claimed");

        // The claim-all button shows how many quests are ready, here one; pressing it claims
        // hot_plate and leaves a disabled button reading zero.
        click(widget(Play.text("quest.differential.claim_all", 1)));
        assertTrue(Quests.of(p).isClaimed("hot_plate"));
        Play.tick(1);
        assertFalse(widget(Play.text("quest.differential.claim_all", 0)).active);
        mc.setScreen(null);
    }

    /** A thermocouple on a lava hot plate and a cold plate, a copper cable east of it and an ore washer beside the cable's end. */
    static BlockPos poweredWasher(ServerPlayer p, BlockPos at) {
        // The thermocouple sits three blocks west of the site, with lava two blocks south of it,
        // the hot plate between them and the cold plate one block north.
        BlockPos tc = at.offset(-3, 0, 0);
        Play.level().setBlock(tc.offset(0, 0, 2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, tc.offset(0, 0, 1), Differential.HOT_PLATE_ITEM.get());
        Play.place(p, tc.offset(0, 0, -1), Differential.COLD_PLATE_ITEM.get());
        // The yaw is fixed before placing the array, so its facing does not depend on where the
        // player last looked.
        p.setYRot(0);
        Play.place(p, tc, WorksPower.THERMOCOUPLE_ARRAY.get());
        Play.place(p, tc.east(1), WorksPower.COPPER_CABLE.get());
        Play.place(p, tc.east(2), WorksPower.COPPER_CABLE.get());
        // The washer sits one block south of the second cable, two blocks east of the
        // thermocouple.
        BlockPos washer = tc.offset(2, 0, 1);
        Play.place(p, washer, WorksFactory.of(FactoryKind.ORE_WASHER).get());
        return washer;
    }

    /** The tooltip at (x, y) of a 176 x 166 panel centred on the screen. */
    static List<String> tooltipAt(Screen screen, int x, int y) {
        // The panel's left edge is (width - 176) / 2; on a 480-pixel-wide screen that is 152, so x
        // = 12 hovers at 164.
        return mc().extractGui((screen.width - 176) / 2 + x, (screen.height - 166) / 2 + y, 0).tooltip();
    }

    static boolean clickAt(Screen screen, int x, int y) {
        return screen.mouseClicked((screen.width - 176) / 2 + x, (screen.height - 166) / 2 + y, 0);
    }

    /**
     * Powers an ore washer from a thermocouple grid, loads it with water and input, then checks
     * the factory screen's readouts, tooltips and its redstone and eject buttons.
     */
    @Test
    void theFactoryScreenShowsEnergyProgressRateAndWaterAndItsButtonsWork() {
        ServerPlayer p = me();
        BlockPos at = Play.site();
        p.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() - 3.5);
        BlockPos washer = poweredWasher(p, at);
        // The water bucket fills the washer, and the empty hand that follows opens its menu.
        Play.click(p, washer, new ItemStack(Items.WATER_BUCKET));
        Play.click(p, washer, ItemStack.EMPTY);
        FactoryMenu server = assertInstanceOf(FactoryMenu.class, p.containerMenu);
        // Sixteen of the first example item for the washer's first recipe input go into hotbar
        // slot 0.
        p.getInventory().setItem(0, FactoryRecipes.all(FactoryKind.ORE_WASHER).getFirst().inputs().getFirst().examples().getFirst().copyWithCount(16));
        // The slot index skips the machine's slots and the 27 main-inventory slots, reaching the
        // hotbar slot holding the input, so shift-clicking moves it into the machine.
        server.quickMoveStack(p, server.kind().slotCount() + 27);
        Play.tick(1);
        FactoryScreen screen = assertInstanceOf(FactoryScreen.class, mc().screen);
        // Before any ticks pass, the screen shows the idle line.
        assertTrue(drawn().contains(Play.text("screen.differential.factory.idle")), drawn().toString());
        Play.tick(200);
        assertTrue(server.rate() > 0 && server.energy() > 0 && server.progress() > 0, "the washer works on grid power");
        // The rate is shown with grouping separators, e.g. 1200 becomes "1,200 W".
        assertTrue(drawn().contains(String.format("%,d W", server.rate())), drawn().toString());
        // Energy and capacity are shown in thousands with one decimal place, e.g. 12345 becomes
        // "12.3".
        assertEquals(List.of(Play.text("screen.differential.factory.energy", String.format("%.1f", server.energy() / 1000.0),
                        String.format("%.1f", server.capacity() / 1000.0)), Play.text("screen.differential.factory.rating", server.rating())),
                tooltipAt(screen, 12, 30));
        assertEquals(List.of(Play.text("screen.differential.factory.water", server.water(), FactoryBlockEntity.WATER_CAPACITY), Play.text("screen.differential.factory.water_hint")),
                tooltipAt(screen, 26, 30));
        // The progress tooltip shows the progress value divided by ten.
        assertEquals(List.of(Play.text("screen.differential.factory.progress", server.progress() / 10)), tooltipAt(screen, 80, 40));

        assertEquals(List.of(Play.text("screen.differential.factory.redstone.ignore")), tooltipAt(screen, 135, 5));
        // The redstone button moves the mode from ignore to LOW, and its tooltip follows.
        assertTrue(clickAt(screen, 135, 5));
        assertEquals(FactoryBlockEntity.Redstone.LOW, server.redstone());
        assertEquals(List.of(Play.text("screen.differential.factory.redstone.low")), tooltipAt(screen, 135, 5));
        assertEquals(List.of(Play.text("screen.differential.factory.eject_on")), tooltipAt(screen, 153, 5));
        // The eject button starts on, and one click turns it off.
        assertTrue(clickAt(screen, 153, 5));
        assertFalse(server.eject());
        assertEquals(List.of(Play.text("screen.differential.factory.eject_off")), tooltipAt(screen, 153, 5));
        p.closeContainer();
        Play.tick(1);
        assertNull(mc().screen);
    }

    /**
     * Opens the artifact screen with the K key to check where an equipped artifact is drawn, then
     * reads the mana figures from the HUD.
     */
    @Test
    void theArtifactKeyOpensTheArtifactSlotsAndTheHudShowsMana() {
        ServerPlayer p = me();
        ArtifactItem.Artifact band = ArtifactItem.Artifact.AERONAUTS_BAND;
        // The artifact's slot index is the position of its kind in ArtifactInventory.SLOTS.
        int slot = List.of(ArtifactInventory.SLOTS).indexOf(band.kind);
        ArtifactInventory artifacts = p.getData(ArcaneRegistry.ARTIFACTS.get());
        artifacts.clearContent();
        artifacts.setItem(slot, new ItemStack(ArcaneRegistry.ARTIFACT_ITEMS.get(band).get()));
        KeyMapping.click(InputConstants.KEY_K);
        // Two ticks are allowed between the key press and the screen opening.
        Play.tick(2);
        Screen screen = assertInstanceOf(ArtifactScreen.class, mc().screen);
        GuiGraphicsExtractor g = mc().extractGui(-1, -1, 0);
        int left = (screen.width - 176) / 2, top = (screen.height - 166) / 2;
        // Slot k is drawn at left + 26 + 18k, top + 35; slot 2, for example, is at left + 62.
        assertTrue(g.items().stream().anyMatch(i -> i.stack().is(ArcaneRegistry.ARTIFACT_ITEMS.get(band).get())
                && i.x() == left + 26 + slot * 18 && i.y() == top + 35), g.items().toString());
        p.closeContainer();
        Play.tick(1);

        ArcanaData data = p.getData(ArcaneRegistry.ARCANA.get());
        // Finds the HUD line by the first word of the mana message, built with empty arguments.
        String hud = drawn().stream().filter(s -> s.startsWith(Play.text("hud.differential.mana", "", "").split(" ")[0])).findFirst().orElseThrow();
        // Every run of non-digits becomes a space, so "Mana 37 / 100" gives ["37", "100"]: the
        // mana, within one, and the capacity rounded to whole units.
        String[] parts = hud.replaceAll("[^0-9]+", " ").trim().split(" ");
        assertEquals(data.pool().mana(), Double.parseDouble(parts[0]), 1.0, hud);
        assertEquals(String.format("%.0f", data.pool().capacity()), parts[1], hud);
        mc().options.hideGui = true;
        // With the GUI hidden, the mana line is not drawn.
        assertFalse(drawn().contains(hud), "a hidden GUI shows no mana");
        mc().options.hideGui = false;
    }

    static List<String> tooltip(ItemStack stack) {
        // The list starts with the hover name, as a real tooltip does, so event handlers add their
        // lines after it.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, mc().player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * Gear tooltips show the set header, the bonus and the lining; lining alone is appended after
     * the item's own lines; and every other mod item shows exactly its translated lines.
     */
    @Test
    void tooltipsShowTheLiningTheItemsOwnLinesAndTheSetBonus() {
        ServerPlayer p = me();
        GearSet set = GearSet.IGNIUM;
        List<ItemStack> pieces = Gear.PIECES.get(set).stream().map(d -> new ItemStack(d.get())).toList();
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Only the helmet is worn, so the set header counts one piece.
        p.setItemSlot(slots[0], pieces.get(0).copy());
        Play.tick(1);
        ItemStack lined = pieces.get(1).copy();
        lined.set(Climate.LINING.get(), Climate.Lining.COOLWEAVE);
        String header1 = Play.text("set.differential.header", Play.text("set.differential." + set.id()), 1);
        String bonus = Play.text("set.differential." + set.id() + ".bonus");
        String lining = Play.text("tooltip.differential.lining.coolweave");
        // Expected order: name, set header, set bonus, then the lining line last.
        assertEquals(List.of(lined.getHoverName().getString(), header1, bonus, lining), tooltip(lined));
        for (int i = 0; i < 4; i++) p.setItemSlot(slots[i], pieces.get(i).copy());
        Play.tick(1);
        // With all four pieces worn, the header's count becomes 4.
        assertEquals(Play.text("set.differential.header", Play.text("set.differential." + set.id()), 4), tooltip(lined).get(1));
        for (EquipmentSlot slot : slots) p.setItemSlot(slot, ItemStack.EMPTY);
        Play.tick(1);

        ItemStack bucket = new ItemStack(Items.BUCKET);
        assertEquals(List.of(bucket.getHoverName().getString()), tooltip(bucket), "a vanilla item gets nothing");
        ItemStack plain = ItemStack.EMPTY;
        for (Item item : BuiltInRegistries.ITEM) {
            // Picks the first registered armor item that belongs to no gear set; later matches are
            // ignored because plain is no longer empty.
            if (plain.isEmpty() && Climate.isArmor(new ItemStack(item)) && Gear.setOf(new ItemStack(item)) == null) plain = new ItemStack(item);
        }
        List<String> before = tooltip(plain);
        plain.set(Climate.LINING.get(), Climate.Lining.WARMWEAVE);
        List<String> after = new ArrayList<>(before);
        after.add(Play.text("tooltip.differential.lining.warmweave"));
        assertEquals(after, tooltip(plain), "the lining line comes after the item's own lines");

        Language lang = Language.getInstance();
        int described = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("differential") || Gear.setOf(new ItemStack(item)) != null) continue;
            List<String> expected = new ArrayList<>(List.of(new ItemStack(item).getHoverName().getString()));
            // Expected lines are the base key, then ".2", then ".3", while each exists. Size goes
            // 1 → 2 → 3 → 4, and at 4 the cap stops the loop, so at most three lines follow the
            // name.
            for (String key = "tooltip.differential." + id.getPath(); lang.has(key) && expected.size() <= 3; key = "tooltip.differential." + id.getPath() + "." + (expected.size() + 1)) {
                expected.add(Play.text(key));
            }
            if (expected.size() > 1) described++;
            // Every mod item outside a gear set must match exactly, so an item without keys shows
            // only its name.
            assertEquals(expected, tooltip(new ItemStack(item)), id.toString());
        }
        assertTrue(described > 0, "some item has its own tooltip lines");
    }

    static List<String> parts(SubmitNodeStorage storage) {
        List<String> out = new ArrayList<>();
        for (SubmitNodeStorage.Submitted sub : storage.submitted()) {
            // The partial-model prefix is stripped, so "block_model
            // differential:block/partial/pump_rotor" becomes "block_model pump_rotor".
            for (String w : sub.what()) out.add(sub.kind() + " " + w.replace("differential:block/partial/", ""));
            // A submission naming nothing is reduced to its kind, followed by "vertices" if it
            // carries any or "none" if not.
            if (sub.what().isEmpty()) out.add(sub.kind() + (sub.vertices().isEmpty() ? " none" : " vertices"));
        }
        return out;
    }

    /**
     * The moving parts each kinetic block's renderer must submit, in order. A repeated name means
     * the same part is submitted twice, and an empty list means nothing is submitted.
     */
    static final Map<String, List<String>> KINETIC_PARTS = Map.ofEntries(
            Map.entry("flywheel", List.of("flywheel_wheel")), Map.entry("drive_shaft", List.of("drive_shaft")),
            Map.entry("gearbox", List.of("shaft_stub")), Map.entry("gradient_engine", List.of("engine_crank", "engine_piston")),
            Map.entry("hardened_gradient_engine", List.of("hardened_engine_crank", "hardened_engine_piston")),
            Map.entry("gradite_engine", List.of("hardened_engine_crank", "hardened_engine_piston")),
            Map.entry("pump", List.of("pump_rotor")), Map.entry("turbine", List.of("turbine_rotor")),
            Map.entry("governor", List.of("governor_spindle", "governor_ball", "governor_ball")),
            Map.entry("stroke_press", List.of("stroke_press_cam", "stroke_press_head")),
            Map.entry("grinding_mill", List.of("grinding_mill_stone")), Map.entry("dynamo", List.of("dynamo_rotor")),
            Map.entry("crusher", List.of("crusher_roller", "crusher_roller")),
            Map.entry("pulverizer", List.of("pulverizer_rollers")), Map.entry("metal_press", List.of("metal_press_ram")),
            Map.entry("wire_mill", List.of("wire_mill_rollers")), Map.entry("ore_washer", List.of("ore_washer_drum")),
            Map.entry("centrifuge", List.of("centrifuge_drum")), Map.entry("assembler", List.of("assembler_arm")),
            Map.entry("induction_furnace", List.of()), Map.entry("electrolyzer", List.of()));

    /**
     * Places every block that has a block-entity renderer, loads the ones that show items, and
     * compares each renderer's submitted parts with what it should draw.
     */
    @Test
    void everyBlockEntityRendererSubmitsItsParts() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -8));
        Minecraft mc = mc();
        Map<Block, BlockPos> placed = new LinkedHashMap<>();
        for (BlockEntityType<?> type : mc.getBlockEntityRenderDispatcher().renderers().keySet()) {
            for (Block block : BuiltInRegistries.BLOCK) {
                if (!type.isValid(block.defaultBlockState())) continue;
                int n = placed.size();
                // Blocks are laid out eight to a row, two blocks apart; the tenth block (n = 9)
                // goes at offset (-5, 0, -4).
                BlockPos pos = at.offset(-7 + 2 * (n % 8), 0, -6 + 2 * (n / 8));
                Play.place(p, pos, block.asItem());
                placed.put(block, pos);
            }
        }
        // A flywheel is placed beside the gearbox.
        Play.place(p, placed.get(Differential.GEARBOX.get()).east(1), Differential.FLYWHEEL_ITEM.get());
        Play.click(p, placed.get(WorksLogistics.CHARGING_STATION.get()), new ItemStack(WorksGear.POWER_DRILL.get()));
        Play.click(p, placed.get(WorksLogistics.SORTING_BELT.get()), new ItemStack(Items.COPPER_INGOT));
        ItemStack garment = Gear.PIECES.get(GearSet.IGNIUM).get(1).get().getDefaultInstance();
        Play.click(p, placed.get(Thermocline.WEATHERWEAVING_STATION.get()), garment.copy());
        Play.click(p, placed.get(Thermocline.WEATHERWEAVING_STATION.get()), new ItemStack(Thermocline.COOLWEAVE_LINING.get()));
        Play.tick(1);

        for (var e : placed.entrySet()) {
            String id = BuiltInRegistries.BLOCK.getKey(e.getKey()).getPath();
            // Each block entity is rendered at partial tick 0.5.
            List<String> drawn = parts(mc.renderBlockEntity(e.getValue(), 0.5F));
            List<String> expected;
            if (KINETIC_PARTS.containsKey(id)) {
                expected = KINETIC_PARTS.get(id).stream().map(x -> "block_model " + x).toList();
            } else if (e.getKey() instanceof StatueBlock statue) {
                Entity boss = statue.statue().type().create(Play.level(), EntitySpawnReason.LOAD);
                boss.setPos(Vec3.atBottomCenterOf(e.getValue()));
                // A statue must submit the same parts as its boss rendered at the same spot.
                expected = parts(mc.renderEntity(boss, 0.5F));
            } else {
                expected = switch (id) {
                    case "charging_station" -> List.of("item differential:power_drill");
                    case "sorting_belt" -> List.of("item minecraft:copper_ingot");
                    case "conveyor_belt" -> List.of();
                    case "weatherweaving_station" -> List.of("item " + BuiltInRegistries.ITEM.getKey(garment.getItem()), "item differential:coolweave_lining");
                    // A renderer block without an expectation here fails the test.
                    default -> throw new AssertionError("no expectation for " + id);
                };
            }
            assertEquals(expected, drawn, id);
        }
    }

    /**
     * Checks every mod entity renderer's submitted parts, then the Sovereign's shield during a
     * transition and the shard particles from its first mask breaking.
     */
    @Test
    void everyEntityRendererSubmitsItsModelLayersOrItem() {
        BlockPos at = Play.site();
        Vec3 c = Vec3.atBottomCenterOf(at);
        Minecraft mc = mc();
        // The ray and the sigil are built through their spawn helpers and reused below, since a
        // bare created entity of these types is not used.
        VfxRay ray = VfxRay.between(Play.level(), c, c.add(4, 3, 0), VfxRay.Style.STRING, 0.2F, 40);
        VfxSigil sigil = VfxSigil.spawn(Play.level(), c, 3.0F, VfxSigil.Style.SUMMON, 40);
        Play.tick(5);
        int types = 0;
        for (EntityType<?> type : mc.getEntityRenderDispatcher().renderers().keySet()) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            if (!id.startsWith("differential:")) continue;
            types++;
            // Every other type is created fresh and set at the site's centre.
            Entity e = type == ray.getType() ? ray : type == sigil.getType() ? sigil : type.create(Play.level(), EntitySpawnReason.TRIGGERED);
            if (e != ray && e != sigil) e.setPos(c);
            SubmitNodeStorage storage = mc.renderEntity(e, 0.5F);
            List<String> drawn = parts(storage);
            if (e instanceof ThrowableItemProjectile thrown) {
                assertEquals(List.of("item " + BuiltInRegistries.ITEM.getKey(thrown.getItem().getItem())), drawn, id);
            } else if (e instanceof LivingEntity) {
                assertFalse(storage.submitted().isEmpty(), id);
                SubmitNodeStorage.Submitted body = storage.submitted().getFirst();
                assertEquals("model", body.kind(), id);
                // A living entity's first submission must be a model with posed parts.
                assertFalse(body.parts().isEmpty(), id + " has posed parts");
                if (e instanceof Sovereign) {
                    // Model names are folded to "model", so the Sovereign must submit exactly two
                    // models followed by string geometry.
                    assertEquals(List.of("model", "model", "custom_geometry vertices").toString(),
                            drawn.stream().map(x -> x.startsWith("model") ? "model" : x).toList().toString(), "body, glow, strings");
                    // (light >> 4) & 15 reads the block-light nibble of the packed light value,
                    // e.g. 0x00F000F0 gives 15.
                    assertTrue(((body.light() >> 4) & 15) >= 9, "the Sovereign is never darker than 9");
                }
                if (e instanceof CinderWarden || e instanceof RimeSentinel) assertEquals(15, (body.light() >> 4) & 15, id);
            } else {
                assertEquals(List.of("custom_geometry vertices"), drawn, id);
            }
        }
        // Exactly 23 mod entity types have renderers.
        assertEquals(23, types);

        // Struck to its first threshold, the Sovereign turns to its second act behind the shield
        Sovereign sovereign = SovereignRegistry.SOVEREIGN.get().create(Play.level(), EntitySpawnReason.TRIGGERED);
        sovereign.setPos(c);
        Play.level().addFreshEntity(sovereign);
        // A blow equal to maximum health stops at the first threshold and starts a transition.
        sovereign.hurtServer(Play.level(), Play.level().damageSources().playerAttack(Play.player(at)), sovereign.getMaxHealth());
        Play.tick(2);
        assertTrue(sovereign.transition() > 0);
        // During the transition a third model, the shield, is drawn.
        assertEquals(List.of("model", "model", "model", "custom_geometry vertices").toString(),
                parts(mc.renderEntity(sovereign, 0.5F)).stream().map(x -> x.startsWith("model") ? "model" : x).toList().toString(), "body, glow, shield, strings");
        // Forty ticks in, the first mask breaks and its shards reach the client's particle engine
        Play.tick(sovereign.transition() - 40);
        assertEquals(1, sovereign.mask());
        // Fourteen shard particles must reach the client within four blocks of the Sovereign on x
        // and z.
        assertEquals(14, mc.particleEngine.particles().stream().filter(x -> x.getClass().getSimpleName().equals("Shard")
                && Math.abs(x.getX() - sovereign.getX()) < 4 && Math.abs(x.getZ() - sovereign.getZ()) < 4).count());
    }

    /**
     * Makes one particle of each mod particle type and checks that each appears, that the shard
     * falls, and that all expire within 61 ticks.
     */
    @Test
    void theParticleProvidersMakeParticlesThatLiveOutTheirTime() {
        Minecraft mc = mc();
        List<Particle> made = new ArrayList<>();
        for (var type : List.of(SovereignRegistry.STRING_SPARK, SovereignRegistry.GRADIENT_EMBER, SovereignRegistry.VOID_MOTE, SovereignRegistry.MASK_SHARD)) {
            // Every particle starts at height 200 with zero velocity, so any fall comes from the
            // particle itself.
            made.add(mc.particleEngine.createParticle(type.get(), mc.level, 0.5, 200, 0.5, 0, 0, 0));
        }
        Play.tick(1);
        made.forEach(x -> assertTrue(x.isAlive() && mc.particleEngine.particles().contains(x)));
        double start = made.getLast().getY();
        Play.tick(30);
        // The last particle made is the mask shard.
        assertTrue(made.getLast().getY() < start, "the mask shard falls");
        Play.tick(30);
        made.forEach(x -> assertFalse(mc.particleEngine.particles().contains(x), "expired"));
    }

    /**
     * Checks that the client copy of an engine-charged wheel spins at the server's rate, and that
     * the stroke press shows its loaded ingot.
     */
    @Test
    void anEngineChargedWheelSpinsOnTheClientAtItsServerRateAndThePressShowsItsLoadedItem() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos wheel = ThermalMachinesTest.poweredWheel(p, at), press = wheel.relative(Direction.EAST);
        Play.place(p, press, Differential.STROKE_PRESS_ITEM.get());
        Play.tick(400);
        MemberBlockEntity server = (MemberBlockEntity) Play.level().getBlockEntity(wheel);
        MemberBlockEntity client = (MemberBlockEntity) mc().level.getBlockEntity(wheel);
        // The server and client block entities must be separate objects, so the match below really
        // crosses the sync.
        assertNotSame(server, client);
        assertTrue(server.animation() > 0.3F, "the engine charged the wheel");
        // The tolerance is 0.03 × max(1, animation): 0.03 at 0.5, and 0.06 at 2.0.
        assertEquals(server.animation(), client.animation(), 0.03F * Math.max(1F, client.animation()), "within setAnimation's threshold");
        float angle = client.advanceAngle(0);
        Play.tick(1);
        // Each tick adds animation × 18 degrees, modulo 360: at angle 350 with animation 1, the
        // next angle is 8.
        assertEquals((angle + client.animation() * 18F) % 360F, client.advanceAngle(0), 1e-3F, "it turns on the client's clock");

        assertFalse(parts(mc().renderBlockEntity(press, 0.5F)).contains("item minecraft:iron_ingot"));
        // The press is loaded with an ingot, and the tick carries that to the client's copy.
        Play.click(p, press, new ItemStack(Items.IRON_INGOT, 4));
        Play.tick(1);
        assertTrue(parts(mc().renderBlockEntity(press, 0.5F)).contains("item minecraft:iron_ingot"), "the client copy got the loaded ingot");
    }

    /**
     * Opens an ore washer's screen and hovers the hotbar's last slot, holding a seal ring, to
     * check its tooltip.
     */
    @Test
    void hoveringASealRingInAFactoryScreenShowsTheModsTooltipLine() {
        ServerPlayer p = me();
        BlockPos at = Play.site();
        p.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() - 3.5);
        Play.place(p, at, WorksFactory.of(FactoryKind.ORE_WASHER).get());
        Play.click(p, at, ItemStack.EMPTY);
        // Inventory slot 8 is the last hotbar slot.
        p.getInventory().setItem(8, new ItemStack(Differential.SEAL_RING.get()));
        Play.tick(1);
        Screen screen = assertInstanceOf(FactoryScreen.class, mc().screen);
        // Slot 8 starts at x = 8 + 8 × 18 = 152; hovering one pixel in gives 153, in the hotbar
        // row at y = 143.
        assertEquals(List.of(Play.text("item.differential.seal_ring"), Play.text("tooltip.differential.seal_ring")),
                tooltipAt(screen, 8 + 8 * 18 + 1, 143), "the hotbar's last slot");
        p.closeContainer();
        Play.tick(1);
    }
}
