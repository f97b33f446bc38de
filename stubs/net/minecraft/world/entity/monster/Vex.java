// Stand-in for Minecraft's net.minecraft.world.entity.monster.Vex (not the real class): a small flying monster that
// serves an owner, attacks the owner's target and fades after its life ticks run out.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class Vex extends Monster {
    private @Nullable Mob owner;
    private @Nullable BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;
    private int attackCooldown;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        // Only gravity is switched off here, whereas Minecraft's vex also ignores block collisions
        // while it ticks.
        this.setNoGravity(true);
        this.xpReward = 3;
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 14.0).add(Attributes.ATTACK_DAMAGE, 4.0).build();
    }

    @Override
    protected void registerGoals() {
        // Minecraft's vex ignores damage from raiders here and alerts others, whereas this one
        // turns on any attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public @Nullable Mob getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Mob owner) {
        this.owner = owner;
    }

    public void setBoundOrigin(@Nullable BlockPos pos) {
        this.boundOrigin = pos;
    }

    public void setLimitedLife(int ticks) {
        this.hasLimitedLife = true;
        this.limitedLifeTicks = ticks;
    }

    /** Flies at its target (or its owner's) and strikes when close, at most once a second. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (owner != null && owner.getTarget() != null && getTarget() == null) setTarget(owner.getTarget());
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            Vec3 to = target.getEyePosition().subtract(position());
            setDeltaMovement(to.lengthSqr() > 1.0E-4 ? to.normalize().scale(0.25) : Vec3.ZERO);
            if (attackCooldown > 0) attackCooldown--;
            else if (getBoundingBox().inflate(0.3).intersects(target.getBoundingBox())) {
                doHurtTarget(level, target);
                attackCooldown = 20;
            }
        } else {
            setDeltaMovement(getDeltaMovement().scale(0.8));
        }
        if (hasLimitedLife && --limitedLifeTicks <= 0) {
            limitedLifeTicks = 20;
            // This deals magic damage, whereas Minecraft's vex takes starvation damage when its
            // life runs out.
            hurtServer(level, damageSources().magic(), 1.0F);
        }
    }
}
