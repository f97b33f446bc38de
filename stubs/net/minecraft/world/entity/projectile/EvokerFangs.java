// Stand-in for Minecraft's net.minecraft.world.entity.projectile.EvokerFangs (not the real class): fangs that, after
// their warmup, bite the living entities on them (6 magic damage, not the owner) and vanish.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private int lifeTicks = 22;
    private boolean bitten;
    private @Nullable LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        setYRot(yRot * (180.0F / (float) Math.PI));
        setPos(x, y, z);
        setOldPos();
    }

    public @Nullable LivingEntity getOwner() {
        return owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel server)) return;
        // The fangs bite on the first tick after the warmup. The game's fangs bite 8 ticks later,
        // in step with their animation.
        if (--warmupDelayTicks < 0) {
            if (!bitten) {
                for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2, 0.0, 0.2))) {
                    dealDamageTo(server, e);
                }
                bitten = true;
            }
            if (--lifeTicks < 0) discard();
        }
    }

    private void dealDamageTo(ServerLevel level, LivingEntity target) {
        // Allies of the owner are bitten too, unlike the game, which spares them.
        if (!target.isAlive() || target.isInvulnerable() || target == owner) return;
        if (owner == null) target.hurtServer(level, damageSources().magic(), 6.0F);
        else target.hurtServer(level, damageSources().indirectMagic(this, owner), 6.0F);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Warmup", warmupDelayTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        warmupDelayTicks = input.getIntOr("Warmup", 0);
    }
}
