// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (not the real class): walks a mob
// in a straight line toward a point or an entity at its movement speed times the given modifier (no path search).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private @Nullable Vec3 target;
    private @Nullable Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.target = entity.position();
        this.targetEntity = entity;
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        this.target = null;
        this.targetEntity = null;
    }

    public boolean isDone() {
        return target == null;
    }

    /** Steps the mob's horizontal motion toward the target; done within half a block. */
    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = targetEntity != null ? mob.getBbWidth() / 2.0 + targetEntity.getBbWidth() / 2.0 + 0.5 : 0.5;
        if (dist <= reach) {
            stop();
            return;
        }
        double speed = Math.min(dist, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        Vec3 m = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / dist * speed, m.y, dz / dist * speed);
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
