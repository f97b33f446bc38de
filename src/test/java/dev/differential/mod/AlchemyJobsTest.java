/*
 * Drives the evaporation pan, alembic, essence infuser and crucible through the Play harness as a
 * player would, by placing blocks, clicking stacks, ticking the level and reading field-kit lines.
 * Heat comes from a hot plate under each vessel, with lava, magma or a campfire beside the plate
 * setting how hot it runs. kit, has and cause are shared helpers from PlumbingJobsTest, and the
 * assertions read block-state properties, overlay text, the held stack and inventory counts.
 */
package dev.differential.mod;

import dev.differential.mod.block.alchemy.AlembicBlock;
import dev.differential.mod.block.alchemy.CrucibleBlock;
import dev.differential.mod.block.mfg.EvaporationPanBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.differential.mod.PlumbingJobsTest.cause;
import static dev.differential.mod.PlumbingJobsTest.has;
import static dev.differential.mod.PlumbingJobsTest.kit;
import static org.junit.jupiter.api.Assertions.*;

/** The evaporation pan and the alchemy vessels as a player plays them, heated by hot plates. */
class AlchemyJobsTest {

    /** A hot plate at pos with the given heat source east of it. */
    static void hotPlate(ServerPlayer p, BlockPos pos, BlockState source) {
        // The plate goes at pos, and the source replaces whatever stood one block east of it; flag
        // 3 updates neighbours and sends the change to clients.
        Play.place(p, pos, Differential.HOT_PLATE_ITEM.get());
        Play.level().setBlock(pos.offset(1, 0, 0), source, 3);
    }

    /**
     * Sums the counts of every slot holding the item, so split stacks add up; the result is 0 when
     * none are held.
     */
    static int count(ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /**
     * The pan sits on a plate that has no heat source yet, so it stays cold until lava is added
     * further down.
     */
    @Test
    void anEvaporationPanBoilsWaterBucketsIntoSaltAndRefusesABucketThatDoesNotFit() {
        BlockPos at = Play.site(), pan = at.above();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        Play.place(p, at, Differential.HOT_PLATE_ITEM.get());
        Play.place(p, pan, Differential.EVAPORATION_PAN_ITEM.get());
        // Four buckets fit; each accepted click returns Success and leaves an empty bucket in the
        // hand.
        for (int i = 0; i < 4; i++) {
            assertTrue(Play.click(p, pan, new ItemStack(Items.WATER_BUCKET)) instanceof InteractionResult.Success);
            assertTrue(p.getMainHandItem().is(Items.BUCKET));
        }
        // A fifth bucket is refused with FAIL, the water bucket stays in hand and the no_room
        // overlay is shown.
        assertEquals(InteractionResult.FAIL, Play.click(p, pan, new ItemStack(Items.WATER_BUCKET)));
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));
        assertEquals(Play.text("message.differential.water.no_room"), Play.overlay(p));
        Play.tick(8);
        List<String> cold = kit(p, pan);
        // The cold pan reports its 4.00 buckets and says it is cold; the test never gives the
        // other two arguments a meaning.
        assertTrue(cold.contains(Play.text("message.differential.field_kit.pan_state", "4.00", "0.0", 0)), cold.toString());
        assertTrue(cold.contains(Play.text("message.differential.field_kit.pan_cold")), cold.toString());

