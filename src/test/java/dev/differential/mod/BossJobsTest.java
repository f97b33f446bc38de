/*
 * Tests boss summoning, boss fights, statues, the Convergence Altar and the Sovereign by driving
 * the shared Play world as a player would. Each test takes a fresh Play.site() and spawns its own
 * players beside it. It then advances the server with Play.tick or stand, which heals the player
 * and puts them back on their spot after every tick. The helpers read state that players never see
 * directly: bar reaches the boss event by reflection, sureLoot reads the fixed part of a loot
 * table's JSON, and dropped totals the item entities on the ground. Tests that leave bosses or
 * minions behind discard every non-player entity near their site at the end.
 */
package dev.differential.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.statue.BossStatue;
import dev.differential.mod.statue.Statues;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.mob.Cinderling;
import dev.differential.mod.world.mob.Thermarch;
import dev.differential.mod.world.sovereign.ConvergenceAltarBlock;
import dev.differential.mod.world.sovereign.ConvergenceAltarBlockEntity;
import dev.differential.mod.world.sovereign.Marionette;
import dev.differential.mod.world.sovereign.Sovereign;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The bosses, statues, the Convergence Altar and the Sovereign, played as a player plays them. */
class BossJobsTest {

    /**
     * Every helper and test goes through Play's single shared level, so entities from other tests
     * live in the same world; this is why tests use fresh sites and clean up after themselves.
     */
    static ServerLevel level() {
        return Play.level();
    }

    /**
     * The box is the block's unit cube grown by r on every side, so r = 2 searches a 5 x 5 x 5
     * block region centred on the position.
     */
    static <T extends Entity> List<T> near(Class<T> type, BlockPos at, double r) {
        return level().getEntitiesOfClass(type, new AABB(at).inflate(r));
    }

    /** Summons with the item on the floor at the spot (one item of a pair used) and returns the boss. */
    static <T extends Mob> T summon(ServerPlayer p, BlockPos spot, Item item, Class<T> type) {
        // Two items, so the check below proves exactly one was used; with a single item, a count
        // of 0 would not show whether one item or the whole stack was taken.
        ItemStack hand = new ItemStack(item, 2);
        // The item is used on the top face of the block under the spot, so the boss is expected to
        // appear at the spot itself.
        assertEquals(InteractionResult.SUCCESS, Play.useOn(p, spot.below(), Direction.UP, hand));
        assertEquals(1, hand.getCount());
        List<T> found = near(type, spot, 2);
        // Exactly one match within two blocks: a second boss or none at all fails the summon.
        assertEquals(1, found.size());
        assertEquals(Play.text("message.differential.summon.awakens", found.get(0).getDisplayName()), Play.overlay(p));
        return found.get(0);
    }

    /** One tick of a fight the player stands through: healed and back on their spot after it (knockback would throw them off the floor). */
    static boolean stand(ServerPlayer p) {
        // The position is captured before the tick so it can be restored after any knockback.
        var spot = p.position();
        Play.tick(1);
        // Damage is judged before healing; because health is reset every call, each later call
        // reports only the damage taken in its own tick.
        boolean hurt = p.getHealth() < p.getMaxHealth();
        p.setHealth(p.getMaxHealth());
        p.teleportTo(spot.x, spot.y, spot.z);
        // Velocity is cleared as well as position, or momentum left by knockback would carry the
        // player off the spot on the next tick.
        p.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        return hurt;
    }

