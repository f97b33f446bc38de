/*
 * Per-frame snapshot of a sovereign's fight state for its renderer; phase starts at 1, and cast
 * may be null, so readers must check it first.
 */
package dev.differential.mod.client.boss;

import dev.differential.mod.world.sovereign.Sovereign;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.jspecify.annotations.Nullable;

public final class SovereignRenderState extends LivingEntityRenderState {
    public int phase = 1;
    public int mask;
    public float transition;
    public boolean toThirdAct;
    public Sovereign.@Nullable Attack cast;
    public boolean castLeft;
    public float castAge;
    public boolean shielded;
    public float attack;
}
