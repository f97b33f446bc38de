/*
 * Checks survey readings for spread and coverage by grade, the ambient temperature and conductance
 * formulas, and saving an engine's state through a prefixed map.
 */
package dev.differential.core;

import dev.differential.core.env.EnvironmentInputs;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.state.MapState;
import dev.differential.core.thermal.GradientEngine;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Survey readings, the environment model and saved state. */
class SurveyTest {

    @Test
    void readingUncertaintyShrinksWithGradeAndCoversTheTruth() {
        double[] expected = {8.0, 2.0, 0.25};
        for (int grade = 0; grade < 3; grade++) {
            for (long seed = 0; seed < 50; seed++) {
                // Fifty seeds per grade; every reading must have its grade's fixed uncertainty and
                // an interval containing the true 300.
                SurveyReading r = SurveyReading.measure(300, grade, seed * 7919);
                assertEquals(expected[grade], r.uncertainty());
                assertTrue(r.contains(300));
            }
        }
        assertEquals(SurveyReading.measure(300, 1, 42), SurveyReading.measure(300, 1, 42));
        assertEquals(0.25, SurveyReading.measure(300, 9, 1).uncertainty(), "grade clamps to the best");
    }

    @Test
    void ambientFollowsClimateAltitudeAndDepth() {
        // At height 63, matching the third input, ambient is 275.15 + 0.8 × 22 = 292.75; 100
        // blocks higher takes 6 K off, and y −40 adds 40 × 0.35 = 14 K.
        assertEquals(275.15 + 0.8 * 22, EnvironmentModel.ambientKelvin(new EnvironmentInputs(0.8, 63, 63, 0, 1)), 1e-9);
        assertEquals(275.15 + 0.8 * 22 - 100 * 0.06, EnvironmentModel.ambientKelvin(new EnvironmentInputs(0.8, 163, 63, 0, 1)), 1e-9);
        assertEquals(275.15 + 0.8 * 22 + 40 * 0.35, EnvironmentModel.ambientKelvin(new EnvironmentInputs(0.8, -40, 63, 0, 1)), 1e-9);
        assertEquals(10, EnvironmentModel.ambientConductance(new EnvironmentInputs(0.8, 63, 63, 0, 0)));
        // Conductance rises from 10 to 148 when the fourth input is 2 and the fifth is 1.
        assertEquals(10 + 120 + 18, EnvironmentModel.ambientConductance(new EnvironmentInputs(0.8, 63, 63, 2, 1)));
    }

    @Test
    void stateRoundTripsThroughAMapAndRefusesOtherTypes() {
        ThermalNetwork net = new ThermalNetwork(64);
        GradientEngine engine = net.engine(ThermalNode.mass(1, 100, 700), ThermalNode.reservoir(2, 300), 5, 0.5, 1000);
        engine.setThrottle(0.5);
        MapState saved = new MapState();
        engine.save(saved, "e.");
        MapState copy = new MapState();
        // Copying with an empty prefix keeps the e. keys intact for load.
        saved.copyTo(copy, "");
        GradientEngine loaded = new ThermalNetwork(64).engine(ThermalNode.mass(1, 100, 700), ThermalNode.reservoir(2, 300), 5, 0.5, 1000);
        loaded.load(copy, "e.");
        assertEquals(0.5, loaded.throttle());
        // The throttle is held as a double under e.thr, so getInt falls back to 7; a stored NaN
        // likewise falls back to the default.
        assertEquals(7, copy.getInt("e.thr", 7), "a double is not read as an int");
        copy.putDouble("bad", Double.NaN);
        assertEquals(1.5, copy.getDouble("bad", 1.5));
    }
}
