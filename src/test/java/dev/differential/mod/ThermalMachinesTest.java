/*
 * Checks the stroke press, the governor and the kiln by building each rig on `Play.site()`,
 * ticking the booted host, then reading slots, block-state properties and field-kit lines. A
 * powered press gets its drive from a lava-fired engine row whose third block is taken as the
 * flywheel; the press sits east of it. A governed kiln is a line of lava, hot plate, governor and
 * kiln laid along the governor's own facing. The kit, temperature, cause and engine-row helpers
 * are borrowed from `ThermalJobsTest`, so both classes depend on the same rig layout.
 */
package dev.differential.mod;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.mod.block.GovernorBlock;
import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.block.ProcessingMachineBlockEntity;
import dev.differential.mod.block.mfg.KilnBlock;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.differential.mod.ThermalJobsTest.cause;
import static dev.differential.mod.ThermalJobsTest.engineRow;
import static dev.differential.mod.ThermalJobsTest.kit;
import static dev.differential.mod.ThermalJobsTest.temp;
import static org.junit.jupiter.api.Assertions.*;

/** The stroke press, the governor and the kiln, played through the booted host. */
class ThermalMachinesTest {

    /**
     * Sums the stack sizes of `item` across every slot of the player's inventory, armour and
     * offhand included, and returns 0 when none is held.
     */
    static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) {
            ItemStack s = p.getInventory().getItem(slot);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    /**
     * Casts whatever block entity stands at `pos`, so it fails with a `ClassCastException` if
     * another block is there.
     */
    static ProcessingMachineBlockEntity press(BlockPos pos) {
        return (ProcessingMachineBlockEntity) Play.level().getBlockEntity(pos);
    }

    /** A lava-fired engine charging a flywheel; answers the flywheel's position. */
    static BlockPos poweredWheel(ServerPlayer p, BlockPos at) {
        BlockPos[] row = engineRow(p, at, Differential.GRADIENT_ENGINE_ITEM.get(), Differential.HOT_PLATE_ITEM.get(), true);
        // The lava goes west of the row's first block as the heat source; flag 3 both updates
        // neighbours and sends the change to clients, so the thermal nodes see it.
        Play.level().setBlock(row[0].relative(Direction.WEST), Blocks.LAVA.defaultBlockState(), 3);
        return row[2];
    }

    // ------------------------------------------------------------------ the stroke press

    @Test
    void thePressTurnsIngotsLoadedByHandIntoSheetsAndHandsThemToAnEmptyHand() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos wheel = poweredWheel(p, at);
        BlockPos press = wheel.relative(Direction.EAST);
        Play.place(p, press, Differential.STROKE_PRESS_ITEM.get());
        ItemStack glass = new ItemStack(Items.GLASS, 5);
        // A click with an item the press cannot strike must leave the held stack untouched, so the
        // count stays at 5 and both slots stay empty.
        Play.click(p, press, glass);
        assertEquals(5, glass.getCount(), "not a press input: refused");
        assertTrue(press(press).isEmpty());
        ItemStack ingots = new ItemStack(Items.IRON_INGOT, 4);
        Play.click(p, press, ingots);
        assertTrue(ingots.isEmpty(), "all four loaded");
        // 1200 ticks is one minute at 20 ticks a second, long enough for all four strokes; slot 0
        // is the input and slot 1 the output.
        Play.tick(1200);
        assertEquals(0, press(press).getItem(0).getCount());
        assertEquals(4, press(press).getItem(1).getCount());
        // An empty-hand click takes the output into the inventory, which leaves the press fully
        // empty.
        Play.click(p, press, ItemStack.EMPTY);
        assertEquals(4, count(p, Differential.IRON_SHEET.get()));
        assertTrue(press(press).isEmpty());
        // The press line carries a count of 4, matching the four sheets struck.
        assertEquals(Play.text("message.differential.field_kit.press", "2.0", 4L), kit(p, press, 0).get(0));
    }

    @Test
    void aHopperFeedsThePressThroughItsItemCapabilityAndTheOutputGoesIntoTheContainerBelow() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        BlockPos wheel = poweredWheel(p, at);
        // The two presses stand one above the other east of the flywheel, so anything the upper
        // one ejects has the lower one as the container below it.
        BlockPos upper = wheel.relative(Direction.EAST).above(), lower = upper.below();
        Play.place(p, lower, Differential.STROKE_PRESS_ITEM.get());
        p.setShiftKeyDown(true); // a plain click on the press would be the press's own use
        Play.place(p, upper, Differential.STROKE_PRESS_ITEM.get());
        p.setShiftKeyDown(false);
        Play.place(p, wheel.above(), Differential.GEARBOX_ITEM.get()); // carries the wheel's drive up to the upper press
        // The handler is asked for from the top face, as a hopper above the press would ask.
        ResourceHandler<ItemResource> hopper = Play.level().getCapability(Capabilities.Item.BLOCK, upper, Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            // Slot 0 takes only press inputs and slot 1 refuses any insert, so these two calls add
            // nothing even within the same transaction.
            assertEquals(0, hopper.insert(0, ItemResource.of(new ItemStack(Items.GLASS)), 4, tx), "not a press input");
            assertEquals(0, hopper.insert(1, ItemResource.of(new ItemStack(Items.COBBLESTONE)), 4, tx), "output is pull-only");
            assertEquals(6, hopper.insert(0, ItemResource.of(new ItemStack(Items.COBBLESTONE)), 6, tx));
            // Without the commit the transaction rolls back when the try block closes, and the six
            // cobblestone would never reach the press.
            tx.commit();
        }
        Play.tick(2400);
        // According to these asserts, each cobblestone struck in the upper press leaves downward,
        // and the lower press strikes it again into sand: six in, six sand out, both inputs empty.
        assertTrue(press(upper).isEmpty(), "every stroke's gravel left for the container below");
        assertTrue(press(lower).getItem(0).isEmpty());
        assertTrue(press(lower).getItem(1).is(Items.SAND), "the lower press struck the gravel it was given");
        assertEquals(6, press(lower).getItem(1).getCount());
    }

    @Test
    void aPressWithoutAFlywheelSaysSoAndTheRecipeTableCoversTheMetals() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4));
        // No flywheel and no engine are placed, so the press has nothing to draw work from.
        Play.place(p, at, Differential.STROKE_PRESS_ITEM.get());
        Play.click(p, at, new ItemStack(Items.COPPER_INGOT, 2));
        Play.tick(40);
        // The missing drive shows up as the `NO_WORK_SOURCE` cause on the kit, and after 40 ticks
        // both copper ingots are still in slot 0.
        assertTrue(kit(p, at, 0).contains(cause(DiagnosticCode.NO_WORK_SOURCE)));
        assertEquals(2, press(at).getItem(0).getCount(), "nothing struck");
        assertTrue(PressRecipes.result(new ItemStack(Items.COPPER_INGOT)).is(Differential.COPPER_SHEET.get()));
        assertTrue(PressRecipes.result(new ItemStack(Items.GRAVEL)).is(Items.SAND));
        // Every metal in the `Metal` enum must map its ingot to its own sheet, so adding a metal
        // without a press recipe fails here by name.
        for (Metal m : Metal.values()) {
            assertTrue(PressRecipes.result(new ItemStack(Works.of(m).ingot().get())).is(Works.of(m).sheet().get()), m.name());
        }
        Play.click(p, at, ItemStack.EMPTY);
        assertEquals(2, count(p, Items.COPPER_INGOT), "the loaded input comes back to an empty hand");
    }

    // ------------------------------------------------------------------ the governor and the kiln

    /** lava | hot plate | governor (facing the kiln) | kiln; answers {governor, kiln}. */
    static BlockPos[] governedKiln(ServerPlayer p, BlockPos at) {
        Play.place(p, at, Differential.GOVERNOR_ITEM.get());
        // The facing is read back after placing because it follows the player's look. The hot
        // plate and lava are laid behind it and the kiln ahead, whatever direction that turns out
        // to be.
        Direction front = Play.level().getBlockState(at).getValue(GovernorBlock.FACING);
        Play.place(p, at.relative(front.getOpposite()), Differential.HOT_PLATE_ITEM.get());
        // The lava sits two blocks behind the governor, right behind the hot plate, with flag 3 so
        // the plate is notified.
        Play.level().setBlock(at.relative(front.getOpposite(), 2), Blocks.LAVA.defaultBlockState(), 3);
        Play.place(p, at.relative(front), Differential.KILN_ITEM.get());
        return new BlockPos[] {at, at.relative(front)};
    }

    @Test
    void theGovernorHoldsTheNodeAheadAtItsSetpointAndAUseChangesIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4).relative(Direction.EAST, 2));
        BlockPos[] gk = governedKiln(p, at);
        // Ten minutes of game time lets the kiln settle at the default setpoint of 750 K, within
        // half a kelvin.
        Play.tick(12000);
        assertEquals(750, temp(gk[1]), 0.5);
        // From these asserts, each plain click steps the setpoint by 50: one click takes 750 to
        // 800.
        Play.click(p, gk[0], ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.governor.setpoint", "800"), Play.overlay(p));
        Play.tick(12000);
        assertEquals(800, temp(gk[1]), 0.5);
        p.setShiftKeyDown(true);
        // Twenty shift-clicks at 50 each would take 800 down to -200, yet the overlay reads 300,
        // so the setpoint is clamped from below at 300.
        for (int i = 0; i < 20; i++) Play.click(p, gk[0], ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.governor.setpoint", "300"), Play.overlay(p));
        p.setShiftKeyDown(false);
        // Thirty plain clicks from 300 would reach 1800, yet the overlay reads 1500, so the
        // setpoint is also clamped from above.
        for (int i = 0; i < 30; i++) Play.click(p, gk[0], ItemStack.EMPTY);
        assertEquals(Play.text("message.differential.governor.setpoint", "1500"), Play.overlay(p));

        // A governor with nothing placed around it still reports its default setpoint of 750, and
        // its second kit line says it is unlinked.
        BlockPos lone = at.relative(Direction.EAST, 4);
        Play.place(p, lone, Differential.GOVERNOR_ITEM.get());
        Play.tick(4);
        List<String> read = kit(p, lone, 0);
        assertEquals(List.of(Play.text("message.differential.field_kit.governor", "750", "0"),
                Play.text("message.differential.field_kit.governor_unlinked")), read.subList(0, 2));
    }

    @Test
    void theKilnBakesInItsWindowGlowsAndHandsOutTheGradedProduct() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at.relative(Direction.SOUTH, 4).relative(Direction.EAST, 2));
        BlockPos[] gk = governedKiln(p, at);
        // All eight clay balls must go in at once, which leaves the held stack empty.
        ItemStack clay = new ItemStack(Items.CLAY_BALL, 8);
        Play.click(p, gk[1], clay);
        assertTrue(clay.isEmpty());
        assertEquals(0, Play.level().getBlockState(gk[1]).getValue(KilnBlock.GLOW));
        Play.tick(2400);
        // Glow 0 before firing and 1 after 2400 ticks; the message ties glow level 1 to passing
        // the cold edge of the clay window.
        assertEquals(1, Play.level().getBlockState(gk[1]).getValue(KilnBlock.GLOW), "past the clay window's cold edge");
        Play.click(p, gk[1], ItemStack.EMPTY);
        // The kiln stayed at the 750 K default throughout this bake, inside the 700–800 K window,
        // so all eight come out as the fine grade.
        assertEquals(8, count(p, Differential.FINE_CERAMIC_INSULATOR.get()), "held in 700-800 K throughout: fine");

        ItemStack stone = new ItemStack(Items.COBBLESTONE, 3);
        Play.click(p, gk[1], stone);
        assertEquals(3, stone.getCount(), "nothing the kiln bakes: refused");
        Play.click(p, gk[1], new ItemStack(Items.CLAY_BALL, 4));
        Play.tick(200);
        // Three clicks at 50 each take the setpoint from 750 to 900 while the second batch is
        // already baking.
        for (int i = 0; i < 3; i++) Play.click(p, gk[0], ItemStack.EMPTY); // the governor up to 900 K mid-bake
        assertEquals(Play.text("message.differential.governor.setpoint", "900"), Play.overlay(p));
        Play.tick(1200);
        // Glow 2 follows once the kiln passes the cold edge of the glass window as well.
        assertEquals(2, Play.level().getBlockState(gk[1]).getValue(KilnBlock.GLOW), "past the glass window's cold edge too");
        p.setShiftKeyDown(true);
        // Three shift-clicks bring the setpoint back to 750, but the batch has already gone 100 K
        // past the window's 800 K top, so all four come out cracked.
        for (int i = 0; i < 3; i++) Play.click(p, gk[0], ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        Play.tick(2400);
        Play.click(p, gk[1], ItemStack.EMPTY);
        assertEquals(4, count(p, Differential.CRACKED_CERAMIC.get()), "overshot the window by 100 K: flawed");
    }
}
