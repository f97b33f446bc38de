// Stand-in for Minecraft's net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball (not the real
// class): a small fireball: 5 fire damage (ignites for 5 s) to what it hits, then it is gone.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Fireball {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, owner, movement, level);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (!(level() instanceof ServerLevel server)) return;
        Entity target = hit.getEntity();
        Entity owner = getOwner();
        int fire = target.getRemainingFireTicks();
        target.igniteForSeconds(5.0F);
        // The damage here is of the on-fire type, whereas Minecraft's small fireball hurts with
        // the fireball damage type.
        if (!target.hurtServer(server, damageSources().source(net.minecraft.world.damagesource.DamageTypes.ON_FIRE, this, owner), 5.0F)) {
            target.setRemainingFireTicks(fire);
        }
    }

    /**
     * With no onHitBlock override, a struck block is never set on fire, unlike Minecraft's small
     * fireball.
     */
    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) discard();
    }
}
