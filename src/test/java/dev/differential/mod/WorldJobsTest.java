/*
 * Exercises the Thermocline content through in-game actions on a running server: axe stripping,
 * sapling growth, rift gate travel, climate damage, the Weatherweaving Station and natural
 * spawning. Each test gets a site and a player from Play, acts through placements, clicks and
 * ticks, then checks block states, the player's level and position, incoming damage events and the
 * overlay message. The biome helpers find a spot by scanning positions along a row of the
 * Thermocline level, lay a floor there and teleport a new player onto it. A static row counter
 * gives each climate player its own ground, and damage is observed through listeners added to the
 * NeoForge event bus.
 */
package dev.differential.mod;

import dev.differential.mod.world.Climate;
import dev.differential.mod.world.RiftGateBlock;
import dev.differential.mod.world.Thermocline;
import dev.differential.mod.world.WeatherweavingStationBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The Thermocline's jobs played as a player plays them: its content, the rift gate, its climate and the Weatherweaving Station. */
class WorldJobsTest {

    /** A piece of the steel armour set: 0 helmet, 1 chestplate, 2 leggings, 3 boots. */
    static net.minecraft.world.item.Item steel(int piece) {
        // Two lookups: the steel entry of Gear.PIECES, then the entry at the given index, whose
        // get() yields the item itself.
        return dev.differential.mod.arcane.Gear.PIECES.get(dev.differential.mod.arcane.GearSet.STEEL).get(piece).get();
    }

    static ServerLevel rift() {
        // This can be null if the server holds no level under that key, which is why the gate test
        // asserts it before using it.
        return Play.host().server.getLevel(Thermocline.LEVEL);
    }