        // Lava beside the plate now heats it, and therefore the pan.
        Play.level().setBlock(at.offset(1, 0, 0), Blocks.LAVA.defaultBlockState(), 3);
        Play.tick(4000);
        BlockState s = Play.level().getBlockState(pan);
        assertTrue(s.getValue(EvaporationPanBlock.BOILING));
        assertEquals(4, s.getValue(EvaporationPanBlock.WATER)); // 3.x buckets show as 4
        // less than a bucket's room: the bucket is refused whole and the pan keeps what it had
        String water = kit(p, pan).get(1).replaceAll("^\\D*([0-9.]+).*", "$1");
        assertTrue(Double.parseDouble(water) > 3 && Double.parseDouble(water) < 4, water);
        assertEquals(InteractionResult.FAIL, Play.click(p, pan, new ItemStack(Items.WATER_BUCKET)));
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));
        // The volume string is unchanged, so the refused bucket took nothing from the player and
        // added nothing to the pan.
        assertEquals(water, kit(p, pan).get(1).replaceAll("^\\D*([0-9.]+).*", "$1"));

        // Twelve thousand more ticks of boiling bring the shown water down to 3, and an empty-hand
        // click then collects one salt.
        Play.tick(12000);
        assertEquals(3, Play.level().getBlockState(pan).getValue(EvaporationPanBlock.WATER));
        Play.click(p, pan, ItemStack.EMPTY);
        assertEquals(1, count(p, Differential.SALT.get()));
    }

    @Test
    void anAlembicDistilsItsBaseIntoEssenceBetweenAHotPotAndAColderCondenser() {
        BlockPos at = Play.site(), alembic = at.above();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        // Magma beside the plate heats the alembic placed on top of it.
        hotPlate(p, at, Blocks.MAGMA_BLOCK.defaultBlockState());
        Play.place(p, alembic, Differential.ALEMBIC_ITEM.get());
        Play.click(p, alembic, new ItemStack(Items.GLASS_BOTTLE)); // not a base: kept
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE));
        // Three glowstone dust are taken as a base, the whole stack, leaving the hand empty.
        assertTrue(Play.click(p, alembic, new ItemStack(Items.GLOWSTONE_DUST, 3)) instanceof InteractionResult.Success);
        assertTrue(p.getMainHandItem().isEmpty());
        Play.tick(8);
        // With nothing above it the alembic reports DISTILL_UNPLUMBED.
        assertTrue(kit(p, alembic).contains(cause("DISTILL_UNPLUMBED")));

        p.setShiftKeyDown(true); // a plain click on the alembic would take its batch back
        // The cold plate set above the alembic serves as its colder condenser.
        Play.place(p, alembic.above(), Differential.COLD_PLATE_ITEM.get());
        p.setShiftKeyDown(false);
        Play.tick(400);
        List<String> early = kit(p, alembic);
        // After 400 ticks the pot is still heating, so the kit gives DISTILL_NOT_BOILING together
        // with the alembic and batch lines.
        assertTrue(early.contains(cause("DISTILL_NOT_BOILING")), early.toString());
        assertTrue(has(early, "message.differential.field_kit.alembic", 5), early.toString());
        assertTrue(has(early, "message.differential.field_kit.alembic_batch", 7), early.toString());

        boolean worked = false;
        // Polls in 200-tick rounds, at most 40 of them (8000 ticks), until essence reaches the
        // inventory, and records whether WORKING was ever set along the way.
        for (int i = 0; i < 40 && count(p, Differential.LUX_ESSENCE.get()) == 0; i++) {
            Play.tick(200);
            worked |= Play.level().getBlockState(alembic).getValue(AlembicBlock.WORKING);
            // Once the kit reports machine_done, an empty-hand click takes the output.
            if (has(kit(p, alembic), "message.differential.field_kit.machine_done", 2)) Play.click(p, alembic, ItemStack.EMPTY);
        }
        assertTrue(worked);
        int essence = count(p, Differential.LUX_ESSENCE.get());
        assertTrue(essence == 3 || essence == 6 || essence == 9, "essence " + essence); // 1, 2 or 3 per base by grade
        // After the output is taken, the alembic reports itself empty.
        assertTrue(kit(p, alembic).contains(Play.text("message.differential.field_kit.alembic_empty")));
    }

    @Test
    void anEssenceInfuserInfusesBasesWithTheirEssenceInsideItsWindow() {
        BlockPos at = Play.site(), infuser = at.above();
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        // Magma again heats this plate; the infuser's window is met later, after the long tick.
        hotPlate(p, at, Blocks.MAGMA_BLOCK.defaultBlockState());
        Play.place(p, infuser, Differential.ESSENCE_INFUSER_ITEM.get());
        // Four amethyst shards load as the bases to infuse.
        assertTrue(Play.click(p, infuser, new ItemStack(Items.AMETHYST_SHARD, 4)) instanceof InteractionResult.Success);
        // Aqua essence is refused whole, so the hand still holds all four; umbra essence is then
        // offered instead.
        assertEquals(InteractionResult.FAIL, Play.click(p, infuser, new ItemStack(Differential.AQUA_ESSENCE.get(), 4)));
        assertEquals(4, p.getMainHandItem().getCount());
        Play.click(p, infuser, new ItemStack(Differential.UMBRA_ESSENCE.get(), 4));
        Play.tick(8);
        List<String> waiting = kit(p, infuser);
        // Essence alone is not enough: the kit says what the infuser still needs.
        assertTrue(waiting.contains(Play.text("message.differential.field_kit.infuser_needs")), waiting.toString());
        // One infusion base completes the load, and the batch then waits on heat.
        Play.click(p, infuser, new ItemStack(Differential.INFUSION_BASE.get(), 1));
        Play.tick(400);
        List<String> cold = kit(p, infuser);
        // After 400 ticks the batch has not reached its window yet, so BATCH_COLD is shown with
        // the load and progress lines.
        assertTrue(cold.contains(cause("BATCH_COLD")), cold.toString());
        assertTrue(has(cold, "message.differential.field_kit.infuser_load", 7), cold.toString());
        assertTrue(has(cold, "message.differential.field_kit.batch_progress", 2), cold.toString());

        Play.tick(6000); // 700-800 K reached, held 45 s
        List<String> done = kit(p, infuser);
        assertTrue(has(done, "message.differential.field_kit.machine_done", 2), done.toString());
        // An empty-hand click collects the infused amethyst.
        Play.click(p, infuser, ItemStack.EMPTY);
        int infused = count(p, Differential.INFUSED_AMETHYST.get());
        assertTrue(infused == 4 || infused == 2, "infused " + infused); // all four, or half on a flawed batch
    }

    @Test
    void aCrucibleBrewsWaterEssenceAndCatalystIntoChargesThatBottlesDraw() {
        // The crucible stands three above the plate, with two thermal resistors stacked between
        // them.
        BlockPos at = Play.site(), crucible = at.above(3);
        ServerPlayer p = Play.player(at.offset(0, 0, 5));
        hotPlate(p, at, Blocks.CAMPFIRE.defaultBlockState()); // through two resistors: about 350 K
        // Sneaking makes each placement land on top of the block below instead of using it.
        p.setShiftKeyDown(true);
        Play.place(p, at.above(), Differential.THERMAL_RESISTOR_ITEM.get());
        Play.place(p, at.above(2), Differential.THERMAL_RESISTOR_ITEM.get());
        Play.place(p, crucible, Differential.CRUCIBLE_ITEM.get());
        p.setShiftKeyDown(false);
        Play.tick(1);
        List<String> empty = kit(p, crucible);
        // With the crucible empty, the needs line marks water as missing and the other two
        // ingredients as not yet due.
        assertTrue(empty.contains(Play.text("message.differential.field_kit.crucible_needs", "✘", "-", "-")), empty.toString());

        Play.click(p, crucible, new ItemStack(Items.WATER_BUCKET));
        assertTrue(p.getMainHandItem().is(Items.BUCKET));
        // One bucket of water sets CONTENTS to 1 and gives back an empty bucket.
        assertEquals(1, Play.level().getBlockState(crucible).getValue(CrucibleBlock.CONTENTS));
        Play.click(p, crucible, new ItemStack(Differential.TERRA_ESSENCE.get(), 2));
        // Only one essence is taken from a stack of two; offering the remaining one fails.
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(InteractionResult.FAIL, Play.click(p, crucible, p.getMainHandItem())); // one essence only
        // Salt goes in as the catalyst, after which the kit shows the brewing line.
        Play.click(p, crucible, new ItemStack(Differential.SALT.get()));
        List<String> brewing = kit(p, crucible);
        assertTrue(has(brewing, "message.differential.field_kit.crucible_brewing", 3), brewing.toString());

        Play.tick(20000);
        BlockState s = Play.level().getBlockState(crucible);
        // After 20000 ticks CONTENTS reads 3 and the kit shows the crucible as ready.
        assertEquals(3, s.getValue(CrucibleBlock.CONTENTS));
        List<String> ready = kit(p, crucible);
        assertTrue(has(ready, "message.differential.field_kit.crucible_ready", 2), ready.toString());
        Play.click(p, crucible, new ItemStack(Items.GLASS_BOTTLE, 3));
        // Clicking with three bottles draws one charge: two bottles remain and one infusion base
        // is received.
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals(1, count(p, Differential.INFUSION_BASE.get()));
    }
}
