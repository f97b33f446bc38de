// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (not the real class): health and attributes from
// the type's attribute supplier, damage through hurtServer (LivingIncomingDamageEvent, armour, resistance,
// absorption, LivingDamageEvent.Post), death (LivingDeathEvent, drops, experience), effects and equipment.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration;
    public int deathTime;
    public int invulnerableTime;
    protected boolean dead;
    protected float lastHurt;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private @Nullable LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : defaultAttributes());
        this.health = getMaxHealth();
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    /** The attributes used when the type has none in the table (the host's players use their own). */
    protected AttributeSupplier defaultAttributes() {
        return createLivingAttributes().build();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ------------------------------------------------------------------ attributes and health

    public AttributeMap getAttributes() {
        return attributes;
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // NeoForge first posts LivingHealEvent, which can change or cancel the amount; this stub
        // heals with no event.
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        // Vanilla also caps absorption at the MAX_ABSORPTION attribute; this stub only keeps it at
        // or above 0.
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    public boolean isSensitiveToWater() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public boolean canAttack(LivingEntity target) {
        // Vanilla also refuses a player target on Peaceful difficulty; this stub checks only
        // canBeSeenAsEnemy.
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && isAlive() && !isSpectator();
    }

    @Override
    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    /** Can this entity see the other: a ray from eye to eye that no block's collision shape stops. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceToSqr(from) > 128.0 * 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ------------------------------------------------------------------ equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim, oAttackAnim;

    /** Starts the arm swing (6 ticks). */
    public void swing(InteractionHand hand) {
        // Vanilla scales the swing with Haste and Mining Fatigue and sends it to watching players;
        // this stub always uses 6 ticks.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    /** The swing's progress (0 to 1) at the partial tick. */
    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    /** Creative players and the like do not use up items. */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    /**
     * Moves to the spot (lowered onto the ground below it) if the box fits there; false and no move otherwise.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        double oldX = getX(), oldY = getY(), oldZ = getZ();
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, y, z);
        boolean ground = false;
        while (!ground && pos.getY() > level().getMinY()) {
            net.minecraft.core.BlockPos below = pos.below();
            if (!level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) ground = true;
            else pos = below;
        }
        if (!ground) return false;
        teleportTo(x, pos.getY(), z);
        // Vanilla also refuses a spot with liquid in the box and broadcasts an entity event when
        // broadcast is true; this stub ignores broadcast.
        if (!level().noCollision(getBoundingBox())) {
            teleportTo(oldX, oldY, oldZ);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or merges it into the one already active (a higher amplifier or a longer duration wins). */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // NeoForge posts MobEffectEvent.Added when an effect is added or changed; this stub posts
        // none and does nothing with source.
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            MobEffectInstance added = new MobEffectInstance(effect);
            activeEffects.put(added.getEffect().value(), added);
            added.getEffect().value().onEffectStarted(this, added.getAmplifier());
            return true;
        }
        int oldAmplifier = old.getAmplifier();
        if (old.update(effect)) {
            if (old.getAmplifier() != oldAmplifier) {
                old.getEffect().value().onEffectRemoved(this, oldAmplifier);
                old.getEffect().value().onEffectStarted(this, old.getAmplifier());
            }
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Vanilla refuses some effects by entity type tag, such as poison for types that ignore
        // it; this stub accepts every effect.
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // NeoForge posts a cancellable MobEffectEvent.Remove first; this stub removes with no
        // event.
        MobEffectInstance inst = activeEffects.remove(effect.value());
        if (inst == null) return false;
        inst.getEffect().value().onEffectRemoved(this, inst.getAmplifier());
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) removeEffect(inst.getEffect());
        return true;
    }

    protected void tickEffects() {
        if (!(level() instanceof ServerLevel server)) return;
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (!inst.tickServer(server, this)) {
                activeEffects.remove(inst.getEffect().value());
                inst.getEffect().value().onEffectRemoved(this, inst.getAmplifier());
            }
        }
    }

    // ------------------------------------------------------------------ damage and death

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        // Vanilla skips every type in the is_fire damage tag, lava included, under Fire
        // Resistance; this stub checks only these two types.
        if (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE)) {
            if (hasEffect(MobEffects.FIRE_RESISTANCE) || fireImmune()) return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount < 0.0F) amount = 0.0F;
        boolean bypass = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
        if (invulnerableTime > 10 && !bypass) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && !bypass) {
            double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
            if (dx * dx + dz * dz > 1.0E-8) knockback(0.4, dx, dz);
        }
        markHurt();
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel server) hurtServer(server, damageSources().fellOutOfWorld(), 4.0F);
    }

    /** Killed outright: generic-kill damage of any size (so death, its event and drops follow). */
    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    /** Armour, resistance and absorption, then health; posts LivingDamageEvent.Post with what reached the health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        // NeoForge also posts LivingDamageEvent.Pre, which can change the amount, before health
        // changes; this stub posts only Post.
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float healthDamage = amount - absorbed;
        if (healthDamage != 0.0F) setHealth(getHealth() - healthDamage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, healthDamage));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return amount;
        // Vanilla also wears down worn armour here; this stub leaves it untouched.
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(armor - amount / f, armor * 0.2F);
        g = Math.min(g, 20.0F);
        return amount * (1.0F - g / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL)) {
            amount = Math.max(amount * (1.0F - (resistance.getAmplifier() + 1) * 0.2F), 0.0F);
        }
        // Vanilla then also applies protection enchantments; this stub stops after Resistance.
        return amount;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        if (hasEffect(MobEffects.SLOW_FALLING)) return false;
        // Vanilla takes the safe distance and multiplier from attributes and posts
        // LivingFallEvent; this stub fixes the safe distance at 3 blocks.
        int damage = (int) Math.ceil((fallDistance - 3.0) * damageMultiplier);
        if (damage <= 0 || !(level() instanceof ServerLevel server)) return false;
        hurtServer(server, source, damage);
        return true;
    }

    /** Death: LivingDeathEvent (cancelling keeps it alive), drops and experience, then the death ticks. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
            level().broadcastEntityEvent(this, (byte) 3);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean killedByPlayer = lastHurtByMob instanceof net.minecraft.world.entity.player.Player;
        // Vanilla also needs the mob-loot game rule and posts LivingDropsEvent with the collected
        // drops; this stub drops directly.
        if (shouldDropLoot(level)) {
            dropFromLootTable(level, source, killedByPlayer);
            dropCustomDeathLoot(level, source, killedByPlayer);
        }
        dropEquipment(level);
        dropExperience(level, source.getEntity());
    }

    protected boolean shouldDropLoot(ServerLevel level) {
        return !isBaby();
    }

    /** The type's loot table (data/<ns>/loot_table/entities/<path>.json), rolled and dropped here. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        if (!getType().hasLootTable()) return;
        for (ItemStack stack : net.minecraft.world.level.storage.loot.LootRolls.drops("entities", EntityType.getKey(getType()), killedByPlayer, getRandom())) {
            spawnAtLocation(level, stack);
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    protected void dropExperience(ServerLevel level, @Nullable Entity killer) {
        // Vanilla counts a player only if one hurt it within the last 100 ticks, and posts
        // LivingExperienceDropEvent; here the last attacker being a player is enough, however long
        // ago.
        if (isAlwaysExperienceDropper() || lastHurtByMob instanceof net.minecraft.world.entity.player.Player) {
            int xp = getExperienceReward(level, killer);
            if (xp > 0) ExperienceOrb.award(level, position(), xp);
        }
    }

    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return 0;
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            level().broadcastEntityEvent(this, EntityEvent.POOF);
            remove(RemovalReason.KILLED);
        }
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) this.lastHurtMob = living;
        this.lastHurtMobTimestamp = tickCount;
    }

    /** Knocked back away from (x, z), reduced by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hurtMarked = true;
        Vec3 motion = getDeltaMovement();
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        Vec3 push = new Vec3(x / len, 0.0, z / len).scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    // ------------------------------------------------------------------ sounds (accepted and dropped)

    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        // Vanilla returns the generic hurt sound, and the generic death sound below; this stub
        // returns null.
        return null;
    }

    protected @Nullable SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    // ------------------------------------------------------------------ ticking

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide()) tickEffects();
        if (!level().isClientSide()) wearArmour();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        updateSwingTime();
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    /** Worn armour adds its points and toughness, one modifier per armour slot, brought up to date each tick. */
    private void wearArmour() {
        // Vanilla applies armour through the items' attribute modifiers when equipment changes;
        // this stub rebuilds these modifiers for each armour slot every server tick.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            Identifier id = Identifier.withDefaultNamespace("armor." + slot.name().toLowerCase(java.util.Locale.ROOT));
            for (boolean toughness : new boolean[] {false, true}) {
                AttributeInstance attribute = getAttribute(toughness ? Attributes.ARMOR_TOUGHNESS : Attributes.ARMOR);
                if (attribute == null) continue;
                attribute.removeModifier(id);
                double amount = getItemBySlot(slot).getItem().armorIn(slot, toughness);
                if (amount != 0.0) attribute.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /** Movement for the tick: the AI step (mobs), then motion with gravity and drag. */
    public void aiStep() {
        if (isDeadOrDying()) return;
        travel();
        if (!level().isClientSide()) pushEntities();
    }

    /** Pushes the pushable entities this one overlaps. */
    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox(), Entity::isPushable)) doPush(e);
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (Math.abs(motion.x) < 0.003) motion = new Vec3(0.0, motion.y, motion.z);
        if (Math.abs(motion.y) < 0.003) motion = new Vec3(motion.x, 0.0, motion.z);
        if (Math.abs(motion.z) < 0.003) motion = new Vec3(motion.x, motion.y, 0.0);
        setDeltaMovement(motion);
        if (motion.lengthSqr() > 0.0) move(motion);
        applyGravity();
        // Vanilla takes ground drag from the block's friction (0.6 × 0.91 = 0.546 for most blocks,
        // more on ice) and moves differently in water and lava; this stub uses fixed values.
        double drag = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * drag, after.y * 0.98, after.z * drag);
        if (hasEffect(MobEffects.LEVITATION)) {
            int amp = getEffect(MobEffects.LEVITATION).getAmplifier();
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x, m.y + (0.05 * (amp + 1) - m.y) * 0.2, m.z);
        } else if (hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y < -0.01) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x, -0.01, m.z);
            resetFallDistance();
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    // ------------------------------------------------------------------ save and load

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        output.putFloat("AbsorptionAmount", getAbsorptionAmount());
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) output.putDouble("MaxHealthBase", maxHealth.getBaseValue());
        int i = 0;
        // Vanilla saves every attribute and the effects as lists; this stub saves only the
        // max-health base and flat Effect<i> keys.
        for (MobEffectInstance inst : activeEffects.values()) {
            String id = inst.getEffect().unwrapKey().map(k -> k.identifier().toString()).orElse(null);
            if (id == null) continue;
            output.putString("Effect" + i + ".id", id);
            output.putInt("Effect" + i + ".duration", inst.getDuration());
            output.putInt("Effect" + i + ".amplifier", inst.getAmplifier());
            output.putBoolean("Effect" + i + ".ambient", inst.isAmbient());
            output.putBoolean("Effect" + i + ".visible", inst.isVisible());
            output.putBoolean("Effect" + i + ".icon", inst.showIcon());
            i++;
        }
        output.putInt("Effects", i);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(input.getDoubleOr("MaxHealthBase", maxHealth.getBaseValue()));
        int n = input.getIntOr("Effects", 0);
        for (int i = 0; i < n; i++) {
            String key = "Effect" + i + ".";
            input.getString(key + "id").ifPresent(id -> {
                MobEffect effect = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT
                        .getValue(net.minecraft.resources.Identifier.parse(id));
                if (effect == null) return;
                // Vanilla puts loaded effects straight into the map; going through addEffect here
                // also runs canBeAffected and onEffectStarted.
                addEffect(new MobEffectInstance(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect),
                        input.getIntOr(key + "duration", 0), input.getIntOr(key + "amplifier", 0),
                        input.getBooleanOr(key + "ambient", false), input.getBooleanOr(key + "visible", true),
                        input.getBooleanOr(key + "icon", true)));
            });
        }
        setAbsorptionAmount(input.getFloatOr("AbsorptionAmount", 0.0F));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
    }
}