    @Test
    void anAxeStripsDuskwoodAndFrostpineLogsAndWoodKeepingTheirAxis() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        Thermocline.WoodSet[] sets = {Thermocline.DUSKWOOD, Thermocline.FROSTPINE};
        int x = 0;
        for (Thermocline.WoodSet set : sets) {
            // Each wood set is tried twice, first its log and then its wood block, each paired
            // with the stripped block the axe must produce.
            for (Block[] pair : new Block[][]{{set.log().get(), set.strippedLog().get()}, {set.wood().get(), set.strippedWood().get()}}) {
                // x advances once per pair, so the four pairs sit two blocks apart along x at z+2:
                // offsets 0, 2, 4 and 6.
                BlockPos pos = at.offset(x++ * 2, 0, 2);
                Play.place(p, pos, pair[0]);
                // lay it on its side: the axis comes from the face clicked
                Play.useOn(p, pos, Direction.EAST, new ItemStack(pair[0]));
                // The item used on the east face places its block in the neighbour, so that
                // neighbour is the block under test, not pos.
                BlockPos side = pos.relative(Direction.EAST);
                // Placing against the east face gives axis X, which is the axis the stripped block
                // must keep.
                assertEquals(Direction.Axis.X, Play.level().getBlockState(side).getValue(RotatedPillarBlock.AXIS));
                ItemStack axe = new ItemStack(Thermocline.STEEL_AXE.get());
                assertEquals(InteractionResult.SUCCESS, Play.click(p, side, axe));
                BlockState now = Play.level().getBlockState(side);
                assertSame(pair[1], now.getBlock());
                assertEquals(Direction.Axis.X, now.getValue(RotatedPillarBlock.AXIS));
                // One strip costs the axe exactly one point of durability.
                assertEquals(1, axe.getDamageValue());
            }
        }
        // a plank is no log: the axe leaves it
        BlockPos plank = at.offset(-4, 0, -4);
        Play.place(p, plank, Thermocline.DUSKWOOD.planks().get());
        // A second axe type is used here, and PASS means the click did nothing, which the next
        // line confirms.
        assertEquals(InteractionResult.PASS, Play.click(p, plank, new ItemStack(Thermocline.GRADITE_AXE.get())));
        assertSame(Thermocline.DUSKWOOD.planks().get(), Play.level().getBlockState(plank).getBlock());
    }

    @Test
    void bonemealedSaplingsGrowIntoTheirTreeFeatures() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.WEST, 4));
        int x = 0;
        for (Thermocline.WoodSet set : new Thermocline.WoodSet[]{Thermocline.DUSKWOOD, Thermocline.FROSTPINE}) {
            // The trunk bounds come from the tree's configured feature JSON in the mod's data, so
            // the check follows the data rather than fixed numbers.
            var trunk = net.neoforged.fml.loading.Launcher.dataFiles("worldgen/configured_feature").get(set.tree().identifier())
                    .getAsJsonObject("config").getAsJsonObject("trunk_placer");
            // The trunk may be from base_height up to base_height plus both random parts; for
            // example, base 5 with rand_a 2 and rand_b 1 allows 5 to 8.
            int least = trunk.get("base_height").getAsInt(), most = least + trunk.get("height_rand_a").getAsInt() + trunk.get("height_rand_b").getAsInt();
            // Each set gets its own spot, six blocks apart in x, so the two trees cannot touch.
            BlockPos soil = at.offset(x, 0, 3);
            x += 6;
            Play.place(p, soil, set.sapling().get());
            assertTrue(Play.level().getBlockState(soil).isAir(), "a sapling takes only #minecraft:dirt ground, not sheet metal");
            Play.place(p, soil, Thermocline.DUSK_SOIL.get());
            BlockPos sapling = soil.above();
            Play.place(p, sapling, set.sapling().get());
            ItemStack meal = new ItemStack(Items.BONE_MEAL, 64);
            // Bone meal is applied from one shared stack until the sapling block is gone or 64
            // tries have been made.
            for (int i = 0; i < 64 && Play.level().getBlockState(sapling).is(set.sapling().get()); i++) Play.click(p, sapling, meal);
            int height = 0;
            while (Play.level().getBlockState(sapling.above(height)).is(set.log().get())) height++;
            assertTrue(height >= least && height <= most, "trunk " + height);
            // The first block above the trunk must be the set's own leaves.
            assertSame(set.leaves().get(), Play.level().getBlockState(sapling.above(height)).getBlock());
            // A count under 63 means at least two bone meals were used.
            assertTrue(meal.getCount() < 63);
        }
    }

    @Test
    void aRiftGateBetweenPlatesFarApartTakesThePlayerToTheSameColumnOfTheThermoclineAndBack() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos gate = at.east(3);
        Play.place(p, gate, Thermocline.RIFT_GATE.get());
        Play.place(p, gate.relative(Direction.NORTH), Thermocline.IGNIUM_PLATE.get());
        Play.place(p, gate.relative(Direction.SOUTH), Thermocline.GLACITE_PLATE.get());
        // the plates settle toward their cores' temperatures: wait until the gate reads enough across it
        int waited = 0;
        // The loop polls every 20 ticks and gives up after 6000 ticks if the gate never reads the
        // required difference.
        while (RiftGateBlock.difference(Play.level(), gate) < RiftGateBlock.REQUIRED_DIFFERENCE && waited < 6000) {
            Play.tick(20);
            waited += 20;
        }
        // waited > 0 shows the plates were not enough at once, and the upper bound shows they got
        // there within the limit.
        assertTrue(waited > 0 && waited < 6000, "ticks waited: " + waited);
        assertNotNull(rift(), "the Thermocline dimension is declared by the mod's data");
        assertEquals(InteractionResult.SUCCESS, Play.click(p, gate, ItemStack.EMPTY));
        ServerLevel rift = rift();
        assertSame(rift, p.level());
        BlockPos feet = p.blockPosition();
        // The player must arrive in the gate's own column in x and z; only y may differ.
        assertEquals(gate.getX(), feet.getX());
        assertEquals(gate.getZ(), feet.getZ());
        Block pad = Thermocline.DUSKSTONE.polished().get();
        // The landing stands on a 3 by 3 pad of polished duskstone just below the player's feet.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) assertSame(pad, rift.getBlockState(feet.offset(dx, -1, dz)).getBlock());
        // The return gate is expected two blocks east of the landing spot.
        BlockPos back = feet.east(2);
        assertSame(Thermocline.RIFT_GATE.get(), rift.getBlockState(back).getBlock());
        // inside, the gate needs no plates: it takes the player home to the surface of its own column
        assertEquals(InteractionResult.SUCCESS, Play.click(p, back, ItemStack.EMPTY));
        assertSame(Play.level(), p.level());
        assertEquals(back.getX(), p.blockPosition().getX());
        // The return trip sets y to the top of the return gate's column in the overworld, as read
        // from the MOTION_BLOCKING_NO_LEAVES heightmap.
        assertEquals(Play.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, back.getX(), back.getZ()), p.blockPosition().getY());
        // a second trip lands by the first return gate and plants no other
        Play.click(p, gate, ItemStack.EMPTY);
        int gates = 0;
        // The scan covers a 13 by 7 by 13 box around the first landing, so a second gate placed
        // near it would be counted.
        for (BlockPos q : BlockPos.betweenClosed(feet.offset(-6, -3, -6), feet.offset(6, 3, 6))) if (rift.getBlockState(q).getBlock() instanceof RiftGateBlock) gates++;
        assertEquals(1, gates);
    }

    @Test
    void aRiftGateShortOfTheDifferenceSaysSoAndStaysShut() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos gate = at.east(3);
        Play.place(p, gate, Thermocline.RIFT_GATE.get());
        Play.place(p, gate.relative(Direction.NORTH), Thermocline.IGNIUM_PLATE.get());
        // With only one plate placed, two ticks are too few for the gate to read enough
        // difference.
        Play.tick(2);
        assertEquals(InteractionResult.FAIL, Play.click(p, gate, ItemStack.EMPTY));
        // A failed click leaves the player in the overworld and puts the closed message in the
        // overlay.
        assertSame(Play.level(), p.level());
        assertEquals(Play.text("message.differential.rift.closed", "0", "250"), Play.overlay(p));
    }

    // ------------------------------------------------------------------ climate

    private static int rows;

    /** A player standing on a small floor in the Thermocline, in the first square of the named biome along a fresh row. */
    static ServerPlayer inBiome(String biome) {
        ServerLevel rift = rift();
        // Each call takes the next row, 400 blocks further in z: the first call uses z 3400, the
        // second 3800, so players from different tests stand apart.
        int z = 3000 + 400 * ++rows;
        BlockPos at = null;
        // The scan steps east in 16-block strides at y 100, and the chosen spot is 8 blocks into
        // the first matching stride.
        for (int x = 0; at == null; x += 16) {
            BlockPos q = new BlockPos(x, 100, z);
            if (rift.getBiome(q).unwrapKey().orElseThrow().identifier().getPath().equals(biome)) at = q.offset(8, 0, 0);
        }
        // A 7 by 7 floor is laid one block below the spot, so the player has ground wherever the
        // terrain is.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) rift.setBlock(at.offset(dx, -1, dz), Thermocline.DUSKSTONE.polished().get().defaultBlockState(), 3);
        // The player is created at the overworld site and only then moved into the Thermocline.
        ServerPlayer p = Play.player(Play.site());
        p.teleport(new net.minecraft.world.level.portal.TeleportTransition(rift, net.minecraft.world.phys.Vec3.atBottomCenterOf(at),
                net.minecraft.world.phys.Vec3.ZERO, 0, 0, net.minecraft.world.level.portal.TeleportTransition.PLAY_PORTAL_SOUND));
        return p;
    }

    /** Lines a piece of armour as the station does. */
    static ItemStack lined(net.minecraft.world.item.Item piece, Climate.Lining lining) {
        ItemStack s = new ItemStack(piece);
        // This sets the lining component on the stack directly, without going through the station.
        s.set(Climate.LINING.get(), lining);
        return s;
    }

    /** The damage the player takes from now on, as it comes in (before armour). */
    static java.util.List<net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent> damageTo(ServerPlayer p) {
        java.util.List<net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent> taken = new java.util.ArrayList<>();
        // The listener stays registered for the rest of the run and filters by identity, so damage
        // to other players is never collected.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) -> {
            if (e.getEntity() == p) taken.add(e);
        });
        return taken;
    }

    @Test
    void anUnprotectedPlayerInAHotBiomeTakesHeatstrokeOnTheClimateClockWithTheHeatMessage() {
        ServerPlayer p = inBiome("ember_wastes");
        var taken = damageTo(p);
        float before = p.getHealth();
        Play.tick(20 * 8);
        // severity 1 wants 2 points of protection; 2 missing a second fill the clock of 8 twice in 8 seconds
        assertTrue(p.getHealth() < before);
        // The first argument is 0 with no lining worn, and 1 in the later tests where one piece
        // answers; the second stays 2.
        assertEquals(Play.text("message.differential.exposure.heat", "0", 2), Play.overlay(p));
        // Eight seconds at two missing points a second is a debt of 16, and dividing that by the
        // clock gives the expected number of hits.
        assertEquals(8 * 2 / (int) Climate.DAMAGE_CLOCK, taken.size());
        // Every hit must be heatstroke and do exactly one point.
        assertTrue(taken.stream().allMatch(d -> d.getSource().is(Climate.HEATSTROKE) && d.getAmount() == 1.0f));
    }

    @Test
    void aLinedPieceHalvesTheColdDebtAndTheFreezeMeterIsHeldShortOfFreezing() {
        ServerPlayer p = inBiome("rime_fields");
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, lined(steel(3), Climate.Lining.WARMWEAVE));
        var taken = damageTo(p);
        Play.tick(20 * 8);
        // With the lined boots only one point is missing, so eight seconds fill the clock once,
        // giving a single frostbite hit.
        assertEquals(1, taken.size());
        assertTrue(taken.get(0).getSource().is(Climate.FROSTBITE) && taken.get(0).getAmount() == 1.0f);
        assertEquals(Play.text("message.differential.exposure.cold", "1", 2), Play.overlay(p));
        // The freeze meter must sit at 0.65 of the ticks needed to freeze, below the full count,
        // so the player never freezes.
        assertEquals((int) (p.getTicksRequiredToFreeze() * (0.4 + 1 / 4.0)), p.getTicksFrozen());
    }

    @Test
    void protectionWarmthAndEffectsEachVoidTheDebt() {
        // two coolweave pieces answer mild heat
        ServerPlayer a = inBiome("ember_wastes");
        a.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, lined(steel(0), Climate.Lining.COOLWEAVE));
        // THERMOWEAVE is paired with COOLWEAVE here, and the assertions below expect this player
        // to take no damage at all.
        a.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, lined(steel(1), Climate.Lining.THERMOWEAVE));
        // but a warmweave piece does not: one missing point against heat
        ServerPlayer b = inBiome("ember_wastes");
        b.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, lined(steel(0), Climate.Lining.COOLWEAVE));
        b.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, lined(steel(1), Climate.Lining.WARMWEAVE));
        // fire resistance answers heat
        ServerPlayer c = inBiome("ember_wastes");
        c.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 2000));
        // an ignium block within reach warms off the cold
        ServerPlayer d = inBiome("rime_fields");
        // The ignium block sits two blocks east of the player's feet, at the same height.
        d.level().setBlock(d.blockPosition().relative(Direction.EAST, 2), Thermocline.IGNIUM_BLOCK.get().defaultBlockState(), 3);
        // the Crown of Strings voids it all, even on the harshest peaks
        ServerPlayer e = inBiome("frostfang_peaks");
        e.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(dev.differential.mod.world.SovereignRegistry.CROWN_OF_STRINGS.get()));
        // a creative player is not touched
        ServerPlayer f = inBiome("magma_rifts");
        f.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        // The listeners are added only after every player is placed, so only damage taken during
        // the ticks below is recorded.
        var bTaken = damageTo(b);
        var spared = new ServerPlayer[]{a, c, d, e, f};
        java.util.List<java.util.List<?>> logs = new java.util.ArrayList<>();
        for (ServerPlayer q : spared) logs.add(damageTo(q));
        Play.tick(20 * 8);
        for (int i = 0; i < spared.length; i++) {
            ServerPlayer q = spared[i];
            assertTrue(logs.get(i).isEmpty(), q.getName().getString());
            // An empty overlay means no exposure message was shown.
            assertEquals("", Play.overlay(q));
            // A frozen count of 0 shows that no player was chilled even partly.
            assertEquals(0, q.getTicksFrozen());
        }
        // b misses one point against heat, which over eight seconds gives exactly one hit.
        assertEquals(1, bTaken.size());
        assertEquals(Play.text("message.differential.exposure.heat", "1", 2), Play.overlay(b));
        // the overworld has no climate debt
        ServerPlayer home = Play.player(Play.site());
        var homeTaken = damageTo(home);
        Play.tick(20 * 8);
        assertTrue(homeTaken.isEmpty());
    }

    // ------------------------------------------------------------------ the Weatherweaving Station

    @Test
    void theWeatherweavingStationLinesAGarmentWithTheLiningWovenInByAnEmptyHand() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos station = at.east(2);
        Play.place(p, station, Thermocline.WEATHERWEAVING_STATION.get());
        // The station is placed with a FACING property, like other directional blocks.
        assertTrue(Play.level().getBlockState(station).hasProperty(WeatherweavingStationBlock.FACING));
        // An empty hand on an empty station still succeeds and shows the help text.
        assertEquals(InteractionResult.SUCCESS, Play.click(p, station, ItemStack.EMPTY));
        assertEquals(Play.text("message.differential.weave.help"), Play.overlay(p));
        ItemStack boots = new ItemStack(steel(3));
        var bootsName = boots.getHoverName();
        // The station takes the boots out of the held stack, leaving it empty.
        Play.click(p, station, boots);
        assertTrue(boots.isEmpty());
        assertEquals(Play.text("message.differential.weave.status", bootsName,
                Play.text("message.differential.weave.no_lining")), Play.overlay(p));
        ItemStack linings = new ItemStack(Thermocline.WARMWEAVE_LINING.get(), 3);
        // Only one lining is taken from a stack of three.
        Play.click(p, station, linings);
        assertEquals(2, linings.getCount());
        // The inventory is cleared so that whatever the station hands back lands in slot 0.
        p.getInventory().clearContent();
        Play.click(p, station, ItemStack.EMPTY);
        // The empty-hand click does the weaving and returns the lined garment.
        ItemStack woven = p.getInventory().getItem(0);
        assertSame(steel(3), woven.getItem());
        assertEquals(Climate.Lining.WARMWEAVE, woven.get(Climate.LINING.get()));
        assertEquals(Play.text("message.differential.weave.done", bootsName, Play.text("lining.differential.warmweave")), Play.overlay(p));
        // the same lining again: it says so and gives both back
        Play.click(p, station, woven.copy());
        Play.click(p, station, new ItemStack(Thermocline.WARMWEAVE_LINING.get()));
        p.getInventory().clearContent();
        Play.click(p, station, ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.weave.already", bootsName), Play.overlay(p));
        // Both items come back, the garment into slot 0 and the lining into slot 1.
        assertEquals(Climate.Lining.WARMWEAVE, p.getInventory().getItem(0).get(Climate.LINING.get()));
        assertSame(Thermocline.WARMWEAVE_LINING.get(), p.getInventory().getItem(1).getItem());
        // With both items returned the station is empty, so it shows help again.
        Play.click(p, station, ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.weave.help"), Play.overlay(p));
    }

    @Test
    void aHalfFilledStationGivesItsPieceBackAndANonGarmentIsNotTaken() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos station = at.east(2);
        Play.place(p, station, Thermocline.WEATHERWEAVING_STATION.get());
        ItemStack ingot = new ItemStack(Items.IRON_INGOT);
        Play.click(p, station, ingot);
        // The ingot is refused, so the held count stays at 1.
        assertEquals(1, ingot.getCount());
        // A lining is accepted even when the station holds no garment.
        Play.click(p, station, new ItemStack(Thermocline.COOLWEAVE_LINING.get()));
        p.getInventory().clearContent();
        Play.click(p, station, ItemStack.EMPTY);
        assertSame(Thermocline.COOLWEAVE_LINING.get(), p.getInventory().getItem(0).getItem());
        Play.click(p, station, ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.weave.help"), Play.overlay(p));
    }

    // ------------------------------------------------------------------ natural spawning

    /** A creative player amid the nth square of steam shallows along a row far from the other tests, on a floor as wide
     *  as the square, under a roof of duskwood leaves 4 blocks up when shaded. */
    static ServerPlayer inShallows(int nth, boolean shaded) {
        ServerLevel rift = rift();
        int x = 0, z = -6400;
        // The scan steps east in 64-block strides along z -6400; seen grows only on a matching
        // stride, so nth 0 stops at the first match and nth 1 at the second.
        for (int seen = 0; !rift.getBiome(new BlockPos(x, 100, z)).unwrapKey().orElseThrow().identifier().getPath().equals("steam_shallows") || seen++ < nth; ) x += 64;
        // A 64 by 64 floor goes at y 99; when shaded, leaves go at y 104, leaving four air blocks
        // above the floor.
        for (int dx = 0; dx < 64; dx++) for (int dz = 0; dz < 64; dz++) {
            rift.setBlock(new BlockPos(x + dx, 99, z + dz), Thermocline.DUSKSTONE.polished().get().defaultBlockState(), 3);
            if (shaded) rift.setBlock(new BlockPos(x + dx, 104, z + dz), Thermocline.DUSKWOOD.leaves().get().defaultBlockState(), 3);
        }
        ServerPlayer p = Play.player(new BlockPos(x + 32, 100, z + 32));
        // Creative mode keeps the spawned creatures from harming the player while the test ticks.
        p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        p.teleport(new net.minecraft.world.level.portal.TeleportTransition(rift, new net.minecraft.world.phys.Vec3(x + 32.5, 100, z + 32.5),
                net.minecraft.world.phys.Vec3.ZERO, 0, 0, net.minecraft.world.level.portal.TeleportTransition.PLAY_PORTAL_SOUND));
        return p;
    }

    static java.util.List<net.minecraft.world.entity.Mob> near(ServerPlayer p) {
        // Mobs are counted in a box reaching 48 blocks sideways and 16 up and down around the
        // player.
        return rift().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, p.getBoundingBox().inflate(48, 16, 48));
    }

    @Test
    void theShallowsCreaturesSpawnNearAPlayerOnTheirGroundButNoMothUnderLeaves() {
        ServerPlayer open = inShallows(0, false), shaded = inShallows(1, true);
        var moth = dev.differential.mod.world.ThermoMobs.DUSK_MOTH.get();
        var listed = java.util.List.of(dev.differential.mod.world.ThermoMobs.CINDERLING.get(), dev.differential.mod.world.ThermoMobs.ASH_WRAITH.get(),
                dev.differential.mod.world.ThermoMobs.SCORCHBACK_BEETLE.get(), moth);
        // The test ticks 20 at a time, for at most 12000 ticks, until the open floor has six moths
        // and the shaded floor six mobs of any kind.
        for (int t = 0; t < 12000 && (near(open).stream().filter(m -> m.getType() == moth).count() < 6 || near(shaded).size() < 6); t += 20) Play.tick(20);
        assertTrue(near(open).stream().filter(m -> m.getType() == moth).count() >= 6, "moths drift over open ground");
        // Every mob near the open floor must be one of the four listed types.
        assertTrue(near(open).stream().allMatch(m -> listed.contains(m.getType())));
        // under the leaves the moth's rule (at the world's surface) refuses it, while the ground creatures still come
        assertTrue(near(shaded).size() >= 6);
        assertTrue(near(shaded).stream().allMatch(m -> listed.contains(m.getType()) && m.getType() != moth));
        for (ServerPlayer p : new ServerPlayer[]{open, shaded}) {
            // The spawned mobs are discarded and the players sent back to the overworld site, so
            // later tests do not find them.
            near(p).forEach(net.minecraft.world.entity.Entity::discard);
            p.teleport(new net.minecraft.world.level.portal.TeleportTransition(Play.level(), net.minecraft.world.phys.Vec3.atBottomCenterOf(Play.site()),
                    net.minecraft.world.phys.Vec3.ZERO, 0, 0, net.minecraft.world.level.portal.TeleportTransition.PLAY_PORTAL_SOUND));
        }
    }
}
