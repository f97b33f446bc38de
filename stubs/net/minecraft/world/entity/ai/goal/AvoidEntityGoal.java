// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal (not the real class): runs away from
// the nearest entity of a class within a distance (faster when it is close).
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected @Nullable T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
                           double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The goal starts for the nearest living one with no further check, whereas Minecraft also
        // needs a reachable spot farther from it, or the goal does not start.
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                        e -> e != mob && e.isAlive())
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return toAvoid != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Minecraft keeps fleeing until its path is done, rather than while the entity stays in
        // range.
        return toAvoid != null && toAvoid.isAlive() && mob.distanceToSqr(toAvoid) < maxDist * maxDist;
    }

    @Override
    public void stop() {
        toAvoid = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (toAvoid == null) return;
        Vec3 away = mob.position().subtract(toAvoid.position()).multiply(1.0, 0.0, 1.0);
        if (away.lengthSqr() < 1.0E-4) away = new Vec3(1.0, 0.0, 0.0);
        Vec3 to = mob.position().add(away.normalize().scale(maxDist));
        double speed = mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier;
        mob.getNavigation().moveTo(to.x, to.y, to.z, speed);
    }
}
