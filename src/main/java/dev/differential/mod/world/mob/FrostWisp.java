/*
 * Defines a hovering monster that holds five blocks out from its target and two and a half blocks
 * above it, accelerating at 0.04, and fires a FrostMote at the target on a randomised cooldown.
 * HoveringMonster handles the movement and calls fight on each server tick while there is a
 * target; fight only counts down and shoots. The client sheds falling snowflakes around it, and
 * the wisp cannot freeze.
 */
package dev.differential.mod.world.mob;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A small glowing wisp of frost that hangs in the air out of reach and shoots {@link FrostMote}s at its target. */
public final class FrostWisp extends HoveringMonster {
    /**
     * Ticks until the next shot, counted down only while fighting, so the first shot can come no
     * sooner than the 40th tick with a target.
     */
    private int shotCooldown = 40;

    public FrostWisp(EntityType<? extends FrostWisp> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 12)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.FLYING_SPEED, 0.4D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override protected double holdDistance() { return 5.0; }
    @Override protected double holdHeight() { return 2.5; }
    @Override protected double speed() { return 0.04; }

    @Override
    protected void fight(ServerLevel level, LivingEntity target, double dist) {
        // The cooldown is decremented first, so it keeps running down while the target is out of
        // range (dist is squared, so 16 blocks) or out of sight, and the wisp fires on the first
        // tick that allows both.
        if (--shotCooldown > 0 || dist > 16.0 * 16.0 || !getSensing().hasLineOfSight(target)) return;
        // The next shot comes 30 to 49 ticks later.
        shotCooldown = 30 + random.nextInt(20);
        FrostMote mote = new FrostMote(this, level);
        mote.setPos(getX(), getY(0.5), getZ());
        // Aimed from the middle of its body to the middle of the target's, at speed 1.1 with an
        // inaccuracy of 3.
        mote.shoot(target.getX() - getX(), target.getY(0.5) - getY(0.5), target.getZ() - getZ(), 1.1F, 3.0F);
        level.addFreshEntity(mote);
        level.playSound(null, blockPosition(), SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.HOSTILE, 1.0F, 1.4F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide() && random.nextInt(2) == 0) {
            level().addParticle(ParticleTypes.SNOWFLAKE, getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0, -0.02, 0);
        }
    }

    @Override public boolean canFreeze() { return false; }
    @Override public float getLightLevelDependentMagicValue() { return 1.0F; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.AMETHYST_BLOCK_CHIME; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GLASS_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.GLASS_BREAK; }
}
