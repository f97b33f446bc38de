/*
 * Checks quest behaviour through the Play harness by adding items, ticking the server, reading the
 * player's chat and sending claim payloads. Quest completion is checked every twenty ticks, and
 * one check announces every quest it completes, in chain order. A boss kill credits the killer and
 * every player within 64 blocks, and a claim pays each finished quest's items and experience once.
 * Further tests check that every name the quest book uses resolves and that the server-start check
 * logs nothing about unknown names. Two more cover the creative tabs, which place each item by its
 * tags, and the eight drinks.
 */
package dev.differential.mod;

import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.Spell;
import dev.differential.mod.arcane.SpellScrollItem;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.boss.CinderWarden;
import dev.differential.mod.quest.Quest;
import dev.differential.mod.quest.QuestBook;
import dev.differential.mod.quest.QuestProgress;
import dev.differential.mod.quest.Quests;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/** Quests: completion, kill credit, claiming, the book's reference check. */
class QuestJobsTest {

    /**
     * Resolves the path in the "differential" namespace to its registered item and wraps it in a
     * stack of one; the tests add these stacks to inventories so that quests asking for those
     * items complete.
     */
    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("differential", id)));
    }

    static String completed(String quest) {
        // The quest's translated name is nested inside the completion template, so this yields the
        // exact chat line a completion prints.
        return Play.text("quest.differential.complete", Play.text("quest.differential." + quest));
    }

    /** The chat lines since the given count. */
    static List<String> chatSince(ServerPlayer p, int from) {
        // Takes the messages from index from up to the current size, so passing a size recorded
        // before an action leaves only the lines that action added.
        return p.getSystemMessages().subList(from, p.getSystemMessages().size()).stream().map(c -> c.getString()).toList();
    }

    /** Ticks one at a time until the player's chat grows; returns the ticks it took (fails past the limit). */
    static int ticksUntilChat(ServerPlayer p, int limit) {
        // The baseline is taken once; each pass advances one tick and stops on the first growth.
        // If the message arrives on the twentieth tick, the result is 20.
        int size = p.getSystemMessages().size();
        for (int t = 1; t <= limit; t++) {
            Play.tick(1);
            if (p.getSystemMessages().size() > size) return t;
        }
        // fail throws, and its generic return type lets it stand in for the int result.
        return fail("no message in " + limit + " ticks");
    }

    @Test
    void questsCompleteEveryTwentyTicksInChainOrder() {
        ServerPlayer p = Play.player(Play.site());
        // Learning a spell is what completes first_spell, and it finishes in the same check as the
        // four item quests.
        Play.use(p, SpellScrollItem.of(Spell.MEND));
        for (String id : List.of("engineering_log", "hot_plate", "alembic", "ignis_essence")) p.getInventory().add(item(id));
        int before = p.getSystemMessages().size();
        // Where the first check falls inside its twenty-tick cycle depends on when the player
        // joined, so the tick count is not asserted here; all five completions arrive in one
        // batch.
        ticksUntilChat(p, 20);
        assertEquals(List.of(completed("engineering_log"), completed("hot_plate"), completed("alembic"),
                completed("ignis_essence"), completed("first_spell")), chatSince(p, before));
        p.getInventory().add(item("field_kit"));
        // Having just seen a check, the next one must come exactly twenty ticks later; the limit
        // of 40 makes a late check fail on this equality rather than on the limit.
        assertEquals(20, ticksUntilChat(p, 40), "the next check comes twenty ticks later");
        assertEquals(completed("field_kit"), Play.chat(p));
        Play.tick(40);
        // Six lines in total: five from the first check plus field_kit. The two checks in the
        // forty extra ticks add nothing for quests already done.
        assertEquals(6, chatSince(p, before).size(), "a done quest is not announced again");
    }

    @Test
    void reachingTheThermoclineCompletesTheVisitQuest() {
        ServerPlayer p = Play.player(Play.site());
        // These items carry the chain as far as rift_gate, which the thermocline visit quest
        // depends on.
        for (String id : List.of("engineering_log", "hot_plate", "cold_plate", "gradient_engine", "rift_gate")) p.getInventory().add(item(id));
        Play.tick(20);
        assertTrue(Quests.of(p).isDone("rift_gate"));
        Play.tick(40);
        assertFalse(Quests.of(p).isDone("thermocline"), "not there yet");
        ServerLevel thermocline = Play.host().server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse("differential:thermocline")));
        p.teleport(new TeleportTransition(thermocline, new Vec3(0.5, 120, 0.5), Vec3.ZERO, 0, 0, TeleportTransition.PLAY_PORTAL_SOUND));
        // Being in the thermocline dimension is enough; the next periodic check, within twenty
        // ticks, completes the visit quest.
        ticksUntilChat(p, 20);
        assertEquals(completed("thermocline"), Play.chat(p));
        p.teleport(new TeleportTransition(Play.level(), Vec3.atBottomCenterOf(Play.site()), Vec3.ZERO, 0, 0, TeleportTransition.PLAY_PORTAL_SOUND));
    }

    /**
     * The entity id under which kill credit is counted and read back.
     */
    static final String WARDEN = "differential:cinder_warden";

    /** A Cinder Warden standing at pos, as its summoning places it. */
    static CinderWarden warden(BlockPos pos) {
        // Created through the registered entity type and centred on the block with +0.5 on x and
        // z, then added to the level so that damage and death run normally.
        CinderWarden boss = Bosses.CINDER_WARDEN.get().create(Play.level(), EntitySpawnReason.TRIGGERED);
        boss.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        Play.level().addFreshEntity(boss);
        return boss;
    }

    static void slay(ServerPlayer by, CinderWarden boss) {
        // A hit of a million from a player-attack source is lethal, and the source names by as the
        // killer; the assertion confirms the boss really died.
        boss.hurtServer(Play.level(), Play.level().damageSources().playerAttack(by), 1.0E6F);
        assertTrue(boss.isDeadOrDying());
    }

    @Test
    void aBossKillCreditsEveryPlayerWithin64BlocksAndTheKillerWherever() {
        BlockPos at = Play.site();
        ServerPlayer near = Play.player(at.east(3));
        // edge stands 60 blocks east, inside the 64-block radius, while far at 100 blocks is
        // outside it.
        ServerPlayer edge = Play.player(at.east(60));
        ServerPlayer far = Play.player(at.east(100));
        // Only near gets the prerequisites for the cinder_warden quest, so edge earns kill credit
        // while its quest stays locked.
        for (String id : List.of("engineering_log", "field_kit", "ignition_core")) near.getInventory().add(item(id));
        Play.tick(20);
        slay(near, warden(at));
        assertEquals(1, Quests.of(near).kills(WARDEN));
        assertEquals(1, Quests.of(edge).kills(WARDEN));
        assertEquals(0, Quests.of(far).kills(WARDEN));
        assertEquals(completed("cinder_warden"), Play.chat(near), "the kill completes its quest at once");
        assertFalse(Quests.of(edge).isDone("cinder_warden"), "credit alone does not open a locked quest");

        // far is about 100 blocks from the boss yet still gets credit as the killer; near, 3
        // blocks away, gains a second credit from this kill.
        slay(far, warden(at));
        assertEquals(1, Quests.of(far).kills(WARDEN), "the killer is credited from any distance");
        assertEquals(2, Quests.of(near).kills(WARDEN));

        CinderWarden echo = warden(at);
        // A boss made into an echo changes nobody's count, not even the killer's.
        echo.makeEcho(0.5F);
        slay(near, echo);
        assertEquals(2, Quests.of(near).kills(WARDEN), "an echo earns nobody credit");
        assertEquals(1, Quests.of(far).kills(WARDEN));
    }

    static void claim(ServerPlayer p, String quest) {
        // Sends a Claim payload for the quest id to the server side with p as the sender, decoded
        // against p's level registries.
        PayloadRegistrar.deliverToServer(new Quests.Claim(quest), p, p.level().registryAccess());
    }

    static int count(ServerPlayer p, ItemStack like) {
        // Adds up every inventory slot whose item and components match like, so a scroll of one
        // spell is not counted as a scroll of another.
        int n = 0;
        for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) {
            ItemStack s = p.getInventory().getItem(slot);
            if (ItemStack.isSameItemSameComponents(s, like)) n += s.getCount();
        }
        return n;
    }

    /** Claims and checks that the player got exactly the rewards of the given quests (items and experience). */
    static void claimGives(ServerPlayer p, String claim, List<String> quests) {
        // Expected item rewards and total experience are gathered from the book for the listed
        // quests. An empty list expects nothing to change, which is how refused claims are
        // checked.
        List<ItemStack> rewards = new ArrayList<>();
        int xp = 0;
        for (String id : quests) {
            Quest q = QuestBook.get(id);
            q.rewards().forEach(r -> rewards.add(r.stack()));
            xp += q.xp();
        }
        // Each reward's current count is taken before the claim, so the comparison holds whatever
        // the player already carried.
        List<Integer> had = rewards.stream().map(r -> count(p, r)).toList();
        int xpBefore = p.totalExperience;
        claim(p, claim);
        for (int i = 0; i < rewards.size(); i++) {
            int expected = had.get(i) + rewards.get(i).getCount();
            // count matches by item and components, so rewards that share an item all show up in
            // one count. For example, two rewards of 2 and 3 of one item with 1 already held give
            // an expected 6 for each.
            for (int j = 0; j < rewards.size(); j++) if (j != i && ItemStack.isSameItemSameComponents(rewards.get(i), rewards.get(j))) expected += rewards.get(j).getCount();
            assertEquals(expected, count(p, rewards.get(i)), claim + ": " + rewards.get(i));
        }
        // Experience has to rise by exactly the summed quest xp, which proves no quest was paid
        // twice.
        assertEquals(xpBefore + xp, p.totalExperience, claim + ": experience");
        quests.forEach(id -> assertTrue(Quests.of(p).isClaimed(id), id));
    }

    @Test
    void claimingPaysEachReadyQuestOnce() {
        ServerPlayer p = Play.player(Play.site());
        // Learning AEGIS instead of MEND keeps MEND scrolls out of the inventory, so the later
        // count of one MEND scroll can only come from a reward.
        Play.use(p, SpellScrollItem.of(Spell.AEGIS));
        for (String id : List.of("engineering_log", "hot_plate", "alembic", "ignis_essence")) p.getInventory().add(item(id));
        Play.tick(20);
        claimGives(p, "engineering_log", List.of("engineering_log"));
        // A second claim of a quest already claimed pays nothing.
        claimGives(p, "engineering_log", List.of());
        claimGives(p, "crucible", List.of());
        assertFalse(Quests.of(p).isClaimed("crucible"), "an open quest cannot be claimed");
        // Claim.ALL pays every finished, unclaimed quest in one payload and leaves nothing
        // unclaimed.
        claimGives(p, Quests.Claim.ALL, List.of("hot_plate", "alembic", "ignis_essence", "first_spell"));
        assertEquals(1, count(p, SpellScrollItem.of(Spell.MEND)), "a scroll reward is a scroll of its spell");
        assertEquals(0, Quests.of(p).unclaimed());
        claimGives(p, Quests.Claim.ALL, List.of());
    }

    @Test
    void theServerStartFindsEveryNameTheBookUses() {
        // The test reads a barrier stack as a name that did not resolve to an item. Each required
        // quest id must exist in the book, and each kill target must be a registered entity in the
        // differential namespace.
        for (Quest q : QuestBook.all()) {
            assertFalse(q.iconStack().is(Items.BARRIER), q.id() + " icon");
            q.rewards().forEach(r -> assertFalse(r.stack().is(Items.BARRIER), q.id() + " reward " + r.item()));
            q.requires().forEach(r -> assertNotNull(QuestBook.get(r), q.id() + " requires " + r));
            if (q.task() instanceof Quest.Kill k) {
                assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse("differential:" + k.entity())), k.entity());
            }
        }
        // stderr is captured while the server-started event is posted. The sentinel warning proves
        // that logger output reaches the captured stream, so an absent error line means no error
        // was logged.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(Play.host().server));
            Differential.LOGGER.warn("check done");
        } finally {
            // Restoring stderr in finally keeps it from staying redirected if posting the event
            // throws.
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("check done"));
        assertFalse(captured.toString().contains("Quest book names an unknown"), captured.toString());
    }

    @Test
    void theSixTabsListEachItemInTheTabItsTagsChoose() {
        Play.host();
        List<ItemStack> forced = new ArrayList<>();
        // Stacks the gear catalogue forces into a tab are gathered first; each of them is expected
        // in ARMORY whatever its tags say.
        Gear.creativeCatalogue((stack, vis) -> forced.add(stack));
        // For every other item, the first kind in this order whose groups match one of the item's
        // tags wins, with MATERIALS as the fallback.
        List<DifferentialTabs.Kind> priority = List.of(DifferentialTabs.Kind.BESTIARY, DifferentialTabs.Kind.ARMORY,
                DifferentialTabs.Kind.ARCANA, DifferentialTabs.Kind.ENGINEERING, DifferentialTabs.Kind.MATERIALS,
                DifferentialTabs.Kind.BUILDING);
        Set<Item> shown = new HashSet<>();
        // The tabs form a chain: the first sits after the vanilla spawn-egg tab, and each later
        // one sits after the previous differential tab, in Kind declaration order.
        ResourceKey<CreativeModeTab> before = CreativeModeTabs.SPAWN_EGGS;
        for (DifferentialTabs.Kind kind : DifferentialTabs.Kind.values()) {
            Identifier id = Identifier.fromNamespaceAndPath("differential", kind.id);
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            assertEquals(List.of(before), tab.tabsBefore(), kind.id);
            before = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            assertEquals(Play.text("itemGroup.differential." + kind.id), tab.getDisplayName().getString());
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            assertFalse(tab.getDisplayItems().isEmpty(), kind.id + " is empty");
            for (ItemStack s : tab.getDisplayItems()) {
                shown.add(s.getItem());
                DifferentialTabs.Kind chosen = forced.stream().anyMatch(f -> ItemStack.isSameItemSameComponents(f, s))
                        ? DifferentialTabs.Kind.ARMORY
                        : priority.stream().filter(k -> k.groups.stream().anyMatch(s::is)).findFirst().orElse(DifferentialTabs.Kind.MATERIALS);
                assertEquals(chosen, kind, s + " in " + kind.id);
            }
        }
        // Every item registered in the differential namespace must appear in at least one tab.
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("differential")) assertTrue(shown.contains(item), item.toString());
        }
    }

    @Test
    void theEightDrinksGiveTheirEffectsAndLeaveABottle() {
        ServerPlayer p = Play.player(Play.site());
        // The keys are suppliers so that each registered item is resolved only when used. The
        // insertion order fixes the order in which the drinks are tried.
        Map<Supplier<? extends Item>, List<MobEffectInstance>> drinks = new LinkedHashMap<>();
        drinks.put(Differential.FIRE_WARD, List.of(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600)));
        drinks.put(Differential.TIDEBREATH, List.of(new MobEffectInstance(MobEffects.WATER_BREATHING, 3600)));
        drinks.put(Differential.STONESKIN, List.of(new MobEffectInstance(MobEffects.RESISTANCE, 2400)));
        drinks.put(Differential.WINDSTEP, List.of(new MobEffectInstance(MobEffects.SPEED, 2400, 1), new MobEffectInstance(MobEffects.JUMP_BOOST, 2400)));
        drinks.put(Differential.VITAL_TONIC, List.of(new MobEffectInstance(MobEffects.REGENERATION, 900, 1)));
        drinks.put(Differential.SHADE_DRAUGHT, List.of(new MobEffectInstance(MobEffects.INVISIBILITY, 3600), new MobEffectInstance(MobEffects.NIGHT_VISION, 3600)));
        drinks.put(Differential.LUMEN_TONIC, List.of(new MobEffectInstance(MobEffects.NIGHT_VISION, 6000)));
        drinks.put(Differential.FROSTGUARD, List.of(new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1)));
        for (var drink : drinks.entrySet()) {
            // Clearing effects first means the exact effect count below reflects this drink alone.
            p.removeAllEffects();
            Play.use(p, new ItemStack(drink.getKey().get()));
            assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE), drink.getKey().get().toString());
            assertEquals(drink.getValue().size(), p.getActiveEffects().size(), drink.getKey().get().toString());
            for (MobEffectInstance e : drink.getValue()) {
                MobEffectInstance got = p.getEffect(e.getEffect());
                // Duration and amplifier must both match, so a drink giving the right effect at
                // the wrong strength fails.
                assertEquals(e.getDuration(), got.getDuration(), drink.getKey().get().toString());
                assertEquals(e.getAmplifier(), got.getAmplifier(), drink.getKey().get().toString());
            }
        }
        p.getInventory().clearContent();
        // From a stack of two, one is drunk and the other stays in hand, so the empty bottle has
        // to go into the inventory.
        Play.use(p, new ItemStack(Differential.FIRE_WARD.get(), 2));
        assertEquals(1, p.getMainHandItem().getCount(), "one of two drunk");
        assertEquals(1, count(p, new ItemStack(Items.GLASS_BOTTLE)), "the bottle goes to the inventory");
        assertEquals(16, Differential.FIRE_WARD.get().getDefaultMaxStackSize());
    }
}
