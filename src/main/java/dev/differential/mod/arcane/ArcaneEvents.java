/*
 * Runs each server player's arcana step every tick. It detects meditation and recent combat,
 * grants and drains flight from the Aeronaut's band or the Archon set, advances the mana pool with
 * the current bonuses, and keeps attribute modifiers and status effects in line with worn
 * artifacts and gear. Inside onPlayerTick the order matters: flight may drain mana before the pool
 * ticks, and a saved mana value is reapplied only after the first pool tick. Attributes and
 * effects refresh every ten ticks. Sync is checked every tick but only sends when floored mana or
 * capacity changes.
 */
package dev.differential.mod.arcane;

import dev.differential.core.arcane.ManaPool;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The arcana clock: meditation, worn-piece regen, artifact effects, ring
 * flight. Everything here runs server-side; only what the HUD needs goes to
 * the client.
 */
public final class ArcaneEvents {

    /**
     * Applied per tick as FLIGHT_DRAIN * 0.05, which is 0.15 mana each twentieth of a second.
     */
    public static final double FLIGHT_DRAIN = 3.0; // per second
    /**
     * The counter must reach 60 consecutive still ticks, and any tick that is not still resets it
     * to zero.
     */
    private static final int MEDITATION_TICKS = 60; // three seconds still to begin
    /**
     * A player counts as in combat for 100 ticks after being hurt by a mob or hurting one.
     */
    private static final int COMBAT_TICKS = 100;

    // Attribute modifier ids for artifact bonuses.
    private static final Identifier DAMAGE_ID = id("artifact_damage");
    /**
     * Fixed ids let modifier() find and replace the earlier modifier, so bonuses never stack
     * across refreshes.
     */
    private static final Identifier HEALTH_ID = id("artifact_health");
    private static final Identifier ARMOR_ID = id("artifact_armor");
    private static final Identifier KNOCKBACK_ID = id("artifact_knockback");

