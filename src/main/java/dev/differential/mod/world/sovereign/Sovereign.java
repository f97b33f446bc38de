/*
 * Runs a hovering three-phase boss fight around a home altar. Each server tick in
 * customServerAiStep drops dead or distant targets and updates the puppet shield. It then either
 * plays out a phase transition or starts and steps one attack at a time, and hover steers the body
 * after each branch. Five synced values carry state to clients: phase, transition countdown,
 * packed cast, mask stage and shield. The client tick in aiStep turns these into particles. Rays
 * made through own are collected so transitions and death can fade or discard them, and death
 * holds back loot until a 100-tick animation ends.
 */
package dev.differential.mod.world.sovereign;

import dev.differential.mod.boss.Bosses;
import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.ThermoMobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Sovereign: a hovering three-phase boss that fights around its home altar
 * and six pedestals.
 * <p>
 * Spell damage is warded (×0.75), and while any summoned puppet lives he is
 * shielded (×0.35). Health cannot drop past a phase threshold in one blow.
 */
public final class Sovereign extends DifferentialBoss {

    // --- hardpoints (local offsets) ------------------------------------------------------------
    public static final Vec3 RIGHT_HAND = new Vec3(1.3, 2.5, 0.7);
    /**
     * Mirror of RIGHT_HAND across x. Both hand offsets become world positions through
     * VfxRay.anchor for lashes, strikes, volley needles and charge motes.
     */
    public static final Vec3 LEFT_HAND = new Vec3(-1.3, 2.5, 0.7);
    public static final Vec3 CHEST = new Vec3(0.0, 2.6, 0.5);
    /**
     * The highest hardpoint, used as the source of the act-three string sparks and the burst of
     * sparks when the strings snap.
     */
    public static final Vec3 CROSS = new Vec3(0.0, 5.4, 0.0);

    /**
     * Transition lengths in server ticks. tickTransition counts TRANSITION down from these, so at
     * 20 ticks a second act two arrives after 4 s and act three after 5.5 s.
     */
    public static final int TRANSITION_TWO = 80;
    public static final int TRANSITION_THREE = 110;
    /**
     * tickDeath explodes, drops loot and removes the entity once deathTime reaches this.
     */
    public static final int DEATH_TICKS = 100;
    /**
     * Multiplier for magic, indirect magic, wither and lightning damage in actuallyHurt.
     */
    public static final float SPELL_WARD = 0.75f;

