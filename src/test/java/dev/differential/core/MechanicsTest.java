/*
 * Drives a flywheel, a stroke press and a governor as their block entities would: stored energy,
 * friction heat, stroke costs and diagnostics, and a held setpoint.
 */
package dev.differential.core;

import dev.differential.core.control.Governor;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.mech.StrokePress;
import dev.differential.core.thermal.ThermalLink;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Flywheel, stroke press and governor, as their block entities drive them. */
class MechanicsTest {

    @Test
    void flywheelFillsToCapacityAndFrictionHeatsItsNode() {
        Flywheel wheel = new Flywheel(1000, 0.1);
        // accept returns what it took: 1000 of 1500 fills the wheel, and a full wheel takes
        // nothing.
        assertEquals(1000, wheel.accept(1500));
        assertEquals(0, wheel.accept(10));
        assertEquals(1.0, wheel.fillFraction());
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode node = net.add(ThermalNode.mass(1, 100, 300));
        wheel.dumpFrictionInto(net, node);
        wheel.tick(1);
        // Friction 0.1 over one unit decays energy by e^−0.1, about 95.2 lost, which reaches the
        // node only after the pending injection is flushed, about 0.95 K.
        double lost = 1000 * (1 - Math.exp(-0.1));
        assertEquals(1000 - lost, wheel.energy(), 1e-9);
        net.flushPendingInjection();
        assertEquals(300 + lost / 100, node.temperature(), 1e-9);
    }

    @Test
    void pressStrokesOnlyWithEnoughStoredWork() {
        Flywheel wheel = new Flywheel(10_000, 0);
        StrokePress press = new StrokePress(wheel, 2000, 1, 8);
        press.setInventory(0, 0);
        press.tick(1);
        assertTrue(press.diagnostics().has(DiagnosticCode.MISSING_INPUT));
        press.setInventory(2, 0);
        wheel.accept(1500);
        press.tick(1);
        assertEquals(0, press.strokes());
        assertTrue(press.diagnostics().has(DiagnosticCode.INSUFFICIENT_WORK));
        wheel.accept(3000);
        press.tick(1);
        assertEquals(1, press.strokes());
        // 1500 + 3000 = 4500 less the 2500 left shows one stroke costs 2000.
        assertEquals(2500, wheel.energy(), 1e-9);
        assertEquals(1, press.inputCount());
        assertEquals(1, press.outputCount());
        press.setInventory(1, 8);
        press.tick(1);
        // With 8 already in the output, as many as the last constructor argument, the press
        // reports OUTPUT_FULL.
        assertTrue(press.diagnostics().has(DiagnosticCode.OUTPUT_FULL));
    }

    @Test
    void governorHoldsItsSetpoint() {
        ThermalNetwork net = new ThermalNetwork(64);
        ThermalNode source = ThermalNode.reservoir(1, 1200);
        ThermalNode body = ThermalNode.mass(2, 2000, 300);
        ThermalLink valve = net.link(source, body, 0);
        net.link(body, ThermalNode.reservoir(3, 290), 2);
        Governor governor = new Governor(600);
        for (int i = 0; i < 20_000; i++) {
            // The valve's conductance is 20 times the governor's opening, recomputed from the body
            // temperature before each step.
            net.setConductance(valve, 20 * governor.update(0.05, body.temperature()));
            net.step(0.05);
        }
        assertEquals(600, body.temperature(), 5);
        // Balance at 600 K needs 20g × 600 = 2 × 310, so g ≈ 0.052, inside the bounds checked.
        assertTrue(governor.opening() > 0 && governor.opening() < 1);
    }
}
