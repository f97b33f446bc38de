// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (not the real class): a status effect with a
// category and colour; vanilla ones that act each tick override the tick hooks.
package net.minecraft.world.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** Does the effect act on this tick (given the remaining duration)? */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Acts on the entity; false ends the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Called when the effect starts or is upgraded. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** Called when the effect ends or is removed. */
    public void onEffectRemoved(LivingEntity entity, int amplifier) {
    }
}