    private ArcaneEvents() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("differential", path);
    }

    /**
     * Client-side players return at once. Bonuses are recomputed every tick because equipment may
     * have changed.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ArcanaData data = player.getData(ArcaneRegistry.ARCANA.get());
        ArcaneBonuses bonus = ArcaneBonuses.of(player);

        // Meditation: crouched, still, ground — a deliberate act, not a stance.
        boolean still = player.isCrouching()
                && player.onGround()
                && player.getDeltaMovement().horizontalDistanceSqr() < 1.0e-4;
        data.stillTicks = still ? data.stillTicks + 1 : 0;
        boolean meditating = data.stillTicks >= MEDITATION_TICKS;

        int t = player.tickCount;
        // Either timestamp counts. Hitting a mob 99 ticks ago still marks combat, while 100 ticks
        // ago does not.
        boolean combat = t - player.getLastHurtByMobTimestamp() < COMBAT_TICKS
                || t - player.getLastHurtMobTimestamp() < COMBAT_TICKS;

        // Flight runs before the pool tick, so any flight drain and the ringFlying flag reach this
        // tick's update.
        boolean ringFlying = flight(player, data, bonus);

        // Each call advances the pool by 0.05 seconds, one tick at 20 per second.
        data.pool().tick(0.05, new ManaPool.Modifiers(
                bonus.capacity(), bonus.regen(), combat, meditating, ringFlying, bonus.growthMultiplier()));
        // The saved mana is reapplied once, after the pool has ticked with bonus.capacity(),
        // keeping the current spent value. Setting loadedMana back to -1 stops later ticks from
        // overwriting live mana.
        if (data.loadedMana >= 0) {
            data.pool().load(data.loadedMana, data.pool().spent());
            data.loadedMana = -1;
        }

        // Particles spawn once a second while meditation lasts.
        if (meditating && t % 20 == 0) {
            player.level().sendParticles(ParticleTypes.ENCHANT,
                    player.getX(), player.getY() + 1.2, player.getZ(), 6, 0.6, 0.4, 0.6, 0.5);
        }

        // Attributes and effects are refreshed every ten ticks. Effect minimums of 60 or more
        // cover the gap between refreshes.
        if (t % 10 == 0) applyArtifacts(player, bonus);
        // force is false here, so nothing is sent unless a floored value moved.
        sync(player, data, false);
    }

    /// Ring flight: fly while the band (or the Archon set) is worn and mana
    /// lasts. Returns whether the player is flying on drained mana this tick.
    private static boolean flight(ServerPlayer player, ArcanaData data, ArcaneBonuses bonus) {
        Abilities abilities = player.getAbilities();
        boolean creative = player.isCreative() || player.isSpectator();
        // In creative or spectator mode the game mode owns flight. Only the ownership flag is
        // cleared, and abilities are left untouched.
        if (creative) {
            data.grantedFlight = false;
            return false;
        }
        boolean archon = bonus.fullSet() == GearSet.ARCHON;
        boolean ring = bonus.wears(ArtifactItem.Artifact.AERONAUTS_BAND) || archon;
        // Flight is revoked only when this code granted it. Mayfly from another source is left
        // alone when the ring comes off or mana drops to 0.5 or below.
        if (!ring || data.pool().mana() <= 0.5) {
            if (data.grantedFlight) revoke(player, data);
            return false;
        }
        // grantedFlight records that mayfly came from here, so revoke() later knows it may take it
        // away.
        if (!abilities.mayfly) {
            abilities.mayfly = true;
            data.grantedFlight = true;
            player.onUpdateAbilities();
        }
        // Standing with mayfly costs nothing. Archon flight never drains mana and reports false.
        if (!abilities.flying || archon) return false;
        // At 0.15 mana per tick, 30 mana lasts about 197 ticks, roughly ten seconds, not counting
        // regen.
        data.pool().drain(FLIGHT_DRAIN * 0.05);
        // If this drain takes mana to 0.5 or below, flight ends at once and the player sees a
        // message.
        if (data.pool().mana() <= 0.5) {
            revoke(player, data);
            player.sendOverlayMessage(Component.translatable("message.differential.flight.empty"));
            return false;
        }
        return true;
    }

    /**
     * flying is read before it is cleared, so the landing check below still knows the player was
     * airborne.
     */
    private static void revoke(ServerPlayer player, ArcanaData data) {
        Abilities abilities = player.getAbilities();
        boolean wasFlying = abilities.flying;
        abilities.mayfly = false;
        abilities.flying = false;
        data.grantedFlight = false;
        player.onUpdateAbilities();
        // Slow falling lasts 60 ticks if the player was flying or is simply off the ground.
        if (wasFlying || !player.onGround()) {
            // No hard landing: three seconds of slow falling.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60));
        }
    }

    private static void applyArtifacts(ServerPlayer player, ArcaneBonuses bonus) {
        modifier(player, Attributes.ATTACK_DAMAGE, DAMAGE_ID, bonus.attackDamage());
        modifier(player, Attributes.MAX_HEALTH, HEALTH_ID, bonus.maxHealth());
        modifier(player, Attributes.ARMOR, ARMOR_ID, bonus.armor());
        modifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, bonus.knockbackResistance());
        // Max health can drop when a health artifact comes off, for example losing the amulet's 6,
        // so current health is clamped to the new maximum.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());

        // The charms: refreshed while worn, so the player never watches one expire.
        if (bonus.wears(ArtifactItem.Artifact.CHARM_OF_HASTE))
            effect(player, MobEffects.SPEED, 0, 60);
        if (bonus.wears(ArtifactItem.Artifact.CHARM_OF_DEEP_BREATH))
            effect(player, MobEffects.WATER_BREATHING, 0, 60);
        if (bonus.wears(ArtifactItem.Artifact.CHARM_OF_THE_NIGHT_OWL))
            effect(player, MobEffects.NIGHT_VISION, 0, 400);
        // Fortitude: below half health the body resists on its own.
        if (bonus.wears(ArtifactItem.Artifact.CHARM_OF_FORTITUDE)
                && player.getHealth() < player.getMaxHealth() * 0.5f)
            effect(player, MobEffects.RESISTANCE, 0, 60);

        setEffects(player, bonus.fullSet());
    }

    /// The full-set bonuses: what a whole set does besides adding numbers.
    /// Like the charms: refreshed while worn.
    private static void setEffects(ServerPlayer player, GearSet set) {
        // A null set means no four matching pieces, so there are no set effects.
        if (set == null) return;
        switch (set) {
            case BRASS -> effect(player, MobEffects.HASTE, 0, 60);
            case STEEL -> effect(player, MobEffects.RESISTANCE, 0, 60);
            case GRADITE -> {
                effect(player, MobEffects.FIRE_RESISTANCE, 0, 60);
                // Clearing frozen ticks each refresh undoes any freeze buildup from powder snow.
                player.setTicksFrozen(0);
                effect(player, MobEffects.RESISTANCE, 0, 60);
            }
            case PYROMANCER -> effect(player, MobEffects.FIRE_RESISTANCE, 0, 60);
            case IGNIUM -> effect(player, MobEffects.HASTE, 0, 60);
            case GLACITE -> effect(player, MobEffects.SPEED, 0, 60);
            case RIMECLAW_HIDE -> {
                player.setTicksFrozen(0);
                effect(player, MobEffects.JUMP_BOOST, 0, 60);
            }
            case CRYOMANCER -> {
                player.setTicksFrozen(0);
                effect(player, MobEffects.RESISTANCE, 0, 60);
            }
            case SHADOWWEAVE -> {
                effect(player, MobEffects.NIGHT_VISION, 0, 400);
                // Each grant lasts 70 ticks, so invisibility can linger up to that long after the
                // player stops crouching.
                if (player.isCrouching()) effect(player, MobEffects.INVISIBILITY, 0, 30);
            }
            case STORMCALLER -> {
                effect(player, MobEffects.SPEED, 1, 60);
                effect(player, MobEffects.JUMP_BOOST, 1, 60);
            }
            case VERDANT -> effect(player, MobEffects.REGENERATION, 0, 60);
            case ARCHON -> {
                ArcanaData data = player.getData(ArcaneRegistry.ARCANA.get());
                // Every ten ticks the pool is restored by its full capacity, and the player also
                // heals 4 and gets a full food bar.
                data.pool().restore(data.pool().capacity());
                player.heal(4);
                player.getFoodData().setFoodLevel(20);
                player.setTicksFrozen(0);
                player.clearFire();
                effect(player, MobEffects.FIRE_RESISTANCE, 0, 60);
                effect(player, MobEffects.NIGHT_VISION, 0, 400);
                // Amplifier 4 is Resistance V, which blocks all damage that Resistance reduces.
                effect(player, MobEffects.RESISTANCE, 4, 60);
                effect(player, MobEffects.WATER_BREATHING, 0, 60);
            }
            default -> {
                // Other sets: numbers only.
            }
        }
    }

    /**
     * An amount of zero removes the modifier. An unchanged amount is skipped, so the attribute is
     * not rebuilt every ten ticks. Transient modifiers are not saved with the player.
     */
    private static void modifier(Player player, Holder<Attribute> attribute,
                                 Identifier id, double amount) {
        AttributeInstance inst = player.getAttribute(attribute);
        if (inst == null) return;
        AttributeModifier current = inst.getModifier(id);
        if (amount == 0) {
            if (current != null) inst.removeModifier(id);
            return;
        }
        if (current != null && current.amount() == amount) return;
        if (current != null) inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    /// Refresh the effect whenever it runs below the minimum duration.
    private static void effect(Player player, Holder<MobEffect> effect, int amplifier, int minimum) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || current.getDuration() < minimum) {
            player.addEffect(new MobEffectInstance(effect, minimum + 40, amplifier, true, false, true));
        }
    }

    /** Broadcast mana to the tracking client when it has moved a whole point. */
    public static void sync(ServerPlayer player, ArcanaData data, boolean force) {
        // Values are floored first, so moving from 42.1 to 42.9 sends nothing while reaching 43.0
        // does. The starting value of -1 makes the first check always send.
        double mana = Math.floor(data.pool().mana());
        double cap = Math.floor(data.pool().capacity());
        if (force || mana != data.syncedMana || cap != data.syncedCapacity) {
            data.syncedMana = mana;
            data.syncedCapacity = cap;
            player.syncData(ArcaneRegistry.ARCANA.get());
        }
    }

}
