package dev.differential.mod;

import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.fluid.CisternBlock;
import dev.differential.mod.block.fluid.CisternBlockEntity;
import dev.differential.mod.block.kinetic.MillBlockEntity;
import dev.differential.mod.block.kinetic.ShaftBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Plumbing and shaft power as a player plays them: buckets, dispensers, cisterns, intakes, pipes, jackets, pumps, turbines, shafts and the mill. */
class PlumbingJobsTest {

    // ---- helpers

    /** A lava-fired gradient engine at e (hot face north, cold plate south) charging a flywheel on its west side. */
    static void engine(ServerPlayer p, BlockPos e) {
        Play.level().setBlock(e.offset(0, 0, -2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, e.offset(0, 0, -1), Differential.HOT_PLATE_ITEM.get());
        Play.place(p, e, Differential.GRADIENT_ENGINE_ITEM.get());
        Play.place(p, e.offset(0, 0, 1), Differential.COLD_PLATE_ITEM.get());
        Play.place(p, e.offset(-1, 0, 0), Differential.FLYWHEEL_ITEM.get());
    }

    /** The chat lines a Field Kit click on pos gives. */
    static List<String> kit(ServerPlayer p, BlockPos pos) {
        p.getSystemMessages().clear();
        Play.click(p, pos, new ItemStack(Differential.FIELD_KIT.get()));
        return p.getSystemMessages().stream().map(Component::getString).toList();
    }

    /** Whether some line reads as the translation with any arguments. */
    static boolean has(List<String> lines, String key, int args) {
        Object[] marks = new Object[args];
        java.util.Arrays.fill(marks, "\u0001");
        StringBuilder re = new StringBuilder();
        for (String part : Play.text(key, marks).split("\u0001", -1)) re.append(re.isEmpty() ? "" : ".*?").append(Pattern.quote(part));
        return lines.stream().anyMatch(l -> l.matches(re.toString()));
    }

    static CisternBlockEntity cistern(BlockPos pos) {
        return (CisternBlockEntity) Play.level().getBlockEntity(pos);
    }

    /** How a diagnostic's cause reads in the Field Kit. */
    static String cause(String code) {
        var c = dev.differential.core.diag.DiagnosticCode.valueOf(code);
        return Component.translatableWithFallback(c.causeKey(), c.defaultCause()).getString();
    }

    // ---- buckets

    @Test
    void bucketsPourIntoAndDrawFromTheColumnsOfAnyWaterBlocksInstallation() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.CISTERN_ITEM.get());
        Play.place(p, at.above(), Differential.CISTERN_ITEM.get());
        Play.place(p, at.offset(1, 0, 0), Differential.FLUID_PIPE_ITEM.get());
        Play.tick(4);
        assertTrue(Play.click(p, at.above(), new ItemStack(Items.WATER_BUCKET)) instanceof InteractionResult.Success);
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        // a bucket on the pipe pours into the installation's column too
        Play.click(p, at.offset(1, 0, 0), new ItemStack(Items.WATER_BUCKET));
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        Play.tick(4);
        assertEquals(2.0, cistern(at).storedWater(), 0.05);
        assertEquals(8, Play.level().getBlockState(at).getValue(CisternBlock.LEVEL));
        assertEquals(8, Play.level().getBlockState(at.above()).getValue(CisternBlock.LEVEL));
        assertEquals(InteractionResult.FAIL, Play.click(p, at, new ItemStack(Items.WATER_BUCKET)));
        assertEquals(Play.text("message.differential.water.no_room"), Play.overlay(p));
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));

        Play.click(p, at, new ItemStack(Items.BUCKET));
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));
        Play.tick(4);
        assertEquals(1.0, cistern(at).storedWater(), 0.05);
        assertEquals(0, Play.level().getBlockState(at.above()).getValue(CisternBlock.LEVEL)); // drawn from the top
        Play.click(p, at, new ItemStack(Items.BUCKET));
        Play.tick(4);
        assertEquals(InteractionResult.FAIL, Play.click(p, at, new ItemStack(Items.BUCKET)));
        assertEquals(Play.text("message.differential.water.none"), Play.overlay(p));
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
    }

    // ---- dispenser

    @Test
    void aDispenserPoursIntoOrDrawsFromAWaterBlockAndOtherwiseDoesWhatTheGameDoes() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.CISTERN_ITEM.get());
        Play.tick(4);
        // a dispenser west of the cistern, facing it, as the game hands it to a dispense behaviour
        DispenserBlock block = new DispenserBlock(BlockBehaviour.Properties.of());
        BlockState facing = block.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST);
        BlockPos d = at.offset(-1, 0, 0);
        DispenserBlockEntity box = new DispenserBlockEntity(new BlockEntityType<>((q, s) -> null, block), d, facing);
        BlockSource source = new BlockSource(Play.level(), d, facing, box);

        ItemStack left = DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET).dispense(source, new ItemStack(Items.WATER_BUCKET));
        assertTrue(left.is(Items.BUCKET));
        Play.tick(4);
        assertEquals(1.0, cistern(at).storedWater(), 0.05);
        ItemStack buckets = DispenserBlock.DISPENSER_REGISTRY.get(Items.BUCKET).dispense(source, new ItemStack(Items.BUCKET, 2));
        assertEquals(1, buckets.getCount());
        assertTrue(box.getItem(0).is(Items.WATER_BUCKET)); // the filled one goes back into the dispenser
        Play.tick(4);
        assertEquals(0.0, cistern(at).storedWater(), 0.05);
        ItemStack dry = new ItemStack(Items.BUCKET);
        assertSame(dry, DispenserBlock.DISPENSER_REGISTRY.get(Items.BUCKET).dispense(source, dry));
        assertTrue(dry.is(Items.BUCKET));

        // facing anything else, the game's own behaviour runs: facing open air the bucket empties and fills again,
        // facing the floor it is shot out
        BlockSource up = new BlockSource(Play.level(), d, facing.setValue(DispenserBlock.FACING, Direction.UP), box);
        assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET).dispense(up, new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));
        assertTrue(Play.level().getBlockState(d.above()).is(Blocks.WATER));
        assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(Items.BUCKET).dispense(up, new ItemStack(Items.BUCKET)).is(Items.WATER_BUCKET));
        assertTrue(Play.level().getBlockState(d.above()).isAir());
        BlockSource down = new BlockSource(Play.level(), d, facing.setValue(DispenserBlock.FACING, Direction.DOWN), box);
        assertTrue(DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET).dispense(down, new ItemStack(Items.WATER_BUCKET)).isEmpty());
        assertTrue(Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(d.below())).stream().anyMatch(e -> e.getItem().is(Items.WATER_BUCKET)));
        Play.tick(4);
        assertEquals(0.0, cistern(at).storedWater(), 0.05);
    }

    // ---- cistern column, rain, comparator, fluid capability

    @Test
    void aCisternColumnFillsInRainShowsItsLevelSignalsAndTakesWaterThroughItsCapability() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.CISTERN_ITEM.get());
        Play.place(p, at.above(), Differential.CISTERN_ITEM.get());
        Play.tick(4);
        var fluid = Play.level().getCapability(Capabilities.Fluid.BLOCK, at.above(), Direction.UP);
        assertEquals(2000, fluid.getCapacityAsLong(0, FluidResource.of(Fluids.WATER)));
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(1500, fluid.insert(0, FluidResource.of(Fluids.WATER), 1500, tx));
        } // rolled back
        assertEquals(0.0, cistern(at).storedWater(), 1e-9);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, fluid.insert(0, FluidResource.of(Fluids.LAVA), 500, tx));
            assertEquals(1500, fluid.insert(0, FluidResource.of(Fluids.WATER), 1500, tx));
            tx.commit();
        }
        Play.tick(4);
        assertEquals(1.5, cistern(at).storedWater(), 1e-6);
        assertEquals(8, Play.level().getBlockState(at).getValue(CisternBlock.LEVEL));
        assertEquals(4, Play.level().getBlockState(at.above()).getValue(CisternBlock.LEVEL)); // 0.5 of 1 m3 -> 4 of 8
        BlockState bottom = Play.level().getBlockState(at);
        assertEquals(Math.round(0.75 * 15), bottom.getAnalogOutputSignal(Play.level(), at, Direction.NORTH));
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(1500, fluid.extract(0, FluidResource.of(Fluids.WATER), 4000, tx));
            tx.commit();
        }
        Play.tick(4);
        assertEquals(0, Play.level().getBlockState(at).getAnalogOutputSignal(Play.level(), at, Direction.NORTH));

        Play.level().setWeatherParameters(0, 6000, true, false);
        try {
            double before = cistern(at).storedWater();
            Play.tick(400); // 100 steps of 0.2 s
            assertEquals(before + 100 * 0.2 * CisternBlockEntity.RAIN_RATE, cistern(at).storedWater(), 1e-3);
            List<String> lines = kit(p, at);
            assertTrue(has(lines, "message.differential.field_kit.cistern", 5), lines.toString());
            assertTrue(has(lines, "message.differential.field_kit.cistern_partial", 1), lines.toString());
            assertTrue(lines.contains(Play.text("message.differential.field_kit.cistern_rain")), lines.toString());
        } finally {
            Play.level().setWeatherParameters(6000, 0, false, false);
        }
    }

    // ---- intake, pipes, jacket

    @Test
    void anIntakeFeedsACisternThroughPipesFromTheSourceWaterBesideIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.WATER_INTAKE_ITEM.get());
        Play.place(p, at.offset(1, 0, 0), Differential.FLUID_PIPE_ITEM.get());
        Play.place(p, at.offset(2, 0, 0), Differential.FLUID_PIPE_ITEM.get());
        Play.place(p, at.offset(3, 0, 0), Differential.CISTERN_ITEM.get());
        Play.tick(40);
        assertTrue(kit(p, at).contains(Play.text("message.differential.field_kit.intake_dry")));
        assertEquals(0.0, cistern(at.offset(3, 0, 0)).storedWater(), 1e-9);

        Play.level().setBlock(at.offset(-1, 0, 0), Blocks.WATER.defaultBlockState(), 3);
        Play.level().setBlock(at.offset(0, 0, -1), Blocks.WATER.defaultBlockState(), 3);
        Play.tick(400);
        List<String> intake = kit(p, at);
        assertTrue(has(intake, "message.differential.field_kit.intake", 4), intake.toString());
        assertTrue(intake.getFirst().startsWith(Play.text("message.differential.field_kit.intake", 2, "65.0", "\u0001", "").split("\u0001")[0]), intake.toString());
        // the water stands as high as the source surface: 1 m over the cistern's floor
        assertEquals(1.0, cistern(at.offset(3, 0, 0)).storedWater(), 0.05);
        List<String> pipe = kit(p, at.offset(1, 0, 0));
        assertTrue(has(pipe, "message.differential.field_kit.water", 4), pipe.toString());
    }

    @Test
    void aCoolantJacketExchangesHeatOnlyWithThePlatesItTouches() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.COOLANT_JACKET_ITEM.get());
        Play.place(p, at.offset(-1, 0, 0), Differential.EVAPORATION_PAN_ITEM.get()); // a heated machine, not a plate
        Play.tick(8);
        List<String> idle = kit(p, at);
        assertTrue(has(idle, "message.differential.field_kit.jacket_idle", 2), idle.toString());

        Play.place(p, at.offset(1, 0, 0), Differential.HOT_PLATE_ITEM.get());
        Play.level().setBlock(at.offset(2, 0, 0), Blocks.LAVA.defaultBlockState(), 3);
        Play.tick(400);
        List<String> lines = kit(p, at);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith(Play.text("message.differential.field_kit.jacket", 1, "\u0001").split("\u0001")[0])), lines.toString());
        assertFalse(has(lines, "message.differential.field_kit.jacket_idle", 2));
    }

    // ---- pump and turbine

    @Test
    void aPumpLiftsWaterAboveItsSourceWithItsFlywheelsWorkAndCyclesItsThrottle() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.level().setBlock(at.offset(0, 0, -2), Blocks.WATER.defaultBlockState(), 3);
        Play.place(p, at.offset(0, 0, -1), Differential.WATER_INTAKE_ITEM.get());
        Play.place(p, at, Differential.PUMP_ITEM.get()); // the player looks south: outlet south, inlet north
        Play.place(p, at.offset(0, 0, 1), Differential.CISTERN_ITEM.get());
        Play.place(p, at.offset(0, 1, 1), Differential.CISTERN_ITEM.get());
        Play.tick(40);
        assertTrue(kit(p, at).contains(cause("NO_FLYWHEEL")));

        engine(p, at.offset(2, 0, 0)); // its flywheel lands beside the pump
        Play.tick(40);
        List<String> starved = kit(p, at);
        assertTrue(starved.contains(cause("PUMP_STARVED")), starved.toString());
        Play.tick(6000);
        assertTrue(cistern(at.offset(0, 0, 1)).storedWater() > 1.1, "lifted: " + cistern(at.offset(0, 0, 1)).storedWater());
        List<String> lines = kit(p, at);
        assertTrue(lines.getFirst().startsWith(Play.text("message.differential.field_kit.pump", "100", "\u0001", "").split("\u0001")[0]), lines.toString());

        for (String t : new String[] {"50", "25", "0", "100"}) {
            Play.click(p, at, ItemStack.EMPTY);
            assertEquals(Play.text("message.differential.hydraulic.throttle", t), Play.overlay(p));
        }
    }

    @Test
    void aTurbineCreditsTheWorkOfFallingWaterToItsFlywheel() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        for (int y = 0; y < 8; y++) Play.place(p, at.offset(0, y, -1), Differential.FLUID_PIPE_ITEM.get());
        Play.place(p, at.offset(0, 8, -1), Differential.WATER_INTAKE_ITEM.get());
        Play.level().setBlock(at.offset(0, 8, -2), Blocks.WATER.defaultBlockState(), 3); // surface at y + 9
        Play.place(p, at, Differential.TURBINE_ITEM.get());
        Play.place(p, at.offset(0, 0, 1), Differential.CISTERN_ITEM.get());
        Play.place(p, at.offset(0, 1, 1), Differential.CISTERN_ITEM.get());
        Play.tick(40);
        assertTrue(kit(p, at).contains(cause("NO_FLYWHEEL")));
        Play.place(p, at.offset(1, 0, 0), Differential.FLYWHEEL_ITEM.get());
        Play.tick(200);
        var flywheel = (FlywheelBlockEntity) Play.level().getBlockEntity(at.offset(1, 0, 0));
        assertTrue(flywheel.flywheel().energy() > 0, "energy " + flywheel.flywheel().energy());
        List<String> lines = kit(p, at);
        assertTrue(has(lines, "message.differential.field_kit.turbine", 3), lines.toString());
        assertFalse(lines.contains(cause("NO_FLYWHEEL")));
    }

    // ---- shafts, gearbox, mill

    @Test
    void shaftsAndAGearboxCarryAFlywheelsDriveToAMillThatGrindsOre() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        engine(p, at);
        p.setYRot(90); // looking west: the shaft lies along x
        BlockPos shaft = at.offset(-2, 0, 0), gearbox = at.offset(-3, 0, 0), mill = at.offset(-3, 0, -1);
        Play.place(p, shaft, Differential.SHAFT_ITEM.get());
        Play.place(p, gearbox, Differential.GEARBOX_ITEM.get());
        Play.place(p, mill, Differential.MILL_ITEM.get());
        assertTrue(Play.click(p, mill, new ItemStack(Items.RAW_IRON, 10)) instanceof InteractionResult.Success);
        assertTrue(p.getMainHandItem().isEmpty());
        Play.tick(1200);
        var wheel = (FlywheelBlockEntity) Play.level().getBlockEntity(at.offset(-1, 0, 0));
        assertEquals((float) wheel.rps(), ((ShaftBlockEntity) Play.level().getBlockEntity(shaft)).animation(), 1e-6);
        assertTrue(wheel.rps() > 0);
        List<String> gear = kit(p, gearbox);
        assertTrue(gear.getFirst().endsWith(wheel.getBlockPos().toShortString()), gear.toString());
        var m = (MillBlockEntity) Play.level().getBlockEntity(mill);
        assertTrue(m.getItem(0).isEmpty());
        List<String> lines = kit(p, mill);
        assertTrue(lines.contains(Play.text("message.differential.field_kit.mill", "1.5", 10)), lines.toString());

        Play.click(p, mill, ItemStack.EMPTY);
        int dust = p.getInventory().getItem(0).getCount();
        assertTrue(p.getInventory().getItem(0).is(Differential.IRON_DUST.get()));
        assertTrue(dust >= 10 && dust <= 20, "dust " + dust); // one each, and one more on each bonus roll
    }

    @Test
    void aMillIsFedAndEmptiedThroughItsItemCapabilityAndRefusesWhatItCannotGrind() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        engine(p, at);
        BlockPos mill = at.offset(-2, 0, 0);
        Play.place(p, mill, Differential.MILL_ITEM.get());
        // a bottle by hand is not ground: it stays in hand and the mill stays empty
        Play.click(p, mill, new ItemStack(Items.GLASS_BOTTLE));
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE));
        var items = Play.level().getCapability(Capabilities.Item.BLOCK, mill, Direction.UP);
        assertEquals(0, items.getAmountAsLong(0));
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, items.insert(0, ItemResource.of(new ItemStack(Items.GLASS_BOTTLE)), 4, tx));
            assertEquals(0, items.insert(1, ItemResource.of(new ItemStack(Items.RAW_COPPER)), 4, tx));
            assertEquals(4, items.insert(0, ItemResource.of(new ItemStack(Items.RAW_COPPER)), 4, tx));
            tx.commit();
        }
        Play.tick(1200);
        int out = (int) items.getAmountAsLong(1);
        assertTrue(out >= 4 && out <= 8, "dust " + out);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(out, items.extract(1, ItemResource.of(new ItemStack(Differential.COPPER_DUST.get())), 64, tx));
            tx.commit();
        }
        assertEquals(0, items.getAmountAsLong(1));
    }

    @Test
    void aShaftAcrossTheLineCarriesNothingAndTheMillReportsNoWorkSource() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        engine(p, at);
        BlockPos shaft = at.offset(-2, 0, 0), mill = at.offset(-3, 0, 0);
        Play.place(p, shaft, Differential.SHAFT_ITEM.get()); // looking south: axis z, across the line
        Play.place(p, mill, Differential.MILL_ITEM.get());
        Play.click(p, mill, new ItemStack(Items.RAW_IRON, 2));
        Play.tick(600);
        assertEquals(2, ((MillBlockEntity) Play.level().getBlockEntity(mill)).getItem(0).getCount());
        assertTrue(kit(p, mill).contains(cause("NO_WORK_SOURCE")));
        assertTrue(kit(p, shaft).contains(Play.text("message.differential.field_kit.shaft_idle")));
        assertEquals(0f, ((ShaftBlockEntity) Play.level().getBlockEntity(shaft)).animation());
    }
}
