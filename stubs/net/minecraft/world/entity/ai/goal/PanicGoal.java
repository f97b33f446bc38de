// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.PanicGoal (not the real class): runs to a random spot
// nearby that has a solid block under it, after being hurt by a mob, or while burning or freezing.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private Vec3 wanted = Vec3.ZERO;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    protected boolean shouldPanic() {
        return (mob.getLastHurtByMob() != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < 100)
                || mob.isOnFire() || mob.isFullyFrozen();
    }

    @Override
    public boolean canUse() {
        if (!shouldPanic()) return false;
        wanted = new Vec3(mob.getX() + mob.getRandom().nextInt(11) - 5, mob.getY(), mob.getZ() + mob.getRandom().nextInt(11) - 5);
        return mob.level().getBlockState(BlockPos.containing(wanted.x, wanted.y - 1, wanted.z)).isSolid();
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier);
    }
}
