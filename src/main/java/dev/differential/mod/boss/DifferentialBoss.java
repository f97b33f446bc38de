/*
 * Supplies the behaviour every boss subclass shares: a server boss bar whose progress and name
 * follow the entity, a one-time enrage when health falls under half, a synced attack-animation
 * countdown, a statue fragment dropped on death, and an echo mode for weaker copies. Subclasses
 * call swingAttack and read isEnraged from their own AI, while customServerAiStep here runs the
 * enrage check and the bar update on each server tick. makeEcho is called on an already
 * constructed boss and removes the bar, experience, loot and saving for that instance.
 */
package dev.differential.mod.boss;

import dev.differential.mod.statue.Statues;
import dev.differential.mod.world.sovereign.Sovereign;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Shared base for every boss: each boss draws its own {@link ServerBossEvent}, enrages below
 * half health, drops its statue on death and is kept persistent on the entity itself
 * ({@link #setPersistenceRequired} + {@link #removeWhenFarAway}).
 */
public abstract class DifferentialBoss extends Monster {

    /**
     * Synced so clients can see the enraged state; it is also written to save data under
     * "Enraged", so a reloaded boss does not enrage a second time.
     */
    private static final EntityDataAccessor<Boolean> ENRAGED = SynchedEntityData.defineId(DifferentialBoss.class, EntityDataSerializers.BOOLEAN);

    /** >0 while the attack-swing animation plays; the count-down doubles as the animation clock. */
    private static final EntityDataAccessor<Integer> ATTACK_ANIM = SynchedEntityData.defineId(DifferentialBoss.class, EntityDataSerializers.INT);

    /**
     * One bar per boss instance, created in the constructor; players are added as they start
     * tracking the entity and removed when they stop.
     */
    private final ServerBossEvent bossEvent;
    /** Echoes are clones: no bar, no loot, not saved. */
    private boolean echo;

    protected DifferentialBoss(EntityType<? extends DifferentialBoss> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        // The bar gets a random id from the entity's random source and the display name known at
        // construction; setCustomName and readAdditionalSaveData refresh the name later.
        this.bossEvent = new ServerBossEvent(Mth.createInsecureUUID(this.random), this.getDisplayName(), color,
                BossEvent.BossBarOverlay.NOTCHED_10);
        this.bossEvent.setDarkenScreen(true);
        this.xpReward = 120;
        // Together with removeWhenFarAway returning false, the boss is not despawned by distance
        // from players.
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ENRAGED, false);
        builder.define(ATTACK_ANIM, 0);
    }

    public boolean isEnraged() {
        return this.entityData.get(ENRAGED);
    }

    public boolean isEcho() {
        return this.echo;
    }

    protected ServerBossEvent bossEvent() {
        return this.bossEvent;
    }

    /**
     * Turns this instance into an echo: a share of the normal health (at least 20), no boss bar,
     * no loot, no experience, and immunity to damage from Sovereign allies.
     */
    public void makeEcho(float healthShare) {
        this.echo = true;
        this.xpReward = 0;
        this.bossEvent.setVisible(false);
        // Clears players already added before the call, since startSeenByPlayer only skips echoes
        // from now on.
        this.bossEvent.removeAllPlayers();
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Example: a 220-health boss with share 0.25 gets 55 max health, while share 0.05
            // would give 11 and is lifted to 20; setHealth below then fills the new maximum.
            maxHealth.setBaseValue(Math.max(20.0, maxHealth.getBaseValue() * healthShare));
        }
        this.setHealth(this.getMaxHealth());
        this.addTag("differential_echo");
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Echoes ignore damage whose attacker Sovereign.isAlly accepts; all other damage falls
        // through to the normal invulnerability rules.
        return (this.echo && Sovereign.isAlly(source.getEntity())) || super.isInvulnerableTo(level, source);
    }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) {
        return !this.echo && super.shouldDropLoot(level);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Statues.dropFor can return null for a type with no statue, in which case only the normal
        // loot drops.
        ItemStack fragment = Statues.dropFor(this.getType());
        if (fragment != null) {
            ItemEntity drop = this.spawnAtLocation(level, fragment);
            if (drop != null) {
                // The fragment never despawns and glows so it can be found after the fight.
                drop.setUnlimitedLifetime();
                drop.setGlowingTag(true);
            }
        }
    }

    @Override
    public boolean shouldBeSaved() {
        // Echoes are left out of saves, so the echo flag itself never needs storing.
        return !this.echo && super.shouldBeSaved();
    }

    public int attackAnimation() {
        return this.entityData.get(ATTACK_ANIM);
    }

    /** Plays the attack-swing animation on the client for {@code ticks} ticks. */
    protected void swingAttack(int ticks) {
        // tick counts this down by one per server tick, so swingAttack(10) keeps attackAnimation
        // above zero for 10 ticks.
        this.entityData.set(ATTACK_ANIM, ticks);
    }

    /** Called once, the moment the boss first drops below half health. */
    protected void onEnrage(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0F, 1.4F);
    }

    @Override
    public void tick() {
        super.tick();
        int attackAnim = this.entityData.get(ATTACK_ANIM);
        // Only the server decrements; clients receive each new value through the synced data.
        if (attackAnim > 0 && !this.level().isClientSide()) {
            this.entityData.set(ATTACK_ANIM, attackAnim - 1);
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Strict comparison: a 220-health boss enrages on the first tick its health is under 110,
        // and the isEnraged guard keeps onEnrage from running again.
        if (!this.isEnraged() && this.getHealth() < this.getMaxHealth() / 2.0F) {
            this.entityData.set(ENRAGED, true);
            this.onEnrage(level);
        }
        // Progress is the health fraction, e.g. 55 of 220 health shows a quarter-full bar.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar shows as soon as the player sees the boss.
        if (!this.echo) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title matching a renamed boss.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput valueOutput) {
        super.addAdditionalSaveData(valueOutput);
        valueOutput.putBoolean("Enraged", this.isEnraged());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput valueInput) {
        super.readAdditionalSaveData(valueInput);
        // Restoring the flag means onEnrage is not replayed after loading; the bar name is
        // refreshed in case the loaded entity carries a custom name.
        this.entityData.set(ENRAGED, valueInput.getBooleanOr("Enraged", false));
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean allowVehicles) {
        // Portals and vehicles are both refused, so the boss stays in its dimension and moves only
        // under its own AI.
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }
}
