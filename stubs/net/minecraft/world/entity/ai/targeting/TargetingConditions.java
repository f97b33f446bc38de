// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions (not the real class): only the
// extra test a target goal may take.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class TargetingConditions {
    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
