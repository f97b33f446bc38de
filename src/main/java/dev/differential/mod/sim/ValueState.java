/*
 * Adapts Minecraft's ValueOutput and ValueInput to the core StateWriter and StateReader interfaces
 * through anonymous classes that forward each typed call by key.
 */
package dev.differential.mod.sim;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Bridges Mojang's {@link ValueOutput}/{@link ValueInput} to the core's state contracts.
 * A missing key yields the caller's fallback. */
public final class ValueState {
    private ValueState() {}

    public static StateWriter writer(ValueOutput out) {
        return new StateWriter() {
            // Writes pass straight through, and no value is checked or altered on the way out.
            @Override public void putDouble(String key, double value) { out.putDouble(key, value); }
            @Override public void putBoolean(String key, boolean value) { out.putBoolean(key, value); }
            @Override public void putInt(String key, int value) { out.putInt(key, value); }
        };
    }

    public static StateReader reader(ValueInput in) {
        return new StateReader() {
            @Override public double getDouble(String key, double fallback) {
                // a non-finite stored value is replaced by the fallback
                double value = in.getDoubleOr(key, fallback);
                return Double.isFinite(value) ? value : fallback;
            }
            // Booleans and ints rely only on the input's own fallback because they have no
            // non-finite values to reject.
            @Override public boolean getBoolean(String key, boolean fallback) { return in.getBooleanOr(key, fallback); }
            @Override public int getInt(String key, int fallback) { return in.getIntOr(key, fallback); }
        };
    }
}
