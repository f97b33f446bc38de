/*
 * Drives thermal installations through the booted host by placing blocks, clicking with items and
 * ticking the level. Temperatures and flywheel energy are then checked against small
 * explicit-Euler models written in the test. The helper toward, coldPlateAfter and the inline
 * loops each model one network step per DT, so every tick count is four times the step count it
 * models. Field Kit readouts are compared as translated strings, and kit clears the player's
 * system messages first so each call returns one click's lines. Engine rows are laid out by
 * engineRow from the engine's placed facing, which the wrench test then rotates.
 */
package dev.differential.mod;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.env.EnvironmentInputs;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.GradientEngineBlock;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.block.ThermalResistorBlock;
import dev.differential.mod.sim.InstallationManager;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.Thermocline;
import dev.differential.mod.works.WorksBuilding;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Thermal installations, engines, flywheels, the Field Kit and the wrench, played through the booted host. */
class ThermalJobsTest {

    /**
     * Step length used by every model below: Play.tick(200) is modelled as 50 steps.
     */
    static final double DT = 0.2; // the default 4-tick interval, in seconds

    // ------------------------------------------------------------------ helpers

    /** The ambient of a site block at height y (the stand-in's biome is 0.8, sea level 63). */
    static double ambient(int y, int water, double sky) {
        // Fixes the biome value and sea level so only height, water and sky vary; most tests call
        // it with height 64, no water and a sky factor of 1.
        return EnvironmentModel.ambientKelvin(new EnvironmentInputs(0.8f, y, 63, water, sky));
    }

    static double temp(BlockPos pos) {
        // Casts without checking, so the position must hold a MemberBlockEntity or a
        // ClassCastException is thrown.
        return ((MemberBlockEntity) Play.level().getBlockEntity(pos)).node().temperature();
    }

    /** A plate fed by one reservoir (K, W/K) from ambient T0 for n steps of explicit Euler, as the network steps it. */
    static double toward(double t0, double source, double g, double capacity, int steps) {
        // The gap to the source shrinks by the factor 1 - g*DT/capacity each step. For lava at 200
        // W/K into capacity 8000 that is 0.995 per step, so after 50 steps about 0.778 of the
        // starting gap remains. The closed form only fits a plate with one source and no other
        // exchange.
        return source - (source - t0) * Math.pow(1 - g * DT / capacity, steps);
    }

    /** The lines the player reads after a right click with the Field Kit of that grade. */
    static List<String> kit(ServerPlayer p, BlockPos pos, int grade) {
        // Clearing first means the returned list holds only this click's lines, so callers can
        // compare it whole or take get(0).
        p.getSystemMessages().clear();
        // Grade 0 is the plain kit and 1 the calibrated one; any other value selects the
        // laboratory kit.
        Item kit = grade == 0 ? Differential.FIELD_KIT.get() : grade == 1 ? Differential.CALIBRATED_FIELD_KIT.get()
                : Differential.LABORATORY_FIELD_KIT.get();
        Play.click(p, pos, new ItemStack(kit));
        return p.getSystemMessages().stream().map(Component::getString).toList();
    }

    static String cause(DiagnosticCode code) {
        // The fallback keeps the expected text equal to what the kit shows even when no
        // translation is loaded for the cause key.
        return Component.translatableWithFallback(code.causeKey(), code.defaultCause()).getString();
    }

    /** Places hot plate, engine, cold plate in a row along the engine's facing, and a flywheel on its clockwise side if asked. */
    static BlockPos[] engineRow(ServerPlayer p, BlockPos at, ItemLike engine, ItemLike hotPlate, boolean flywheel) {
        Play.place(p, at, engine);
        // Neighbour positions come from the placed state's facing, so the row follows whatever
        // direction placement gave the engine.
        Direction hotFace = Play.level().getBlockState(at).getValue(GradientEngineBlock.FACING);
        // side is computed and returned even when no flywheel is placed, keeping the array layout
        // fixed as hot, cold, side.
        BlockPos hot = at.relative(hotFace), cold = at.relative(hotFace.getOpposite()), side = at.relative(hotFace.getClockWise());
        Play.place(p, hot, hotPlate);
        Play.place(p, cold, Differential.COLD_PLATE_ITEM.get());
        if (flywheel) Play.place(p, side, Differential.FLYWHEEL_ITEM.get());
        return new BlockPos[] {hot, cold, side};
    }

