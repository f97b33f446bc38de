/*
 * Exercises the mod's Thermocline creatures, the Stringbinder and Crown of Strings items, and the
 * ray and sigil effect entities in a running server world. Each test takes a site from Play.site,
 * places a player near it and hatches creatures by using spawn eggs on the floor. It then advances
 * time with Play.tick or BossJobsTest.stand and checks effects, health, targets, trades and
 * removals. The helpers cover the repeated steps: hatching exactly one creature, right-clicking a
 * mob in the game's order, waiting for an effect, and paving a wide floor. Several loops discard
 * nearby non-player entities between rounds so that one round's mobs cannot satisfy the next
 * round's checks.
 */
package dev.differential.mod;

import dev.differential.mod.boss.Bosses;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.Thermocline;
import dev.differential.mod.world.mob.Dweller;
import dev.differential.mod.world.sovereign.Puppetry;
import dev.differential.mod.world.sovereign.VfxRay;
import dev.differential.mod.world.sovereign.VfxSigil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Thermocline's creatures, the Stringbinder and Crown of Strings, and the VFX rays and sigils. */
class CreatureJobsTest {

    /** Hatches the egg on the floor at the spot, as a player uses it, and returns the creature. */
    static <T extends Entity> T hatch(ServerPlayer p, BlockPos spot, Item egg, Class<T> type) {
        // The egg is used on the top face of the block under spot, and the use must report
        // SUCCESS, not PASS or FAIL.
        assertEquals(InteractionResult.SUCCESS, Play.useOn(p, spot.below(), Direction.UP, new ItemStack(egg)));
        // Exactly one creature of the class must be within 1.5 blocks, so a leftover creature of
        // the same class near the spot makes the hatch fail.
        List<T> found = BossJobsTest.near(type, spot, 1.5);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** A right click on the creature with the stack in hand, in the game's order: the creature's answer, then the item's. */
    static InteractionResult useOnEntity(ServerPlayer p, Mob target, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResult r = target.interact(p, InteractionHand.MAIN_HAND);
        // The item's interactLivingEntity is tried only when the mob's own interact returns PASS,
        // so a mob that handles the click hides the item's effect; the result is PASS only if both
        // pass.
        return r != InteractionResult.PASS ? r : stack.interactLivingEntity(p, target, InteractionHand.MAIN_HAND);
    }

    /** Stands through the fight until the player carries the effect (or the time runs out). */
    static net.minecraft.world.effect.MobEffectInstance standUntil(ServerPlayer p, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect, int ticks) {
        // Stops at the first tick the effect is present, or after the given number of stand calls;
        // the return is null if it never appeared, and callers assert it is non-null.
        for (int t = 0; t < ticks && p.getEffect(effect) == null; t++) BossJobsTest.stand(p);
        return p.getEffect(effect);
    }

    /** Widens the site's floor to 61 x 61, so a wandering creature does not walk off into the void below. */
    static void field(BlockPos at) {
        // The offsets -30 to 30 give 61 blocks per side, one block below the site's level; flag 3
        // updates neighbours and sends the change to clients.
        for (int dx = -30; dx <= 30; dx++) for (int dz = -30; dz <= 30; dz++)
            Play.level().setBlock(at.offset(dx, -1, dz), Thermocline.DUSK_GRASS.get().defaultBlockState(), 3);
    }

    @Test
    void emberkinAndRimefolkOfferTheirTwoStaplesAndFiveMoreWhenClicked() {
        // Each row holds the egg, the item the first offer costs and the item it gives; the two
        // rows mirror each other, with glacite and ignium swapped.
        Item[][] kinds = {{ThermoMobs.EMBERKIN_EGG.get(), Thermocline.GLACITE_SHARD.get(), Thermocline.IGNIUM_SHARD.get()},
                {ThermoMobs.RIMEFOLK_EGG.get(), Thermocline.IGNIUM_SHARD.get(), Thermocline.GLACITE_SHARD.get()}};
        for (Item[] kind : kinds) {
            BlockPos at = Play.site();
            ServerPlayer p = Play.player(at.relative(Direction.WEST, 2));
            Dweller d = hatch(p, at, kind[0], Dweller.class);
            assertEquals(at, d.getHomePosition());
            assertFalse(d.isWithinHome(at.relative(Direction.EAST, 21)));
            // An empty hand leaves the creature's own interact as the only answer, which must open
            // trading with p.
            assertEquals(InteractionResult.SUCCESS, useOnEntity(p, d, ItemStack.EMPTY));
            assertSame(p, d.getTradingPlayer());
            List<MerchantOffer> offers = d.getOffers();
            assertEquals(7, offers.size());
            assertSame(kind[1], offers.get(0).getItemCostA().item());
            assertEquals(4, offers.get(0).getItemCostA().count());
            assertSame(kind[2], offers.get(0).getResult().getItem());
            assertEquals(5, offers.get(0).getResult().getCount());
            // A key of cost, result item and count is built per offer, and 7 distinct keys mean no
            // two offers are the same.
            assertEquals(7, offers.stream().map(o -> o.getItemCostA() + ">" + o.getResult().getItem() + "x" + o.getResult().getCount()).distinct().count());
        }
    }

    @Test
    void theAshWraithHoversAboveItsPreyAndDivesToBlindAndBurnIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        LivingEntity wraith = hatch(p, at.relative(Direction.EAST, 2), ThermoMobs.ASH_WRAITH_EGG.get(), LivingEntity.class);
        double highest = 0;
        // The loop ends on the first blindness, or after 400 stand calls, and records the wraith's
        // greatest height above the player along the way.
        for (int t = 0; t < 400 && p.getEffect(MobEffects.BLINDNESS) == null; t++) {
            BossJobsTest.stand(p);
            highest = Math.max(highest, wraith.getY() - p.getY());
        }
        assertTrue(highest > 2.0, "hovered " + highest + " above");
        // A duration of 60 with a tolerance of 2 allows a few ticks between the effect being
        // applied and this check.
        assertEquals(60, p.getEffect(MobEffects.BLINDNESS).getDuration(), 2);
        assertTrue(p.getRemainingFireTicks() > 0);
    }

