/*
 * Tests the thermal network: masses and fixed-temperature reservoirs joined by links and stepped
 * in time, plus a gradient engine that takes heat from a hot node, sends work to a flywheel and
 * rejects the rest to a cold node. Each test builds its own network, steps it and checks
 * temperatures, energy bookkeeping and the diagnostic codes that the network or engine raises.
 */
package dev.differential.core;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.thermal.GradientEngine;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The thermal network and the gradient engine, driven as the installation members drive them. */
class ThermalTest {

    @Test
    void heatFlowsHotToColdAndEnergyIsConserved() {
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode hot = net.add(ThermalNode.mass(1, 1000, 600));
        ThermalNode cold = net.add(ThermalNode.mass(2, 1000, 300));
        // Both nodes have capacity 1000 and start 300 apart, so heat can only move from the 600
        // node towards the 300 node.
        net.link(hot, cold, 5);
        double before = net.storedEnergy();
        for (int i = 0; i < 100; i++) net.step(0.5);
        assertTrue(hot.temperature() < 600 && cold.temperature() > 300);
        // Stepping must not overshoot: the hot node may approach the cold one but never drop below
        // it.
        assertTrue(hot.temperature() >= cold.temperature());
        // Both nodes are masses and nothing leaves the network, so the total stored energy after
        // 100 steps of 0.5 must match the starting total to 1e-6.
        assertEquals(before, net.storedEnergy(), 1e-6);
    }

    @Test
    void reservoirHoldsItsTemperatureAndBooksTheHeat() {
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode mass = net.add(ThermalNode.mass(1, 500, 800));
        ThermalNode sink = net.add(ThermalNode.reservoir(2, 290));
        net.link(mass, sink, 10);
        for (int i = 0; i < 200; i++) net.step(1);
        // A reservoir's temperature stays at 290 however much heat flows into it.
        assertEquals(290, sink.temperature());
        // The reservoir's booked gain must equal what the mass lost, capacity times temperature
        // drop; a mass ending at 300 would give 500 × 500 = 250000.
        assertEquals(500 * (800 - mass.temperature()), sink.reservoirGain(), 1e-6);
    }

    @Test
    void substepCapReportsNumericClamp() {
        // A cap of 2 combined with capacity-1 nodes and a strong link of 100 makes the test's
        // single step too stiff for the cap.
        ThermalNetwork net = new ThermalNetwork(2);
        ThermalNode a = net.add(ThermalNode.mass(1, 1, 400));
        ThermalNode b = net.add(ThermalNode.mass(2, 1, 300));
        net.link(a, b, 100);
        net.step(1);
        // Hitting the cap is reported as NUMERIC_CLAMP, yet the clamped result still must not
        // invert the two temperatures.
        assertTrue(net.diagnostics().has(DiagnosticCode.NUMERIC_CLAMP));
        assertTrue(a.temperature() >= b.temperature());
        ThermalNetwork gentle = new ThermalNetwork(64);
        // With capacities of 1000, a link of 1 and a cap of 64, one step stays within the cap and
        // raises no clamp.
        gentle.link(ThermalNode.mass(3, 1000, 400), ThermalNode.mass(4, 1000, 300), 1);
        gentle.step(1);
        assertFalse(gentle.diagnostics().has(DiagnosticCode.NUMERIC_CLAMP));
    }

    @Test
    void engineWorkNeverExceedsTheCarnotShare() {
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode hot = ThermalNode.reservoir(1, 900);
        ThermalNode cold = ThermalNode.reservoir(2, 300);
        // The 0.6 passed here is the share of the Carnot limit that the engine converts, as the
        // check on workRate below shows.
        GradientEngine engine = net.engine(hot, cold, 20, 0.6, 1000);
        Flywheel wheel = new Flywheel(1e9, 0);
        engine.setOutput(wheel);
        net.step(1);
        assertTrue(engine.workRate() > 0);
        // Work is heat in × 0.6 × (1 − 300/900), i.e. 40% of heat in, so 100 units taken would
        // give 40 of work.
        assertEquals(engine.heatInRate() * 0.6 * (1 - 300.0 / 900), engine.workRate(), 1e-6);
        // Energy balance: whatever heat is not turned into work is rejected, here the remaining
        // 60%.
        assertEquals(engine.heatInRate(), engine.workRate() + engine.rejectRate(), 1e-6);
        // The wheel starts empty and can hold 1e9, so after one step of 1 it holds exactly one
        // step's work.
        assertEquals(engine.workRate(), wheel.energy(), 1e-6);
    }