    static double energy(BlockPos flywheel) {
        // Like temp, casts unchecked: the position must hold a FlywheelBlockEntity.
        return ((FlywheelBlockEntity) Play.level().getBlockEntity(flywheel)).flywheel().energy();
    }

    // ------------------------------------------------------------------ hot plate and its sources

    @Test
    void aHotPlateHeatsTowardTheSourceBesideItAndFollowsItWhenPlacedOrRemovedLater() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        Play.place(p, at, Differential.HOT_PLATE_ITEM.get());
        // The plate sits at height 64 with no water beside it and open sky, so this is its
        // starting temperature.
        double t0 = ambient(64, 0, 1);
        Play.tick(20);
        assertEquals(t0, temp(at), 1e-9, "no source: it stays at ambient");
        // With no source beside it, the laboratory kit reports the missing source.
        assertTrue(kit(p, at, 2).contains(Play.text("message.differential.field_kit.no_source")));

        // Flag 3 updates neighbours and clients, as an ordinary block change does; every setBlock
        // here uses it.
        Play.level().setBlock(at.relative(Direction.EAST), Blocks.LAVA.defaultBlockState(), 3);
        Play.tick(200);
        // 200 ticks are 50 steps of lava as a 1100 K source through 200 W/K into capacity 8000.
        double lava = toward(t0, 1100, 200, 8000, 50);
        assertEquals(lava, temp(at), 1e-6);
        assertFalse(kit(p, at, 2).contains(Play.text("message.differential.field_kit.no_source")));

