/*
 * Places factory machines beside a copper cable run that a thermocouple plant powers, fills them
 * through their menus and ticks the world to check what they make. The helpers build the power
 * line, fetch the factory block entity and shift-click a stack in through the open menu. The tests
 * then cover each kind's recipe, the ore washer's water tank, upgrades with the redstone and eject
 * buttons, and progress kept across a reload. The button settings and the progress are read from
 * the block entity's data slots: 0 for progress, 4 for the redstone mode and 5 for eject.
 */
package dev.differential.mod;

import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.WorksPower;
import dev.differential.mod.works.factory.FactoryBlock;
import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryMenu;
import dev.differential.mod.works.machine.SluiceRecipes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The works' eight factory machines: menus, recipes on power, upgrades, water, eject, save and reload, buttons. */
class FactoryJobsTest {

    /** A thermocouple plant with a copper cable run east from it along z of {@code at}; returns the cable blocks. */
    static List<BlockPos> powerLine(ServerPlayer p, BlockPos at, int length) {
        // The plant sits four blocks west of at, and its position is what the cables run from.
        BlockPos tc = WorksJobsTest.plant(p, at.offset(-4, 0, 0));
        List<BlockPos> line = new ArrayList<>();
        for (int i = 1; i <= length; i++) {
            // Cables go at tc.east(1) through tc.east(length), so a length of 2 places cables one
            // and two blocks east of the plant.
            line.add(tc.east(i));
            Play.place(p, tc.east(i), WorksPower.COPPER_CABLE.get());
        }
        return line;
    }

    static FactoryBlockEntity factory(BlockPos pos) {
        // The cast assumes the block entity at pos is a factory.
        return (FactoryBlockEntity) Play.level().getBlockEntity(pos);
    }

    /** Opens the machine's menu with an empty hand and shift-clicks the stack in from the hotbar. */
    static FactoryMenu load(ServerPlayer p, BlockPos pos, ItemStack stack) {
        // A click with an empty hand opens the machine's menu, which the next line requires.
        Play.click(p, pos, ItemStack.EMPTY);
        FactoryMenu menu = assertInstanceOf(FactoryMenu.class, p.containerMenu);
        p.getInventory().setItem(0, stack);
        // The machine's slots come first, then 27 main-inventory slots, so index slotCount() + 27
        // is hotbar slot 0, where the stack was just put.
        menu.quickMoveStack(p, menu.kind().slotCount() + 27);
        return menu;
    }

    static Item item(String id) {
        return WorksJobsTest.item(id);
    }