    @Test
    void engineWithoutSinkOrGradientDoesNoWork() {
        ThermalNetwork net = new ThermalNetwork(64);
        // No output is set on this engine, so it does no work and reports OUTPUT_BLOCKED.
        GradientEngine blocked = net.engine(ThermalNode.reservoir(1, 900), ThermalNode.reservoir(2, 300), 20, 0.6, 1000);
        net.step(1);
        assertEquals(0, blocked.workRate());
        assertTrue(blocked.diagnostics().has(DiagnosticCode.OUTPUT_BLOCKED));
        ThermalNetwork flat = new ThermalNetwork(64);
        // Equal reservoir temperatures give no gradient, so even with a wheel attached no heat is
        // taken and NO_GRADIENT is raised.
        GradientEngine idle = flat.engine(ThermalNode.reservoir(1, 300), ThermalNode.reservoir(2, 300), 20, 0.6, 1000);
        idle.setOutput(new Flywheel(1e9, 0));
        flat.step(1);
        assertEquals(0, idle.heatInRate());
        assertTrue(idle.diagnostics().has(DiagnosticCode.NO_GRADIENT));
    }

    @Test
    void wearAboveRatingFaultsWornOutAndASealClearsIt() {
        ThermalNetwork net = new ThermalNetwork(64);
        // A 2000 hot side drives the engine past its rating, so wear starts building from the
        // first step and OVER_TEMPERATURE is reported.
        GradientEngine engine = net.engine(ThermalNode.reservoir(1, 2000), ThermalNode.reservoir(2, 300), 20, 0.6, 1000);
        engine.setOutput(new Flywheel(1e12, 0));
        net.step(1);
        assertTrue(engine.wear() > 0);
        assertTrue(engine.diagnostics().has(DiagnosticCode.OVER_TEMPERATURE));
        // Steps until the engine faults, giving up after 100 steps so the assertion below fails
        // instead of the loop running forever.
        for (int i = 0; i < 100 && !engine.isFaulted(); i++) net.step(1);
        assertTrue(engine.isFaulted());
        assertTrue(engine.diagnostics().has(DiagnosticCode.WORN_OUT));
        net.step(1);
        // A faulted engine does no work while the fault stands.
        assertEquals(0, engine.workRate());
        // Replacing the seal clears the worn-out fault, so the next step does work again and
        // WORN_OUT is gone.
        engine.replaceSeal();
        net.step(1);
        assertTrue(engine.workRate() > 0);
        assertFalse(engine.diagnostics().has(DiagnosticCode.WORN_OUT));
    }

    @Test
    void throttleScalesTheHeatTaken() {
        double[] heat = new double[2];
        double[] throttles = {1.0, 0.25};
        for (int i = 0; i < 2; i++) {
            ThermalNetwork net = new ThermalNetwork(64);
            GradientEngine engine = net.engine(ThermalNode.reservoir(1, 800), ThermalNode.reservoir(2, 300), 10, 0.5, 1000);
            engine.setOutput(new Flywheel(1e9, 0));
            engine.setThrottle(throttles[i]);
            net.step(1);
            heat[i] = engine.heatInRate();
        }
        // Throttle scales heat linearly: at 0.25 the engine takes exactly a quarter of the heat it
        // takes at 1.0 under otherwise identical conditions.
        assertEquals(heat[0] * 0.25, heat[1], 1e-9);
    }
}
