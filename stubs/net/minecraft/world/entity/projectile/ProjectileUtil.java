// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil (not the real class): finds the
// nearest entity whose (slightly grown) box a line from one point to another passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    /** The nearest entity within maxDistanceSqr of from, among those in the box the filter accepts. */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                               Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            // Minecraft grows this box by the entity's pick radius, not a fixed 0.3.
            AABB bb = e.getBoundingBox().inflate(0.3);
            Vec3 at = bb.contains(from) ? from : bb.clip(from, to).orElse(null);
            if (at == null) continue;
            double d = from.distanceToSqr(at);
            if (d < best || found == null && d <= best) {
                found = e;
                foundAt = at;
                best = d;
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }

    /** The first entity (by distance from from) the line meets, for a projectile's path. */
    public static @Nullable EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to,
                                                               AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity e : level.getEntities(projectile, box, filter)) {
            Optional<Vec3> at = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent()) {
                double d = from.distanceToSqr(at.get());
                if (d < best) {
                    found = e;
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }
}