        Play.level().setBlock(at.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
        Play.tick(40);
        assertEquals(lava, temp(at), 1e-6, "the lava gone, the plate keeps its heat (it has no ambient loss)");

        Play.level().setBlock(at.relative(Direction.WEST), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        Play.tick(40);
        // Magma on the west side is modelled as 900 K through 80 W/K. It is stepped from the
        // lava-heated value over 10 steps, with the gap shrinking by 0.998 per step.
        assertEquals(toward(lava, 900, 80, 8000, 10), temp(at), 1e-6);
    }

    @Test
    void fireAndALitCampfireHeatButAnUnlitCampfireDoesNot() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        // The plates are three blocks apart so each has only its own source above it.
        BlockPos fire = at, lit = at.relative(Direction.EAST, 3), unlit = at.relative(Direction.EAST, 6);
        for (BlockPos b : List.of(fire, lit, unlit)) Play.place(p, b, Differential.HOT_PLATE_ITEM.get());
        Play.level().setBlock(fire.above(), Blocks.FIRE.defaultBlockState(), 3);
        Play.level().setBlock(lit.above(), Blocks.CAMPFIRE.defaultBlockState(), 3);
        Play.level().setBlock(unlit.above(), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), 3);
        // 80 ticks are 20 steps for all three plates.
        Play.tick(80);
        double t0 = ambient(64, 0, 1);
        // Fire is modelled as 1050 K at 30 W/K and a lit campfire as 900 K at 25 W/K. The unlit
        // one adds nothing, so its plate stays exactly at ambient.
        assertEquals(toward(t0, 1050, 30, 8000, 20), temp(fire), 1e-6);
        assertEquals(toward(t0, 900, 25, 8000, 20), temp(lit), 1e-6);
        assertEquals(t0, temp(unlit), 1e-9);
        assertTrue(kit(p, unlit, 1).contains(Play.text("message.differential.field_kit.no_source")));
    }

    // ------------------------------------------------------------------ cold plate and its ambient

    /** lava | hot plate | cold plate, stepped as the network steps them; g is the cold plate's ambient conductance. */
    static double coldPlateAfter(double t0, double g, int steps) {
        // Hot plate h and cold plate c both start at ambient. The hot plate has capacity 8000, the
        // cold plate 20000, and 50 W/K joins them.
        double h = t0, c = t0;
        for (int i = 0; i < steps; i++) {
            // Both changes are computed from the old h and c before either is applied; updating h
            // first would feed the new value into dc and the expected value would no longer match.
            double dh = DT / 8000 * (200 * (1100 - h) + 50 * (c - h));
            double dc = DT / 20000 * (50 * (h - c) + g * (t0 - c));
            h += dh;
            c += dc;
        }
        return c;
    }

    @Test
    void aColdPlateShedsMoreHeatWithWaterBesideAndSkyAboveAndTheKitReadsItsSite() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        // Three identical columns four blocks apart, each with lava two north and a hot plate one
        // north of the cold plate; only the cold plate's surroundings differ.
        BlockPos open = at, wet = at.relative(Direction.EAST, 4), covered = at.relative(Direction.WEST, 4);
        for (BlockPos b : List.of(open, wet, covered)) {
            Play.place(p, b.relative(Direction.NORTH), Differential.HOT_PLATE_ITEM.get());
            Play.level().setBlock(b.relative(Direction.NORTH, 2), Blocks.LAVA.defaultBlockState(), 3);
            Play.place(p, b, Differential.COLD_PLATE_ITEM.get());
        }
        Play.level().setBlock(wet.relative(Direction.SOUTH), Blocks.WATER.defaultBlockState(), 3);
        Play.level().setBlock(covered.above(), WorksBuilding.TIN_SHEET_METAL.get().defaultBlockState(), 3);
        // 400 ticks are 100 steps. The three expected values differ only in ambient conductance:
        // 28 W/K open, 88 W/K with water beside, 10 W/K under sheet metal.
        Play.tick(400);
        double t0 = ambient(64, 0, 1);
        assertEquals(coldPlateAfter(t0, 28, 100), temp(open), 1e-6);
        assertEquals(coldPlateAfter(t0, 88, 100), temp(wet), 1e-6);
        assertEquals(coldPlateAfter(t0, 10, 100), temp(covered), 1e-6);

        // The kit on the floor beside the wet plate reads the site in front of the clicked (top) face.
        BlockPos site = wet.relative(Direction.EAST);
        // The expected reading is built from the site's ambient, grade 0 and the site position's
        // key.
        SurveyReading r = SurveyReading.measure(ambient(64, 0, 1), 0, site.asLong());
        // The last two arguments are the conductance text and the water count: 28 and 0 for a dry
        // site.
        assertEquals(List.of(Play.text("message.differential.field_kit.site", Readouts.est(r), Readouts.unc(r), "28", 0)),
                kit(p, site.below(), 0));
        // The shore block touches the water, so its ambient takes water 1 and its conductance
        // reads 88.
        BlockPos shore = wet.relative(Direction.SOUTH).relative(Direction.EAST);
        SurveyReading s = SurveyReading.measure(ambient(64, 1, 1), 0, shore.asLong());
        assertEquals(List.of(Play.text("message.differential.field_kit.site", Readouts.est(s), Readouts.unc(s), "88", 1)),
                kit(p, shore.below(), 0));
    }

    // ------------------------------------------------------------------ core plates

    @Test
    void corePlatesHoldTheirFixedTemperatures() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        List<ItemLike> plates = List.of(Differential.HEARTFIRE_PLATE_ITEM.get(), Differential.EVERFROST_PLATE_ITEM.get(),
                Thermocline.IGNIUM_PLATE.get(), Thermocline.GLACITE_PLATE.get(), SovereignRegistry.SOVEREIGN_PLATE_ITEM.get());
        // Each row pairs the plate at the same index with its source temperature and conductance.
        double[][] cores = {{1200, 220}, {220, 260}, {880, 120}, {250, 140}, {1400, 340}};
        // Offsets -4, -2, 0, 2 and 4 leave a gap between plates, so none touches another.
        for (int i = 0; i < plates.size(); i++) Play.place(p, at.relative(Direction.EAST, 2 * i - 4), plates.get(i));
        Play.tick(400);
        double t0 = ambient(64, 0, 1);
        for (int i = 0; i < plates.size(); i++) {
            // Core plates have capacity 12000 and follow the single-source closed form over 100
            // steps.
            assertEquals(toward(t0, cores[i][0], cores[i][1], 12000, 100), temp(at.relative(Direction.EAST, 2 * i - 4)), 1e-6,
                    plates.get(i).toString());
        }
    }

    // ------------------------------------------------------------------ the resistor's dial

    @Test
    void theResistorDialCyclesItsConductanceAndTheInstallationIsRebuiltWithIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        Play.place(p, at, Differential.HEARTFIRE_PLATE_ITEM.get());
        BlockPos r = at.relative(Direction.EAST);
        Play.place(p, r, Differential.THERMAL_RESISTOR_ITEM.get());
        Play.tick(40); // ten steps at the default setting, 5 W/K
        List<String> shown = new ArrayList<>();
        // Four empty-hand clicks step through the whole cycle and back to the default.
        for (int i = 0; i < 4; i++) {
            Play.click(p, r, ItemStack.EMPTY);
            shown.add(Play.overlay(p));
        }
        List<String> expected = new ArrayList<>();
        for (String g : List.of("10", "20", "2", "5")) expected.add(Play.text("message.differential.resistor.set", g));
        assertEquals(expected, shown);
        Play.click(p, r, ItemStack.EMPTY); // now 10 W/K
        // The block state stores an index, not the conductance: 2 here for 10 W/K, while the
        // default 5 W/K is index 1.
        assertEquals(2, Play.level().getBlockState(r).getValue(ThermalResistorBlock.SETTING));
        Play.tick(40);
        // heartfire plate f and resistor x, both from ambient: 10 steps at 5 W/K, then 10 at 10 W/K
        double t0 = ambient(64, 0, 1), f = t0, x = t0;
        // The model switches conductance after step 10 because all the clicks fall between the two
        // 40-tick runs.
        for (int i = 0; i < 20; i++) {
            double g = i < 10 ? 5 : 10;
            // The resistor has capacity 1000 and exchanges heat only with the plate. Both deltas
            // are taken from the old values.
            double df = DT / 12000 * (220 * (1200 - f) + g * (x - f)), dx = DT / 1000 * g * (f - x);
            f += df;
            x += dx;
        }
        assertEquals(x, temp(r), 1e-6);
        // The laboratory kit reads the resistor at its new 10 W/K setting.
        assertTrue(kit(p, r, 2).contains(Play.text("message.differential.field_kit.resistor", "10")));
    }

    // ------------------------------------------------------------------ engine, throttle, seal, flywheel

    @Test
    void aGradientEngineTurnsTheGradientIntoFlywheelWork() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos[] row = engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), true);
        Play.level().setBlock(row[0].relative(Direction.WEST), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, row[2].relative(Direction.EAST), Differential.COLD_PLATE_ITEM.get()); // takes the wheel's friction heat
        Play.tick(400);
        // lava | hot plate h | engine (40 W/K, half of Carnot) | cold plate c open to the sky; the wheel takes the work
        double t0 = ambient(64, 0, 1), h = t0, c = t0, e = 0;
        // q is the heat through the engine in one step, and the work is half of the Carnot
        // fraction 1 - c/h of q. The cold plate receives q minus work on top of its 28 W/K
        // exchange with ambient.
        for (int i = 0; i < 100; i++) {
            double q = 40 * (h - c) * DT, work = 0.5 * (1 - c / h) * q;
            h += (200 * (1100 - h) * DT - q) / 8000;
            c += (28 * (t0 - c) * DT + q - work) / 20000;
            // The wheel gains the step's work, then loses 2 % per second: a factor of exp(-0.004)
            // per 0.2 s step.
            e = (e + work) * Math.exp(-0.02 * DT);
        }
        // A relative tolerance, since the energy grows large.
        assertEquals(e, energy(row[2]), 1e-6 * e);
        assertEquals(c, temp(row[1]), 1e-6, "the cold plate took the rejected heat");
        List<String> read = kit(p, at, 2);
        // The first argument is the throttle percentage, 100 by default; the throttle test shows
        // it at 0 once closed.
        assertEquals(Play.text("message.differential.field_kit.engine", "100", "0", "1000"), read.get(0));
        assertFalse(read.contains(cause(DiagnosticCode.NO_OUTPUT)));
        // 2400 more ticks, 600 steps, to let the wheel fill.
        Play.tick(2400);
        assertTrue(energy(row[2]) > 190_000 && energy(row[2]) <= 200_000, "a full wheel: " + energy(row[2]));
        // The cold plate east of the wheel gives its friction heat a place to go.
        assertTrue(kit(p, row[2], 2).contains(Play.text("message.differential.field_kit.friction_routed")));
    }

    @Test
    void anEngineWithoutAFlywheelOrWithoutBothPlatesSaysWhy() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos[] row = engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), false);
        Play.level().setBlock(row[0].relative(Direction.WEST), Blocks.LAVA.defaultBlockState(), 3);
        Play.tick(40);
        // Without a flywheel the engine has nowhere to deliver work.
        assertTrue(kit(p, at, 0).contains(cause(DiagnosticCode.NO_OUTPUT)));
        // Removing the cold plate leaves the engine one plate. One step is enough for the rebuilt
        // installation to report it, and the missing-output cause then no longer shows.
        Play.level().setBlock(row[1], Blocks.AIR.defaultBlockState(), 3);
        Play.tick(4);
        List<String> read = kit(p, at, 0);
        assertTrue(read.contains(cause(DiagnosticCode.NOT_CONNECTED)), read.toString());
        assertFalse(read.contains(cause(DiagnosticCode.NO_OUTPUT)));
        // A lone wheel loses its friction heat.
        BlockPos lone = at.relative(Direction.EAST, 4);
        Play.place(p, lone, Differential.FLYWHEEL_ITEM.get());
        Play.tick(4);
        assertTrue(kit(p, lone, 0).contains(Play.text("message.differential.field_kit.friction_lost")));
    }

    @Test
    void aboveItsRatingTheSealWearsOutAndASealRingReplacesIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        ItemLike sovereign = SovereignRegistry.SOVEREIGN_PLATE_ITEM.get();
        // Three engine grades in rows four apart, all on the 1400 K sovereign plate.
        BlockPos standard = at.relative(Direction.WEST, 4), hardened = at, gradite = at.relative(Direction.EAST, 4);
        engineRow(p, standard, Differential.GRADIENT_ENGINE_ITEM.get(), sovereign, true);
        engineRow(p, hardened, Differential.HARDENED_GRADIENT_ENGINE_ITEM.get(), sovereign, true);
        engineRow(p, gradite, Thermocline.GRADITE_ENGINE.get(), sovereign, true);
        ItemStack rings = new ItemStack(Differential.SEAL_RING.get(), 3);
        // Clicking before any tick meets a sound seal, which consumes nothing.
        Play.click(p, standard, rings);
        assertEquals(Play.text("message.differential.engine.seal_fine"), Play.overlay(p));
        assertEquals(3, rings.getCount(), "a sound engine keeps the ring");
        // 12000 ticks are 3000 steps, enough for the standard engine to wear out while the
        // hardened one is only over temperature.
        Play.tick(12000);
        assertTrue(kit(p, standard, 2).contains(cause(DiagnosticCode.WORN_OUT)));
        List<String> hard = kit(p, hardened, 2);
        assertTrue(hard.contains(cause(DiagnosticCode.OVER_TEMPERATURE)), "wearing, less fast: " + hard);
        assertFalse(hard.contains(cause(DiagnosticCode.WORN_OUT)));
        List<String> grad = kit(p, gradite, 2);
        // The gradite engine's third readout is 1600 where the gradient engine shows 1000, and it
        // reports no over-temperature.
        assertEquals(Play.text("message.differential.field_kit.engine", "100", "0", "1600"), grad.get(0));
        assertFalse(grad.contains(cause(DiagnosticCode.OVER_TEMPERATURE)));

        // The same stack is used again, and the worn engine takes one ring from it.
        Play.click(p, standard, rings);
        assertEquals(Play.text("message.differential.engine.seal_replaced"), Play.overlay(p));
        assertEquals(2, rings.getCount());
        // One step lets the new seal show in the reading.
        Play.tick(4);
        List<String> read = kit(p, standard, 2);
        assertFalse(read.contains(cause(DiagnosticCode.WORN_OUT)), read.toString());
    }

    @Test
    void anEmptyHandCyclesTheThrottleAndAClosedThrottleLetsTheWheelRunDownByFriction() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos[] row = engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), true);
        Play.level().setBlock(row[0].relative(Direction.WEST), Blocks.LAVA.defaultBlockState(), 3);
        // 800 ticks, 200 steps, to give the wheel energy before the throttle closes.
        Play.tick(800);
        List<String> shown = new ArrayList<>();
        // Each empty-hand click lowers the throttle by 25 from 100, ending at 0.
        for (int i = 0; i < 4; i++) {
            Play.click(p, at, ItemStack.EMPTY);
            shown.add(Play.overlay(p));
        }
        List<String> expected = new ArrayList<>();
        for (String t : List.of("75", "50", "25", "0")) expected.add(Play.text("message.differential.engine.throttle", t));
        assertEquals(expected, shown);
        assertEquals(Play.text("message.differential.field_kit.engine", "0", "0", "1000"), kit(p, at, 1).get(0));
        // One step so the closed throttle has taken effect before e0 is read.
        Play.tick(4);
        double e0 = energy(row[2]);
        Play.tick(200);
        // 200 ticks are 50 steps of pure decay: e0 times exp(-0.2), about 0.819 of e0.
        assertEquals(e0 * Math.exp(-0.02 * DT * 50), energy(row[2]), 1e-6, "2 %/s friction, nothing coming in");
        Play.click(p, at, ItemStack.EMPTY);
        // From 0 the cycle wraps back to 100.
        assertEquals(Play.text("message.differential.engine.throttle", "100"), Play.overlay(p));
        Play.tick(40);
        // After 40 more ticks the energy must beat 60 steps of pure decay from e0, which shows
        // work reaching the wheel again.
        assertTrue(energy(row[2]) > e0 * Math.exp(-0.02 * DT * 60));
    }

    // ------------------------------------------------------------------ the Field Kit

    @Test
    void theFieldKitReadsAPartAndItsInstallationWithTheUncertaintyOfItsGrade() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        Play.place(p, at, Differential.HOT_PLATE_ITEM.get());
        Play.level().setBlock(at.relative(Direction.EAST), Blocks.LAVA.defaultBlockState(), 3);
        Play.tick(80);
        double t = temp(at);
        // The expected installation line gives simulated seconds as steps times DT, rounded to
        // whole seconds.
        long steps = InstallationManager.of(Play.level()).installationAt(at).orElseThrow().installation().steps();
        for (int grade = 0; grade < 3; grade++) {
            // The expected reading for each grade is built from the same temperature and the plate
            // position's key.
            SurveyReading r = SurveyReading.measure(t, grade, at.asLong());
            assertEquals(List.of(
                    Play.text("message.differential.field_kit.plate", Differential.HOT_PLATE.get().getName(),
                            Readouts.est(r), Readouts.unc(r), Readouts.celsius(r)),
                    Play.text("message.differential.field_kit.installation", 1, String.format("%.0f", steps * DT))),
                    kit(p, at, grade));
        }
        // The uncertainty text narrows with grade, 8 then 2.0 then 0.25, and is checked here with
        // key 1.
        assertEquals(List.of("8", "2.0", "0.25"), List.of(Readouts.unc(SurveyReading.measure(t, 0, 1)),
                Readouts.unc(SurveyReading.measure(t, 1, 1)), Readouts.unc(SurveyReading.measure(t, 2, 1))));
    }

    @Test
    void aPlainKitClickReadsAnEngineOrResistorWithoutWorkingItAndASurveyableBlockReportsItself() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), true);
        BlockPos r = at.relative(Direction.WEST, 3);
        Play.place(p, r, Differential.THERMAL_RESISTOR_ITEM.get());
        Play.tick(8);
        // Two rounds: a reading that moved the throttle or the dial would change the second
        // round's text.
        for (int i = 0; i < 2; i++) {
            assertEquals(Play.text("message.differential.field_kit.engine", "100", "0", "1000"), kit(p, at, 0).get(0));
            assertTrue(kit(p, r, 0).contains(Play.text("message.differential.field_kit.resistor", "5")));
        }
        // Setting 1 is the default 5 W/K, still unchanged.
        assertEquals(1, Play.level().getBlockState(r).getValue(ThermalResistorBlock.SETTING));
        assertTrue(p.getOverlayMessages().isEmpty(), "neither the throttle nor the dial moved");

        BlockPos cable = at.relative(Direction.EAST, 4);
        Play.place(p, cable, dev.differential.mod.works.WorksPower.COPPER_CABLE.get());
        Play.tick(4);
        List<String> report = new ArrayList<>();
        // The kit's grade-1 lines on a cable must match the grid report for that block, line for
        // line.
        dev.differential.mod.works.electric.GridReport.report(Play.level(), cable, c -> report.add(c.getString()));
        assertEquals(report, kit(p, cable, 1));
    }

    // ------------------------------------------------------------------ the wrench

    @Test
    void theWrenchTurnsModBlocksAndMarksTheInstallationAndSneakingDismantles() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos[] row = engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), true);
        ItemStack wrench = new ItemStack(Differential.WRENCH.get());
        Play.tick(8);
        // Before turning, the engine sits between its plates and is connected.
        assertFalse(kit(p, at, 0).contains(cause(DiagnosticCode.NOT_CONNECTED)));
        Direction before = Play.level().getBlockState(at).getValue(GradientEngineBlock.FACING);
        Play.click(p, at, wrench);
        // One wrench click turns the engine's facing a quarter turn clockwise.
        assertEquals(before.getClockWise(), Play.level().getBlockState(at).getValue(GradientEngineBlock.FACING));
        Play.tick(4);
        assertTrue(kit(p, at, 0).contains(cause(DiagnosticCode.NOT_CONNECTED)), "rebuilt with the plates off its faces");

        Direction.Axis axis = Play.level().getBlockState(row[2]).getValue(BlockStateProperties.AXIS);
        Play.click(p, row[2], wrench);
        // The wrench changes the flywheel's axis.
        assertNotEquals(axis, Play.level().getBlockState(row[2]).getValue(BlockStateProperties.AXIS));

        BlockPos g = at.relative(Direction.EAST, 4);
        Play.place(p, g, Differential.GOVERNOR_ITEM.get());
        Play.click(p, g, wrench); // clicked face UP
        assertEquals(Direction.UP, Play.level().getBlockState(g).getValue(BlockStateProperties.FACING));
        Play.click(p, g, wrench);
        // A second click on the same face flips the governor to the opposite facing.
        assertEquals(Direction.DOWN, Play.level().getBlockState(g).getValue(BlockStateProperties.FACING));

        BlockPos magma = at.relative(Direction.WEST, 4);
        Play.level().setBlock(magma, Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        // Sneaking switches the wrench from turning to dismantling.
        p.setShiftKeyDown(true);
        Play.click(p, magma, wrench);
        assertTrue(Play.level().getBlockState(magma).is(Blocks.MAGMA_BLOCK), "not a mod block: left alone");
        Play.click(p, at, wrench);
        assertTrue(Play.level().getBlockState(at).isAir());
        // Searches one block around the engine's old position; there must be exactly one drop, the
        // engine item.
        List<ItemEntity> drops = Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Differential.GRADIENT_ENGINE_ITEM.get()));
    }

    // ------------------------------------------------------------------ the simulation cadence and freezing

    @Test
    void theSimulationStepsEveryConfiguredIntervalAndAnUnloadedBoundaryFreezesAnInstallation() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 3));
        Play.place(p, at, Differential.HOT_PLATE_ITEM.get());
        Play.tick(4);
        InstallationManager m = InstallationManager.of(Play.level());
        // The interval comes from config, so the tick counts below scale with it instead of
        // assuming 4.
        int interval = Config.SIMULATION_INTERVAL.getAsInt();
        long steps = m.installationAt(at).orElseThrow().installation().steps();
        // interval * 25 ticks give exactly 25 steps.
        Play.tick(interval * 25);
        assertEquals(steps + 25, m.installationAt(at).orElseThrow().installation().steps());
        // Simulated seconds are steps times the interval over 20 ticks per second. At an interval
        // of 4, each step is 0.2 s, the DT used above.
        assertEquals((steps + 25) * interval / 20.0, m.simulatedSeconds(m.installationAt(at).orElseThrow()), 1e-9);

        // At the top of the world the boundary above the plate is outside the level, never loaded: it freezes.
        BlockPos top = new BlockPos(at.getX(), Play.level().getMaxY(), at.getZ());
        Play.level().setBlock(top.below(), WorksBuilding.TIN_SHEET_METAL.get().defaultBlockState(), 3);
        Play.place(p, top, Differential.HOT_PLATE_ITEM.get());
        Play.level().setBlock(top.relative(Direction.EAST), Blocks.LAVA.defaultBlockState(), 3);
        // 40 ticks would be 10 steps, but a frozen installation takes none, so the plate stays at
        // the ambient for its height.
        Play.tick(40);
        double t0 = ambient(top.getY(), 0, 1);
        assertEquals(t0, temp(top), 1e-9, "frozen: no step heated it");
        assertTrue(kit(p, top, 0).contains(Play.text("message.differential.field_kit.frozen", 1)));
    }
}