    static ServerBossEvent bar(DifferentialBoss boss) {
        try {
            // The boss event is looked up by name with access checks turned off, so the test can
            // reach it whatever its visibility; any reflection failure becomes an AssertionError
            // and fails the test.
            var m = DifferentialBoss.class.getDeclaredMethod("bossEvent");
            m.setAccessible(true);
            return (ServerBossEvent) m.invoke(boss);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The items a loot table of the mod's data always drops, with their fixed counts (conditional or ranged entries left out). */
    static Map<Item, Integer> sureLoot(String table) {
        // Tables are keyed by identifier in the mod's namespace, e.g. "entities/cinder_warden"
        // becomes differential:entities/cinder_warden; a table that is missing gives null and
        // fails the next assertion.
        JsonObject json = Launcher.dataFiles("loot_table").get(Identifier.fromNamespaceAndPath("differential", table));
        assertNotNull(json, table);
        Map<Item, Integer> out = new HashMap<>();
        for (JsonElement pool : json.getAsJsonArray("pools")) {
            JsonObject po = pool.getAsJsonObject();
            var entries = po.getAsJsonArray("entries");
            // Only unconditional pools with one entry and exactly one roll count as sure. A roll
            // range such as {"min":1,"max":3} is an object, not a primitive, so that pool is
            // skipped.
            if (po.has("conditions") || entries.size() != 1 || !po.get("rolls").isJsonPrimitive() || po.get("rolls").getAsInt() != 1) continue;
            JsonObject e = entries.get(0).getAsJsonObject();
            // Conditional entries and non-item entries such as tags or nested tables are skipped.
            if (e.has("conditions") || !e.get("type").getAsString().equals("minecraft:item")) continue;
            // An entry without a set_count function drops one item.
            int count = 1;
            boolean sure = true;
            if (e.has("functions")) for (JsonElement f : e.getAsJsonArray("functions")) {
                JsonObject fo = f.getAsJsonObject();
                // A numeric set_count sets the count. Any other function, or a ranged count
                // object, marks the entry as unsure and leaves it out.
                if (fo.get("function").getAsString().equals("minecraft:set_count") && fo.get("count").isJsonPrimitive()) count = fo.get("count").getAsInt();
                else sure = false;
            }
            Identifier id = Identifier.parse(e.get("name").getAsString());
            // Counts for the same item add up across pools, e.g. two pools that each drop 2 give
            // 4; names missing from the item registry are ignored.
            if (sure && BuiltInRegistries.ITEM.containsKey(id)) out.merge(BuiltInRegistries.ITEM.getValue(id), count, Integer::sum);
        }
        return out;
    }

    static int dropped(BlockPos at, Item item) {
        // Counts are summed over every item entity within 12 blocks, so drops split across several
        // stacks still add up to the total.
        return near(ItemEntity.class, at, 12).stream().filter(i -> i.getItem().is(item)).mapToInt(i -> i.getItem().getCount()).sum();
    }

    // ------------------------------------------------------------------ summons and boss fights

    @Test
    void aSummonItemWithoutRoomSaysSoAndIsKept() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 6));
        // A Sovereign statue block one above the site fills the room the boss needs, so the summon
        // below must be refused.
        level().setBlock(at.above(), Statues.BLOCK.get(BossStatue.SOVEREIGN).get().defaultBlockState(), 3);
        ItemStack hand = new ItemStack(Bosses.IGNITION_CORE.get());
        // A refused summon returns FAIL and leaves the stack untouched.
        assertEquals(InteractionResult.FAIL, Play.useOn(p, at.below(), Direction.UP, hand));
        assertEquals(1, hand.getCount());
        assertEquals(Play.text("message.differential.summon.no_room"), Play.overlay(p));
        assertTrue(near(DifferentialBoss.class, at, 4).isEmpty());
    }

    /**
     * The Cinder Warden's full fight: first hit, burning, boss bar, enrage below half health, and
     * its statue and loot on death.
     */
    @Test
    void theCinderWardenShowsItsBarSlamsEnragesAndDropsItsStatueAndLoot() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        var warden = summon(p, at, Bosses.IGNITION_CORE.get(), dev.differential.mod.boss.CinderWarden.class);
        float before = p.getHealth();
        // Ticks until the player's health first changes, for at most 200 ticks.
        for (int i = 0; i < 200 && p.getHealth() == before; i++) Play.tick(1);
        assertTrue(bar(warden).getPlayers().contains(p));
        // The first hit costs exactly the warden's ATTACK_DAMAGE attribute. If that attribute were
        // 8 and the player had 20 health, 12 would be expected.
        assertEquals(before - (float) warden.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), p.getHealth(), 1e-3);
        assertTrue(p.getRemainingFireTicks() > 0);
        assertFalse(warden.isEnraged());
        // One point below half the maximum; with a 300 maximum that is 149. The enrage check
        // happens on the next tick.
        warden.setHealth(warden.getMaxHealth() / 2 - 1);
        Play.tick(1);
        assertTrue(warden.isEnraged());
        // The bar's progress follows the health fraction, e.g. 149 / 300 is about 0.497.
        assertEquals(warden.getHealth() / warden.getMaxHealth(), bar(warden).getProgress(), 1e-4);
        // The blow is far above any health pool, and the following tick lets the death drops
        // spawn.
        warden.hurtServer(level(), p.damageSources().playerAttack(p), 10000);
        Play.tick(1);
        assertEquals(1, dropped(at, Statues.stack(BossStatue.CINDER_WARDEN).getItem()));
        sureLoot("entities/cinder_warden").forEach((item, n) -> assertEquals(n, dropped(at, item), item.toString()));
    }

    /**
     * The same fight checks, repeated for five summoning items: each boss must land two hits, show
     * its bar, enrage, and leave its statue and sure loot.
     */
    @Test
    void eachBossFightsHurtsItsFoeEnragesAndLeavesItsStatue() {
        Item[] summons = {Bosses.RIME_BEACON.get(), Bosses.UMBRAL_SIGIL.get(), ThermoMobs.CALDERA_BRAND.get(), ThermoMobs.RIME_HORN.get(), ThermoMobs.EQUILIBRIUM_SIGIL.get()};
        for (Item summon : summons) {
            BlockPos at = Play.site();
            ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
            DifferentialBoss boss = summon(p, at, summon, DifferentialBoss.class);
            int hits = 0;
            // stand heals the player every tick, so each tick that reports damage counts once; the
            // loop stops after two such ticks or 400 ticks.
            for (int t = 0; t < 400 && hits < 2; t++) {
                if (stand(p)) hits++;
            }
            // The type name labels every failure message so the failing boss can be identified.
            String name = boss.getType().toString();
            assertTrue(hits >= 2, name + " hits " + hits);
            assertTrue(bar(boss).getPlayers().contains(p), name);
            boss.setHealth(boss.getMaxHealth() / 2 - 1);
            Play.tick(1);
            assertTrue(boss.isEnraged(), name);
            boss.hurtServer(level(), p.damageSources().playerAttack(p), 100000);
            Play.tick(1);
            assertTrue(boss.isDeadOrDying(), name);
            // Drops are counted at the boss's own block, because it may have moved away from the
            // summoning spot during the fight.
            assertEquals(1, dropped(boss.blockPosition(), Statues.dropFor(boss.getType()).getItem()), name);
            // The loot table path comes from the entity type's registry path, e.g. differential:x
            // becomes "entities/x".
            sureLoot("entities/" + BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).getPath())
                    .forEach((item, n) -> assertEquals(n, dropped(boss.blockPosition(), item), name + " " + item));
            // Clears the boss, its drops and any minions, so the next boss's searches cannot find
            // leftovers.
            for (Entity e : near(Entity.class, at, 40)) if (!(e instanceof ServerPlayer)) e.discard();
        }
    }

    /**
     * Two boss features in one test: the Pyroclast's minions on enrage, and the Thermarch's stance
     * change with its on-screen warning.
     */
    @Test
    void thePyroclastCallsCinderlingsOnEnrageAndTheThermarchShiftsStanceWithAWarning() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        DifferentialBoss pyro = summon(p, at, ThermoMobs.CALDERA_BRAND.get(), DifferentialBoss.class);
        // Dropping the Pyroclast just below half health makes it call Cinderlings within a tick.
        pyro.setHealth(pyro.getMaxHealth() / 2 - 1);
        Play.tick(1);
        assertFalse(near(Cinderling.class, at, 16).isEmpty());
        pyro.discard();
        // The Cinderlings are removed from a wider radius than they were searched in, in case any
        // have already wandered off.
        for (Entity e : near(Cinderling.class, at, 40)) e.discard();

        BlockPos at2 = Play.site();
        ServerPlayer q = Play.player(at2.relative(Direction.WEST, 6));
        Thermarch arch = summon(q, at2, ThermoMobs.EQUILIBRIUM_SIGIL.get(), Thermarch.class);
        boolean hot = arch.isHot();
        // Records the starting stance, then stands through the fight until it flips, for at most
        // 400 ticks.
        for (int t = 0; t < 400 && arch.isHot() == hot; t++) {
            stand(q);
        }
        assertNotEquals(hot, arch.isHot());
        // The overlay names the new stance: "hot" or "cold".
        assertEquals(Play.text("message.differential.thermarch." + (arch.isHot() ? "hot" : "cold")), Play.overlay(q));
    }

    // ------------------------------------------------------------------ statues

    @Test
    void aPlacedStatueBlessesPlayersWithinTwelveBlocksEveryFortyTicks() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        ServerPlayer far = Play.player(at.relative(Direction.EAST, 8));
        // Moves the far player 13.5 blocks east of the block corner, i.e. 13 blocks from the
        // statue's centre: just outside the twelve-block range.
        far.teleportTo(at.getX() + 13.5, at.getY(), at.getZ() + 0.5);
        Play.place(p, at, Statues.stack(BossStatue.CINDER_WARDEN).getItem());
        assertSame(Statues.BLOCK.get(BossStatue.CINDER_WARDEN).get(), level().getBlockState(at).getBlock());
        // Forty ticks is one blessing period.
        Play.tick(40);
        var blessing = p.getEffect(BossStatue.CINDER_WARDEN.blessing);
        assertNotNull(blessing);
        assertEquals(BossStatue.CINDER_WARDEN.amplifier, blessing.getAmplifier());
        // The blessing lasts more than 200 ticks.
        assertTrue(blessing.getDuration() > 200);
        assertNull(far.getEffect(BossStatue.CINDER_WARDEN.blessing));
        // the Hollow Arcanist's stone tops up mana instead
        BlockPos at2 = Play.site();
        ServerPlayer m = Play.player(at2.relative(Direction.WEST, 2));
        var pool = m.getData(dev.differential.mod.arcane.ArcaneRegistry.ARCANA.get()).pool();
        // Draining the pool to empty lets any gain show, whatever mana the player started with.
        pool.drain(pool.mana());
        Play.place(m, at2, Statues.stack(BossStatue.HOLLOW_ARCANIST).getItem());
        // The baseline is taken after placement, so only mana gained over the next 40 ticks is
        // measured.
        double mana = pool.mana();
        Play.tick(40);
        // At least 3 mana must be gained in one period; the 1e-9 slack absorbs floating-point
        // error.
        assertTrue(pool.mana() >= mana + 3.0 - 1e-9, "mana " + mana + " -> " + pool.mana());
    }

    // ------------------------------------------------------------------ the Convergence Altar and the Sovereign

    /** Offers the six trophies one by one at a placed altar and waits out the ritual: returns the Sovereign. */
    static Sovereign ritual(ServerPlayer p, BlockPos altar) {
        // The trophies are offered in list order, and each offering must raise the altar's
        // OFFERINGS state by one.
        List<Item> trophies = SovereignRegistry.trophies();
        for (int i = 0; i < trophies.size(); i++) {
            ItemStack t = new ItemStack(trophies.get(i));
            assertEquals(InteractionResult.SUCCESS, Play.click(p, altar, t));
            // The offered one-item stack must be used up.
            assertTrue(t.isEmpty());
            assertEquals(i + 1, level().getBlockState(altar).getValue(ConvergenceAltarBlock.OFFERINGS));
            assertEquals(Play.text("message.differential.altar.offered", new ItemStack(trophies.get(i)).getHoverName(), i + 1), Play.overlay(p));
        }
        // After the sixth trophy the altar announces the ritual in chat.
        assertEquals(Play.text("message.differential.altar.ritual"), Play.chat(p));
        // One tick past RITUAL_TICKS so the ritual is sure to finish.
        Play.tick(ConvergenceAltarBlockEntity.RITUAL_TICKS + 1);
        List<Sovereign> found = near(Sovereign.class, altar, 8);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    void theAltarTakesTheSixTrophiesOneByOneAndItsRitualSummonsTheSovereign() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        Play.place(p, at, SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        // An empty hand asks the altar what it wants: the number offered so far (0) and every
        // trophy's name.
        Play.click(p, at, ItemStack.EMPTY);
        List<Item> trophies = SovereignRegistry.trophies();
        StringBuilder all = new StringBuilder();
        // Builds the names joined by ", ", the form the altar's message is expected to use.
        for (Item t : trophies) all.append(all.isEmpty() ? "" : ", ").append(new ItemStack(t).getHoverName().getString());
        assertEquals(Play.text("message.differential.altar.wants", 0, all.toString()), Play.chat(p));
        // a wrong item is refused: it stays in hand and the altar says what it wants
        ItemStack wrong = new ItemStack(Items.IRON_INGOT);
        Play.click(p, at, wrong);
        assertEquals(1, wrong.getCount());
        // The refused ingot leaves the offering count at zero.
        assertEquals(0, level().getBlockState(at).getValue(ConvergenceAltarBlock.OFFERINGS));
        // the first trophy twice: the second stays in hand
        Play.click(p, at, new ItemStack(trophies.get(0)));
        ItemStack again = new ItemStack(trophies.get(0));
        // A second copy of the first trophy is refused and stays in hand.
        Play.click(p, at, again);
        assertEquals(1, again.getCount());
        assertEquals(Play.text("message.differential.altar.already", again.getHoverName()), Play.overlay(p));
        Play.click(p, at, ItemStack.EMPTY);
        // With the first trophy in, the wanted list drops its first name: "A, B, C" becomes "B, C"
        // by cutting everything up to the first ", ".
        assertEquals(Play.text("message.differential.altar.wants", 1, all.substring(all.indexOf(", ") + 2)), Play.chat(p));
        level().setBlock(at, level().getBlockState(at), 3);
        // a fresh altar for the full rite
        BlockPos at2 = Play.site();
        ServerPlayer q = Play.player(at2.relative(Direction.WEST, 3));
        Play.place(q, at2, SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        Sovereign sovereign = ritual(q, at2);
        // The Sovereign appears within one block of 3.6 above the altar's y (0.5 + 0.4 + 4.5 -
        // 1.8).
        assertEquals(at2.getY() + 0.5 + 0.4 + 4.5 - 1.8, sovereign.getY(), 1.0);
        // The finished ritual resets the altar's offerings to zero.
        assertEquals(0, level().getBlockState(at2).getValue(ConvergenceAltarBlock.OFFERINGS));
        assertEquals(Play.text("message.differential.summon.awakens", sovereign.getDisplayName()), Play.overlay(q));
        sovereign.discard();
    }

    /**
     * The Sovereign's three phases: health floors that stop overkill, transitions that ignore
     * damage, the spell ward, and its drops on death.
     */
    @Test
    void theSovereignFightsInThreePhasesNeverSkippingOneAndDropsItsLootOnDeath() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        Play.place(p, at, SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        Sovereign s = ritual(p, at);
        assertEquals(1, s.phase());
        // one huge blow stops at the floor of act one
        s.hurtServer(level(), p.damageSources().playerAttack(p), 100000);
        // The blow is clamped to one point below 70% of maximum health, e.g. a 1000 maximum stops
        // at 699.
        assertEquals(s.getMaxHealth() * 0.70f - 1, s.getHealth(), 1e-3);
        Play.tick(1);
        assertTrue(s.transition() > 0);
        float held = s.getHealth();
        // During a transition further damage is ignored.
        s.hurtServer(level(), p.damageSources().playerAttack(p), 50);
        assertEquals(held, s.getHealth(), 1e-3);
        for (int t = 0; t < 200 && s.transition() > 0; t++) stand(p);
        assertEquals(2, s.phase());
        // The end of the first transition leaves the first mask broken.
        assertEquals(1, s.mask());
        // the spell ward: magic hurts three quarters
        float h = s.getHealth();
        // Clearing the hurt cooldown makes sure the next hit is applied instead of being swallowed
        // by the invulnerability left by the last one.
        s.invulnerableTime = 0;
        s.hurtServer(level(), p.damageSources().magic(), 40);
        // The ward lets three quarters of magic through: 40 magic damage costs 30 health.
        assertEquals(h - 40 * 0.75f, s.getHealth(), 1e-3);
        s.invulnerableTime = 0;
        s.hurtServer(level(), p.damageSources().playerAttack(p), 100000);
        // The second floor is one point below 35% of maximum health, e.g. 349 out of 1000.
        assertEquals(s.getMaxHealth() * 0.35f - 1, s.getHealth(), 1e-3);
        // Phase 3 begins by itself after the second floor is reached, so the test stands through
        // up to 300 ticks waiting for it.
        for (int t = 0; t < 300 && s.phase() < 3; t++) stand(p);
        assertEquals(3, s.phase());
        for (int t = 0; t < 200 && s.transition() > 0; t++) stand(p);
        s.invulnerableTime = 0;
        s.hurtServer(level(), p.damageSources().playerAttack(p), 100000);
        assertTrue(s.isDeadOrDying());
        // Death takes some ticks before removal; the drops are counted only once the Sovereign is
        // removed.
        for (int t = 0; t < 120 && !s.isRemoved(); t++) Play.tick(1);
        assertTrue(s.isRemoved());
        assertEquals(1, dropped(at, Statues.stack(BossStatue.SOVEREIGN).getItem()));
        sureLoot("entities/sovereign").forEach((item, n) -> assertEquals(n, dropped(at, item), item.toString()));
    }

    /**
     * The Sovereign's summons: Marionettes that shield it, and in act two weakened echoes of other
     * bosses.
     */
    @Test
    void theSovereignRaisesMarionettesThatShieldIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        Play.place(p, at, SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        Sovereign s = ritual(p, at);
        // Stands through up to 3000 ticks until the first Marionette appears.
        for (int t = 0; t < 3000 && near(Marionette.class, at, 24).isEmpty(); t++) stand(p);
        List<Marionette> puppets = near(Marionette.class, at, 24);
        assertFalse(puppets.isEmpty());
        // One more tick lets the Sovereign register its Marionettes as a shield.
        Play.tick(1);
        assertTrue(s.shielded());
        assertTrue(puppets.stream().allMatch(Marionette::hasMaster));
        // the curtain raises its puppets over a few ticks: cut them all down as they come
        for (int t = 0; t < 100 && s.shielded(); t++) {
            for (Marionette m : near(Marionette.class, at, 24)) m.kill(level());
            stand(p);
        }
        assertFalse(s.shielded());
        // in act two it calls echoes of other bosses: a quarter of their health, no bar, unharmed by its side
        s.hurtServer(level(), p.damageSources().playerAttack(p), 100000);
        DifferentialBoss echo = null;
        // Marionettes are killed every tick while waiting, for up to 4000 ticks, until a boss
        // marked as an echo is found within 48 blocks.
        for (int t = 0; t < 4000 && echo == null; t++) {
            for (Marionette m : near(Marionette.class, at, 24)) m.kill(level());
            stand(p);
            echo = near(DifferentialBoss.class, at, 48).stream().filter(DifferentialBoss::isEcho).findFirst().orElse(null);
        }
        assertNotNull(echo);
        assertEquals(2, s.phase());
        // The expected chat line is the "says" message holding the Sovereign's name and the echoes
        // line.
        String says = Play.text("message.differential.sovereign.says", s.getDisplayName(), Play.text("message.differential.sovereign.echoes"));
        assertTrue(p.getSystemMessages().stream().anyMatch(m -> m.getString().equals(says)));
        float full = (float) net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier(echo.getType())
                .getBaseValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        // An echo has a quarter of its type's base maximum health, but never less than 20: a base
        // of 400 gives 100, and a base of 60 gives 15, raised to 20.
        assertEquals(Math.max(20, full * 0.25f), echo.getMaxHealth(), 1e-3);
        assertTrue(bar(echo).getPlayers().isEmpty());
        // An echo takes no harm from the Sovereign's own mob attacks.
        assertTrue(echo.isInvulnerableTo(level(), s.damageSources().mobAttack(s)));
        for (Entity e : near(Entity.class, at, 64)) if (!(e instanceof ServerPlayer)) e.discard();
    }

    @Test
    void theAltarIsBusyWhileTheSovereignLivesAndSaysItsRiteIsUnderWay() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        Play.place(p, at, SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        Sovereign s = ritual(p, at);
        // Any trophy would do; the third one is offered while the Sovereign lives.
        ItemStack trophy = new ItemStack(SovereignRegistry.trophies().get(2));
        Play.click(p, at, trophy);
        assertEquals(1, trophy.getCount());
        assertEquals(Play.text("message.differential.altar.busy"), Play.overlay(p));
        s.discard();
        // A tick after the Sovereign is discarded, the altar accepts offerings again.
        Play.tick(1);
        // with all six in, the altar answers an empty hand with the rite under way
        List<Item> trophies = SovereignRegistry.trophies();
        for (Item t : trophies) Play.click(p, at, new ItemStack(t));
        Play.click(p, at, ItemStack.EMPTY);
        // Unlike the chat line sent on the sixth offering, an empty hand now gets the
        // rite-under-way message in the overlay.
        assertEquals(Play.text("message.differential.altar.ritual"), Play.overlay(p));
        Play.tick(ConvergenceAltarBlockEntity.RITUAL_TICKS + 1);
        // Waits out the rite and then removes the Sovereign it summons, with anything else nearby.
        for (Entity e : near(Entity.class, at, 64)) if (!(e instanceof ServerPlayer)) e.discard();
    }
}