    /**
     * Current act, 1 to 3. It is only raised inside tickTransition and is clamped to that range on
     * load.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(Sovereign.class, EntityDataSerializers.INT);
    /**
     * Ticks left in the running transition. While it is above zero, damage is refused and attacks
     * are paused.
     */
    private static final EntityDataAccessor<Integer> TRANSITION = SynchedEntityData.defineId(Sovereign.class, EntityDataSerializers.INT);
    /** packed: ordinal * 2 + left + 1. 0 = not casting. */
    private static final EntityDataAccessor<Integer> CAST = SynchedEntityData.defineId(Sovereign.class, EntityDataSerializers.INT);
    /** 0 intact, 1 first mask broken, 2 second mask broken. */
    private static final EntityDataAccessor<Integer> MASK = SynchedEntityData.defineId(Sovereign.class, EntityDataSerializers.INT);
    /**
     * Mirrors whether the puppets list is non-empty. It is recomputed every server tick so clients
     * can read it through shielded().
     */
    private static final EntityDataAccessor<Boolean> SHIELDED = SynchedEntityData.defineId(Sovereign.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts the Sovereign itself, any Marionette that has a master, and any boss flagged as an
     * echo as allies. Allied damage is ignored, and area attacks skip these entities.
     */
    public static boolean isAlly(@Nullable Entity e) {
        return e instanceof Sovereign
                || e instanceof Marionette m && m.hasMaster()
                || e instanceof DifferentialBoss b && b.isEcho();
    }

    /**
     * The number is the first phase in which begin may pick the attack. The ordinal is packed into
     * CAST, so reordering constants changes what clients decode.
     */
    public enum Attack {
        /**
         * LASH, VOLLEY and CURTAIN are available from the first act. The second group joins at
         * phase 2 and the last four at phase 3.
         */
        LASH(1), VOLLEY(1), CURTAIN(1),
        GRADIENT(2), POSSESSION(2), ECHOES(2),
        SEVERANCE(3), DANSE(3), CUT_STRINGS(3), FINAL_BOW(3);

        public final int phase;

        Attack(int phase) {
            this.phase = phase;
        }
    }

    // ---- runtime -----------------------------------------------------------------------------
    private @Nullable BlockPos home;
    /**
     * Rotation of the pedestal ring. The default of minus half pi places pedestal 0 straight
     * toward negative z from the centre.
     */
    private float pedestalAngle = -Mth.HALF_PI;
    /**
     * attack is the running cast or null. last is only used so begin never repeats the previous
     * pick.
     */
    private @Nullable Attack attack;
    private @Nullable Attack last;
    private int castTime;
    /**
     * Ticks to wait before the next begin. It counts down only while there is a target and no
     * attack, and endAttack resets it to 46, 36 or 24 by phase.
     */
    private int cooldown = 60;
    /**
     * Starts at 400 so ECHOES cannot be chosen in the first 20 seconds. It ticks down every server
     * tick, even during transitions and idle time, and is reset to 900 after a summon.
     */
    private int echoCooldown = 400;
    /**
     * Set to 500 after puppets are summoned. Until it reaches zero, begin leaves CURTAIN out of
     * the pool.
     */
    private int curtainCooldown;
    /**
     * Target phase of the current transition. tickTransition uses it to choose the total length
     * and which script to play.
     */
    private int transitionTo;
    /**
     * Consecutive ticks without a target. After 200 of them the boss starts to heal.
     */
    private int idleTicks;
    /**
     * Either 1 or -1. It sets the direction hover circles the target and is flipped at random.
     */
    private int orbit = 1;
    /**
     * Ticks until the next close-range strike is allowed. It counts down only while a target
     * exists.
     */
    private int strikeCooldown = 40;
    /**
     * NaN means the arena floor has not been sampled yet. customServerAiStep fills it on the first
     * server tick and hover uses it for height limits.
     */
    private double floorY = Double.NaN;
    /**
     * Stops the final attack from being chosen twice. It is saved so a reload cannot repeat it.
     */
    private boolean finalBowDone;
    /**
     * Set once the opening line has been said. Loading also sets it, so a reloaded boss stays
     * silent.
     */
    private boolean greeted;

    /**
     * Lashes in flight. They are ticked each server tick independent of the current attack, so
     * lashes queued by LASH or DANSE keep running after that attack ends.
     */
    private final List<Lash> lashes = new ArrayList<>();
    /**
     * Every ray passed through own. Transitions fade them, death discards them, and removed rays
     * are pruned each tick.
     */
    private final List<VfxRay> rays = new ArrayList<>();
    /**
     * Living marionettes and echoes summoned by CURTAIN and ECHOES. Dead entries are pruned each
     * tick, and a non-empty list keeps the damage shield up.
     */
    private final List<LivingEntity> puppets = new ArrayList<>();
    /**
     * Players marked by the current POSSESSION. begin clears it at every new attack.
     */
    private final List<Possession> possessions = new ArrayList<>();
    /**
     * Ground points reused by CURTAIN, ECHOES and CUT_STRINGS between their marking tick and their
     * firing tick. begin clears it at every new attack.
     */
    private final List<Vec3> points = new ArrayList<>();
    /**
     * The GRADIENT beam while it fires. endAttack fades it and sets it to null.
     */
    private @Nullable VfxRay beam;
    /**
     * Unit direction of the GRADIENT beam. It turns toward the target by a capped angle each tick.
     */
    private Vec3 beamDir = new Vec3(0, 0, 1);
    /**
     * Impact point for SEVERANCE, fixed on the attack's first tick so the target can step away
     * from it.
     */
    private Vec3 point = Vec3.ZERO;
    /**
     * Source saved when death loot would normally drop, used when tickDeath finally drops it.
     */
    private @Nullable DamageSource deathSource;

    /**
     * Gravity is off because hover sets all motion, vertical included, every server tick.
     */
    public Sovereign(EntityType<? extends Sovereign> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        setNoGravity(true);
        this.xpReward = 1500;
        bossEvent().setPlayBossMusic(true);
    }

    /**
     * 1600 health is the base for every percentage threshold below: 70% gives 1120, 35% gives 560
     * and 10% gives 160.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1600.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.35)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    /**
     * Entries start at phase 1, no transition, no cast, intact mask and no shield.
     * readAdditionalSaveData overwrites phase and mask.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(PHASE, 1);
        data.define(TRANSITION, 0);
        data.define(CAST, 0);
        data.define(MASK, 0);
        data.define(SHIELDED, false);
    }

    /**
     * Restamps castStartedAt whenever CAST changes on this side. castAge then counts from when a
     * new cast, or its clearing, arrived. The client uses this for charge motes timed to match the
     * server's castTime.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (CAST.equals(key)) {
            castStartedAt = tickCount;
        }
    }

    // --- read side -----------------------------------------------------------------------------
    public int phase() {
        return entityData.get(PHASE);
    }

    public int transition() {
        return entityData.get(TRANSITION);
    }

    /**
     * Unpacks begin's encoding by undoing the +1 and dropping the hand bit. For example, VOLLEY
     * (ordinal 1) cast from the left is 1*2+1+1 = 4, and (4-1)>>1 = 1 gives VOLLEY back. Zero or
     * below means no cast.
     */
    public @Nullable Attack cast() {
        int c = entityData.get(CAST);
        return c <= 0 ? null : Attack.values()[((c - 1) >> 1) % Attack.values().length];
    }

    /**
     * The low bit of CAST-1 is the hand bit. For the value 4, (4-1)&1 = 1, so the cast is
     * left-handed. Math.max keeps a zero CAST from reading as left.
     */
    public boolean castLeft() {
        return (Math.max(0, entityData.get(CAST) - 1) & 1) == 1;
    }

    /**
     * Client-side bookkeeping for castAge. It is set only from onSyncedDataUpdated and is not
     * saved.
     */
    private int castStartedAt;

    /** Ticks into the current cast, for client lerps. */
    public float castAge(float partialTick) {
        return tickCount - castStartedAt + partialTick;
    }

    public int mask() {
        return entityData.get(MASK);
    }

    public boolean shielded() {
        return entityData.get(SHIELDED);
    }

    /**
     * immutable() stores a fixed copy, so a mutable position passed in cannot move the home later.
     */
    public void setHome(BlockPos altar, float angle) {
        this.home = altar.immutable();
        this.pedestalAngle = angle;
    }

    /**
     * Looks at players up to 40 blocks away. Retaliation ignores damage from other Sovereigns and
     * Marionettes, and otherwise picks the nearest player without needing line of sight.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 40.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Sovereign.class, Marionette.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    // ---- warding & combat plumbing ------------------------------------------------------------
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // The whole transition is invulnerable, unless the source bypasses invulnerability.
        if (transition() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return true;
        }
        // Blows from allies, such as his own puppets' or echoes' stray hits, are ignored entirely.
        return isAlly(source.getEntity()) || super.isInvulnerableTo(level, source);
    }

    /**
     * These four damage types count as spells for the ward.
     */
    private static boolean isSpell(DamageSource source) {
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER) || source.is(DamageTypes.LIGHTNING_BOLT);
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float damage) {
        // Ward and shield stack. For example, 10 magic damage while shielded becomes 10 × 0.75 ×
        // 0.35 = 2.625.
        if (isSpell(source)) damage *= SPELL_WARD;
        if (shielded()) damage *= 0.35f;
        super.actuallyHurt(level, source, damage);
        // Thresholds cannot be blown through by burst: clamp to the next phase floor.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && phase() < 3) {
            // The floor sits one point below the phase gate. With 1600 max health, phase 1 clamps
            // at 1119 and phase 2 at 559, so one blow never skips a transition, and the next
            // server tick still meets the <= 1120 or <= 560 gate.
            float floor = getMaxHealth() * (phase() == 1 ? 0.70f : 0.35f) - 1.0f;
            if (getHealth() < floor) setHealth(floor);
        }
    }

    @Override
    protected void onEnrage(ServerLevel level) {
        // Does nothing on enrage.
    }

    // ================================================================================================
    //  Client tick -- ambient and cast particles.
    // ================================================================================================
    @Override
    public void aiStep() {
        super.aiStep();
        // The rest of this method only makes particles, so the server leaves after the parent
        // step.
        if (!level().isClientSide()) return;
        Level level = level();
        // Death is animated by tickDeath, so ambient particles stop at death.
        if (isDeadOrDying()) return;
        int phase = phase();

        // Void motes drift off the body; every tick in act three.
        if (random.nextInt(phase == 3 ? 1 : 3) == 0) {
            level.addParticle(SovereignRegistry.VOID_MOTE.get(),
                    getRandomX(0.8), getY(random.nextDouble() * 0.7), getRandomZ(0.8),
                    0, 0.02, 0);
        }
        // Act three: string sparks above the shoulders.
        if (phase == 3 && random.nextInt(2) == 0) {
            Vec3 c = VfxRay.anchor(this, new Vec3((random.nextDouble() - 0.5) * 1.6, 3.6, 0), 1.0f);
            level.addParticle(SovereignRegistry.STRING_SPARK.get(), c.x, c.y, c.z, 0, 0.04, 0);
        }
        // Charge motes at what is about to fire.
        Attack a = cast();
        if (a != null) {
            // castAge(0) matches the server's castTime. VOLLEY motes stop at 15, when its needles
            // fly, and GRADIENT embers stop at 30, when its beam starts.
            float age = castAge(0);
            boolean left = castLeft();
            switch (a) {
                case LASH -> handMotes(level, left ? LEFT_HAND : RIGHT_HAND, 1);
                case VOLLEY -> {
                    if (age < 15) { handMotes(level, RIGHT_HAND, 2); handMotes(level, LEFT_HAND, 2); }
                }
                case CURTAIN, POSSESSION, ECHOES, SEVERANCE -> {
                    handMotes(level, RIGHT_HAND, 1); handMotes(level, LEFT_HAND, 1);
                }
                case GRADIENT -> {
                    if (age < 30) {
                        Vec3 c = VfxRay.anchor(this, CHEST, 1.0f);
                        for (int i = 0; i < 3; i++) {
                            // Random directions on a 2.5-block sphere around the chest. Each
                            // velocity is the inward offset times 0.08, so embers converge on the
                            // chest.
                            Vec3 d = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian())
                                    .normalize().scale(2.5);
                            level.addParticle(SovereignRegistry.GRADIENT_EMBER.get(),
                                    c.x + d.x, c.y + d.y, c.z + d.z, -d.x * 0.08, -d.y * 0.08, -d.z * 0.08);
                        }
                    }
                }
                default -> {}
            }
        }
        // During a transition, motes are drawn into the chest.
        if (transition() > 0) {
            for (int i = 0; i < 4; i++) {
                Vec3 d = new Vec3(random.nextGaussian(), random.nextGaussian() * 0.6, random.nextGaussian())
                        .normalize().scale(3.5);
                Vec3 c = VfxRay.anchor(this, CHEST, 1.0f);
                level.addParticle(SovereignRegistry.VOID_MOTE.get(),
                        c.x + d.x, c.y + d.y, c.z + d.z, -d.x * 0.09, -d.y * 0.09, -d.z * 0.09);
            }
        }
    }

    /**
     * Puts n sparks around the anchored hand with a Gaussian spread of 0.25 blocks per axis.
     */
    private void handMotes(Level level, Vec3 hand, int n) {
        Vec3 h = VfxRay.anchor(this, hand, 1.0f);
        for (int i = 0; i < n; i++) {
            level.addParticle(SovereignRegistry.STRING_SPARK.get(),
                    h.x + random.nextGaussian() * 0.25, h.y + random.nextGaussian() * 0.25,
                    h.z + random.nextGaussian() * 0.25, 0, 0.01, 0);
        }
    }

    // ================================================================================================
    //  Server tick -- phases, targeting, attacks.
    // ================================================================================================
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // If setHome was never called, the spawn-time block becomes the arena centre.
        if (home == null) home = blockPosition().immutable();
        if (Double.isNaN(floorY)) {
            // Cache the arena floor height, sampled 6.5 blocks off the home position.
            Vec3 c = center();
            BlockHitResult hit = level.clip(new ClipContext(c.add(6.5, 3, 0), c.add(6.5, -30, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // If the probe hits nothing within 30 blocks down, the home height is used as the
            // floor.
            floorY = hit.getType() == HitResult.Type.MISS ? c.y : hit.getLocation().y;
        }

        LivingEntity target = getTarget();
        // Drop targets that die or stray more than 48 blocks from home.
        if (target != null && (!target.isAlive() || target.distanceToSqr(center()) > 48 * 48)) {
            setTarget(null);
            target = null;
        }
        // The opening line plays on the first tick any target exists, once per entity.
        if (!greeted && target != null) {
            greeted = true;
            say(level, "overture");
        }
        // Forget dead puppets and removed rays; shielded while any puppet lives.
        puppets.removeIf(p -> !p.isAlive());
        rays.removeIf(Entity::isRemoved);
        // Pruning comes before the flag is set, so the shield drops on the first tick after the
        // last puppet dies.
        entityData.set(SHIELDED, !puppets.isEmpty());

        // These timers tick before the transition early return, so they also count down during
        // transitions.
        if (echoCooldown > 0) echoCooldown--;
        if (curtainCooldown > 0) curtainCooldown--;

        // ---- transition: hold position while it plays out ----
        if (transition() > 0) {
            tickTransition(level);
            // Pace 0.25 while in transition. hover aims above the centre whenever the transition
            // counter is set.
            hover(level, target, 0.25);
            return;
        }
        // ---- phase gates ----
        int phase = phase();
        // Gates run every tick outside a transition. The clamp in actuallyHurt leaves health just
        // under these marks, so crossing them always starts a transition.
        if (phase == 1 && getHealth() <= getMaxHealth() * 0.70f) {
            startTransition(level, 2);
            return;
        }
        if (phase == 2 && getHealth() <= getMaxHealth() * 0.35f) {
            startTransition(level, 3);
            return;
        }
        // Lashes tick after the gates. When a gate fires, startTransition has already discarded
        // them, so they never fire mid-transition. removeIf drops each lash whose tick returns
        // true.
        lashes.removeIf(l -> l.tick(level));

        if (target == null) {
            // After 200 idle ticks, 1% of max health comes back every 20 ticks, which is 16 health
            // per second at 1600.
            if (++idleTicks > 200 && tickCount % 20 == 0) heal(getMaxHealth() * 0.01f); // sulks, slowly mends.
            // Losing the target cancels any cast in progress and starts the normal cooldown.
            if (attack != null) endAttack();
            hover(level, null, 1.0);
            return;
        }
        idleTicks = 0;
        getLookControl().setLookAt(target, 30, 30);
        if (strikeCooldown > 0) strikeCooldown--;

        if (attack == null) {
            // 12.96 is 3.6 squared. Strikes only happen between attacks, at most once per
            // strikeCooldown.
            if (strikeCooldown <= 0 && distanceToSqr(target) < 12.96) {
                strike(level, target);
            }
            // The pre-decrement means the first attack begins on the 60th tick with a target.
            if (--cooldown <= 0) begin(level, target);
        } else {
            tickAttack(level, target);
            // castTime grows after the attack step, so each attack's first tick sees t = 0.
            castTime++;
        }
        // GRADIENT nearly stops once its beam fires at castTime 30. FINAL_BOW moves at 0.6 pace.
        // Everything else moves at full pace.
        hover(level, target, attack == Attack.GRADIENT && castTime >= 30 ? 0.15
                : attack == Attack.FINAL_BOW ? 0.6 : 1.0);
    }

    // --- transitions ----------------------------------------------------------------------------
    private void startTransition(ServerLevel level, int to) {
        // An ongoing attack is ended first, which also fades the GRADIENT beam and sets the normal
        // cooldown. That cooldown is then overwritten with 30.
        if (attack != null) endAttack();
        for (Lash l : lashes) { // all strings snap
            if (l.tele != null) l.tele.discard();
        }
        lashes.clear();
        // Owned rays fade rather than vanish. Tethers made without own, such as puppet strings,
        // are left in place.
        for (VfxRay r : rays) r.fade(2);
        rays.clear();
        transitionTo = to;
        // Starting the counter is what makes the boss invulnerable and makes customServerAiStep
        // hand each tick to tickTransition.
        entityData.set(TRANSITION, to == 2 ? TRANSITION_TWO : TRANSITION_THREE);
        cooldown = 30;
        say(level, to == 2 ? "act_two" : "act_three");
        sound(level, SoundEvents.BEACON_POWER_SELECT, 3f, 0.4f);
        VfxSigil.spawn(level, floor(level, getX(), getZ()), 3.5f, VfxSigil.Style.RITUAL,
                to == 2 ? TRANSITION_TWO : TRANSITION_THREE);
    }

    /**
     * Counts down first, then derives elapsed ticks. For act two the first call sees 80, so left =
     * 79 and t = 1, and the last call sees left = 0 and t = 80. Events keyed on t therefore fire
     * once each, in order.
     */
    private void tickTransition(ServerLevel level) {
        int left = transition() - 1;
        entityData.set(TRANSITION, left);
        int total = transitionTo == 2 ? TRANSITION_TWO : TRANSITION_THREE;
        int t = total - left;
        Vec3 head = VfxRay.anchor(this, new Vec3(0, 3.9, 0.2), 1.0f);

        if (transitionTo == 2) {
            if (t == 40) { // the first mask breaks
                entityData.set(MASK, 1);
                level.sendParticles(SovereignRegistry.MASK_SHARD.get(), head.x, head.y, head.z, 14, 0.25, 0.25, 0.25, 0.12);
                sound(level, SoundEvents.GLASS_BREAK, 2.5f, 0.6f);
            }
            if (t == 60) shockwave(level, 8, 10.0f, 6.0f);
            // Phase 2 takes effect on the transition's final tick, together with the counter
            // reaching zero.
            if (left == 0) entityData.set(PHASE, 2);
        } else {
            Vec3 cross = VfxRay.anchor(this, CROSS, 1.0f);
            // Spark lines from the cross down to the shoulders and head.
            if (t < 60 && t % 8 == 0) {
                Vec3[] strings = {new Vec3(0.7, 3.7, 0), new Vec3(-0.7, 3.7, 0), new Vec3(0, 4.2, 0)};
                for (Vec3 s : strings) {
                    line(level, SovereignRegistry.STRING_SPARK.get(), cross, VfxRay.anchor(this, s, 1.0f), 0.5);
                }
                sound(level, SoundEvents.TRIPWIRE_CLICK_ON, 2f, 0.4f + (float) t / 100f);
            }
            // In act three the phase changes at tick 60 of 110. The counter keeps running, so
            // invulnerability lasts 50 more ticks, through the mask break and the pedestal beams.
            if (t == 60) { // the strings snap: act three begins
                entityData.set(PHASE, 3);
                level.sendParticles(SovereignRegistry.STRING_SPARK.get(), cross.x, cross.y, cross.z, 60, 1, 0.4, 1, 0.25);
                level.sendParticles(ParticleTypes.CRIT, cross.x, cross.y, cross.z, 30, 1, 0.3, 1, 0.4);
                sound(level, SoundEvents.LEAD_BREAK, 3f, 0.5f);
                sound(level, SoundEvents.CHAIN_BREAK, 3f, 0.6f);
                sound(level, SoundEvents.TRIPWIRE_DETACH, 3f, 0.5f);
            }
            if (t == 75) { // the second mask
                entityData.set(MASK, 2);
                level.sendParticles(SovereignRegistry.MASK_SHARD.get(), head.x, head.y, head.z, 40, 0.3, 0.3, 0.3, 0.2);
                sound(level, SoundEvents.GLASS_BREAK, 3f, 0.4f);
                sound(level, SoundEvents.WITHER_BREAK_BLOCK, 1.5f, 0.6f);
            }
            // The beams come from all six pedestal positions and end at the chest, followed by a
            // stronger shockwave than act two's.
            if (t == 90) { // beams from every pedestal into the chest, then a shockwave
                Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
                for (int i = 0; i < 6; i++) {
                    own(VfxRay.between(level, pedestal(i), chest, VfxRay.Style.SEVERANCE, 0.35f, 16));
                }
                shockwave(level, 10, 12.0f, 8.0f);
            }
        }
    }

    /**
     * Sends `rays` visual bursts outward from the chest, clipped at blocks. It then damages and
     * knocks back every non-ally within `radius` of the boss.
     */
    private void shockwave(ServerLevel level, int rays, float radius, float damage) {
        Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
        for (int i = 0; i < rays; i++) {
            // Angles are spread evenly with up to 0.2 rad of jitter. With 8 rays, the base step is
            // 2π/8, about 0.785 rad.
            double a = i * Mth.TWO_PI / rays + random.nextDouble() * 0.2;
            Vec3 dir = new Vec3(Math.cos(a), -0.15 + random.nextDouble() * 0.3, Math.sin(a));
            own(VfxRay.between(level, chest, clip(level, chest, chest.add(dir.scale(radius + 2))),
                    VfxRay.Style.BURST, 0.3f, 14));
        }
        VfxSigil.spawn(level, floor(level, getX(), getZ()), radius, VfxSigil.Style.SHOCKWAVE, 16);
        level.sendParticles(SovereignRegistry.VOID_MOTE.get(), chest.x, chest.y, chest.z, 80, 1.5, 1.5, 1.5, 0.2);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                e -> e.isAlive() && !isAlly(e))) {
            // The query box is a cube, so this distance check trims its corners to a sphere.
            if (e.distanceTo(this) > radius) continue;
            e.hurtServer(level, damageSources().indirectMagic(this, this), damage);
            Vec3 away = e.position().subtract(position()).multiply(1, 0, 1);
            // An entity exactly above the boss has no horizontal direction. It is pushed along +x
            // instead.
            if (away.lengthSqr() < 1e-3) away = new Vec3(1, 0, 0);
            e.setDeltaMovement(away.normalize().scale(1.4).add(0, 0.5, 0));
            e.hurtMarked = true;
        }
        sound(level, SoundEvents.GENERIC_EXPLODE.value(), 2f, 0.6f);
        sound(level, SoundEvents.WARDEN_SONIC_BOOM, 2f, 1.2f);
    }

    // --- hover ----------------------------------------------------------------------------------
    private void hover(ServerLevel level, @Nullable LivingEntity target, double pace) {
        // Picks a goal point and steers toward it. The goal is above the centre during FINAL_BOW
        // or a transition, a point orbiting the target in combat, and a bobbing point above home
        // when idle. The goal is then leashed and clamped.
        Vec3 c = center();
        Vec3 goal;
        if (attack == Attack.FINAL_BOW || transition() > 0) {
            goal = c.add(0, 6.5 + Math.sin(tickCount * 0.05) * 0.4, 0);
        } else if (target != null) {
            // Every 160 ticks there is a one-in-three chance to reverse the orbit direction.
            if (tickCount % 160 == 0 && random.nextInt(3) == 0) orbit = -orbit;
            Vec3 off = position().subtract(target.position()).multiply(1, 0, 1);
            if (off.lengthSqr() < 0.001) off = new Vec3(1, 0, 0);
            boolean close = attack == null;
            // Between attacks the boss closes to 3.2 blocks (2.6 in act three), which keeps
            // strikes in their 3.6-block reach. During an attack it backs off to 8.5 (6.5).
            double radius = close ? (phase() == 3 ? 2.6 : 3.2) : (phase() == 3 ? 6.5 : 8.5);
            // Each tick rotates the bearing from the target by 0.016 rad (0.030 in act three). The
            // goal therefore slides around the target and the boss circles.
            off = off.normalize().yRot(orbit * (phase() == 3 ? 0.030f : 0.016f)).scale(radius);
            goal = target.position().add(off.x, (close ? 0.6 : 3.5) + Math.sin(tickCount * 0.05) * 0.4, off.z);
        } else {
            goal = c.add(0, 4.5 + Math.sin(tickCount * 0.05) * 0.5, 0);
        }
        // Stay within 13 blocks of home, and between 0.4 and 12 blocks above the floor.
        Vec3 flat = goal.subtract(c).multiply(1, 0, 1);
        // Caps the horizontal distance from home at 13 blocks and keeps the goal's height. A goal
        // 20 blocks east becomes one 13 blocks east.
        if (flat.length() > 13) goal = c.add(flat.normalize().scale(13)).add(0, goal.y - c.y, 0);
        double floor = Double.isNaN(floorY) ? c.y : floorY;
        // If the floor was never sampled, the home height stands in for it.
        goal = new Vec3(goal.x, Mth.clamp(goal.y, floor + 0.4, floor + 12), goal.z);
        Vec3 d = goal.subtract(position());
        // Keeps 80% of the current velocity and adds a push toward the goal. The push is capped at
        // distance 1, so at full pace in phase 1 it adds at most 0.06 × 3 = 0.18 per tick.
        double speed = (phase() == 3 ? 0.085 : 0.060) * pace;
        setDeltaMovement(getDeltaMovement().scale(0.8)
                .add(d.normalize().scale(Math.min(d.length(), 1.0) * speed * 3)));
    }

    // ================================================================================================
    //  Attacks.
    // ================================================================================================
    private void begin(ServerLevel level, LivingEntity target) {
        // Chooses the next attack and resets the per-attack state (castTime, point, points,
        // possessions) before stepping begins. This reset is why attack methods can key every
        // event on t.
        int phase = phase();
        Attack pick;
        // Below 10% health in act three, the final attack is forced once instead of rolling the
        // pool.
        if (phase == 3 && !finalBowDone && getHealth() < getMaxHealth() * 0.10f) {
            pick = Attack.FINAL_BOW;
            finalBowDone = true;
        } else {
            List<Attack> pool = new ArrayList<>();
            for (Attack a : Attack.values()) {
                // Excludes attacks from later phases, the previous pick and FINAL_BOW, which is
                // only forced above.
                if (a.phase > phase || a == last || a == Attack.FINAL_BOW) continue;
                // CURTAIN is unavailable in act three, during its cooldown, and with three or more
                // puppets alive.
                if (a == Attack.CURTAIN && (phase == 3 || curtainCooldown > 0 || puppets.size() >= 3)) continue;
                // ECHOES needs its cooldown expired and no puppets alive, so echoes never stack
                // with marionettes.
                if (a == Attack.ECHOES && (echoCooldown > 0 || !puppets.isEmpty())) continue;
                int w = switch (a) {
                    case LASH -> phase == 1 ? 4 : 2;
                    case VOLLEY -> phase == 1 ? 3 : 2;
                    case CURTAIN -> 2;
                    case GRADIENT -> phase == 2 ? 4 : 2;
                    case POSSESSION -> phase == 2 ? 3 : 2;
                    case ECHOES -> 3;
                    case SEVERANCE, DANSE -> 4;
                    case CUT_STRINGS -> 3;
                    case FINAL_BOW -> 0;
                };
                // Each attack is added w times, so the chance is its weight over the total. In
                // phase 1 after a LASH, the pool is VOLLEY ×3 and CURTAIN ×2, so VOLLEY wins 3
                // times in 5.
                for (int i = 0; i < w; i++) pool.add(a);
            }
            // LASH is the fallback if every entry was excluded.
            pick = pool.isEmpty() ? Attack.LASH : pool.get(random.nextInt(pool.size()));
        }
        attack = pick;
        last = pick;
        castTime = 0;
        point = target.position();
        points.clear();
        possessions.clear();
        boolean left = random.nextBoolean();
        // Packs ordinal and hand as ordinal*2 + hand + 1. The +1 keeps 0 free to mean no cast.
        // cast() and castLeft() decode this.
        entityData.set(CAST, pick.ordinal() * 2 + (left ? 1 : 0) + 1);
        if (pick == Attack.FINAL_BOW) say(level, "final_bow");
        if (pick == Attack.ECHOES) say(level, "echoes");
    }

    /**
     * Clears the cast on both sides, fades the beam and sets the wait before the next begin.
     */
    private void endAttack() {
        int phase = phase();
        attack = null;
        // Recovery shortens by act: 46, 36, then 24 ticks.
        cooldown = phase == 1 ? 46 : phase == 2 ? 36 : 24;
        entityData.set(CAST, 0);
        if (beam != null) { beam.fade(4); beam = null; }
    }

    /**
     * Dispatches to the running attack with the elapsed tick count. Each branch calls endAttack
     * itself once its last tick passes.
     */
    private void tickAttack(ServerLevel level, LivingEntity target) {
        int t = castTime;
        int phase = phase();
        switch (attack) {
            // Without an explicit null case, a switch on a null enum throws NullPointerException.
            case null -> {}
            case LASH -> {
                if (t == 0) {
                    // Phase 1 throws one lash with an 18-tick windup. Phase 2 adds one from the
                    // other hand at 24. Phase 3 uses 14, 18 and 22 with the later two bent by
                    // +0.20 and -0.20 rad, so the strikes land staggered and spread.
                    lashes.add(new Lash(castLeft(), target, phase == 1 ? 18 : 14, 0));
                    if (phase >= 2) lashes.add(new Lash(!castLeft(), target, phase == 2 ? 24 : 18,
                            phase == 2 ? 0.0f : 0.20f));
                    if (phase == 3) lashes.add(new Lash(castLeft(), target, 22, -0.20f));
                }
                // The attack ends at 30, but queued lashes keep ticking in their own list until
                // they finish.
                if (t >= 30) endAttack();
            }
            case VOLLEY -> {
                if (t == 0) sound(level, SoundEvents.AMETHYST_BLOCK_RESONATE, 2f, 0.6f);
                // At tick 8, telegraph lines show where the tick-15 volley will fly. Both use the
                // same count and spread, though the aim is taken again when firing.
                if (t == 8) { // aim lines
                    Vec3 aim = aim(target, CHEST);
                    int n = phase == 1 ? 7 : phase == 2 ? 9 : 11;
                    for (int i = 0; i < n; i++) {
                        // Fans the aim around the vertical axis. For n = 7, i = 0..6 gives offsets
                        // of -3..3 × 0.14, so -0.42 to +0.42 rad.
                        Vec3 dir = aim.yRot((float) ((i - (n - 1) / 2.0) * 0.14));
                        // Even indices come from the right hand and odd ones from the left.
                        Vec3 from = VfxRay.anchor(this, i % 2 == 0 ? RIGHT_HAND : LEFT_HAND, 1.0f);
                        own(VfxRay.between(level, from, clip(level, from, from.add(dir.scale(16))),
                                VfxRay.Style.TELEGRAPH, 0.04f, 8));
                    }
                }
                // From phase 2, a tighter follow-up of 5 needles at 0.07 rad spacing fires 12
                // ticks after the main salvo.
                if (t == 15 || (phase >= 2 && t == 27)) {
                    Vec3 aim = aim(target, CHEST);
                    int n = t == 15 ? (phase == 1 ? 7 : phase == 2 ? 9 : 11) : 5;
                    float spread = t == 15 ? 0.14f : 0.07f;
                    for (int i = 0; i < n; i++) {
                        Vec3 dir = aim.yRot((float) ((i - (n - 1) / 2.0) * spread));
                        Vec3 from = VfxRay.anchor(this, i % 2 == 0 ? RIGHT_HAND : LEFT_HAND, 1.0f);
                        PuppetNeedle needle = new PuppetNeedle(this, level, phase == 3 ? 8f : 6f, false);
                        needle.setPos(from);
                        needle.shoot(dir.x, dir.y, dir.z, 1.7f, 0.5f);
                        level.addFreshEntity(needle);
                    }
                    swingAttack(10);
                    sound(level, SoundEvents.TRIDENT_THROW.value(), 2f, 0.7f);
                    sound(level, SoundEvents.CROSSBOW_SHOOT, 2f, 0.6f);
                }
                if (t >= 34) endAttack();
            }
            case CURTAIN -> curtainCall(level, t, phase);
            case GRADIENT -> gradientRay(level, target, t, phase);
            case POSSESSION -> possession(level, t, phase);
            case ECHOES -> echoes(level, t);
            case SEVERANCE -> severance(level, target, t);
            case DANSE -> danse(level, target, t);
            case CUT_STRINGS -> cutStrings(level, t);
            case FINAL_BOW -> finalBow(level, t);
        }
    }

    /**
     * Close-range hit for 12 damage (14 in act three). It always draws a string ray and plays
     * sparks and sounds.
     */
    private void strike(ServerLevel level, LivingEntity target) {
        strikeCooldown = phase() == 3 ? 22 : 30;
        boolean left = random.nextBoolean();
        Vec3 hand = VfxRay.anchor(this, left ? LEFT_HAND : RIGHT_HAND, 1.0f);
        own(VfxRay.spawn(level, hand, this, left ? LEFT_HAND : RIGHT_HAND,
                VfxRay.targetPoint(target, 1.0f), target, VfxRay.Style.STRING, 0.16f, 5));
        // Knockback applies only when hurtServer reports the damage landed, for example not
        // through invulnerability.
        if (target.hurtServer(level, damageSources().mobAttack(this), phase() == 3 ? 14f : 12f)) {
            Vec3 away = target.position().subtract(position()).multiply(1, 0, 1);
            if (away.lengthSqr() < 1e-3) away = new Vec3(1, 0, 0);
            target.setDeltaMovement(away.normalize().scale(1.1).add(0, 0.35, 0));
            target.hurtMarked = true;
        }
        Vec3 at = VfxRay.targetPoint(target, 1.0f);
        level.sendParticles(SovereignRegistry.STRING_SPARK.get(), at.x, at.y, at.z, 16, 0.3, 0.3, 0.3, 0.15);
        swingAttack(10);
        sound(level, SoundEvents.PLAYER_ATTACK_SWEEP, 2f, 0.6f);
        sound(level, SoundEvents.TRIPWIRE_DETACH, 2f, 0.8f);
    }

    // --- CURTAIN: the puppet show --------------------------------------------------------------
    private void curtainCall(ServerLevel level, int t, int phase) {
        // Marks 2 summon points in phase 1 and 3 otherwise, randomly placed around the boss.
        if (t == 0) {
            int n = phase == 1 ? 2 : 3;
            for (int i = 0; i < n; i++) {
                double ang = random.nextDouble() * Mth.TWO_PI;
                // Each point is 4 to 7 blocks from the boss in a random direction, dropped onto
                // the floor below.
                Vec3 p = floor(level, getX() + Math.cos(ang) * (4 + random.nextDouble() * 3),
                        getZ() + Math.sin(ang) * (4 + random.nextDouble() * 3));
                points.add(p);
                VfxSigil.spawn(level, p, 1.6f, VfxSigil.Style.SUMMON, 34);
                own(VfxRay.spawn(level, position(), this, i % 2 == 0 ? RIGHT_HAND : LEFT_HAND,
                        p.add(0, 0.1, 0), null, VfxRay.Style.TELEGRAPH, 0.06f, 32));
            }
            sound(level, SoundEvents.EVOKER_PREPARE_SUMMON, 2f, 0.7f);
        }
        // Puppets appear 30 ticks after their points were marked, matching the summon telegraphs.
        if (t == 30) {
            for (int i = 0; i < points.size(); i++) {
                Vec3 p = points.get(i);
                Marionette m = SovereignRegistry.MARIONETTE.get().create(level, EntitySpawnReason.MOB_SUMMONED);
                // If the entity cannot be created, that point is skipped and the others still
                // spawn.
                if (m == null) continue;
                m.snapTo(p.x, p.y, p.z, random.nextFloat() * 360f, 0);
                m.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(p)),
                        EntitySpawnReason.MOB_SUMMONED, null);
                // Setting the master makes isAlly true for the marionette, so area damage spares
                // it and its hits on the boss are ignored.
                m.setMaster(this);
                m.setTarget(getTarget());
                level.addFreshEntity(m);
                puppets.add(m);
                // These tether and string rays are not passed to own, so transitions and death do
                // not fade or discard them.
                VfxRay.spawn(level, position(), this, i % 2 == 0 ? RIGHT_HAND : LEFT_HAND,
                        p, m, VfxRay.Style.TETHER, 0.07f, 12000);
                VfxRay.spawn(level, p, m, new Vec3(0, 9.0, 0), p, m, VfxRay.Style.STRING, 0.05f, 12000);
                level.sendParticles(SovereignRegistry.VOID_MOTE.get(), p.x, p.y + 1, p.z, 30, 0.4, 0.8, 0.4, 0.05);
            }
            sound(level, SoundEvents.EVOKER_CAST_SPELL, 2f, 0.6f);
            sound(level, SoundEvents.WOOD_PLACE, 2f, 0.5f);
            // The cooldown is set once per summon, at tick 30.
            curtainCooldown = 500;
        }
        if (t >= 36) endAttack();
    }

    // --- GRADIENT: a tracking fire-and-frost beam ----------------------------------------------
    private void gradientRay(ServerLevel level, LivingEntity target, int t, int phase) {
        // Beam duration: 60 ticks, or 80 in act three.
        int fire = phase == 3 ? 80 : 60;
        Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
        if (t == 0) {
            VfxSigil.spawn(level, target.position(), 2.2f, VfxSigil.Style.WARNING, 30);
            own(VfxRay.spawn(level, chest, this, CHEST, target.position(), target, VfxRay.Style.TELEGRAPH, 0.1f, 30));
            sound(level, SoundEvents.BEACON_POWER_SELECT, 2.5f, 0.5f);
            sound(level, SoundEvents.WARDEN_SONIC_CHARGE, 2f, 0.8f);
        }
        // The beam fires along the direction to the target at tick 30, after the telegraph.
        if (t == 30) {
            beamDir = aim(target, CHEST);
            beam = own(VfxRay.spawn(level, chest, this, CHEST, chest.add(beamDir.scale(32)),
                    null, VfxRay.Style.GRADIENT, 0.55f, fire + 8));
            sound(level, SoundEvents.BEACON_ACTIVATE, 3f, 0.6f);
            sound(level, SoundEvents.GUARDIAN_ATTACK, 3f, 0.5f);
        }
        // While firing, beamDir turns toward the target by at most 0.030 rad per tick (0.042 in
        // act three). The body's yaw follows the beam, and the beam is re-clipped to blocks within
        // 32.
        if (t >= 30 && t < 30 + fire && beam != null) {
            // The beam turns toward the target at a limited rate per tick.
            Vec3 want = VfxRay.targetPoint(target, 1.0f).subtract(chest).normalize();
            double angle = Math.acos(Mth.clamp(beamDir.dot(want), -1, 1));
            double step = phase == 3 ? 0.042 : 0.030;
            // f is the fraction of the gap covered this tick. With the target 0.3 rad away and a
            // 0.03 step, f = 0.1. When the gap is smaller than the step, f is capped at 1 and the
            // beam snaps on.
            if (angle > 1e-4) beamDir = nlerp(beamDir, want, Math.min(1.0, step / angle));
            // Converts the beam direction to Minecraft yaw, where 0 faces +z. Hence the -90 after
            // atan2 of z over x.
            float yaw = (float) (Mth.atan2(beamDir.z, beamDir.x) * (180f / Mth.PI)) - 90f;
            setYRot(yaw); yBodyRot = yaw; yHeadRot = yaw;
            Vec3 end = clip(level, chest, chest.add(beamDir.scale(32)));
            beam.setTo(end);
            // Damages every 4 ticks within 0.9 blocks of the beam: 5 damage, or 6 in act three.
            if (t % 4 == 0) {
                float dmg = phase == 3 ? 6 : 5;
                double len = end.distanceTo(chest);
                hurtAlong(level, chest, end, 0.9, dmg, e -> {
                    // By distance: the near half of the beam burns, the far half freezes.
                    double along = e.position().subtract(chest).dot(beamDir) / Math.max(1, len);
                    if (along < 0.5) e.igniteForSeconds(3f);
                    else { e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 80, e.getTicksFrozen() + 60)); e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1), this); }
                });
                level.sendParticles(SovereignRegistry.GRADIENT_EMBER.get(), end.x, end.y, end.z, 10, 0.3, 0.3, 0.3, 0.12);
                level.sendParticles(random.nextBoolean() ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                        end.x, end.y, end.z, 4, 0.2, 0.2, 0.2, 0.05);
            }
            if (t % 20 == 10) sound(level, SoundEvents.BEACON_AMBIENT, 3f, 0.7f);
        }
        // The attack ends 6 ticks after the beam stops. In phase 2 that is t = 96.
        if (t >= 36 + fire) endAttack();
    }

    // --- POSSESSION: tangled -------------------------------------------------------------------
    private void possession(ServerLevel level, int t, int phase) {
        if (t == 0) {
            // Marks up to 4 non-creative, non-spectator players inside a box reaching 28 blocks
            // from the centre on each axis. Each one gets a warning sigil, a falling telegraph and
            // an overlay message.
            for (Player p : players(level, 28)) {
                if (possessions.size() >= 4) break;
                Vec3 at = p.position();
                possessions.add(new Possession(p, at));
                VfxSigil.spawn(level, at, 2.2f, VfxSigil.Style.WARNING, 24);
                own(VfxRay.between(level, at.add(0, 14, 0), at.add(0, 0.1, 0),
                        VfxRay.Style.TELEGRAPH, 0.08f, 24));
                p.sendOverlayMessage(Component.translatable("message.differential.sovereign.possession_warning")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            sound(level, SoundEvents.EVOKER_PREPARE_WOLOLO, 2.5f, 0.6f);
        }
        if (t == 24) {
            for (Possession ps : possessions) {
                Vec3 off = ps.player.position().subtract(ps.at).multiply(1, 0, 1);
                // Players who moved 2.2 or more blocks horizontally from their mark, or died,
                // break free with a snap effect. Only the rest are latched.
                if (!ps.player.isAlive() || off.length() >= 2.2) {
                    level.sendParticles(SovereignRegistry.STRING_SPARK.get(), ps.at.x, ps.at.y + 0.5, ps.at.z,
                            20, 0.6, 0.4, 0.6, 0.1);
                    level.playSound(null, BlockPos.containing(ps.at), SoundEvents.LEAD_BREAK, SoundSource.HOSTILE, 2f, 0.8f);
                    continue;
                }
                ps.latched = true;
                own(VfxRay.spawn(level, ps.player.position(), ps.player, new Vec3(0, 13.0, 0),
                        ps.player.position(), ps.player, VfxRay.Style.STRING, 0.12f, 36));
                own(VfxRay.spawn(level, position(), this, castLeft() ? LEFT_HAND : RIGHT_HAND,
                        ps.player.position(), ps.player, VfxRay.Style.TETHER, 0.08f, 36));
                // Brief levitation lifts latched players, and heavy slowness pins them for the
                // yank that follows.
                ps.player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 14, 1), this);
                ps.player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 3), this);
                level.playSound(null, ps.player.blockPosition(), SoundEvents.LEAD_TIED, SoundSource.HOSTILE, 2f, 0.6f);
            }
        }
        // At tick 40 latched players are pulled toward the boss. At tick 52 they are driven down.
        // At tick 57 they take the hit.
        if (t == 40 || t == 52) {
            for (Possession ps : possessions) {
                if (!ps.latched || !ps.player.isAlive()) continue;
                // Yanked toward him, then slammed down.
                Vec3 v = t == 40
                        ? position().subtract(ps.player.position()).normalize().scale(1.3).add(0, 0.3, 0)
                        : new Vec3(0, -1.6, 0);
                ps.player.setDeltaMovement(v);
                ps.player.hurtMarked = true;
            }
            if (t == 40) { sound(level, SoundEvents.CROSSBOW_SHOOT, 2f, 0.5f); swingAttack(12); }
        }
        // The landing blast damages only the latched player: 12, or 14 in act three.
        if (t == 57) {
            for (Possession ps : possessions) {
                if (!ps.latched || !ps.player.isAlive()) continue;
                Vec3 at = ps.player.position();
                VfxSigil.spawn(level, at, 3, VfxSigil.Style.SHOCKWAVE, 12);
                ps.player.hurtServer(level, damageSources().mobAttack(this), phase == 3 ? 14f : 12f);
                level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z, 2, 0.3, 0.1, 0.3, 0.0);
                level.sendParticles(SovereignRegistry.VOID_MOTE.get(), at.x, at.y + 0.3, at.z, 30, 1.2, 0.2, 1.2, 0.05);
                level.playSound(null, ps.player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1f, 1.4f);
            }
        }
        if (t >= 62) endAttack();
    }

    // --- ECHOES: weakened copies of other bosses -----------------------------------------------
    private static final List<Supplier<? extends EntityType<? extends DifferentialBoss>>> ECHO_TYPES =
            List.of(Bosses.CINDER_WARDEN, Bosses.RIME_SENTINEL, Bosses.HOLLOW_ARCANIST,
                    ThermoMobs.PYROCLAST, ThermoMobs.FROSTFANG_MATRIARCH, ThermoMobs.THERMARCH);

    /**
     * Marks two summon points, then 40 ticks later spawns one echo at each. Echoes join puppets,
     * so they also raise the shield.
     */
    private void echoes(ServerLevel level, int t) {
        if (t == 0) {
            double base = random.nextDouble() * Mth.TWO_PI;
            for (int i = 0; i < 2; i++) {
                // The two points are opposite each other (base and base + π), 7 blocks from the
                // arena centre.
                double ang = base + i * Math.PI;
                Vec3 c = center();
                Vec3 p = floor(level, c.x + Math.cos(ang) * 7, c.z + Math.sin(ang) * 7);
                points.add(p);
                VfxSigil.spawn(level, p, 2.6f, VfxSigil.Style.RITUAL, 44);
                own(VfxRay.between(level, p.add(0, 16, 0), p.add(0, 0.1, 0),
                        VfxRay.Style.TELEGRAPH, 0.1f, 42));
            }
            sound(level, SoundEvents.EVOKER_PREPARE_SUMMON, 2.5f, 0.5f);
        }
        if (t == 40) {
            List<Supplier<? extends EntityType<? extends DifferentialBoss>>> types =
                    new ArrayList<>(ECHO_TYPES);
            // The shuffle is seeded from the entity's random, and the first two shuffled types are
            // used, so the two echoes always differ.
            Collections.shuffle(types, new Random(random.nextLong()));
            for (int i = 0; i < points.size(); i++) {
                Vec3 p = points.get(i);
                DifferentialBoss echo = types.get(i).get().create(level, EntitySpawnReason.MOB_SUMMONED);
                if (echo == null) continue;
                echo.snapTo(p.x, p.y, p.z, random.nextFloat() * 360f, 0);
                echo.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(p)),
                        EntitySpawnReason.MOB_SUMMONED, null);
                echo.makeEcho(0.25f);
                echo.setTarget(getTarget());
                level.addFreshEntity(echo);
                puppets.add(echo);
                VfxRay.spawn(level, p, echo, new Vec3(0, 12.0, 0), p, echo, VfxRay.Style.STRING, 0.07f, 12000);
                VfxRay.spawn(level, position(), this, i == 0 ? RIGHT_HAND : LEFT_HAND,
                        p, echo, VfxRay.Style.TETHER, 0.08f, 12000);
                level.sendParticles(SovereignRegistry.VOID_MOTE.get(), p.x, p.y + 1, p.z, 50, 0.8, 1.2, 0.8, 0.06);
            }
            sound(level, SoundEvents.EVOKER_CAST_SPELL, 2.5f, 0.5f);
            sound(level, SoundEvents.SOUL_ESCAPE.value(), 3f, 0.6f);
            // The cooldown of 900 ticks only starts once the echoes appear.
            echoCooldown = 900;
        }
        if (t >= 46) endAttack();
    }

    // --- SEVERANCE: six pedestal beams converge on the target ----------------------------------
    private void severance(ServerLevel level, LivingEntity target, int t) {
        // The impact point is fixed under the target at tick 0. After 36 ticks of telegraph lines
        // from all six pedestals, it detonates.
        if (t == 0) {
            point = floor(level, target.getX(), target.getZ()).add(0, 0.2, 0);
            VfxSigil.spawn(level, point, 4.5f, VfxSigil.Style.WARNING, 36);
            for (int i = 0; i < 6; i++) {
                own(VfxRay.between(level, pedestal(i), point, VfxRay.Style.TELEGRAPH, 0.12f, 36));
            }
            sound(level, SoundEvents.RESPAWN_ANCHOR_CHARGE, 3f, 0.5f);
            sound(level, SoundEvents.BEACON_POWER_SELECT, 3f, 0.6f);
            swingAttack(36);
        }
        if (t == 36) {
            for (int i = 0; i < 6; i++) {
                Vec3 from = pedestal(i);
                own(VfxRay.between(level, from, point, VfxRay.Style.SEVERANCE, 0.45f, 12));
                // Each of the six beams hurts everything within 0.5 blocks of its path for 6
                // damage, so one entity can be hit by several beams.
                hurtAlong(level, from, point, 0.5, 6f, null);
            }
            // Blast around the impact point, weaker with distance.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(4.5, 3, 4.5), e -> e.isAlive() && !isAlly(e))) {
                double d = e.position().distanceTo(point);
                if (d > 4.5) continue;
                // Damage is 22 × (1 - d/6) with a floor of 8. At d = 0 it is 22, at d = 3 it is
                // 11, and at d = 4.5 it would be 5.5, which rises to 8.
                if (!e.hurtServer(level, damageSources().indirectMagic(this, this), (float) Math.max(8, 22 * (1 - d / 6)))) continue;
                Vec3 away = e.position().subtract(point).multiply(1, 0, 1);
                // An entity standing exactly on the point gets a zero horizontal push and is only
                // lifted.
                if (away.lengthSqr() < 1e-3) away = new Vec3(0, 0, 0);
                e.setDeltaMovement(away.normalize().scale(1.1).add(0, 0.6, 0));
                e.hurtMarked = true;
            }
            VfxSigil.spawn(level, point, 6.5f, VfxSigil.Style.SHOCKWAVE, 14);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, point.x, point.y + 0.5, point.z, 1, 0, 0, 0, 0);
            level.sendParticles(SovereignRegistry.VOID_MOTE.get(), point.x, point.y + 0.5, point.z, 80, 2, 0.6, 2, 0.1);
            level.sendParticles(SovereignRegistry.STRING_SPARK.get(), point.x, point.y + 0.5, point.z, 60, 1.5, 1, 1.5, 0.3);
            level.playSound(null, BlockPos.containing(point), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3f, 0.8f);
            level.playSound(null, BlockPos.containing(point), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2f, 0.7f);
        }
        if (t >= 50) endAttack();
    }

    // --- DANSE: blink beside the target, then lash ---------------------------------------------
    private void danse(ServerLevel level, LivingEntity target, int t) {
        // Blinks at t = 0, 22 and 44 to a random spot 6 blocks from the target and 3 up. Each
        // blink is kept within 13 blocks of home.
        if (t % 22 == 0 && t < 66) {
            Vec3 from = position();
            double ang = random.nextDouble() * Mth.TWO_PI;
            Vec3 c = center();
            Vec3 to = target.position().add(Math.cos(ang) * 6, 3, Math.sin(ang) * 6);
            Vec3 flat = to.subtract(c).multiply(1, 0, 1);
            if (flat.length() > 13) to = c.add(flat.normalize().scale(13)).add(0, to.y - c.y, 0);
            own(VfxRay.between(level, from.add(0, 2.5, 0), to.add(0, 2.5, 0), VfxRay.Style.TETHER, 0.1f, 12));
            level.sendParticles(SovereignRegistry.VOID_MOTE.get(), from.x, from.y + 1.8, from.z, 40, 0.5, 1.2, 0.5, 0.02);
            level.sendParticles(SovereignRegistry.MASK_SHARD.get(), from.x, from.y + 3.2, from.z, 6, 0.3, 0.2, 0.3, 0.05);
            teleportTo(to.x, to.y, to.z);
            level.playSound(null, BlockPos.containing(from), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 2f, 0.5f);
            sound(level, SoundEvents.ILLUSIONER_MIRROR_MOVE, 2f, 0.7f);
        }
        if (t % 22 == 3 && t < 66) {
            // Three ticks after each blink, a short 10-tick lash is thrown. The hand alternates
            // right, left, right as t/22 counts 0, 1, 2.
            lashes.add(new Lash(((t / 22) % 2) == 1, target, 10, 0));
        }
        if (t >= 72) endAttack();
    }

    // --- CUT STRINGS: needles rain on marked points --------------------------------------------
    private void cutStrings(ServerLevel level, int t) {
        // Marks the floor under every player within 32 blocks, plus 8 + 2 per player scattered
        // points. With two players that is 2 + 12 = 14 needles.
        if (t == 0) {
            List<Player> ps = players(level, 32);
            for (Player p : ps) points.add(floor(level, p.getX(), p.getZ()));
            int extra = 8 + ps.size() * 2;
            Vec3 c = center();
            for (int i = 0; i < extra; i++) {
                Player near = ps.isEmpty() ? null : ps.get(random.nextInt(ps.size()));
                // Each axis independently takes either a random nearby player's coordinate or the
                // centre's. Points near players scatter ±6 blocks. With no players, everything
                // scatters ±12 around the centre.
                double bx = near != null && random.nextBoolean() ? near.getX() : c.x;
                double bz = near != null && random.nextBoolean() ? near.getZ() : c.z;
                double r = near != null ? 6 : 12;
                points.add(floor(level, bx + (random.nextDouble() * 2 - 1) * r,
                        bz + (random.nextDouble() * 2 - 1) * r));
            }
            for (Vec3 p : points) {
                VfxSigil.spawn(level, p, 1.4f, VfxSigil.Style.WARNING, 26);
                own(VfxRay.between(level, p.add(0, 16, 0), p.add(0, 0.1, 0),
                        VfxRay.Style.TELEGRAPH, 0.05f, 26));
            }
            sound(level, SoundEvents.TRIPWIRE_CLICK_ON, 3f, 0.5f);
            sound(level, SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), 2f, 0.6f);
        }
        // After 26 ticks, a needle drops straight down from 12 blocks above every marked point.
        if (t == 26) {
            for (Vec3 p : points) {
                PuppetNeedle needle = new PuppetNeedle(this, level, 9f, true);
                needle.setPos(p.add(0, 12, 0));
                needle.shoot(0, -1, 0, 2.4f, 0);
                level.addFreshEntity(needle);
                own(VfxRay.between(level, p.add(0, 16, 0), p.add(0, 0.1, 0),
                        VfxRay.Style.STRING, 0.14f, 6));
            }
            sound(level, SoundEvents.TRIPWIRE_DETACH, 3f, 0.5f);
            sound(level, SoundEvents.TRIDENT_THROW.value(), 3f, 0.5f);
            swingAttack(10);
        }
        if (t >= 42) endAttack();
    }

    // --- FINAL BOW: four sweeping rays, once per fight -----------------------------------------
    private void finalBow(ServerLevel level, int t) {
        // Telegraphs four rays for 20 ticks. It then turns them into burst rays that sweep around
        // the arena, damaging along their length until tick 165, with needle fans every 30 ticks.
        // It ends at tick 180.
        Vec3 c = center();
        // Sweep angle in radians. It grows by 0.022 per tick after tick 20, so by tick 164 the
        // rays have turned 144 × 0.022, about 3.17 rad, or roughly half a circle.
        float base = t < 20 ? 0 : (float) ((t - 20) * 0.022);
        if (t == 0) {
            for (int i = 0; i < 4; i++) {
                Vec3 g = bowPoint(level, c, i * Mth.HALF_PI);
                own(VfxRay.spawn(level, position(), this, CHEST, g, null, VfxRay.Style.TELEGRAPH, 0.12f, 20));
            }
            sound(level, SoundEvents.BELL_RESONATE, 3f, 0.5f);
            sound(level, SoundEvents.BEACON_POWER_SELECT, 3f, 0.5f);
        }
        if (t == 20) {
            // Discards the telegraph rays and prunes every removed ray in the same pass.
            rays.removeIf(r -> { if (r.style() == VfxRay.Style.TELEGRAPH) r.discard(); return r.isRemoved(); });
            for (int i = 0; i < 4; i++) {
                own(VfxRay.spawn(level, position(), this, CHEST, bowPoint(level, c, i * Mth.HALF_PI),
                        null, VfxRay.Style.BURST, 0.4f, 145));
            }
            sound(level, SoundEvents.BEACON_ACTIVATE, 3f, 0.5f);
        }
        if (t > 20 && t < 165) {
            Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
            // The burst rays sweep slowly around the arena while firing.
            int i = 0;
            for (VfxRay r : rays) {
                if (r.style() != VfxRay.Style.BURST || r.isRemoved()) continue;
                // i counts only the live burst rays in list order. The k-th one therefore holds
                // the quarter offset k × π/2 from the sweep angle.
                Vec3 g = bowPoint(level, c, base + i * Mth.HALF_PI);
                r.setTo(g);
                // Every 5 ticks, everything along each ray takes 7 damage and burns for 2 seconds.
                if (t % 5 == 0) hurtAlong(level, chest, g, 0.7, 7f, e -> e.igniteForSeconds(2f));
                if (t % 3 == 0) level.sendParticles(SovereignRegistry.STRING_SPARK.get(), g.x, g.y + 0.1, g.z, 3, 0.2, 0.1, 0.2, 0.05);
                i++;
            }
            // Five fans of three needles fire, at t = 30, 60, 90, 120 and 150, aimed at the
            // current target 0.15 rad apart.
            if (t % 30 == 0) {
                LivingEntity target = getTarget();
                if (target != null) {
                    Vec3 aim = aim(target, CHEST);
                    for (int k = 0; k < 3; k++) {
                        Vec3 dir = aim.yRot((k - 1) * 0.15f);
                        PuppetNeedle needle = new PuppetNeedle(this, level, 8f, false);
                        needle.setPos(chest);
                        needle.shoot(dir.x, dir.y, dir.z, 1.8f, 0.5f);
                        level.addFreshEntity(needle);
                    }
                }
            }
            if (t % 20 == 0) sound(level, SoundEvents.BEACON_AMBIENT, 3f, 0.5f);
        }
        if (t >= 180) endAttack();
    }

    /**
     * The floor point 13 blocks from centre at the given angle, the same radius as hover's leash.
     */
    private Vec3 bowPoint(ServerLevel level, Vec3 c, float angle) {
        return floor(level, c.x + Math.cos(angle) * 13, c.z + Math.sin(angle) * 13).add(0, 0.2, 0);
    }

    // ================================================================================================
    //  Attack data
    // ================================================================================================
    private final class Lash {
        final boolean left;
        final LivingEntity target;
        /**
         * Ticks from queuing to the hit. The aim locks 6 ticks before it.
         */
        final int windup;
        /**
         * Sideways turn of the locked aim, in radians around the vertical axis. 0 means aim
         * straight at the target.
         */
        final float bend;
        int t;
        /**
         * The telegraph ray. It follows the target until the aim locks, then is pinned to the
         * locked end point.
         */
        @Nullable VfxRay tele;
        Vec3 end = Vec3.ZERO;

        Lash(boolean left, LivingEntity target, int windup, float bend) {
            this.left = left;
            this.target = target;
            this.windup = windup;
            this.bend = bend;
        }

        /** @return true when finished. */
        boolean tick(ServerLevel level) {
            Vec3 offset = left ? LEFT_HAND : RIGHT_HAND;
            Vec3 hand = VfxRay.anchor(Sovereign.this, offset, 1.0f);
            // If the target dies, the lash is dropped without firing.
            if (!target.isAlive()) {
                if (tele != null) tele.discard();
                return true;
            }
            if (t == 0) {
                tele = own(VfxRay.spawn(level, hand, Sovereign.this, offset, target.position(),
                        target, VfxRay.Style.TELEGRAPH, 0.07f, windup + 2));
                level.playSound(null, blockPosition(), SoundEvents.CROSSBOW_LOADING_START.value(), SoundSource.HOSTILE, 2f, 0.6f);
            }
            // With windup 18, the aim locks at tick 12. The max keeps a very short windup from
            // locking on tick 0, the tick the telegraph is made.
            if (t == Math.max(1, windup - 6)) {
                Vec3 aim = VfxRay.targetPoint(target, 1.0f).subtract(hand).normalize();
                if (bend != 0) aim = aim.yRot(bend);
                end = clip(level, hand, hand.add(aim.scale(28)));
                if (tele != null) { tele.setToEntity(null); tele.setTo(end); }
                level.playSound(null, blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.HOSTILE, 2f, 0.6f);
            }
            // At windup the string is drawn and everything along the 28-block path within 0.7
            // blocks takes 10 damage (12 in act three). Each entity hit is pulled toward the boss.
            if (t == windup) {
                own(VfxRay.spawn(level, hand, Sovereign.this, offset, end, null, VfxRay.Style.STRING, 0.2f, 8));
                hurtAlong(level, hand, end, 0.7, phase() == 3 ? 12f : 10f, e -> {
                    Vec3 pull = position().subtract(e.position()).normalize().scale(1.0).add(0, 0.35, 0);
                    e.setDeltaMovement(pull);
                    e.hurtMarked = true;
                });
                line(level, SovereignRegistry.STRING_SPARK.get(), hand, end, 0.6);
                level.playSound(null, blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 2f, 0.5f);
                level.playSound(null, blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 2f, 0.6f);
                swingAttack(8);
            }
            // Finishes two ticks after firing. With windup 18, the call at t = 20 increments to 21
            // and returns true.
            return ++t > windup + 2;
        }
    }

    /**
     * One marked player and the spot they stood on at tick 0. Escape is measured from that spot.
     */
    private static final class Possession {
        final Player player;
        final Vec3 at;
        /**
         * Set at tick 24 for players who stayed and lived. Only latched players are yanked and
         * hit.
         */
        boolean latched;

        Possession(Player player, Vec3 at) {
            this.player = player;
            this.at = at;
        }
    }

    // ================================================================================================
    //  Death
    // ================================================================================================
    @Override
    public void die(DamageSource source) {
        // On the client, or when already removed or dead, the parent runs alone so the cleanup
        // below happens once.
        if (!(level() instanceof ServerLevel level) || isRemoved() || dead) {
            super.die(source);
            return;
        }
        say(level, "death");
        // Puppets die with the boss. Their shield and strings have no purpose without him.
        for (LivingEntity p : puppets) if (p.isAlive()) p.kill(level);
        puppets.clear();
        for (Lash l : lashes) if (l.tele != null) l.tele.discard();
        lashes.clear();
        for (VfxRay r : rays) r.discard();
        rays.clear();
        // Clearing the cast and transition stops clients from drawing charge or transition
        // particles during the death animation.
        entityData.set(CAST, 0);
        entityData.set(TRANSITION, 0);
        super.die(source);
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        deathSource = source; // dropped at the end of tickDeath
    }

    /**
     * The boss gives experience however it dies.
     */
    @Override
    protected boolean isAlwaysExperienceDropper() {
        return true;
    }

    /**
     * Replaces the parent death countdown. The body rises, strings fray, the mask breaks and beams
     * fire. At DEATH_TICKS it explodes, drops its loot and is removed.
     */
    @Override
    protected void tickDeath() {
        deathTime++;
        setDeltaMovement(Vec3.ZERO);
        if (!(level() instanceof ServerLevel level)) return;
        // 0.02 blocks per tick, about 2 blocks over the 100-tick death.
        setPos(getX(), getY() + 0.02, getZ()); // drifts slowly upward

        // Strings fray at deathTime 12, 24, 36, 48 and 60, with pitch rising as the death goes on.
        if (deathTime % 12 == 0 && deathTime < 72) { // the strings fray upward, away
            Vec3 s = VfxRay.anchor(this, new Vec3((random.nextDouble() - 0.5) * 2.4,
                    1.5 + random.nextDouble() * 2.5, 0), 1.0f);
            own(VfxRay.between(level, s, s.add(0, 12, 0), VfxRay.Style.STRING, 0.08f, 8));
            level.sendParticles(SovereignRegistry.STRING_SPARK.get(), s.x, s.y, s.z, 20, 0.2, 0.4, 0.2, 0.15);
            sound(level, SoundEvents.LEAD_BREAK, 2.5f, 0.5f + deathTime / 100f);
        }
        if (deathTime == 30) {
            Vec3 head = VfxRay.anchor(this, new Vec3(0, 3.9, 0.2), 1.0f);
            level.sendParticles(SovereignRegistry.MASK_SHARD.get(), head.x, head.y, head.z, 40, 0.4, 0.4, 0.4, 0.25);
            sound(level, SoundEvents.GLASS_BREAK, 3f, 0.3f);
        }
        if (deathTime == 60) { // beams rise from the pedestals and burst from the chest
            for (int i = 0; i < 6; i++) {
                Vec3 p = pedestal(i);
                own(VfxRay.between(level, p, p.add(0, 48, 0), VfxRay.Style.SEVERANCE, 0.4f, 40));
            }
            Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
            for (int i = 0; i < 12; i++) {
                Vec3 dir = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize();
                own(VfxRay.between(level, chest, chest.add(dir.scale(10)), VfxRay.Style.BURST, 0.25f, 30));
            }
            sound(level, SoundEvents.BEACON_DEACTIVATE, 3f, 0.5f);
            sound(level, SoundEvents.ENDER_DRAGON_GROWL, 2f, 0.6f);
        }
        if (deathTime >= DEATH_TICKS && !isRemoved()) {
            Vec3 chest = VfxRay.anchor(this, CHEST, 1.0f);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, chest.x, chest.y, chest.z, 1, 0, 0, 0, 0);
            level.sendParticles(SovereignRegistry.VOID_MOTE.get(), chest.x, chest.y, chest.z, 200, 2, 2, 2, 0.3);
            level.sendParticles(SovereignRegistry.GRADIENT_EMBER.get(), chest.x, chest.y, chest.z, 120, 1.5, 1.5, 1.5, 0.4);
            sound(level, SoundEvents.GENERIC_EXPLODE.value(), 3f, 0.5f);
            sound(level, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 3f, 1.0f);
            // Loot drops here, using the source saved in dropAllDeathLoot, so it appears at the
            // explosion rather than at the moment of death.
            if (deathSource != null) super.dropAllDeathLoot(level, deathSource);
            level.broadcastEntityEvent(this, EntityEvent.POOF);
            remove(RemovalReason.KILLED);
        }
    }

    // ================================================================================================
    //  Helpers
    // ================================================================================================
    private VfxRay own(VfxRay ray) {
        // Registration only. The caller keeps the returned ray, as beam and Lash.tele do.
        rays.add(ray);
        return ray;
    }

    /** The arena centre: the bottom centre of the home altar, or the Sovereign's own position before it has a home. */
    private Vec3 center() {
        return home == null ? position() : Vec3.atBottomCenterOf(home);
    }

    /** Pedestal world positions: six points on a 9.6-block ring around home, at home y + 1.05. */
    private Vec3 pedestal(int i) {
        // Pedestals are 60 degrees apart on the ring. With the default angle, pedestal 0 sits at
        // (centre x, centre y + 1.05, centre z - 9.6).
        Vec3 c = center();
        double a = pedestalAngle + i * Math.PI / 3.0;
        return new Vec3(c.x + 9.6 * Math.cos(a), c.y + 1.05, c.z + 9.6 * Math.sin(a));
    }

    /**
     * Unit vector from the anchored hardpoint to the target's aim point.
     */
    private Vec3 aim(LivingEntity target, Vec3 from) {
        return VfxRay.targetPoint(target, 1.0f).subtract(VfxRay.anchor(this, from, 1.0f)).normalize();
    }

    /**
     * Shortens a segment to the first solid block it hits. Fluids are ignored.
     */
    private Vec3 clip(ServerLevel level, Vec3 from, Vec3 to) {
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
    }

    /** The floor under (x, z), cast down from 3 blocks above the higher of boss and home. */
    private Vec3 floor(ServerLevel level, double x, double z) {
        // The cast runs 30 blocks down. If it misses, the point falls back to 3 below the centre's
        // height.
        double top = Math.max(getY(), center().y) + 3;
        BlockHitResult hit = level.clip(new ClipContext(new Vec3(x, top, z), new Vec3(x, top - 30, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS ? new Vec3(x, center().y - 3, z) : hit.getLocation();
    }

    /**
     * Damages each living non-ally whose box, grown by radius, contains the start point or is
     * crossed by the segment. The callback runs only for entities that actually took damage.
     */
    private void hurtAlong(ServerLevel level, Vec3 from, Vec3 to, double radius, float damage,
                           @Nullable Consumer<LivingEntity> then) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(radius + 1), e -> e.isAlive() && !isAlly(e))) {
            AABB box = e.getBoundingBox().inflate(radius);
            if (!box.contains(from) && box.clip(from, to).isEmpty()) continue;
            if (!e.hurtServer(level, damageSources().indirectMagic(this, this), damage)) continue;
            if (then != null) then.accept(e);
        }
    }

    /**
     * Puts n + 1 evenly spaced particles from start to end. A 3-block line at step 0.5 gives n =
     * 6, so 7 particles. The max keeps very short lines at 2.
     */
    private static void line(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, double step) {
        Vec3 d = to.subtract(from);
        int n = (int) Math.max(1, d.length() / step);
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.add(d.scale(i / (double) n));
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.02);
        }
    }

    /** Normalized lerp between two directions. */
    private static Vec3 nlerp(Vec3 a, Vec3 b, double f) {
        // Blends the directions linearly and renormalises. For small turns, as in the gradient
        // beam, this closely follows the arc between them.
        return a.scale(1 - f).add(b.scale(f)).normalize();
    }

    /**
     * The box reaches radius on every axis, so it is a cube, not a sphere. Creative and spectator
     * players are excluded.
     */
    private List<Player> players(ServerLevel level, double radius) {
        return level.getEntitiesOfClass(Player.class, new AABB(center(), center()).inflate(radius),
                EntitySelector.NO_CREATIVE_OR_SPECTATOR);
    }

    private void sound(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        // Sounds play at the boss's block in the hostile category, and no player is excluded from
        // hearing them.
        level.playSound(null, blockPosition(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    /** Chat line, italic, to players within 64 blocks of home. */
    private void say(ServerLevel level, String line) {
        // Wraps a keyed line under the shared "says" key with the boss's name. The line text is
        // coloured and italic.
        Component msg = Component.translatable("message.differential.sovereign.says",
                getDisplayName(), Component.translatable("message.differential.sovereign." + line)
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, new AABB(center(), center()).inflate(64))) {
            p.sendSystemMessage(msg);
        }
    }

    // ================================================================================================
    //  NBT
    // ================================================================================================
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Only phase, mask, the final-bow flag, the pedestal angle and the home are written.
        // Transition, cast and cooldowns restart from their defaults after a reload.
        super.addAdditionalSaveData(out);
        out.putInt("Phase", phase());
        out.putInt("Mask", mask());
        out.putBoolean("FinalBow", finalBowDone);
        out.putFloat("PedestalAngle", pedestalAngle);
        if (home != null) {
            out.putInt("HomeX", home.getX());
            out.putInt("HomeY", home.getY());
            out.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // Clamping keeps edited or damaged saves inside the 1..3 and 0..2 ranges the rest of the
        // class assumes.
        entityData.set(PHASE, Mth.clamp(in.getIntOr("Phase", 1), 1, 3));
        entityData.set(MASK, Mth.clamp(in.getIntOr("Mask", 0), 0, 2));
        this.finalBowDone = in.getBooleanOr("FinalBow", false);
        this.pedestalAngle = in.getFloatOr("PedestalAngle", -Mth.HALF_PI);
        // HomeY being present stands for a saved home. Otherwise home stays null and the next
        // server tick sets it from the current block.
        if (in.getInt("HomeY").isPresent()) {
            this.home = new BlockPos(in.getIntOr("HomeX", 0), in.getIntOr("HomeY", 0), in.getIntOr("HomeZ", 0));
        }
        greeted = true; // a reloaded boss does not re-introduce himself
    }

    // ---- boss overrides ------------------------------------------------------------------------
    @Override
    public boolean canFreeze() {
        // Opts the boss out of freezing.
        return false;
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // Fall damage is ignored, as the boss flies.
        return false;
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot push him out of his hover.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ILLUSIONER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ILLUSIONER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ILLUSIONER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 2.5f;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }
}