    @Test
    void theDuskMothDriftsAFewBlocksAboveTheGroundUnharmed() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        field(at);
        LivingEntity moth = hatch(p, at, ThermoMobs.DUSK_MOTH_EGG.get(), LivingEntity.class);
        Vec3 start = moth.position();
        double low = 99, high = -99, far = 0;
        for (int t = 0; t < 300; t++) {
            Play.tick(1);
            far = Math.max(far, moth.position().distanceTo(start));
            // The low mark is sampled only from tick 100 on, which gives the moth time to climb
            // from where it hatched; the high mark and the drift distance cover all 300 ticks.
            if (t >= 100) low = Math.min(low, moth.getY() - at.getY());
            high = Math.max(high, moth.getY() - at.getY());
        }
        assertTrue(moth.isAlive());
        // Full health after 300 ticks means the drifting did it no damage.
        assertEquals(moth.getMaxHealth(), moth.getHealth());
        assertTrue(far > 1.0, "drifted " + far);
        // hatched on the ground, it rises into its band: it steers for the block 1.5 to 7 blocks over the ground
        assertTrue(low >= 1.0 && high < 7.5, low + ".." + high);
    }

    @Test
    void theFrostWispsMotesSlowAndChillAndTheBossProjectilesAfflictAsTheirClassesSay() {
        Object[][] shooters = {{ThermoMobs.FROST_WISP_EGG.get(), MobEffects.SLOWNESS, 0},
                {Bosses.RIME_SENTINEL_EGG.get(), MobEffects.SLOWNESS, 1},
                {Bosses.HOLLOW_ARCANIST_EGG.get(), MobEffects.WITHER, 1}};
        for (Object[] s : shooters) {
            BlockPos at = Play.site();
            ServerPlayer p = Play.player(at.relative(Direction.WEST, 6));
            Entity shooter = hatch(p, at, (Item) s[0], Entity.class);
            @SuppressWarnings("unchecked")
            var hit = standUntil(p, (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>) s[1], 600);
            assertNotNull(hit, shooter.toString());
            assertEquals((int) s[2], hit.getAmplifier(), shooter.toString());
            if (s[0] == ThermoMobs.FROST_WISP_EGG.get()) assertTrue(p.getTicksFrozen() > 0);
            // Every non-player entity within 40 blocks is discarded, so the next round starts
            // without this shooter or its projectiles.
            for (Entity e : BossJobsTest.near(Entity.class, at, 40)) if (!(e instanceof ServerPlayer)) e.discard();
        }
    }

    @Test
    void theThermoclinesHostilesEachFightTheirPrey() {
        Item[] eggs = {ThermoMobs.CINDERLING_EGG.get(), ThermoMobs.RIMECLAW_EGG.get(), ThermoMobs.SCORCHBACK_BEETLE_EGG.get(),
                ThermoMobs.GLACIAL_GOLEM_EGG.get(), ThermoMobs.FROST_WISP_EGG.get()};
        for (Item egg : eggs) {
            BlockPos at = Play.site();
            ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
            Mob mob = hatch(p, at, egg, Mob.class);
            boolean hurt = false;
            // The loop ends when stand returns true, after at most 400 calls; the mob must then
            // also be targeting p.
            for (int t = 0; t < 400 && !hurt; t++) hurt = BossJobsTest.stand(p);
            assertTrue(hurt, mob.toString());
            assertSame(p, mob.getTarget());
            mob.discard();
        }
    }

    @Test
    void aThrownPuppetNeedleHitsAndSlows() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        Mob golem = hatch(p, at, ThermoMobs.GLACIAL_GOLEM_EGG.get(), Mob.class);
        // A yaw of -90 faces +X (east), toward the golem 3 blocks away, and a pitch of 0 keeps the
        // throw level.
        p.setYRot(-90);
        p.setXRot(0);
        ItemStack needles = new ItemStack(SovereignRegistry.PUPPET_NEEDLE.get(), 2);
        Play.use(p, needles);
        // Using one stack of 2 needles must leave 1, so each throw consumes a single needle.
        assertEquals(1, needles.getCount());
        // Waits at most 20 ticks for the first loss of health.
        for (int t = 0; t < 20 && golem.getHealth() == golem.getMaxHealth(); t++) Play.tick(1);
        assertTrue(golem.getHealth() < golem.getMaxHealth());
        // An amplifier of 1 is Slowness II.
        assertEquals(1, golem.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    // ------------------------------------------------------------------ the Stringbinder and the Crown of Strings

    @Test
    void theStringbinderLashesAndPullsWhatItIsAimedAt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 6));
        Mob golem = hatch(p, at, ThermoMobs.GLACIAL_GOLEM_EGG.get(), Mob.class);
        p.setYRot(-90);
        // A pitch of 10 tilts the aim slightly downward, toward the golem 6 blocks to the east.
        p.setXRot(10);
        ItemStack binder = new ItemStack(SovereignRegistry.STRINGBINDER.get());
        assertEquals(InteractionResult.SUCCESS, Play.use(p, binder));
        // The golem must lose exactly 12 health, within 0.001.
        assertEquals(golem.getMaxHealth() - 12, golem.getHealth(), 1e-3);
        // Negative x velocity points west, which is where the player stands.
        assertTrue(golem.getDeltaMovement().x < -0.5, "pulled toward the player");
        assertTrue(p.getCooldowns().isOnCooldown(binder));
        // One use costs one point of durability.
        assertEquals(1, binder.getDamageValue());
        // At least one ray entity must exist within 12 blocks of the site.
        assertFalse(BossJobsTest.near(VfxRay.class, at, 12).isEmpty());
    }

    @Test
    void aSneakUseMakesAWeakHostileAPuppetThatFightsOtherHostilesAndABossResists() {
        BlockPos at = Play.site();
        field(at);
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        Mob cinderling = hatch(p, at, ThermoMobs.CINDERLING_EGG.get(), Mob.class);
        Mob rimeclaw = hatch(p, at.relative(Direction.EAST, 5), ThermoMobs.RIMECLAW_EGG.get(), Mob.class);
        // Holding shift makes the binder's use on a mob the sneak use.
        p.setShiftKeyDown(true);
        ItemStack binder = new ItemStack(SovereignRegistry.STRINGBINDER.get());
        assertEquals(InteractionResult.SUCCESS, useOnEntity(p, cinderling, binder));
        assertEquals(Play.text("message.differential.stringbinder.puppet", cinderling.getDisplayName()), Play.overlay(p));
        assertTrue(Puppetry.isPuppet(cinderling));
        // On each of 60 stand calls the puppet must not be targeting the player who strung it.
        for (int t = 0; t < 60; t++) {
            BossJobsTest.stand(p);
            assertNotSame(p, cinderling.getTarget());
        }
        // Passes if the puppet targets the rimeclaw, or if the rimeclaw has already died.
        assertTrue(cinderling.getTarget() == rimeclaw || !rimeclaw.isAlive());
        // the cooldown holds a second puppet back
        assertEquals(InteractionResult.FAIL, useOnEntity(p, rimeclaw, binder));
        for (int t = 0; t < 400; t++) BossJobsTest.stand(p);
        // the strings last 400 ticks: then the tag goes and players are fair game again
        for (Entity e : BossJobsTest.near(Mob.class, at, 40)) e.discard();
        Mob lone = hatch(p, at, ThermoMobs.CINDERLING_EGG.get(), Mob.class);
        assertEquals(InteractionResult.SUCCESS, useOnEntity(p, lone, binder));
        // Stands for exactly the binder's puppet duration, after which isPuppet must be false.
        for (int t = 0; t < dev.differential.mod.world.sovereign.StringbinderItem.PUPPET_TICKS; t++) BossJobsTest.stand(p);
        assertFalse(Puppetry.isPuppet(lone));
        // The raw entity tag is checked only after ten more stand calls, once isPuppet already
        // reads false.
        for (int t = 0; t < 10; t++) BossJobsTest.stand(p);
        assertFalse(lone.entityTags().contains("differential_puppet"));
        lone.setPos(p.getX() + 2, p.getY(), p.getZ()); // it may have wandered off while strung
        for (int t = 0; t < 200 && lone.getTarget() == null; t++) BossJobsTest.stand(p); // the target goal looks now and then
        assertSame(p, lone.getTarget());
        // a boss will not be strung
        Mob boss = hatch(p, at.relative(Direction.NORTH, 5), Bosses.CINDER_WARDEN_EGG.get(), Mob.class);
        // The boss use must FAIL and show the "resists" overlay message.
        assertEquals(InteractionResult.FAIL, useOnEntity(p, boss, new ItemStack(SovereignRegistry.STRINGBINDER.get())));
        assertEquals(Play.text("message.differential.stringbinder.resists"), Play.overlay(p));
        // nor without sneaking does anything happen
        p.setShiftKeyDown(false);
        // PASS here means neither the rimeclaw nor the binder acted, because useOnEntity passes on
        // only if both pass.
        assertEquals(InteractionResult.PASS, useOnEntity(p, rimeclaw, new ItemStack(SovereignRegistry.STRINGBINDER.get())));
        for (Entity e : BossJobsTest.near(Mob.class, at, 40)) e.discard();
    }

    @Test
    void theCrownOfStringsGivesItsWearerNightVisionAndResistance() {
        ServerPlayer p = Play.player(Play.site());
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SovereignRegistry.CROWN_OF_STRINGS.get()));
        // Gives the helmet 40 ticks to apply its effects.
        Play.tick(40);
        // After 40 ticks of wear, more than 280 ticks of night vision must remain.
        assertTrue(p.getEffect(MobEffects.NIGHT_VISION).getDuration() > 280);
        assertNotNull(p.getEffect(MobEffects.RESISTANCE));
        ServerPlayer bare = Play.player(Play.site());
        // A second player without the crown, given the same 40 ticks, must have no night vision.
        Play.tick(40);
        assertNull(bare.getEffect(MobEffects.NIGHT_VISION));
    }

    // ------------------------------------------------------------------ VFX

    @Test
    void raysAndSigilsSpawnFollowAndGoAfterTheirTime() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 3));
        // The point b is 4 blocks east of the centre of at and 2 blocks above it.
        Vec3 a = Vec3.atCenterOf(at), b = a.add(4, 2, 0);
        VfxRay ray = VfxRay.between(Play.level(), a, b, VfxRay.Style.TETHER, 0.1F, 30);
        VfxSigil sigil = VfxSigil.spawn(Play.level(), a, 3.0F, VfxSigil.Style.RITUAL, 50);
        Mob moth = hatch(p, at.relative(Direction.EAST, 3), ThermoMobs.DUSK_MOTH_EGG.get(), Mob.class);
        // Anchored to the moth with zero offset and a time of 1000, this ray can only go by tick
        // 50 because of the moth's death, not because its time ran out.
        VfxRay follow = VfxRay.spawn(Play.level(), a, moth, Vec3.ZERO, b, null, VfxRay.Style.STRING, 0.1F, 1000);
        Play.tick(5);
        // After 5 ticks the following ray's x must match the moth's.
        assertEquals(moth.getX(), follow.getX(), 1e-6);
        assertEquals(b, ray.to());
        // At 30 ticks in total the ray created with 30 is gone, while the sigil created with 50
        // remains.
        Play.tick(25);
        assertTrue(ray.isRemoved());
        assertFalse(sigil.isRemoved());
        moth.kill(Play.level());
        // At 50 ticks in total the sigil is gone, and so is the following ray after its moth was
        // killed.
        Play.tick(20);
        assertTrue(sigil.isRemoved());
        assertTrue(follow.isRemoved());
    }
}
