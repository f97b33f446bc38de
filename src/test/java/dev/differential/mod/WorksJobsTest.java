/*
 * Checks the electric works as a player would build them: a thermocouple plant or a
 * flywheel-driven dynamo feeds cables and stores, which form a grid read through `PowerGrids`.
 * Devices, shaft machines, the sluice, the alloy furnace, electric gear and redstone control are
 * all tested against such grids. Static helpers lay the common rigs (`plant`, `line`, `drive`) and
 * read state back (`survey`, `stored`, `count`). Each test places blocks, sets the player's yaw
 * first where facing matters, ticks the host, then asserts on block-state properties, stored
 * energy, slots, inventories and the field kit's message lines.
 */
package dev.differential.mod;

import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.WorksMachines;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PowerGrids;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.works.machine.AlloyFurnaceBlock;
import dev.differential.mod.works.machine.SluiceRecipes;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.mob.Cinderling;
import dev.differential.mod.works.WorksBuilding;
import dev.differential.mod.works.WorksGear;
import dev.differential.mod.works.device.ChargingStationBlockEntity;
import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryMenu;
import dev.differential.mod.works.gear.ArcLanceItem;
import dev.differential.mod.works.gear.Charge;
import dev.differential.mod.works.gear.ExoframeItem;
import dev.differential.mod.works.gear.PowerDrillItem;
import dev.differential.mod.works.logistics.ConveyorBeltBlock;
import dev.differential.mod.works.logistics.ConveyorBeltBlockEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import dev.differential.mod.works.WorksPower;
import dev.differential.mod.works.device.DeviceBlock;
import dev.differential.mod.works.electric.PowerMemberBlock;
import dev.differential.mod.works.electric.PoweredBlockEntity;
import dev.differential.mod.works.electric.StoreBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The works: the power grid, generators, stores and devices, played as a player plays them. */
class WorksJobsTest {

    /** A thermocouple power plant west of {@code at}: lava, hot plate, thermocouple (hot side south), cold plate. Returns the thermocouple. */
    static BlockPos plant(ServerPlayer p, BlockPos at) {
        ServerLevel level = Play.level();
        // The thermocouple stands three blocks west of `at`, with lava and the hot plate to its
        // south and the cold plate to its north.
        BlockPos tc = at.offset(-3, 0, 0);
        level.setBlock(tc.offset(0, 0, 2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, tc.offset(0, 0, 1), Differential.HOT_PLATE_ITEM.get());
        Play.place(p, tc.offset(0, 0, -1), Differential.COLD_PLATE_ITEM.get());
        p.setYRot(0); // looking south: the hot side faces the hot plate
        Play.place(p, tc, WorksPower.THERMOCOUPLE_ARRAY.get());
        return tc;
    }

    static List<String> survey(ServerPlayer p, BlockPos pos) {
        // Clearing first means the returned list holds only the lines this one field-kit click
        // produced.
        p.getSystemMessages().clear();
        Play.click(p, pos, new ItemStack(Differential.FIELD_KIT.get()));
        return p.getSystemMessages().stream().map(c -> c.getString()).toList();
    }

    static PoweredBlockEntity powered(BlockPos pos) {
        return (PoweredBlockEntity) Play.level().getBlockEntity(pos);
    }

    /** A gradient engine on a lava hot plate and a cold plate, with a flywheel on its east side and a drive shaft east of that. Returns the shaft's far end. */
    static BlockPos drive(ServerPlayer p, BlockPos engine) {
        // The lava and hot plate lie north of the engine and the cold plate south. The flywheel
        // sits one block east and the shaft two east, so the returned third block east is where a
        // shaft machine goes.
        Play.level().setBlock(engine.offset(0, 0, -2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, engine.offset(0, 0, -1), Differential.HOT_PLATE_ITEM.get());
        Play.place(p, engine.offset(0, 0, 1), Differential.COLD_PLATE_ITEM.get());
        p.setYRot(0); // looking south: the engine's hot face is north
        Play.place(p, engine, Differential.GRADIENT_ENGINE_ITEM.get());
        Play.place(p, engine.east(1), Differential.FLYWHEEL_ITEM.get());
        // A yaw of -90 faces east; placing the shaft while looking east lays it along the
        // east-west line from the flywheel.
        p.setYRot(-90); // looking east: the shaft runs east-west
        Play.place(p, engine.east(2), Differential.SHAFT_ITEM.get());
        return engine.east(3);
    }

    static int stored(BlockPos pos) {
        // Only works for a block entity that is a `GridMember`; anything else fails the cast.
        return ((GridMember) Play.level().getBlockEntity(pos)).power().stored();
    }

    static void reload(BlockPos pos) {
        // Simulates an unload and reload. The block entity's saved data is written out, a new
        // entity is built from the same block and state, the tag is loaded into it, and the new
        // entity replaces the old one. Load problems are passed to a reporter that ignores them.
        ServerLevel level = Play.level();
        BlockEntity old = level.getBlockEntity(pos);
        var tag = old.saveCustomOnly(level.registryAccess());
        BlockEntity fresh = ((EntityBlock) old.getBlockState().getBlock()).newBlockEntity(pos, old.getBlockState());
        fresh.loadWithComponents(TagValueInput.create(problem -> { }, level.registryAccess(), tag));
        level.setBlockEntity(fresh);
    }

    static Item item(String id) {
        // Looks the id up under the `differential` namespace. The item registry falls back to air
        // for unknown ids, which is why the registration test compares against `Items.AIR`.
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("differential", id));
    }

    static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void aThermocoupleFeedsABatteryThroughCopperCableWithTheCablesLoss() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        // From west to east: thermocouple, two copper cables, then the battery, three blocks east
        // of the thermocouple.
        BlockPos tc = plant(p, at);
        BlockPos cable = tc.east(1);
        Play.place(p, cable, WorksPower.COPPER_CABLE.get());
        Play.place(p, cable.east(1), WorksPower.COPPER_CABLE.get());
        BlockPos battery = cable.east(2);
        Play.place(p, battery, WorksPower.BATTERY_BANK.get());
        Play.tick(1200);
        BlockState tcState = Play.level().getBlockState(tc);
        assertEquals(Direction.SOUTH, tcState.getValue(PowerMemberBlock.FACING));
        assertTrue(tcState.getValue(PowerMemberBlock.LIT));
        int inBattery = stored(battery);
        assertTrue(inBattery > 0, "battery " + inBattery);
        PowerGrids.Grid g = PowerGrids.of(Play.level()).gridAt(battery);
        // Members are the thermocouple and the battery; cables count separately. Two copper cables
        // give a loss fraction of 0.008, shown on the kit as "0.8" percent, which is 0.4 percent
        // per copper cable.
        assertEquals(2, g.members());
        assertEquals(2, g.cables());
        assertEquals(0.008, g.loss(), 1e-9);
        // Whatever the grid lost must be exactly drawn minus delivered, with some energy actually
        // delivered.
        assertTrue(g.delivered > 0 && g.lost == g.drawn - g.delivered, g.drawn + " " + g.delivered);
        // The battery's survey is its store line (stored kJ of a 400.0 kJ capacity) followed by
        // the grid's three lines: counts, flow, and stored against capacity.
        assertEquals(List.of(Play.text("message.differential.field_kit.store", WorksPower.BATTERY_BANK.get().getName(),
                        GridReport.kj(inBattery), "400.0"),
                Play.text("message.differential.field_kit.grid", 2, 0, 2, "0.8"),
                Play.text("message.differential.field_kit.grid_flow", GridReport.watts(g.drawn), GridReport.watts(g.delivered), GridReport.watts(g.lost)),
                Play.text("message.differential.field_kit.grid_stored", GridReport.kj(g.stored()), "400.0")), survey(p, battery));
        // The thermocouple's own survey: output, the engine's flow and the grid lines, then its installation
        List<String> lines = survey(p, tc);
        assertEquals(Play.text("message.differential.field_kit.grid", 2, 0, 2, "0.8"), lines.get(2));
        // The battery answers a plain click with its charge and a comparator with its fill
        Play.click(p, battery, ItemStack.EMPTY);
        // The last argument is a percentage: stored divided by 4000 is a percent of 400 000. For
        // example, 200 000 stored reads "50".
        assertEquals(Play.text("message.differential.store.charge", WorksPower.BATTERY_BANK.get().getName(),
                GridReport.kj(stored(battery)), "400.0", String.format("%.0f", stored(battery) / 4000.0)), Play.overlay(p));
        BlockState bs = Play.level().getBlockState(battery);
        // The comparator signal is the fill fraction scaled to 15 and rounded; 200 000 of 400 000
        // gives round(7.5) = 8.
        assertEquals((int) Math.round(stored(battery) / 400_000.0 * 15), bs.getAnalogOutputSignal(Play.level(), battery, Direction.NORTH));
    }

