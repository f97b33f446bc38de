package dev.differential.mod.client.boss;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Shared snapshot for the thermocline creatures and the Marionette. The
 * {@code attack}/{@code shift} fields are interpolated from the server
 * tick counters with the partial tick.
 */
public final class ThermoRenderState extends LivingEntityRenderState {

    /**
     * Ticks left of the attack or slam animation for thermocline mobs; for the Marionette, the
     * swing progress from 0 to 1.
     */
    public float attack;
    public boolean enraged;      // swap to the enraged texture
    public boolean hot = true;   // Thermarch heat cycle phase
    public float shift;          // remaining Thermarch shift, scaled by 40 ticks
}
