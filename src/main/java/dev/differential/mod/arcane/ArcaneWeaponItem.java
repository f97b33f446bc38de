package dev.differential.mod.arcane;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.phys.Vec3;

/** A melee weapon with an extra effect on every hit. */
public final class ArcaneWeaponItem extends Item {

    /** What the weapon does to whatever it strikes. */
    public enum OnHit {
        NONE,
        /** Slowness and a shove away from the attacker. */
        STAGGER,
        /** Restores some of the attacker's mana. */
        SIPHON,
        /** Ignites the target. */
        BURN,
        /** Chills it: lasting slow plus freezing. */
        CHILL,
        /** Withers the target and heals the attacker. */
        REAP,
        /** Kills the target outright. */
        SMITE,
        /** Ignites the target and hurts and ignites nearby foes. */
        ERUPT,
        /** Heavy chill: deep slowness and freezing. */
        FROSTFANG,
        /** Burn or Chill by swing beat, plus extra magic damage
         * if the target is already burning or frozen. */
        EQUINOX
    }

    private final OnHit onHit;

    public ArcaneWeaponItem(Properties properties, OnHit onHit) {
        super(properties);
        this.onHit = onHit;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The parent call comes first; everything below it runs only on the server, and it is a
        // ServerLevel that can send particles.
        super.postHurtEnemy(stack, target, attacker);
        if (!(attacker.level() instanceof ServerLevel level)) return;

        switch (onHit) {
            case STAGGER -> {
                // 40 ticks is 2 seconds; amplifier 2 is Slowness III.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2), attacker);
                // Zeroing y keeps the shove horizontal. If both stand at the same x and z, the
                // normalized vector is zero and only the upward 0.25 applies.
                Vec3 away = target.position().subtract(attacker.position())
                        .multiply(1, 0, 1).normalize();
                target.push(away.x * 0.8, 0.25, away.z * 0.8);
                // Flags the velocity change to be sent to clients; without it the shove does not
                // show.
                target.hurtMarked = true;
            }
            case SIPHON -> {
                if (attacker instanceof ServerPlayer p) {
                    ArcanaData data = p.getData(ArcaneRegistry.ARCANA.get());
                    data.pool().restore(4.0);
                    ArcaneEvents.sync(p, data, false);
                }
                level.sendParticles(ParticleTypes.ENCHANT,
                        target.getX(), target.getY(1.0), target.getZ(), 8, 0.3, 0.3, 0.3, 0.4);
            }
            case BURN -> {
                target.igniteForSeconds(6.0f);
                level.sendParticles(ParticleTypes.FLAME,
                        target.getX(), target.getY(0.5), target.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
            }
            case CHILL -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1), attacker);
                // Adds 60 frozen ticks, capped at 80 past the freeze threshold. With a threshold
                // of 140, 0 goes to 60 and 200 goes to 220.
                target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 80,
                        target.getTicksFrozen() + 60));
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        target.getX(), target.getY(0.5), target.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
            }
            case REAP -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1), attacker);
                attacker.heal(2.0f);
                level.sendParticles(ParticleTypes.SOUL,
                        target.getX(), target.getY(0.5), target.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
            }
            case SMITE -> {
                // The blow itself may already have killed the target; this avoids hurting a dead
                // entity again.
                if (target.isAlive()) {
                    target.hurtServer(level, attacker.damageSources().genericKill(), Float.MAX_VALUE);
                }
            }
            case ERUPT -> {
                // Ignite the target, then hurt and ignite nearby foes.
                target.igniteForSeconds(6.0f);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(2.0),
                        o -> o != attacker && o != target && o.isAlive() && o instanceof Enemy)) {
                    // Fire follows only if the damage landed; hurtServer returns false when the
                    // hit is blocked or ignored.
                    if (e.hurtServer(level, attacker.damageSources().mobAttack(attacker), 4.0f)) {
                        e.igniteForSeconds(3.0f);
                    }
                }
                level.sendParticles(ParticleTypes.LAVA,
                        target.getX(), target.getY(0.3), target.getZ(), 12, 0.8, 0.2, 0.8, 0.1);
            }
            case FROSTFANG -> {
                // Deep slow and freeze on the target.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2), attacker);
                target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 140,
                        target.getTicksFrozen() + 100));
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        target.getX(), target.getY(0.5), target.getZ(), 16, 0.4, 0.5, 0.4, 0.03);
            }
            case EQUINOX -> {
                // Burns or chills depending on the attacker's tick count; a foe that was
                // already burning or frozen also takes magic damage.
                boolean wasAfflicted = target.isOnFire() || target.getTicksFrozen() > 0;
                // Alternates every 10 attacker ticks: ticks 0 to 9 burn, 10 to 19 chill, and so
                // on.
                boolean burn = (attacker.tickCount / 10) % 2 == 0;
                if (burn) {
                    target.igniteForSeconds(5.0f);
                } else {
                    target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 100,
                            target.getTicksFrozen() + 80));
                }
                if (wasAfflicted) target.invulnerableTime = 0;   // past the blow's hurt cooldown, or the 4 is lost
                if (wasAfflicted) target.hurtServer(level, attacker.damageSources().magic(), 4.0f);
                level.sendParticles(burn ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                        target.getX(), target.getY(0.5), target.getZ(), 14, 0.3, 0.5, 0.3, 0.03);
            }
            default -> {}
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        // NONE adds no tooltip line.
        if (onHit != OnHit.NONE) {
            // The key is weapon.differential.on_hit. plus the lowercased name, for example
            // on_hit.frostfang. Locale.ROOT keeps the lowercasing the same in every locale.
            out.accept(Component.translatable("weapon.differential.on_hit."
                    + onHit.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