    @Test
    void eachFactoryOpensItsMenuAndRunsItsRecipeOnGridPower() {
        BlockPos at = Play.site();
        // The player stands five blocks north of the site, away from the cable run and the
        // machines.
        ServerPlayer p = Play.player(at.offset(0, 0, -5));
        List<BlockPos> line = powerLine(p, at, 16);
        Map<FactoryKind, ItemStack> input = new EnumMap<>(FactoryKind.class);
        input.put(FactoryKind.INDUCTION_FURNACE, new ItemStack(Works.of(Metal.TUNGSTEN).dust().get()));
        input.put(FactoryKind.ELECTROLYZER, new ItemStack(Works.CRUSHED_COPPER.get()));
        input.put(FactoryKind.PULVERIZER, new ItemStack(Works.of(Metal.TIN).raw().get()));
        // The press input is whichever key the recipe map yields first, and its expected output is
        // read back from the same map below, so the test does not depend on which recipe that is.
        Item pressed = PressRecipes.all().keySet().iterator().next();
        input.put(FactoryKind.METAL_PRESS, new ItemStack(pressed));
        input.put(FactoryKind.WIRE_MILL, new ItemStack(Items.COPPER_INGOT));
        SluiceRecipes.Washing wash = SluiceRecipes.all().get(0);
        input.put(FactoryKind.ORE_WASHER, new ItemStack(wash.input()));
        input.put(FactoryKind.CENTRIFUGE, new ItemStack(Works.SLAG.get()));
        input.put(FactoryKind.ASSEMBLER, new ItemStack(Items.IRON_INGOT));
        Map<FactoryKind, BlockPos> placed = new EnumMap<>(FactoryKind.class);
        int i = 0;
        for (FactoryKind kind : FactoryKind.values()) {
            // Machines go beside every other cable, one block south of it: the first kind at
            // line.get(0), the third at line.get(4). With 16 cables, indices up to 15 are
            // available.
            BlockPos pos = line.get(2 * i++).offset(0, 0, 1);
            placed.put(kind, pos);
            Play.place(p, pos, WorksFactory.of(kind).get());
            // A copy is loaded so the stacks held in the input map are not changed by the menu.
            FactoryMenu menu = load(p, pos, input.get(kind).copy());
            assertEquals(kind, menu.kind());
            if (kind == FactoryKind.ASSEMBLER) {
                // The assembler also takes eight copper cables as a second input, shift-clicked in
                // while its menu is still open.
                p.getInventory().setItem(0, new ItemStack(WorksPower.COPPER_CABLE.get(), 8));
                menu.quickMoveStack(p, menu.kind().slotCount() + 27);
            }
            p.closeContainer();
        }
        // The ore washer takes a bucket of water by hand and gives the bucket back
        ItemStack bucket = new ItemStack(Items.WATER_BUCKET);
        // Using a water bucket on the washer must fill its tank to 1000 and leave an empty bucket
        // in the hand.
        Play.click(p, placed.get(FactoryKind.ORE_WASHER), bucket);
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        assertEquals(1000, factory(placed.get(FactoryKind.ORE_WASHER)).water());
        Play.tick(3000);
        Map<FactoryKind, ItemStack> expect = new EnumMap<>(FactoryKind.class);
        expect.put(FactoryKind.INDUCTION_FURNACE, new ItemStack(Works.of(Metal.TUNGSTEN).ingot().get()));
        expect.put(FactoryKind.ELECTROLYZER, new ItemStack(Differential.COPPER_DUST.get(), 2));
        expect.put(FactoryKind.METAL_PRESS, PressRecipes.all().get(pressed));
        expect.put(FactoryKind.WIRE_MILL, new ItemStack(WorksPower.COPPER_CABLE.get(), 4));
        expect.put(FactoryKind.CENTRIFUGE, new ItemStack(Items.IRON_NUGGET, 4));
        expect.put(FactoryKind.ASSEMBLER, new ItemStack(WorksFactory.COPPER_COIL.get(), 2));
        // The pulverizer and the ore washer have no entry in expect: the pulverizer's count varies
        // and the washer's product is checked by item only, both just below.
        for (FactoryKind kind : FactoryKind.values()) {
            FactoryBlockEntity f = factory(placed.get(kind));
            assertTrue(f.getItem(0).isEmpty(), kind + " used its input");
            ItemStack out = f.getItem(kind.firstOutput());
            if (expect.containsKey(kind)) {
                assertTrue(ItemStack.isSameItemSameComponents(expect.get(kind), out), kind + " made " + out);
                assertEquals(expect.get(kind).getCount(), out.getCount(), kind.toString());
            }
        }
        // Output slot 1 is read directly for the pulverizer. The range 2 to 3 allows for its
        // variable result.
        ItemStack crushed = factory(placed.get(FactoryKind.PULVERIZER)).getItem(1);
        assertTrue(crushed.is(Works.of(Metal.TIN).crushed().get()) && crushed.getCount() >= 2 && crushed.getCount() <= 3, crushed.toString());
        assertTrue(factory(placed.get(FactoryKind.ORE_WASHER)).getItem(1).is(wash.product().get()));
        // One wash uses WATER_PER_OP from the 1000 that the bucket put in.
        assertEquals(1000 - FactoryBlockEntity.WATER_PER_OP, factory(placed.get(FactoryKind.ORE_WASHER)).water());
        // The field kit reads the machine's store, grid and factory lines, and the washer's water
        List<String> lines = WorksJobsTest.survey(p, placed.get(FactoryKind.ORE_WASHER));
        // The expected text hard-codes 750 while the line above expects 1000 - WATER_PER_OP, so
        // both checks pass only when WATER_PER_OP is 250.
        assertEquals(Play.text("message.differential.field_kit.factory_water", 750, FactoryBlockEntity.WATER_CAPACITY), lines.getLast());
        assertEquals(5, lines.size(), lines.toString()); // no store on the grid: no stored line
    }

