/*
 * Per-frame snapshot of a boss's attack timer and enraged flag, written by the boss renderer.
 */
package dev.differential.mod.client.boss;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class BossRenderState extends LivingEntityRenderState {
    public float attack;
    public boolean enraged;
}
