/*
 * A mob is a puppet while it has both the tag and a stored expiry game time that is still in the
 * future. puppet() sets both, aims the mob at the nearest non-puppet hostile and draws a string
 * above it. Listeners, active only after register(), enforce the rules: target changes to players
 * are cancelled, and every 10 ticks a tagged mob either expires (tag and key removed) or is
 * re-aimed if its target is gone, dead or a player. The same registration also refreshes night
 * vision and resistance on crown wearers every 40 ticks.
 */
package dev.differential.mod.world.sovereign;

import dev.differential.mod.world.SovereignRegistry;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Puppeted mobs: while tagged and inside their time window, mobs cannot target players and are
 * pointed at the nearest other hostile instead. Enforced through event listeners, not AI goals.
 * The tag and the expiry time are kept on the mob itself.
 */
public final class Puppetry {

    /**
     * Key in the mob's persistent data holding the absolute game time at which puppeting ends.
     */
    private static final String UNTIL = "differential_puppet_until";
    private static final String TAG = "differential_puppet";

    private Puppetry() {}

    // ===== Puppeting ========================================================================

    /** Puppets the mob for the given number of ticks. */
    public static void puppet(final ServerLevel level, final Mob mob, final int ticks) {
        mob.addTag(TAG);
        // Expiry is absolute: at game time 1000 with 400 ticks, UNTIL is 1400.
        mob.getPersistentData().putLong(UNTIL, level.getGameTime() + ticks);
        // prey can return null, which leaves the mob with no target.
        mob.setTarget(prey(level, mob));
        // A string ray runs from 8 blocks above the mob down to the mob and lasts for the puppet
        // duration.
        VfxRay.spawn(level, mob.position(), mob, new Vec3(0, 8, 0), mob.position(), mob, VfxRay.Style.STRING, 0.06F, ticks);
        level.sendParticles(SovereignRegistry.STRING_SPARK.get(), mob.getX(), mob.getY(1), mob.getZ(), 20, 0.3, 0.4, 0.3, 0.08);
        level.playSound(null, mob.blockPosition(), SoundEvents.LEAD_TIED, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    public static boolean isPuppet(final LivingEntity e) {
        // False on the client, because a ServerLevel is required, and false when the key is
        // missing, because the fallback of 0 is never after the current time.
        return e.entityTags().contains(TAG) && e.level() instanceof ServerLevel level
                && e.getPersistentData().getLongOr(UNTIL, 0L) > level.getGameTime();
    }

    /** Nearest living hostile within 16 blocks that is neither a puppet nor a Sovereign ally. */
    private static @Nullable LivingEntity prey(final ServerLevel level, final Mob mob) {
        // Candidates are hostile mobs within 16 blocks of the mob's box, excluding the mob itself,
        // other puppets and Sovereign allies; the closest by squared distance wins.
        return level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16),
                e -> e != mob && e instanceof Enemy && e.isAlive()
                        && !isPuppet(e) && !Sovereign.isAlly(e))
                .stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(mob))).orElse(null);
    }

    // ===== The rules ========================================================================

    private static void onChangeTarget(final LivingChangeTargetEvent event) {
        // Puppets may never target players.
        if (event.getNewAboutToBeSetTarget() instanceof Player && isPuppet(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static void onEntityTick(final EntityTickEvent.Post event) {
        // Runs only on every 10th tick of a tagged mob on the server, which limits the cost of the
        // scans in prey.
        if (!(event.getEntity() instanceof Mob mob) || mob.tickCount % 10 != 0
                || !mob.entityTags().contains(TAG) || !(mob.level() instanceof ServerLevel level)) return;
        final long until = mob.getPersistentData().getLongOr(UNTIL, 0L);
        // On expiry, both markers are removed and a non-player target is dropped, so the mob stops
        // fighting hostiles it was aimed at.
        if (until <= level.getGameTime()) {
            mob.getPersistentData().remove(UNTIL);
            mob.removeTag(TAG);
            if (mob.getTarget() != null && !(mob.getTarget() instanceof Player)) mob.setTarget(null);
            level.sendParticles(SovereignRegistry.STRING_SPARK.get(), mob.getX(), mob.getY(1), mob.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
            return;
        }
        final LivingEntity t = mob.getTarget();
        // A live non-player target is kept; otherwise prey picks a new one, possibly null.
        if (t == null || !t.isAlive() || t instanceof Player) mob.setTarget(prey(level, mob));
    }

    private static void onPlayerTick(final PlayerTickEvent.Post event) {
        final Player p = event.getEntity();
        // Applied only on the server, every 40 ticks, to players for whom wearsCrown is true.
        if (p.level().isClientSide() || p.tickCount % 40 != 0 || !SovereignRegistry.wearsCrown(p)) return;
        // Crown wearers get night vision and resistance.
        p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 320, 0, true, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 0, true, false, true));
    }

    // ===== Wiring ===========================================================================

    /** Registers the listeners on the game event bus. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(Puppetry::onChangeTarget);
        NeoForge.EVENT_BUS.addListener(Puppetry::onEntityTick);
        NeoForge.EVENT_BUS.addListener(Puppetry::onPlayerTick);
    }
}
