/*
 * Exercises the fluid network on small setups: two vessels levelling through a link, a pump that
 * lifts water only when a flywheel pays for it, starvation and missing-flywheel diagnostics, a
 * turbine charging a flywheel, pending fills and drains merged before a step, and a heat exchanger
 * carrying heat from a thermal node into water. Each test builds its own networks.
 */
package dev.differential.core;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.fluid.FluidMachine;
import dev.differential.core.fluid.FluidNetwork;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.fluid.HeatExchanger;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The fluid network with its pumps, turbines and heat exchangers. */
class FluidTest {

    @Test
    void twoVesselsLevelOutThroughALink() {
        FluidNetwork net = new FluidNetwork(64);
        FluidNode a = FluidNode.vessel(1, 0, 1, 4, 3, 290);
        FluidNode b = FluidNode.vessel(2, 0, 1, 4, 1, 290);
        net.link(a, b, 0.5);
        for (int i = 0; i < 400; i++) net.step(0.05);
        // Volumes 3 and 1 settle to 2 each over 400 steps of 0.05, and the total of 4 is conserved
        // exactly.
        assertEquals(2, a.volume(), 1e-3);
        assertEquals(2, b.volume(), 1e-3);
        assertEquals(4, net.storedVolume(), 1e-9);
    }

    @Test
    void pumpMovesWaterAgainstHeadOnlyWithAFlywheel() {
        FluidNetwork net = new FluidNetwork(64);
        FluidNode low = FluidNode.vessel(1, 0, 1, 4, 2, 290);
        FluidNode high = FluidNode.vessel(2, 3, 1, 4, 0, 290);
        FluidMachine pump = net.machine(FluidMachine.Kind.PUMP, low, high, 0.2, 8, 0.8);
        net.step(0.05);
        assertTrue(pump.diagnostics().has(DiagnosticCode.NO_FLYWHEEL));
        // Without a flywheel the step moves nothing into the vessel placed 3 up.
        assertEquals(0, high.volume(), 1e-12);
        Flywheel wheel = new Flywheel(1e7, 0);
        wheel.accept(1e7);
        pump.setFlywheel(wheel);
        for (int i = 0; i < 20; i++) net.step(0.05);
        assertTrue(high.volume() > 0, "water climbed 3 m");
        assertTrue(wheel.energy() < 1e7, "the flywheel paid for it");
        assertTrue(pump.flowRate() > 0);
    }

    @Test
    void starvedPumpReportsIt() {
        FluidNetwork net = new FluidNetwork(64);
        FluidMachine pump = net.machine(FluidMachine.Kind.PUMP,
                FluidNode.vessel(1, 0, 1, 4, 2, 290), FluidNode.vessel(2, 0, 1, 4, 2, 290), 0.2, 8, 0.8);
        pump.setFlywheel(new Flywheel(1000, 0));
        // Vessels at equal height and equal volume, with a flywheel present, still report the pump
        // as starved after one step.
        net.step(0.05);
        assertTrue(pump.diagnostics().has(DiagnosticCode.PUMP_STARVED));
    }

    @Test
    void turbineTakesWorkFromFlow() {
        FluidNetwork net = new FluidNetwork(64);
        FluidNode upper = FluidNode.reservoir(1, 10, 290);
        FluidNode lower = FluidNode.reservoir(2, 0, 290);
        FluidMachine turbine = net.machine(FluidMachine.Kind.TURBINE, upper, lower, 0.05, 4, 0.7);
        Flywheel wheel = new Flywheel(1e9, 0);
        turbine.setFlywheel(wheel);
        for (int i = 0; i < 10; i++) net.step(0.05);
        assertTrue(wheel.energy() > 0);
        assertTrue(turbine.workRate() < 0, "negative work rate: produced");
        // This holds only if each of the ten steps stored the same work, -workRate × 0.05, as the
        // last one.
        assertEquals(-turbine.workRate() * 0.05, wheel.energy() / 10, 1e-6);
    }

    @Test
    void aFillThenASmallerDrainBeforeTheStepBringsInOnlyTheWaterThatStays() {
        FluidNetwork net = new FluidNetwork(64);
        FluidNode vessel = FluidNode.vessel(1, 0, 1, 4, 1, 290);
        net.addExternal(vessel, 1.0, 350);
        net.addExternal(vessel, -0.5, 0);
        net.flushPending();
        assertEquals(1.5, vessel.volume(), 1e-9);
        // Only the 0.5 that stays enters at 350 K: (1 × 290 + 0.5 × 350) / 1.5 = 310, and the
        // volume is 1 + 1 − 0.5 = 1.5.
        assertEquals(310, vessel.temperature(), 1e-6);
    }

    @Test
    void heatExchangerCoolsTheBlockIntoTheWater() {
        ThermalNetwork thermal = new ThermalNetwork(64);
        ThermalNode block = thermal.add(ThermalNode.mass(9, 50_000, 360));
        FluidNetwork net = new FluidNetwork(64);
        FluidNode water = FluidNode.junction(1, 0, 0.1, 290);
        net.link(FluidNode.vessel(2, 0, 1, 4, 1, 290), water, 0.1);
        HeatExchanger jacket = net.exchanger(water, thermal, block, 400);
        net.step(1);
        thermal.step(1);
        // After one step of each network, a positive rate means heat left the block at 360 K for
        // the water at 290 K.
        assertTrue(jacket.rate() > 0);
        assertTrue(water.temperature() > 290);
        assertTrue(block.temperature() < 360);
    }
}