    @Test
    void storesPlacedBesideALaidCableJoinItsGrid() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos cable = at.east(2);
        // An electrum cable on its own already forms a grid with no members and one cable, at a
        // loss of "0.1" percent.
        Play.place(p, cable, WorksPower.ELECTRUM_CABLE.get());
        Play.tick(2);
        assertEquals(Play.text("message.differential.field_kit.grid", 0, 0, 1, "0.1"), survey(p, cable).get(0));
        Play.place(p, cable.east(1), WorksPower.BATTERY_BANK.get());
        Play.place(p, cable.offset(-1, 0, 0), WorksPower.ACCUMULATOR.get());
        Play.tick(2);
        // Both stores placed beside the cable join as members. The total capacity of 4400.0 kJ
        // means the accumulator holds 4000 kJ beside the battery's 400.
        assertEquals(List.of(Play.text("message.differential.field_kit.grid", 2, 0, 1, "0.1"),
                Play.text("message.differential.field_kit.grid_flow", "0", "0", "0"),
                Play.text("message.differential.field_kit.grid_stored", "0.0", "4400.0")), survey(p, cable));
    }

    @Test
    void aLoneBatteryReportsNoGridAndTheMonitorIsDarkAtZero() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        Play.place(p, at.east(2), WorksPower.BATTERY_BANK.get());
        Play.tick(1);
        assertEquals(Play.text("message.differential.field_kit.grid", 1, 0, 0, "0.0"), survey(p, at.east(2)).get(1));
        Play.place(p, at.offset(-2, 0, 0), WorksLogistics.GRID_MONITOR.get());
        Play.tick(40);
        p.getSystemMessages().clear();
        // The monitor touches nothing, so an empty-hand click reports an empty grid, its
        // comparator reads 0 and it stays dark.
        Play.click(p, at.offset(-2, 0, 0), ItemStack.EMPTY);
        assertEquals(List.of(Play.text("message.differential.field_kit.grid", 0, 0, 0, "0.0"),
                Play.text("message.differential.field_kit.grid_flow", "0", "0", "0")),
                p.getSystemMessages().stream().map(c -> c.getString()).toList());
        BlockState m = Play.level().getBlockState(at.offset(-2, 0, 0));
        assertEquals(0, m.getAnalogOutputSignal(Play.level(), at.offset(-2, 0, 0), Direction.NORTH));
        assertFalse(m.getValue(DeviceBlock.LIT));
    }

    @Test
    void theGridMonitorAndLampRunOnAThermocouplesPowerAndTheLampGoesDarkWhenCutOff() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos tc = plant(p, at);
        BlockPos c = tc.east(1);
        // The three cables run east from the thermocouple; the lamp sits above the first, the
        // monitor north of the second and the battery north of the third.
        for (int i = 0; i < 3; i++) Play.place(p, c.east(i), WorksPower.COPPER_CABLE.get());
        Play.place(p, c.offset(0, 1, 0), WorksLogistics.INDUSTRIAL_LAMP.get());
        BlockPos monitor = c.offset(1, 0, -1);
        Play.place(p, monitor, WorksLogistics.GRID_MONITOR.get());
        Play.place(p, c.offset(2, 0, -1), WorksPower.BATTERY_BANK.get());
        Play.tick(1600);
        assertTrue(Play.level().getBlockState(c.offset(0, 1, 0)).getValue(DeviceBlock.LIT), "lamp lit");
        assertTrue(Play.level().getBlockState(monitor).getValue(DeviceBlock.LIT), "monitor lit");
        int s = Play.level().getBlockState(monitor).getAnalogOutputSignal(Play.level(), monitor, Direction.NORTH);
        PowerGrids.Grid g = PowerGrids.of(Play.level()).gridAt(monitor);
        assertEquals(3, g.members()); // thermocouple, lamp, battery (the monitor is a node, not a member)
        // The expected comparator value is the fill scaled to 15, rounded up and never below 1
        // when anything is stored. For example, 1 percent full gives ceil(0.15) = 1.
        int expected = g.stored() == 0 ? 0 : Math.max(1, (int) Math.ceil(15.0 * g.stored() / g.capacity()));
        assertTrue(s > 0 && Math.abs(expected - s) <= 1, s + " for " + g.stored() + " of " + g.capacity()); // sampled once a second
        p.getSystemMessages().clear();
        Play.click(p, monitor, ItemStack.EMPTY);
        // Three members over three copper cables gives 3 × 0.4 = "1.2" percent loss.
        assertEquals(Play.text("message.differential.field_kit.grid", 3, 0, 3, "1.2"), p.getSystemMessages().getFirst().getString());
        // Cut off from the grid, the lamp goes dark once its small store runs out
        Play.level().setBlock(c, Blocks.AIR.defaultBlockState(), 3);
        Play.tick(400);
        assertFalse(Play.level().getBlockState(c.offset(0, 1, 0)).getValue(DeviceBlock.LIT), "lamp dark");
    }

    @Test
    void anElectricHeaterWarmsThePlateItFacesOnGridPower() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        // The heater goes one block past a two-cable line, three blocks east of the thermocouple,
        // and the hot plate goes east of the heater.
        BlockPos heater = line(p, at, 2).east(1);
        Play.place(p, heater.east(1), Differential.HOT_PLATE_ITEM.get()); // with no source beside it, it only warms by the heater
        p.setYRot(-90);
        Play.place(p, heater, WorksPower.ELECTRIC_HEATER.get());
        Play.tick(1);
        // Tick once so the plate's node exists, then read its temperature as the baseline before
        // the heater has had time to act.
        double ambient = ((MemberBlockEntity) Play.level().getBlockEntity(heater.east(1))).node().temperature();
        Play.tick(1600);
        BlockState h = Play.level().getBlockState(heater);
        assertEquals(Direction.EAST, h.getValue(PowerMemberBlock.FACING));
        assertTrue(h.getValue(PowerMemberBlock.LIT), "heater lit");
        assertTrue(survey(p, heater).contains(Play.text("message.differential.field_kit.grid", 2, 0, 2, "0.8")));
        double warmed = ((MemberBlockEntity) Play.level().getBlockEntity(heater.east(1))).node().temperature();
        // The plate must end more than 10 K above that baseline after 1600 ticks of heating.
        assertTrue(warmed > ambient + 10, warmed + " from " + ambient);
    }

    @Test
    void aDynamoOnAFlywheelsShaftMakesPower() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        // The engine rig is built four blocks west of `at`, and the dynamo goes at the shaft's far
        // end, with one cable and a battery east of it.
        BlockPos end = drive(p, at.offset(-4, 0, 0));
        p.setYRot(-90);
        Play.place(p, end, WorksPower.DYNAMO.get());
        Play.place(p, end.east(1), WorksPower.COPPER_CABLE.get());
        Play.place(p, end.east(2), WorksPower.BATTERY_BANK.get());
        Play.tick(2400);
        // The dynamo's grid line is its second kit line: two members and one copper cable, hence
        // "0.4" percent.
        assertEquals(Play.text("message.differential.field_kit.grid", 2, 0, 1, "0.4"), survey(p, end).get(1));
        assertTrue(stored(end.east(2)) > 0, "battery " + stored(end.east(2)));
        assertTrue(Play.level().getBlockState(end).getValue(PowerMemberBlock.LIT));
    }

    @Test
    void theCrusherCrushesRawOreOnItsShaftAndRefusesWhatItCannotCrush() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos crusher = drive(p, at.offset(-4, 0, 0));
        Play.place(p, crusher, WorksMachines.CRUSHER.get());
        ItemStack board = new ItemStack(WorksFactory.CIRCUIT_BOARD.get());
        // A circuit board is refused by the crusher, so the held count stays at 1, while all three
        // raw tin are taken.
        Play.click(p, crusher, board);
        assertEquals(1, board.getCount(), "not crushable");
        ItemStack hand = new ItemStack(Works.of(Metal.TIN).raw().get(), 3);
        Play.click(p, crusher, hand);
        assertEquals(0, hand.getCount());
        Play.tick(3000);
        assertEquals(Play.text("message.differential.field_kit.crusher", "3.0", 3), survey(p, crusher).get(0));
        // A crusher with no shaft to a flywheel says so, and crushes nothing
        BlockPos lone = at.offset(4, 0, 4);
        Play.place(p, lone, WorksMachines.CRUSHER.get());
        Play.click(p, lone, new ItemStack(Works.of(Metal.TIN).raw().get()));
        Play.tick(200);
        assertTrue(survey(p, lone).contains(Play.text(DiagnosticCode.NO_WORK_SOURCE.causeKey())));
        // The lone crusher has no shaft, so the raw tin it was given is still in slot 0 after 200
        // ticks.
        assertEquals(1, ((net.minecraft.world.Container) Play.level().getBlockEntity(lone)).getItem(0).getCount());
        Play.click(p, crusher, ItemStack.EMPTY);
        int crushed = count(p, Works.of(Metal.TIN).crushed().get());
        // Three raw tin must give between 6 and 9 crushed tin, that is 2 to 3 per piece.
        assertTrue(crushed >= 6 && crushed <= 9, "crushed " + crushed);
    }

    @Test
    void theSluiceWashesWhatIsLoadedInTheWaterFallingThroughIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        // Eight pipes rise straight up one block north of the sluice. The intake caps them with
        // water beside it, so water falls down the pipe into the sluice.
        for (int y = 0; y < 8; y++) Play.place(p, at.offset(0, y, -1), Differential.FLUID_PIPE_ITEM.get());
        Play.place(p, at.offset(0, 8, -1), Differential.WATER_INTAKE_ITEM.get());
        Play.level().setBlock(at.offset(0, 8, -2), Blocks.WATER.defaultBlockState(), 3);
        p.setYRot(0); // looking south: the water runs in from the north and out to the south
        Play.place(p, at, WorksMachines.SLUICE.get());
        // The cisterns south of the sluice and above that spot receive the water that runs out.
        Play.place(p, at.offset(0, 0, 1), Differential.CISTERN_ITEM.get());
        Play.place(p, at.offset(0, 1, 1), Differential.CISTERN_ITEM.get());
        ItemStack board = new ItemStack(WorksFactory.CIRCUIT_BOARD.get());
        Play.click(p, at, board);
        assertEquals(1, board.getCount(), "not washable");
        // Uses whatever washing comes first in the recipe list rather than naming an item, so the
        // test follows the table.
        SluiceRecipes.Washing wash = SluiceRecipes.all().get(0);
        Play.click(p, at, new ItemStack(wash.input(), 4));
        Play.tick(1200);
        List<String> lines = survey(p, at);
        // Having no "sluice_dry" line on the kit means water is reaching the sluice.
        assertFalse(lines.contains(Play.text("message.differential.field_kit.sluice_dry")), lines.toString());
        Play.click(p, at, ItemStack.EMPTY);
        int made = count(p, wash.product().get());
        // Four loaded inputs must give between 4 and 8 products, one or two per item.
        assertTrue(made >= 4 && made <= 8, "washed " + made);
    }

    @Test
    void theAlloyFurnaceOnALavaHotPlateAlloysCopperAndNickelIntoConstantan() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos furnace = at.east(2);
        // The lava sits two blocks south of the furnace and the hot plate one block south, so the
        // plate's heat reaches the furnace.
        Play.level().setBlock(furnace.offset(0, 0, 2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, furnace.offset(0, 0, 1), Differential.HOT_PLATE_ITEM.get());
        Play.place(p, furnace, WorksMachines.ALLOY_FURNACE.get());
        ItemStack refused = new ItemStack(WorksFactory.CIRCUIT_BOARD.get());
        Play.click(p, furnace, refused);
        assertEquals(1, refused.getCount());
        Play.click(p, furnace, new ItemStack(Items.COPPER_INGOT, 2));
        Play.click(p, furnace, new ItemStack(Works.of(Metal.NICKEL).ingot().get(), 3));
        Play.tick(200);
        // After only 200 ticks the furnace is not yet hot enough, and its third kit line says so.
        assertEquals(Play.text("message.differential.field_kit.alloy_cold"), survey(p, furnace).get(2));
        Play.tick(6000);
        assertTrue(Play.level().getBlockState(furnace).getValue(AlloyFurnaceBlock.GLOW) > 0);
        Play.click(p, furnace, ItemStack.EMPTY);
        // Two copper and three nickel yield four constantan ingots with one nickel left over, as
        // the final message says.
        assertEquals(4, count(p, Works.of(Metal.CONSTANTAN).ingot().get()));
        ItemStack copper = new ItemStack(Items.COPPER_INGOT, 2);
        // The nickel goes in first and stacks onto the leftover one, which leaves room for the
        // copper to go in beside it in full.
        Play.click(p, furnace, new ItemStack(Works.of(Metal.NICKEL).ingot().get()));
        Play.click(p, furnace, copper);
        assertEquals(0, copper.getCount(), "the nickel joined the one left over, so the copper goes in beside it");
    }

    /** A plant with a cable run of {@code n} east of it; returns the last cable. */
    static BlockPos line(ServerPlayer p, BlockPos at, int n) {
        BlockPos tc = plant(p, at);
        // The cables run east from the thermocouple, so the returned block is n blocks east of it.
        for (int i = 1; i <= n; i++) Play.place(p, tc.east(i), WorksPower.COPPER_CABLE.get());
        return tc.east(n);
    }

    static ItemEntity drop(BlockPos on, ItemStack stack) {
        // The entity is centred on the block, 0.3 above its base, with zero motion, so any
        // movement afterward comes from the block under it.
        ItemEntity e = new ItemEntity(Play.level(), on.getX() + 0.5, on.getY() + 0.3, on.getZ() + 0.5, stack, 0, 0, 0);
        Play.level().addFreshEntity(e);
        return e;
    }

    @Test
    void aBeltMotorDrivesBeltsThatCarryItemsIntoTheMachineAheadAndASortingBeltTurnsItsFilter() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -6));
        // The power line is one cable; the motor goes east of it, then a plain belt, then the
        // sorting belt.
        BlockPos end = line(p, at, 1);
        BlockPos motor = end.east(1);
        Play.place(p, motor, WorksLogistics.BELT_MOTOR.get());
        p.setYRot(-90); // belts laid looking east run east
        Play.place(p, motor.east(1), WorksLogistics.CONVEYOR_BELT.get());
        BlockPos sorter = motor.east(2);
        Play.place(p, sorter, WorksLogistics.SORTING_BELT.get());
        Item tin = Works.of(Metal.TIN).raw().get();
        // Clicking the sorting belt with raw tin sets its filter to tin.
        Play.click(p, sorter, new ItemStack(tin));
        assertTrue(((ConveyorBeltBlockEntity) Play.level().getBlockEntity(sorter)).filter().is(tin));
        p.setYRot(0);
        // Two pulverizers are placed with the player facing south: one east of the sorter and one
        // south of it, to catch what the belt turns aside.
        BlockPos ahead = sorter.east(1), turned = sorter.offset(0, 0, 1);
        Play.place(p, ahead, WorksFactory.of(FactoryKind.PULVERIZER).get());
        Play.place(p, turned, WorksFactory.of(FactoryKind.PULVERIZER).get());
        Play.tick(1200);
        assertTrue(Play.level().getBlockState(motor).getValue(DeviceBlock.LIT));
        assertTrue(Play.level().getBlockState(sorter).getValue(ConveyorBeltBlock.POWERED));
        assertEquals(Direction.EAST, Play.level().getBlockState(sorter).getValue(ConveyorBeltBlock.FACING));
        // The draw argument is computed from the two belts as 2 * 20 / 10 = 4 before formatting;
        // "8.0" is the motor's store capacity.
        assertEquals(Play.text("message.differential.field_kit.belt_motor", 2, GridReport.watts(2 * 20 / 10),
                GridReport.kj(stored(motor)), "8.0"), survey(p, motor).get(0));
        drop(motor.east(1), new ItemStack(tin, 2));
        drop(motor.east(1), new ItemStack(Works.of(Metal.NICKEL).raw().get(), 3));
        Play.tick(200);
        FactoryBlockEntity straight = (FactoryBlockEntity) Play.level().getBlockEntity(ahead);
        FactoryBlockEntity side = (FactoryBlockEntity) Play.level().getBlockEntity(turned);
        // Nickel does not match the filter and rides straight on into the east pulverizer, while
        // the tin is turned south.
        assertEquals(new ItemStack(Works.of(Metal.NICKEL).raw().get(), 3).toString(), straight.getItem(0).toString());
        assertEquals(new ItemStack(tin, 2).toString(), side.getItem(0).toString());
    }

    @Test
    void aBeltWithoutAMotorStandsStill() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -6));
        p.setYRot(-90);
        Play.place(p, at, WorksLogistics.CONVEYOR_BELT.get());
        ItemEntity e = drop(at, new ItemStack(Items.IRON_INGOT));
        Play.tick(60);
        assertFalse(Play.level().getBlockState(at).getValue(ConveyorBeltBlock.POWERED));
        // With no motor the belt stays unpowered and the dropped ingot has not moved from the
        // block's centre.
        assertEquals(at.getX() + 0.5, e.getX(), 1e-6);
    }

    @Test
    void theExtractorPullsWhatItsGhostFilterAllowsFromTheMachineBehind() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -6));
        BlockPos end = line(p, at, 2);
        BlockPos mill = end.offset(0, 0, 1);
        Play.place(p, mill, WorksFactory.of(FactoryKind.PULVERIZER).get());
        // The pulverizer is loaded with two raw tin through the factory menu.
        FactoryMenu menu = FactoryJobsTest.load(p, mill, new ItemStack(Works.of(Metal.TIN).raw().get(), 2));
        menu.clickMenuButton(p, 1); // eject off: the output waits for the extractor
        p.closeContainer();
        BlockPos extractor = mill.offset(0, 0, 1);
        // The extractor goes south of the mill, and its two cables run west and north to the
        // line's end.
        p.setYRot(0); // looking south: it pulls from the north (the mill) and pushes south
        Play.place(p, extractor, WorksLogistics.EXTRACTOR.get());
        Play.place(p, extractor.offset(-1, 0, 0), WorksPower.COPPER_CABLE.get());
        Play.place(p, extractor.offset(-1, 0, -1), WorksPower.COPPER_CABLE.get());
        Play.click(p, extractor, ItemStack.EMPTY);
        // An empty-hand click reports the current filter: at first it takes anything.
        assertEquals(Play.text("message.differential.extractor.any"), Play.overlay(p));
        ItemStack ingot = new ItemStack(Items.IRON_INGOT);
        Play.click(p, extractor, ingot);
        assertEquals(Play.text("message.differential.extractor.filter", ingot.getHoverName()), Play.overlay(p));
        // Setting the filter does not take the ingot from the hand. Since iron never appears in
        // the mill's output, nothing is pulled while it is set.
        assertEquals(1, ingot.getCount(), "a ghost filter keeps the item");
        Play.tick(1200);
        int made = ((FactoryBlockEntity) Play.level().getBlockEntity(mill)).getItem(1).getCount();
        // The mill must make at least 4 from its two raw tin, and all of it must still sit in
        // output slot 1.
        assertTrue(made >= 4, "the filter holds back " + made);
        // A shift-click with an empty hand clears the filter, so the extractor starts pulling.
        p.setShiftKeyDown(true);
        Play.click(p, extractor, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        assertEquals(Play.text("message.differential.extractor.cleared"), Play.overlay(p));
        Play.tick(40);
        List<ItemEntity> out = Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(extractor.offset(0, 0, 1)).inflate(1));
        int moved = out.stream().mapToInt(e -> e.getItem().getCount()).sum();
        // Nothing is lost: everything made is either in the dropped items south of the extractor
        // or still in the mill's output.
        assertEquals(made, moved + ((FactoryBlockEntity) Play.level().getBlockEntity(mill)).getItem(1).getCount());
        assertTrue(moved > 0);
        assertEquals(Play.text("message.differential.field_kit.extractor", moved, Play.text("message.differential.extractor.anything")),
                survey(p, extractor).get(0));
    }

    static Cinderling cinderling(BlockPos near) {
        // The mob is spawned at the centre of the block's top face; the second `create` argument
        // is null.
        Cinderling mob = ThermoMobs.CINDERLING.get().create(Play.level(), null);
        mob.setPos(near.getX() + 0.5, near.getY(), near.getZ() + 0.5);
        Play.level().addFreshEntity(mob);
        return mob;
    }

    @Test
    void theTeslaCoilStrikesTheNearestHostileOnlyWithFourKilojoules() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -8));
        BlockPos coil = at.offset(3, 0, 0);
        Play.place(p, coil, WorksLogistics.TESLA_COIL.get());
        Cinderling early = cinderling(coil.east(3));
        Play.tick(30);
        // A coil with no grid has no energy, so a mob three blocks away is unhurt and the coil
        // stays dark.
        assertEquals(early.getMaxHealth(), early.getHealth(), "no energy, no arc");
        assertFalse(Play.level().getBlockState(coil).getValue(DeviceBlock.LIT));
        early.discard();
        // Wired to a running plant it charges, then strikes the nearer of two
        BlockPos tc = plant(p, coil.offset(-1, 0, 0));
        for (int i = 1; i <= 3; i++) Play.place(p, tc.east(i), WorksPower.COPPER_CABLE.get());
        Play.tick(1200);
        Cinderling near = cinderling(coil.east(2)), far = cinderling(coil.east(5));
        Play.tick(15);
        assertTrue(near.getHealth() < near.getMaxHealth(), "struck: " + near.getHealth());
        // After 15 ticks only the nearer mob, two blocks away, is hurt; the one at five blocks
        // keeps full health.
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertTrue(Play.level().getBlockState(coil).getValue(DeviceBlock.LIT));
        int left = stored(coil);
        // The kit reports one strike, the energy left and a "24.0" kJ capacity.
        assertEquals(Play.text("message.differential.field_kit.tesla", 1, GridReport.kj(left), "24.0"), survey(p, coil).get(0));
        near.discard();
        far.discard();
    }

    @Test
    void theChargingStationChargesADockedDrillAndTheWornGearOfAPlayerOnItWithNoMoreThanItDrains() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -6));
        BlockPos end = line(p, at, 2);
        BlockPos station = end.east(1);
        Play.place(p, station, WorksLogistics.CHARGING_STATION.get());
        ItemStack plain = new ItemStack(Items.IRON_INGOT);
        Play.click(p, station, plain);
        // An iron ingot does not dock, so the hand keeps it.
        assertEquals(1, plain.getCount(), "only an electric item docks");
        Play.click(p, station, new ItemStack(WorksGear.POWER_DRILL.get()));
        Play.tick(1200);
        // After a minute on the grid, the docked drill is at its full `CAPACITY`.
        assertEquals(PowerDrillItem.CAPACITY, Charge.stored(((ChargingStationBlockEntity) Play.level().getBlockEntity(station)).held()));
        assertEquals(Play.text("message.differential.field_kit.charger", WorksGear.POWER_DRILL.get().getDefaultInstance().getHoverName(), "40.0", "40.0"),
                survey(p, station).get(0));
        // Cut the station off the grid, then stand on it wearing the exoframe
        Play.level().setBlock(end, Blocks.AIR.defaultBlockState(), 3);
        ChargingStationBlockEntity be = (ChargingStationBlockEntity) Play.level().getBlockEntity(station);
        ServerPlayer wearer = Play.player(station);
        ItemStack chest = new ItemStack(WorksGear.EXOFRAME_CHESTPLATE.get());
        ItemStack boots = new ItemStack(WorksGear.EXOFRAME_BOOTS.get());
        wearer.setItemSlot(EquipmentSlot.CHEST, chest);
        wearer.setItemSlot(EquipmentSlot.FEET, boots);
        // Tick once so the wearer stands on the station, then take the baseline of the station's
        // store and of the three items' charges.
        Play.tick(1);
        int before = be.power().stored();
        int items = Charge.stored(be.held()) + Charge.stored(wearer.getItemBySlot(EquipmentSlot.CHEST)) + Charge.stored(wearer.getItemBySlot(EquipmentSlot.FEET));
        Play.tick(100);
        int after = be.power().stored();
        int gained = Charge.stored(be.held()) + Charge.stored(wearer.getItemBySlot(EquipmentSlot.CHEST)) + Charge.stored(wearer.getItemBySlot(EquipmentSlot.FEET)) - items;
        assertTrue(gained > 0 && Charge.stored(wearer.getItemBySlot(EquipmentSlot.FEET)) > 0, "gained " + gained);
        // The charge gained by the drill and both worn pieces must equal exactly what the
        // station's store lost, and the boots must have gained charge too.
        assertEquals(before - after, gained, "given out = drained");
        // Undocking hands the drill back with its charge
        int drill = Charge.stored(be.held());
        Play.click(p, station, ItemStack.EMPTY);
        assertEquals(1, count(p, WorksGear.POWER_DRILL.get()));
        assertEquals(Play.text("message.differential.field_kit.charger_empty"), survey(p, station).get(0));
        assertTrue(drill > 0);
    }

    @Test
    void aChargedDrillMinesWideWhenToggledAndAnEmptyOneMinesAlone() {
        BlockPos at = Play.site(); // floored with tin sheet metal, a pickaxe block
        ServerPlayer p = Play.player(at);
        p.setXRot(90); // looking straight down at the floor
        ItemStack drill = new ItemStack(WorksGear.POWER_DRILL.get());
        // Gives the drill 2000 energy before the first use; the use toggles wide mode on.
        drill.set(WorksGear.ENERGY.get(), 2000);
        Play.use(p, drill);
        assertEquals(Play.text("message.differential.power_drill.wide_on"), Play.overlay(p));
        assertTrue(drill.get(WorksGear.WIDE.get()));
        // Breaking the block under the player must clear the whole 3×3 patch of floor, at a cost
        // of `ENERGY_PER_BLOCK` for each of the nine blocks.
        assertTrue(p.gameMode.destroyBlock(at.below()));
        int left = 0;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (!Play.level().getBlockState(at.offset(dx, -1, dz)).isAir()) left++;
        }
        assertEquals(0, left);
        assertEquals(2000 - 9 * PowerDrillItem.ENERGY_PER_BLOCK, Charge.stored(p.getMainHandItem()));
        // Empty, it mines the one block at plain speed and spends nothing
        BlockPos other = at.offset(4, -1, 0);
        ItemStack empty = new ItemStack(WorksGear.POWER_DRILL.get());
        // An uncharged drill with wide mode already set breaks at plain hand speed, 1.0, only the
        // target block goes, and a use toggles wide mode off.
        empty.set(WorksGear.WIDE.get(), true);
        p.setItemInHand(InteractionHand.MAIN_HAND, empty);
        assertEquals(1.0F, empty.getDestroySpeed(Play.level().getBlockState(other)));
        assertTrue(p.getMainHandItem().getDestroySpeed(Play.level().getBlockState(other)) == 1.0F);
        p.gameMode.destroyBlock(other);
        assertFalse(Play.level().getBlockState(other.east(1)).isAir());
        Play.use(p, empty);
        assertEquals(Play.text("message.differential.power_drill.wide_off"), Play.overlay(p));
    }

    @Test
    void aChargedArcLanceHitsHarderAndAnExoframeAbsorbsPartOfABlow() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        Cinderling a = ThermoMobs.CINDERLING.get().create(Play.level(), null);
        Cinderling b = ThermoMobs.CINDERLING.get().create(Play.level(), null);
        // One mob stands a block east and one a block west of the player, both in reach.
        a.setPos(at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        b.setPos(at.getX() - 0.5, at.getY(), at.getZ() + 0.5);
        Play.level().addFreshEntity(a);
        Play.level().addFreshEntity(b);
        ItemStack lance = new ItemStack(WorksGear.ARC_LANCE.get());
        lance.set(WorksGear.ENERGY.get(), 1000);
        p.setItemInHand(InteractionHand.MAIN_HAND, lance);
        float fa = a.getHealth();
        p.attack(a);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(WorksGear.ARC_LANCE.get()));
        float fb = b.getHealth();
        p.attack(b);
        // The charged lance must do more damage than the empty one, and one hit costs exactly
        // `ENERGY_PER_HIT`.
        assertTrue(fa - a.getHealth() > fb - b.getHealth(), (fa - a.getHealth()) + " > " + (fb - b.getHealth()));
        assertEquals(1000 - ArcLanceItem.ENERGY_PER_HIT, Charge.stored(lance));
        // The exoframe chestplate takes a tenth of a blow, paid from its charge
        ItemStack chest = new ItemStack(WorksGear.EXOFRAME_CHESTPLATE.get());
        chest.set(WorksGear.ENERGY.get(), 10_000);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        p.hurtServer(Play.level(), Play.level().damageSources().generic(), 10F);
        // The energy spent is the 10-point blow times `ABSORB`, times `ENERGY_PER_POINT`, rounded
        // up.
        assertEquals(10_000 - (int) Math.ceil(10F * ExoframeItem.ABSORB * ExoframeItem.ENERGY_PER_POINT), Charge.stored(p.getItemBySlot(EquipmentSlot.CHEST)));
    }

    @Test
    void theMetalToolsArmourAndPartsAreRegisteredItemsThatWork() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        // Three metals times nine tool and armour parts gives 27 ids, each of which must resolve
        // to a real item.
        for (String m : List.of("bronze", "invar", "tungstensteel")) {
            for (String part : List.of("sword", "pickaxe", "axe", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots")) {
                assertNotEquals(Items.AIR, item(m + "_" + part), m + "_" + part);
            }
        }
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(item("bronze_helmet")));
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(item("bronze_chestplate")));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(item("bronze_leggings")));
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(item("bronze_boots")));
        // One tick lets the worn armour apply: bronze head, chest, legs and feet give 2 + 6 + 5 +
        // 2 = 15.
        Play.tick(1);
        assertEquals(2 + 6 + 5 + 2, p.getArmorValue());
        // A bronze pickaxe digs magma faster than a hand; the tungstensteel gear does not burn
        ItemStack pick = new ItemStack(item("bronze_pickaxe"));
        assertTrue(pick.getDestroySpeed(Play.level().getBlockState(at.below())) > 1.0F);
        assertTrue(item("tungstensteel_sword").isFireResistant() && !item("bronze_sword").isFireResistant());
        for (String id : List.of("tin_ingot", "tin_dust", "tin_nugget", "tin_sheet", "raw_tin", "crushed_tin", "slag",
                "circuit_board", "copper_coil", "electric_motor", "heating_coil", "machine_frame", "battery_cell")) {
            assertNotEquals(Items.AIR, item(id), id);
        }
        // Building blocks place as blocks
        Play.place(p, at.east(2), WorksBuilding.STEEL_GIRDER.get());
        assertEquals(WorksBuilding.STEEL_GIRDER.get(), Play.level().getBlockState(at.east(2)).getBlock());
    }

    @Test
    void aRedstoneBlockBesideStopsTheMotorCoilLampAndExtractorAndDecidesEachFactoryRedstoneMode() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, 6));
        // The main plant sits at x-7, so its 14 cables run from x-6 to x+7.
        line(p, at.offset(-4, 0, 0), 14); // cables from x-6 to x+7 along z; the machines stand north of them
        plant(p, at.offset(1, 0, 2)); // a second plant, for the three factories
        // These two cables join the second plant's thermocouple, at x-2, z+2, to the main run at
        // x-3.
        for (int z = 1; z <= 2; z++) Play.place(p, at.offset(-3, 0, z), WorksPower.COPPER_CABLE.get());
        BlockPos motor = at.offset(-5, 0, -1), coil = at.offset(-2, 0, -1), lamp = at.offset(0, 0, -1);
        BlockPos low = at.offset(2, 0, -1), high = at.offset(4, 0, -1), ignore = at.offset(6, 0, -1), extractor = ignore.east(1);
        Play.place(p, motor, WorksLogistics.BELT_MOTOR.get());
        Play.place(p, motor.east(1), WorksLogistics.CONVEYOR_BELT.get());
        Play.place(p, coil, WorksLogistics.TESLA_COIL.get());
        Play.place(p, lamp, WorksLogistics.INDUSTRIAL_LAMP.get());
        Item tin = Works.of(Metal.TIN).raw().get();
        for (BlockPos f : List.of(low, high, ignore)) {
            Play.place(p, f, WorksFactory.of(FactoryKind.PULVERIZER).get());
            FactoryMenu menu = FactoryJobsTest.load(p, f, new ItemStack(tin, 64));
            // Button 0 steps the redstone mode: one click gives LOW and two give HIGH. The third
            // factory, left at its default, is the one the later asserts show ignoring redstone.
            // `f` is one of the three instances from the list, so `==` picks the right mode.
            for (int i = 0; i < (f == low ? 1 : f == high ? 2 : 0); i++) menu.clickMenuButton(p, 0); // LOW, HIGH
            if (f == ignore) menu.clickMenuButton(p, 1); // eject off: the output waits for the extractor
            p.closeContainer();
        }
        // The extractor stands east of the ignoring factory and pulls from it.
        p.setYRot(-90); // looking east: it pulls from the machine west of it and drops east
        Play.place(p, extractor, WorksLogistics.EXTRACTOR.get());
        AABB front = new AABB(extractor.east(1)).inflate(1);
        // Without a signal: the four run, LOW runs and HIGH waits
        Play.tick(1200);
        for (BlockPos d : List.of(motor, coil, lamp)) assertTrue(Play.level().getBlockState(d).getValue(DeviceBlock.LIT), d.toString());
        int lowIn = FactoryJobsTest.factory(low).getItem(0).getCount(), highIn = FactoryJobsTest.factory(high).getItem(0).getCount();
        assertTrue(lowIn < 64);
        // With no signal, the LOW factory has used some of its 64 tin while the HIGH one has used
        // none.
        assertEquals(64, highIn);
        int dropped = Play.level().getEntitiesOfClass(ItemEntity.class, front).stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertTrue(dropped > 0);
        // A redstone block beside each: the four stop, LOW waits, HIGH runs, and the ignoring machine runs on
        for (BlockPos m : List.of(motor, coil, lamp, low, high, ignore, extractor)) Play.place(p, m.offset(0, 0, -1), Items.REDSTONE_BLOCK);
        int ignoreIn = FactoryJobsTest.factory(ignore).getItem(0).getCount();
        Play.tick(300);
        for (BlockPos d : List.of(motor, coil, lamp, extractor)) assertFalse(Play.level().getBlockState(d).getValue(DeviceBlock.LIT), d.toString());
        // Under the signal, LOW is frozen and HIGH starts working. The ignoring factory keeps
        // working, but its output piles up because the paused extractor has dropped nothing more.
        assertEquals(lowIn, FactoryJobsTest.factory(low).getItem(0).getCount());
        assertTrue(FactoryJobsTest.factory(high).getItem(0).getCount() < highIn);
        assertTrue(FactoryJobsTest.factory(ignore).getItem(0).getCount() < ignoreIn);
        assertFalse(FactoryJobsTest.factory(ignore).getItem(1).isEmpty(), "held by the paused extractor");
        assertEquals(dropped, Play.level().getEntitiesOfClass(ItemEntity.class, front).stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void aChargedDrillInWideModeCutsTheThreeByThreeWallItFaces() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        p.setYRot(0); // looking level, south, at the middle of a wall two blocks ahead
        p.setXRot(0);
        // The wall centre is one block up and two blocks south, at the player's eye line while
        // looking level and south. The nine blocks stand in the x-y plane.
        BlockPos centre = at.offset(0, 1, 2);
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) Play.level().setBlock(centre.offset(a, b, 0), WorksBuilding.TIN_SHEET_METAL.get().defaultBlockState(), 3);
        ItemStack drill = new ItemStack(WorksGear.POWER_DRILL.get());
        drill.set(WorksGear.ENERGY.get(), 2000);
        Play.use(p, drill); // wide on
        assertTrue(p.gameMode.destroyBlock(centre));
        // Breaking the centre with a charged wide drill must clear the whole 3×3 face, and charges
        // nine blocks' worth of energy.
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) assertTrue(Play.level().getBlockState(centre.offset(a, b, 0)).isAir(), a + "," + b);
        assertEquals(2000 - 9 * PowerDrillItem.ENERGY_PER_BLOCK, Charge.stored(p.getMainHandItem()));
    }
}