    @Test
    void aWasherWithoutWaterWaitsAndAFullOneRefusesTheBucket() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -5));
        List<BlockPos> line = powerLine(p, at, 2);
        // With a line of two cables, the washer sits beside the second one.
        BlockPos washer = line.get(1).offset(0, 0, 1);
        Play.place(p, washer, WorksFactory.of(FactoryKind.ORE_WASHER).get());
        load(p, washer, new ItemStack(SluiceRecipes.all().get(0).input(), 2));
        p.closeContainer();
        // Without water, 1500 ticks must leave both input items in place and the block unlit.
        Play.tick(1500);
        assertEquals(2, factory(washer).getItem(0).getCount(), "no water, no wash");
        assertFalse(Play.level().getBlockState(washer).getValue(FactoryBlock.LIT));
        // A water source beside it fills the tank to the brim
        Play.level().setBlock(washer.offset(0, 0, 1), Blocks.WATER.defaultBlockState(), 3);
        // Within 400 ticks the source must let both items be washed and leave the tank at full
        // capacity.
        Play.tick(400);
        assertTrue(factory(washer).getItem(0).isEmpty());
        assertEquals(FactoryBlockEntity.WATER_CAPACITY, factory(washer).water());
        ItemStack bucket = new ItemStack(Items.WATER_BUCKET);
        Play.click(p, washer, bucket);
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET), "a full tank refuses the bucket");
    }

    @Test
    void upgradesRaiseTheRateAndCutTheEnergyAndTheButtonsSetRedstoneAndEject() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -5));
        List<BlockPos> line = powerLine(p, at, 2);
        BlockPos mill = line.get(1).offset(0, 0, 1);
        Play.place(p, mill, WorksFactory.of(FactoryKind.PULVERIZER).get());
        // The first load puts in one speed upgrade, and the next two lines add two efficiency
        // upgrades through the same open menu.
        FactoryMenu menu = load(p, mill, new ItemStack(WorksFactory.SPEED_UPGRADE.get()));
        p.getInventory().setItem(0, new ItemStack(WorksFactory.EFFICIENCY_UPGRADE.get(), 2));
        menu.quickMoveStack(p, menu.kind().slotCount() + 27);
        FactoryBlockEntity f = factory(mill);
        assertEquals(2000.0, f.rating());
        // The expected cost is the 2000 rating times 1.25 and then 0.8 twice: 2000 × 1.25 = 2500,
        // × 0.8 = 2000, × 0.8 = 1600.
        assertEquals(2000 * 1.25 * 0.8 * 0.8, f.cost(dev.differential.mod.works.factory.FactoryRecipes.all(FactoryKind.PULVERIZER).get(0)), 1e-9);
        // Redstone mode: IGNORE -> LOW -> HIGH; HIGH with no signal keeps the machine idle
        assertEquals(0, f.data.get(4));
        menu.clickMenuButton(p, 0);
        menu.clickMenuButton(p, 0);
        // Two presses of button 0 move data slot 4 from 0 to 2. The third press, below, brings it
        // back to 0.
        assertEquals(2, f.data.get(4));
        // A single press of button 1 leaves data slot 5 at 0.
        menu.clickMenuButton(p, 1);
        assertEquals(0, f.data.get(5), "eject off");
        p.getInventory().setItem(0, new ItemStack(Works.of(Metal.TIN).raw().get(), 4));
        menu.quickMoveStack(p, menu.kind().slotCount() + 27);
        p.closeContainer();
        Play.tick(1500);
        // All four raw tin must still be in the input slot after 1500 ticks.
        assertEquals(4, f.getItem(0).getCount(), "held by redstone HIGH");
        // Back to IGNORE: it runs, and with eject off the output stays in the machine though a belt is beside it
        Play.place(p, mill.offset(0, 0, 1), WorksLogistics.CONVEYOR_BELT.get());
        Play.click(p, mill, ItemStack.EMPTY);
        ((FactoryMenu) p.containerMenu).clickMenuButton(p, 0);
        p.closeContainer();
        Play.tick(600);
        assertTrue(f.getItem(0).isEmpty());
        // Four raw tin at two or three crushed each gives at least 8, all still held in the
        // machine.
        assertTrue(f.getItem(1).getCount() >= 8, f.getItem(1).toString());
        // Eject on: the output leaves for the belt beside it as loose items
        Play.click(p, mill, ItemStack.EMPTY);
        ((FactoryMenu) p.containerMenu).clickMenuButton(p, 1);
        p.closeContainer();
        Play.tick(20);
        // The check only looks for loose items inside the belt's block space.
        assertFalse(Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(mill.offset(0, 0, 1))).isEmpty());
    }

    @Test
    void aFactoryKeepsItsProgressOverASaveAndReload() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.offset(0, 0, -5));
        List<BlockPos> line = powerLine(p, at, 2);
        BlockPos furnace = line.get(1).offset(0, 0, 1);
        Play.place(p, furnace, WorksFactory.of(FactoryKind.INDUCTION_FURNACE).get());
        Play.tick(1200); // the plant warms up and the furnace fills its store
        load(p, furnace, new ItemStack(Works.of(Metal.TUNGSTEN).dust().get()));
        p.closeContainer();
        Play.tick(20);
        // Data slot 0 holds progress. A value strictly between 0 and 1000 means the job was part
        // done when the reload happens.
        int before = factory(furnace).data.get(0);
        assertTrue(before > 0 && before < 1000, "part done: " + before);
        assertTrue(Play.level().getBlockState(furnace).getValue(FactoryBlock.LIT));
        WorksJobsTest.reload(furnace);
        Play.tick(1);
        // The check uses at-least because the tick after the reload may already have moved
        // progress on.
        assertTrue(factory(furnace).data.get(0) >= before, "kept " + factory(furnace).data.get(0) + " of " + before);
        Play.tick(400);
        // After 400 more ticks the job must be finished and the tungsten ingot sitting in output
        // slot 1.
        assertTrue(factory(furnace).getItem(1).is(Works.of(Metal.TUNGSTEN).ingot().get()));
        assertFalse(Play.level().getBlockState(furnace).getValue(FactoryBlock.LIT), "dark when idle");
    }
}
