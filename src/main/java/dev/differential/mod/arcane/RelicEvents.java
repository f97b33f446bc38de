/*
 * Applies four relic effects through three NeoForge listeners that register() adds to the global
 * bus. Each listener first narrows to a server player, then uses wears to check the player's
 * artifact inventory before acting. Incoming damage from a DifferentialBoss or Marionette is
 * scaled down. A player's own direct hit that takes health can ignite the target and heal the
 * player. A lethal hit that is neither void nor generic-kill damage can be cancelled, and the next
 * ready tick is kept in the player's persistent data, so the cooldown is per player.
 */
package dev.differential.mod.arcane;

import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.sovereign.Marionette;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Relic effects as vanilla-hook listeners: Aegis shrinks damage from boss-side sources, Pyre
 * brands the struck, Fang drinks a cut, and Equilibrium catches lethal damage on a 5-minute
 * cooldown.
 */
public final class RelicEvents {
    /**
     * Multiplier for boss-side damage: 20 incoming becomes 15.
     */
    public static final float AEGIS_FACTOR = 0.75f;
    /**
     * Fraction of health damage that is healed; with the cap below, 10 damage heals 1.5, while 40
     * damage would give 6 and is cut to 4.
     */
    public static final float LIFESTEAL = 0.15f;
    public static final float LIFESTEAL_CAP = 4f;
    /**
     * Ticks between Equilibrium catches; at 20 ticks per second, 6000 is five minutes.
     */
    public static final long EQUILIBRIUM_COOLDOWN = 6000L;
    /**
     * Persistent-data key holding the game tick from which Equilibrium may fire again.
     */
    private static final String EQUILIBRIUM_KEY = "differential.equilibrium_ready_at";

    private RelicEvents() {}

    /**
     * Each call adds the three listeners again, so it must run only once or every effect would
     * apply twice.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(RelicEvents::onIncoming);
        NeoForge.EVENT_BUS.addListener(RelicEvents::onDealt);
        NeoForge.EVENT_BUS.addListener(RelicEvents::onDeath);
    }

    /**
     * Scans every artifact slot and returns at the first slot whose item is an ArtifactItem of the
     * given kind; onDealt runs one scan per relic it checks.
     */
    private static boolean wears(ServerPlayer player, ArtifactItem.Artifact artifact) {
        ArtifactInventory inv = player.getData(ArcaneRegistry.ARTIFACTS.get());
        for (int i = 0; i < ArtifactInventory.SIZE; i++) {
            if (inv.getItem(i).getItem() instanceof ArtifactItem item && item.artifact() == artifact) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the attacking entity rather than the direct one, so a projectile fired by a boss still
     * counts; a source with no entity is not boss-side.
     */
    private static boolean fromBoss(DamageSource source) {
        Entity entity = source.getEntity();
        return entity instanceof DifferentialBoss || entity instanceof Marionette;
    }

    /**
     * Only a player wearing the Aegis and hit from a boss-side source gets the smaller amount; all
     * other damage passes unchanged.
     */
    private static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!fromBoss(event.getSource())) return;
        if (!wears(player, ArtifactItem.Artifact.WARDENS_AEGIS)) return;
        event.setAmount(event.getAmount() * AEGIS_FACTOR);
    }

    private static void onDealt(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        if (source.getDirectEntity() != player) return;            // direct hits only — not projectiles
        // A hit that took no health triggers neither relic.
        if (event.getHealthDamage() <= 0) return;
        LivingEntity target = event.getEntity();

        if (wears(player, ArtifactItem.Artifact.PYRE_SIGNET) && !target.fireImmune()) {
            target.igniteForSeconds(4);
        }
        if (wears(player, ArtifactItem.Artifact.FANG_OF_THE_MATRIARCH)) {
            // Healing is based on the health damage actually dealt, which this post-damage event
            // reports.
            player.heal(Math.min(LIFESTEAL_CAP, event.getHealthDamage() * LIFESTEAL));
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        // Void and generic-kill deaths are let through, so neither can be caught.
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD) || event.getSource().is(DamageTypes.GENERIC_KILL)) return;
        if (!wears(player, ArtifactItem.Artifact.HEART_OF_EQUILIBRIUM)) return;
        long now = level.getGameTime();
        // A missing key reads as 0, so the first lethal hit is caught whenever the relic is worn.
        long ready = player.getPersistentData().getLongOr(EQUILIBRIUM_KEY, 0L);
        if (now < ready) return;

        // Cancelling the death keeps the player alive; the health, effects and cooldown set below
        // then carry the survival.
        event.setCanceled(true);
        // Revives at 40% of maximum health, e.g. 8 of 20.
        player.setHealth(player.getMaxHealth() * 0.4f);
        // Clears every effect before granting new ones, so no effect active at the lethal hit
        // carries over.
        player.removeAllEffects();
        // Resistance IV for 4 seconds, Regeneration II for 5 and Fire Resistance for 10, since
        // amplifiers count from zero.
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 80, 3));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
        player.clearFire();
        // Dying at tick 1000 makes the relic ready again at tick 7000.
        player.getPersistentData().putLong(EQUILIBRIUM_KEY, now + EQUILIBRIUM_COOLDOWN);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(),
                40, 0.6, 1.0, 0.6, 0.15);
        // A null player means the sound reaches everyone nearby, the saved player included.
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.3f);
        player.sendOverlayMessage(Component.translatable("message.differential.equilibrium"));
    }
}
