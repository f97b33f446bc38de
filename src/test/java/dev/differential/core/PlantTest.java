/*
 * Checks electric settlement and storage, evaporation and graded thermal batches, each on
 * hand-built inputs with exact expected numbers.
 */
package dev.differential.core;

import dev.differential.core.electric.EnergyBuffer;
import dev.differential.core.electric.GridBalance;
import dev.differential.core.mfg.Evaporator;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.mfg.ProcessWindow;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Electric settlement and storage, evaporation, and thermal process batches. */
class PlantTest {

    @Test
    void gridFeedsSinksFirstThenChargesStorage() {
        GridBalance.Plan plan = GridBalance.settle(new long[]{100}, new long[]{30, 30}, new long[]{0}, new long[]{50}, 0.0);
        // Sinks take their full 60 first; the other 40 goes to storage, under its limit of 50, so
        // all 100 is drawn and none lost.
        assertArrayEquals(new long[]{30, 30}, plan.toSinks());
        assertArrayEquals(new long[]{40}, plan.storeDelta());
        assertEquals(100, plan.fromSources()[0]);
        assertEquals(0, plan.lost());
    }

    @Test
    void gridCoversDeficitFromStorageAndNeverDeliversMoreThanDrawn() {
        GridBalance.Plan plan = GridBalance.settle(new long[]{10}, new long[]{60}, new long[]{100}, new long[]{0}, 0.1);
        assertTrue(plan.storeDelta()[0] < 0);
        // The 10 from the source falls short of 60, so storage discharges, and with 0.1 loss what
        // is drawn splits exactly into delivered and lost.
        assertEquals(plan.drawn(), plan.delivered() + plan.lost());
        assertTrue(plan.toSinks()[0] <= 60);
        assertTrue(plan.delivered() < plan.drawn());
    }

    @Test
    void bufferStoresUpToCapacityAndGivesWholeJoules() {
        EnergyBuffer buffer = new EnergyBuffer(100);
        assertEquals(100, buffer.accept(150.5));
        assertEquals(0, buffer.accept(1));
        assertEquals(60, buffer.takeWhole(60));
        assertEquals(40, buffer.takeWhole(100));
        buffer.accept(2.5);
        // Only whole joules leave: of 2.5 stored, asking for 5 gives 2 and 0.5 stays.
        assertEquals(2, buffer.takeWhole(5));
        assertEquals(0.5, buffer.energy(), 1e-12);
    }

    @Test
    void evaporatorBoilsWaterIntoSaltOnlyAboveBoiling() {
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode pan = net.add(ThermalNode.mass(1, 1e6, 350));
        Evaporator evaporator = new Evaporator();
        // Only 4 of the 5 fits, and at 350 K, below boiling, none of it evaporates.
        assertEquals(4, evaporator.addWater(5));
        evaporator.afterStep(1, net, pan);
        assertEquals(4, evaporator.water());
        ThermalNode hot = net.add(ThermalNode.mass(2, 1e6, 373.15 + 50));
        evaporator.afterStep(1, net, hot);
        assertEquals(4 - 2.5, evaporator.water(), 1e-9);
        net.flushPendingInjection();
        // One second on a node 50 K above 373.15 boils 2.5, and after the pending injection is
        // flushed the node sits exactly at 373.15.
        assertEquals(373.15, hot.temperature(), 1e-6);
        assertEquals(2, evaporator.takeSalt());
        assertEquals(0, evaporator.takeSalt());
    }

    @Test
    void processBatchGradesByTimeInsideTheWindow() {
        ProcessWindow window = new ProcessWindow(1000, 1200, 10);
        // The window is inclusive at 1000 and 1200, and ten units inside it finish a batch.
        assertTrue(window.contains(1000) && window.contains(1200) && !window.contains(1201));
        ProcessBatch fine = new ProcessBatch(window);
        fine.tick(5, 900);
        assertFalse(fine.started());
        for (int i = 0; i < 10; i++) fine.tick(1, 1100);
        assertTrue(fine.done());
        assertEquals(ProcessBatch.Grade.FINE, fine.grade());

        ProcessBatch sound = new ProcessBatch(window);
        // 8 units inside, a 2-unit excursion to 1230, then 2 more inside: progress stops at 1.0
        // and the grade falls to SOUND.
        sound.tick(8, 1100);
        sound.tick(2, 1230);
        sound.tick(2, 1100);
        assertEquals(1.0, sound.progress());
        assertEquals(ProcessBatch.Grade.SOUND, sound.grade());

        ProcessBatch flawed = new ProcessBatch(window);
        flawed.tick(5, 1100);
        // Five units at 1400, well outside the window, leave the batch FLAWED.
        flawed.tick(5, 1400);
        flawed.tick(5, 1100);
        assertEquals(ProcessBatch.Grade.FLAWED, flawed.grade());
    }
}
