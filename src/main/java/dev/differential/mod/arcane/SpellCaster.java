/*
 * Resolves a player's spell cast on the server. cast checks the selected spell, its cooldown and
 * the mana cost, then derives a power value and hands it to apply. Only if apply reports success
 * does cast spend mana, apply strain, record the cooldown and sync. The per-spell cooldown map and
 * the mana pool live in the player's ArcanaData, which cast both reads and writes. apply switches
 * on the spell, and shares helpers with it: beam, firstTarget and line for ray spells, feet for
 * teleports, and moveHeat for the heat spells, which push heat into a thermal installation member
 * block.
 */
package dev.differential.mod.arcane;

import dev.differential.core.arcane.Arcana;
import dev.differential.core.arcane.ManaPool;
import dev.differential.core.topology.InstallationBuilder;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.item.FieldKitItem;
import dev.differential.mod.sim.InstallationManager;
import dev.differential.mod.world.Climate;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.sovereign.StringbinderItem;
import dev.differential.mod.world.sovereign.VfxRay;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Spell resolution. A cast checks cooldown and mana, executes the spell's
 * effect at a power scaled by the focus and how full the pool is, and then
 * spends mana. Server only.
 */
public final class SpellCaster {
    /**
     * Heat moved by one KINDLE or QUENCH cast at power 1, scaled linearly by power, so power 1.4
     * moves 70,000 either way.
     */
    public static final double HEAT_PER_CAST = 50_000.0;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private SpellCaster() {}

    /** Attempts to cast the selected spell. Returns whether it fired. */
    public static boolean cast(ServerPlayer player, ItemStack focusStack, FocusItem focusItem) {
        // The cooldown map, the selected spell and the mana pool all live on this attachment;
        // every change below is made to it and sent to the client by the sync at the end.
        ArcanaData data = player.getData(ArcaneRegistry.ARCANA.get());
        Spell spell = data.selectedSpell();
        if (spell == null) {
            player.sendOverlayMessage(Component.translatable("message.differential.spell.none_known"));
            return false;
        }
        // Cooldowns are stored as absolute game ticks at 20 ticks per second; ready 1000 and now
        // 970 show "1.5" seconds left.
        long now = player.level().getGameTime();
        Long ready = data.cooldownUntil.get(spell);
        // A missing entry means the spell has no cooldown recorded, and now equal to ready already
        // counts as ready.
        if (ready != null && now < ready) {
            player.sendOverlayMessage(Component.translatable(
                    "message.differential.spell.cooldown",
                    Component.translatable(spell.nameKey()),
                    String.format("%.1f", (ready - now) / 20.0)));
            return false;
        }

        // Read once and used three times: for power, for mana growth on spend, and for cooldown
        // reduction.
        ArcaneBonuses bonus = ArcaneBonuses.of(player);
        // The cost is rounded up after the focus multiplier, so a base cost of 15 at 1.1 costs 17.
        double cost = Math.ceil(spell.cost * focusItem.type().costMultiplier);
        ManaPool pool = data.pool();
        // This only checks mana; nothing is spent until the effect succeeds, so a cast that finds
        // no target costs no mana and starts no cooldown.
        if (pool.mana() < cost) {
            player.sendOverlayMessage(Component.translatable(
                    "message.differential.spell.no_mana", (int) cost, (int) pool.mana()));
            return false;
        }

        // Resolve power: focus rank + set bonus + school affinity, together
        // with how full the pool is.
        double affinity = spell.school.name().equalsIgnoreCase(FocusItem.gem(focusStack)) ? 0.2 : 0.0;
        // The gem match (0.2) and a full gear set of the spell's school both add, so they stack.
        if (bonus.fullSet() != null && bonus.fullSet().school == spell.school) affinity += GearSet.SCHOOL_BONUS;
        // Strain is judged on mana left after this spend; with capacity 200, mana 40 and cost 25,
        // 15 remains, which is strained if the fraction is 0.1.
        boolean strainedAfter = pool.mana() - cost < ManaPool.STRAIN_FRACTION * pool.capacity();
        // pool.fraction() is taken before spending, so power reflects how full the pool was going
        // into the cast.
        double power = Arcana.spellPower(
                FocusItem.rank(focusStack), bonus.spellPower() + focusItem.type().powerBonus,
                affinity, pool.fraction(), strainedAfter);

        // A false here leaves mana, cooldowns and synced data untouched.
        if (!apply(player, spell, power)) {
            return false;
        }

        // The gear growth multiplier is passed with the cost, and how it is applied is up to
        // ManaPool.
        pool.spend(cost, bonus.growthMultiplier());
        if (strainedAfter) {
            // Mana strain: dropping below a tenth of capacity tires the caster.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 200));
        }
        // Cooldown ticks are the base times the focus multiplier times what the reduction leaves,
        // rounded up; for example 100 × 0.9 × 0.8 gives 72.
        int cd = (int) Math.ceil(spell.cooldown * focusItem.type().cooldownMultiplier
                * (1.0 - bonus.cooldownReduction()));
        // Stored as an absolute tick to match the check at the top of cast.
        data.cooldownUntil.put(spell, now + cd);
        // Also puts the vanilla item cooldown on the focus stack, using the same tick count.
        player.getCooldowns().addCooldown(focusStack, cd);
        // Runs only after mana, strain and cooldown are all updated, so the client gets the whole
        // result.
        ArcaneEvents.sync(player, data, true);
        return true;
    }

    // ------------------------------------------------------------------
    // Effects

    private static boolean apply(ServerPlayer p, Spell spell, double power) {
        // Runs one spell's effect. It returns false only in cases that find nothing to act on: no
        // chain target, no heat member, a geyser miss, no snare target, no foes to smite, or a
        // survey miss. Beam spells always return true, so a beam that hits nothing still costs
        // mana.
        ServerLevel level = p.level();
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();

        switch (spell) {
            case EMBER_BOLT -> {
                // The fireball's speed comes from the look vector scaled by 1.5; power does not
                // enter this spell.
                SmallFireball bolt = new SmallFireball(level, p, look.scale(1.5));
                // Starts 0.6 blocks ahead of the eye along the look direction.
                bolt.setPos(eye.add(look.scale(0.6)));
                level.addFreshEntity(bolt);
                sound(p, SoundEvents.BLAZE_SHOOT);
            }
            // Range 24 and damage 9 × damageScale, so power 2 deals about 14.6. Slowness is level
            // II, and the freeze timer is raised to 120 but never lowered.
            case FROST_LANCE -> beam(p, 24, ParticleTypes.SNOWFLAKE, target -> {
                target.hurtServer(level, p.damageSources().indirectMagic(p, p),
                        (float) (9.0 * damageScale(power)));
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), 120));
            }, SoundEvents.GLASS_BREAK);
            case STONE_SPIKES -> {
                // The yaw, in radians from the look's x and z, orients each fang.
                float yaw = (float) Math.atan2(look.z, look.x);
                // The fang count is 6 × power, capped at power 2 and rounded: power 0.5 gives 3,
                // 1.3 gives 8, and the most is 12.
                int count = (int) Math.round(6.0 * Math.min(2.0, power));
                for (int i = 1; i <= count; i++) {
                    // Steps 1.25 blocks per fang using only the look's horizontal parts, so a
                    // steep look packs the fangs closer together.
                    Vec3 at = p.position().add(look.x * i * 1.25, 0, look.z * i * 1.25);
                    // The warmup of i × 2 ticks makes the fangs rise in order outward, each at the
                    // floor of the caster's feet height.
                    level.addFreshEntity(new EvokerFangs(level, at.x, Math.floor(p.getY()), at.z,
                            yaw, i * 2, p));
                }
                sound(p, SoundEvents.EVOKER_CAST_SPELL);
            }
            // Knockback of 1.5 × power takes the direction the hit comes from, so passing the
            // negated look pushes the target away from the caster.
            case GALE_SPEAR -> beam(p, 20, ParticleTypes.CLOUD, target -> {
                target.hurtServer(level, p.damageSources().indirectMagic(p, p),
                        (float) (6.0 * damageScale(power)));
                target.knockback(1.5 * power, -look.x, -look.z);
            }, SoundEvents.BREEZE_SHOOT);
            case SHADOW_STEP -> {
                // The step reaches 10 × power blocks, capped at 15.
                BlockHitResult hit = level.clip(new ClipContext(eye,
                        eye.add(look.scale(10.0 * Math.min(1.5, power))),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // Backs off 0.8 blocks from the hit point toward the caster so the landing spot is
                // not inside the block face.
                Vec3 to = hit.getLocation().subtract(look.scale(0.8));
                particles(level, ParticleTypes.PORTAL, p.position(), 24);
                // The height comes from feet and is clamped to the level's minimum Y.
                p.teleportTo(to.x, Math.max(feet(p, hit, to), level.getMinY()), to.z);
                // Resetting fall distance keeps a fall that was already under way from hurting on
                // landing.
                p.resetFallDistance();
                sound(p, SoundEvents.ENDERMAN_TELEPORT);
            }
            case WITHERING_HEX -> beam(p, 20, ParticleTypes.SMOKE, target -> {
                // Wither II lasts 120 × power ticks, truncated, so power 1.5 gives 180; Weakness
                // lasts 200 × power.
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, (int) (120 * power), 1));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, (int) (200 * power)));
            }, SoundEvents.WITHER_SHOOT);
            case RADIANT_LANCE -> beam(p, 28, ParticleTypes.END_ROD, target -> {
                // Holy damage burns the undead harder.
                float dmg = (float) (9.0 * damageScale(power)
                        * (target.isInvertedHealAndHarm() ? 2 : 1));
                target.hurtServer(level, p.damageSources().indirectMagic(p, p), dmg);
                // Glowing for 200 ticks marks the target whether or not it is undead.
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200));
            }, SoundEvents.AMETHYST_BLOCK_CHIME);
            case ARC_DISCHARGE -> {
                // Chain lightning: leaps to the nearest unhit entity within 6 blocks, up to 4 hits.
                List<LivingEntity> hit = new ArrayList<>();
                Vec3 from = eye;
                // The first link comes from the look ray (16 blocks). Each later link is the
                // nearest living entity, by squared distance, in a box six blocks around the last
                // one hit.
                LivingEntity next = firstTarget(p, 16);
                // The loop stops at four hits or when no unhit candidate is left.
                while (next != null && hit.size() < 4) {
                    hit.add(next);
                    next.hurtServer(level, p.damageSources().indirectMagic(p, p),
                            (float) (7.0 * damageScale(power)));
                    // Each spark line runs from the previous link's eyes (at first the caster's)
                    // to this target's.
                    line(level, ParticleTypes.ELECTRIC_SPARK, from, next.getEyePosition());
                    from = next.getEyePosition();
                    LivingEntity cur = next;
                    // The filter leaves out only the caster, dead entities and those already hit,
                    // so other players can be chained.
                    next = level.getEntitiesOfClass(LivingEntity.class,
                                    cur.getBoundingBox().inflate(6.0),
                                    e -> e != p && !hit.contains(e) && e.isAlive())
                            .stream().min((a, b) -> Double.compare(a.distanceToSqr(cur), b.distanceToSqr(cur)))
                            .orElse(null);
                }
                // This is the spell's only failure path, and it happens only when even the
                // look-ray target was absent.
                if (hit.isEmpty()) {
                    p.sendOverlayMessage(Component.translatable("message.differential.spell.no_target"));
                    return false;
                }
                sound(p, SoundEvents.LIGHTNING_BOLT_IMPACT);
            }
            case MEND -> {
                // Heal the looked-at ally, or yourself.
                LivingEntity t = firstTarget(p, 12);
                // Anything that is not an Enemy counts as an ally; with no target, or a hostile
                // one, the caster heals. Healing is 8 × power, not damage-scaled.
                LivingEntity who = (t != null && !(t instanceof Enemy)) ? t : p;
                who.heal((float) (8.0 * power));
                particles(level, ParticleTypes.HEART, who.position().add(0, 1.0, 0), 6);
                sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE);
            }
            case WARD -> {
                // The absorption level is floor(power), capped at 4; power 1.7 gives amplifier 1
                // (Absorption II) for 600 ticks.
                p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600,
                        Math.min(4, (int) Math.floor(power))));
                sound(p, SoundEvents.ARMOR_EQUIP_NETHERITE.value());
            }
            case AEGIS -> {
                // Resistance, one level stronger at power 1.5 and above.
                int amp = power >= 1.5 ? 1 : 0;
                p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE,
                        (int) (120 * Math.min(2.0, power)), amp));
                particles(level, ParticleTypes.END_ROD, p.position().add(0, 1.0, 0), 16);
                sound(p, SoundEvents.BEACON_POWER_SELECT);
            }
            case SECOND_WIND -> {
                // Heals 6 × power, linear in power.
                p.heal((float) (6.0 * power));
                p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
                // Collects the effects into a list before removing them, so the active-effect map
                // is not changed while it is streamed. isBeneficial is true only for the
                // beneficial category, so neutral effects are removed too.
                p.getActiveEffects().stream()
                        .filter(e -> !e.getEffect().value().isBeneficial())
                        .map(MobEffectInstance::getEffect).toList()
                        .forEach(p::removeEffect);
                p.clearFire();
                p.setTicksFrozen(0);
                particles(level, ParticleTypes.HAPPY_VILLAGER, p.position().add(0, 1.0, 0), 12);
                sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE);
            }
            case FEATHER_STEP -> {
                // 600 × power ticks, which is 30 seconds at power 1.
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, (int) (600 * power)));
                sound(p, SoundEvents.PHANTOM_FLAP);
            }
            case UPDRAFT -> {
                // Setting delta then marking it dirty so the new velocity
                // is sent to the client.
                p.setDeltaMovement(p.getDeltaMovement().add(0, 1.0 + 0.4 * power, 0));
                p.hurtMarked = true;
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80));
                particles(level, ParticleTypes.GUST, p.position(), 3);
                sound(p, SoundEvents.BREEZE_JUMP);
            }
            case NIGHT_EYE -> {
                // 3600 × power ticks, three minutes at power 1.
                p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, (int) (3600 * power)));
                sound(p, SoundEvents.ENDER_EYE_DEATH);
            }
            case KINDLE, QUENCH -> {
                // moveHeat's result becomes the cast's result. Kindle passes positive joules and
                // Quench negative.
                return moveHeat(p, spell == Spell.KINDLE
                        ? HEAT_PER_CAST * power
                        : -HEAT_PER_CAST * power);
            }
            case MAGMA_GEYSER -> {
                // A targeted eruption: launches whatever stands on the spot
                // and sets it alight.
                LivingEntity t = firstTarget(p, 24);
                Vec3 at;
                // A looked-at entity within 24 blocks wins; otherwise the block the ray hits is
                // used, and a miss fails the cast.
                if (t != null) {
                    at = t.position();
                } else {
                    BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(24.0)),
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                    if (hit.getType() == HitResult.Type.MISS) {
                        p.sendOverlayMessage(Component.translatable("message.differential.spell.no_target"));
                        return false;
                    }
                    at = hit.getLocation();
                }
                // Everything alive except the caster within 1.6 blocks sideways and 2.5 vertically
                // of the spot is affected.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(1.6, 2.5, 1.6),
                        e -> e != p && e.isAlive())) {
                    // Only entities that actually took damage are ignited and lifted, so immune
                    // ones are not launched.
                    if (e.hurtServer(level, p.damageSources().indirectMagic(p, p),
                            (float) (5.0 * damageScale(power)))) {
                        // Burn time is 4 × power seconds, capped at power 2 and truncated; power
                        // 1.3 gives 5.
                        e.igniteForSeconds((int) (4 * Math.min(2.0, power)));
                        // Knockback resistance reduces the lift.
                        double lift = (0.9 + 0.2 * Math.min(2.0, power))
                                * (1.0 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
                        // With power 1 and knockback resistance 0.6, lift is 1.1 × 0.4 = 0.44;
                        // near-total resistance leaves too little lift, and the push is skipped.
                        if (lift > 0.05) {
                            e.push(0, lift, 0);
                            e.hurtMarked = true;
                        }
                    }
                }
                level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 30, 0.6, 1.2, 0.6, 0.2);
                level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 1.0, at.z, 60, 0.4, 2.2, 0.4, 0.05);
                level.playSound(null, BlockPos.containing(at), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 1.0f, 1.3f);
            }
            case GLACIAL_PRISON -> beam(p, 20, ParticleTypes.SNOWFLAKE, target -> {
                target.hurtServer(level, p.damageSources().indirectMagic(p, p),
                        (float) (5.0 * damageScale(power)));
                // Slowness amplifier 5 (level VI) for 80 × power ticks all but stops movement.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, (int) (80 * power), 5));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, (int) (80 * power), 1));
                // Freezes fully, with 100 ticks beyond the freeze threshold.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(),
                        target.getTicksRequiredToFreeze() + 100));
                // The snowball burst is centred at half the target's height.
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, target.getX(), target.getY(0.5),
                        target.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
            }, SoundEvents.GLASS_PLACE);
            case SUNFLARE -> {
                // A wave of radiance: burns, blinds and marks every enemy in
                // reach. The undead take double damage.
                double r = 6.0 + 2.0 * Math.min(2.0, power);
                // The count only decides the empty message; the cast still succeeds with no hits,
                // so mana is spent.
                int hit = 0;
                // The reach is 6 + 2 × power (8 at power 1, at most 10), as a box around the
                // caster, and only Enemy entities are hit.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(r),
                        e -> e instanceof Enemy && e.isAlive())) {
                    float dmg = (float) (6.0 * damageScale(power)
                            * (e.isInvertedHealAndHarm() ? 2 : 1));
                    e.hurtServer(level, p.damageSources().indirectMagic(p, p), dmg);
                    // Burn time is a fixed 3 seconds, not scaled by power.
                    e.igniteForSeconds(3.0f);
                    e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200));
                    hit++;
                }
                level.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY(1.0), p.getZ(),
                        80, r / 2, 1.0, r / 2, 0.1);
                level.sendParticles(ParticleTypes.WAX_OFF, p.getX(), p.getY(1.0), p.getZ(),
                        40, r / 3, 0.8, r / 3, 0.5);
                sound(p, SoundEvents.BEACON_ACTIVATE);
                if (hit == 0) {
                    p.sendOverlayMessage(Component.translatable("message.differential.spell.sunflare_empty"));
                }
            }
            case GRAVITY_WELL -> {
                // Drags everything nearby to the point you're looking at.
                // Players are exempt.
                BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(16.0)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // On a miss the clip returns the ray's far end, so the well can form 16 blocks out
                // in open air.
                Vec3 at = hit.getLocation().subtract(look.scale(0.5));
                // The radius is 7 + 2 × power, 9 at power 1 and at most 11.
                double r = 7.0 + 2.0 * Math.min(2.0, power);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(r),
                        e -> e != p && e.isAlive() && !(e instanceof Player))) {
                    // Velocity is replaced, not added, and scales with the distance: a mob 8
                    // blocks away with no resistance moves at 2.8 toward the point, with an added
                    // upward 0.15.
                    Vec3 pull = at.subtract(e.position());
                    // Heavy mobs yield proportionally less.
                    double give = 1.0 - e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
                    // Mobs with near-total knockback resistance are not moved, but they are still
                    // damaged and slowed below.
                    if (give > 0.05) {
                        e.setDeltaMovement(pull.scale(0.35 * give).add(0, 0.15 * give, 0));
                        e.hurtMarked = true;
                    }
                    e.hurtServer(level, p.damageSources().indirectMagic(p, p),
                            (float) (3.0 * damageScale(power)));
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
                }
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y, at.z,
                        120, r / 3, r / 3, r / 3, 0.2);
                level.playSound(null, BlockPos.containing(at),
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.2f, 0.5f);
            }
            case THERMAL_SHIFT -> {
                // Equilibrium lasts 1200 × power ticks, one minute at power 1; fire and freezing
                // are cleared at once.
                p.addEffect(new MobEffectInstance(Climate.EQUILIBRIUM, (int) (1200 * power)));
                p.clearFire();
                p.setTicksFrozen(0);
                particles(level, ParticleTypes.FLAME, p.position().add(0, 1.0, 0), 12);
                particles(level, ParticleTypes.SNOWFLAKE, p.position().add(0, 1.0, 0), 12);
                sound(p, SoundEvents.BEACON_POWER_SELECT);
            }
            case STRING_SNARE -> {
                // Needs a living target on the look ray within 28 blocks; otherwise it fails and
                // costs nothing.
                LivingEntity t = firstTarget(p, 28);
                if (t == null) {
                    p.sendOverlayMessage(Component.translatable("message.differential.spell.no_target"));
                    return false;
                }
                // Draws a string-style ray from the caster's eye to the target.
                VfxRay.spawn(level, eye, p,
                        StringbinderItem.HAND,
                        t.position(), t,
                        VfxRay.Style.STRING, 0.1f, 14);
                t.hurtServer(level, p.damageSources().indirectMagic(p, p),
                        (float) (10.0 * damageScale(power)));
                t.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, (int) (60 * power), 4));
                // Replaces the target's velocity with 0.8 toward the caster plus 0.25 upward,
                // reeling it in.
                t.setDeltaMovement(p.position().subtract(t.position())
                        .normalize().scale(0.8).add(0, 0.25, 0));
                t.hurtMarked = true;
                particles(level, SovereignRegistry.STRING_SPARK.get(), t.position().add(0, 1.0, 0), 16);
                sound(p, SoundEvents.CROSSBOW_SHOOT);
            }
            case CATACLYSM -> {
                // Four blasts in a 2x2 pattern where the look ray lands,
                // up to 96 blocks out. They don't break blocks.
                BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(96.0)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // A miss yields the ray's end 96 blocks out, so the blasts can go off in midair.
                Vec3 at = hit.getLocation();
                for (int i = 0; i < 4; i++) {
                    // i % 2 and i / 2 place the four centres at ±1.5 on x and z; i = 3 is (+1.5,
                    // +1.5). Each blast has strength 6 × power, capped at 18, and NONE leaves
                    // blocks intact.
                    level.explode(p, at.x + (i % 2) * 3 - 1.5, at.y, at.z + (i / 2) * 3 - 1.5,
                            (float) (6.0 * Math.min(3.0, power)), false,
                            Level.ExplosionInteraction.NONE);
                }
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 3, 2.0, 1.0, 2.0, 0);
            }
            case SMITE -> {
                // Lightning on every enemy within 40 blocks, credited to the caster.
                List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(40),
                        e -> e instanceof Enemy && e.isAlive());
                // Each foe takes 40 × power magic damage on top of the bolt, linear in power
                // rather than damage-scaled.
                for (LivingEntity foe : foes) {
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level,
                            EntitySpawnReason.TRIGGERED);
                    // If the bolt cannot be created, that foe is skipped entirely, including the
                    // extra damage.
                    if (bolt == null) continue;
                    bolt.snapTo(foe.getX(), foe.getY(), foe.getZ());
                    // Crediting the caster makes the bolt count as the player's doing.
                    bolt.setCause(p);
                    level.addFreshEntity(bolt);
                    foe.hurtServer(level, p.damageSources().indirectMagic(p, p),
                            (float) (40.0 * power));
                }
                // Checked after the loop; with no foes nothing has been spawned, so failing here
                // is clean.
                if (foes.isEmpty()) {
                    p.sendOverlayMessage(Component.translatable("message.differential.spell.no_target"));
                    return false;
                }
            }
            // A kill damage source with the largest float on the first target within 96 blocks;
            // power is not used.
            case ANNIHILATE -> beam(p, 96, ParticleTypes.SONIC_BOOM, target ->
                    target.hurtServer(level, p.damageSources().genericKill(), Float.MAX_VALUE),
                    SoundEvents.WARDEN_SONIC_BOOM);
            case BLINK -> {
                BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(96.0)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // Same landing logic as Shadow Step but with a fixed 96-block reach.
                Vec3 to = hit.getLocation().subtract(look.scale(0.8));
                particles(level, ParticleTypes.REVERSE_PORTAL, p.position(), 32);
                p.teleportTo(to.x, Math.max(feet(p, hit, to), level.getMinY()), to.z);
                p.resetFallDistance();
                sound(p, SoundEvents.ENDERMAN_TELEPORT);
            }
            case RESTORATION -> {
                // Sets full health, food level 20 and saturation 20.
                p.setHealth(p.getMaxHealth());
                p.getFoodData().setFoodLevel(20);
                p.getFoodData().setSaturation(20.0f);
                p.clearFire();
                p.setTicksFrozen(0);
                // Iterates a copy so removing effects cannot disturb the loop; unlike Second Wind,
                // only HARMFUL effects go and neutral ones stay.
                for (MobEffectInstance e : new ArrayList<>(p.getActiveEffects())) {
                    if (e.getEffect().value().getCategory()
                            == MobEffectCategory.HARMFUL) {
                        p.removeEffect(e.getEffect());
                    }
                }
                // cast spends the cost after apply returns, so that spend is taken from this
                // refill.
                p.getData(ArcaneRegistry.ARCANA.get()).pool().restore(Double.MAX_VALUE);
                particles(level, ParticleTypes.HEART, p.position().add(0, 1.0, 0), 12);
                sound(p, SoundEvents.PLAYER_LEVELUP);
            }
            case ZENITH -> {
                // Sets day and clears the weather through the vanilla commands.
                MinecraftServer server = level.getServer();
                // Runs as the server's command source with output suppressed, in the caster's
                // level, so the player needs no command permission.
                CommandSourceStack source = server.createCommandSourceStack()
                        .withSuppressedOutput().withLevel(level);
                server.getCommands().performPrefixedCommand(source, "time set day");
                server.getCommands().performPrefixedCommand(source, "weather clear");
                sound(p, SoundEvents.BEACON_ACTIVATE);
            }
            case SURVEY -> {
                // OUTLINE shapes let blocks without collision be surveyed; a miss fails silently
                // with no message.
                BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(32.0)),
                        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
                if (hit.getType() != HitResult.Type.BLOCK) return false;
                FieldKitItem.survey(level, hit.getBlockPos(),
                        hit.getDirection(), p, 2);
                sound(p, SoundEvents.AMETHYST_CLUSTER_STEP);
            }
        }
        return true;
    }

    /** Applies heat to the installation member the player is looking at. */
    private static boolean moveHeat(ServerPlayer p, double joules) {
        // Called only by Kindle and Quench, with signed joules already scaled by power.
        ServerLevel level = p.level();
        Vec3 eye = p.getEyePosition();
        // Uses the OUTLINE shape with a 16-block reach.
        BlockHitResult hit = level.clip(new ClipContext(eye,
                eye.add(p.getLookAngle().scale(16.0)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p));
        BlockPos pos = hit.getBlockPos();
        // Fails unless the ray hit a block whose block entity is a MemberBlockEntity with a node.
        if (hit.getType() != HitResult.Type.BLOCK
                || !(level.getBlockEntity(pos) instanceof MemberBlockEntity m) || m.node() == null) {
            p.sendOverlayMessage(Component.translatable("message.differential.spell.needs_thermal"));
            return false;
        }
        Optional<InstallationBuilder.Built> built = InstallationManager.of(level).installationAt(pos);
        // A member outside any installation fails silently, without the needs-thermal message.
        if (built.isEmpty()) return false;
        // The signed joules go to the member's node in its installation's thermal network.
        built.get().installation().thermal().exchangeHeat(m.node(), joules);
        particles(level, joules > 0 ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                Vec3.atCenterOf(pos), 16);
        sound(p, joules > 0 ? SoundEvents.FIRECHARGE_USE : SoundEvents.POWDER_SNOW_STEP);
        return true;
    }

    /**
     * Power's effect on damage. Linear up to a power of 1 (a weak cast hits
     * weakly) but sub-linear above it.
     */
    static double damageScale(double power) {
        // The curve is continuous at 1: power 0.5 gives 0.5, power 2 about 1.62, and power 3 about
        // 2.16.
        return power <= 1.0 ? power : Math.pow(power, 0.7);
    }

    // ------------------------------------------------------------------
    // Targeting

    private interface OnHit {
        /**
         * Lambdas in apply implement this and capture the level and the power.
         */
        void hit(LivingEntity target);
    }

    private static void beam(ServerPlayer p, double range, ParticleOptions particle,
                             OnHit onHit, SoundEvent sound) {
        // With no target the beam is drawn to the first block or its full range, and the sound
        // still plays, so the cast counts as a success.
        ServerLevel level = p.level();
        Vec3 eye = p.getEyePosition();
        LivingEntity target = firstTarget(p, range);
        Vec3 end = target != null
                ? target.getEyePosition()
                : level.clip(new ClipContext(eye, eye.add(p.getLookAngle().scale(range)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).getLocation();
        // The particle line starts half a block ahead of the eye.
        line(level, particle, eye.add(p.getLookAngle().scale(0.5)), end);
        if (target != null) {
            onHit.hit(target);
        }
        sound(p, sound);
    }

    /** Nearest living entity along the look ray, stopping at blocks. */
    private static @Nullable LivingEntity firstTarget(ServerPlayer p, double range) {
        // Returns null when nothing living lies on the ray before a block.
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        BlockHitResult wall = p.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (wall.getType() != HitResult.Type.MISS) {
            // Shortening the ray to the wall excludes entities behind blocks.
            end = wall.getLocation();
        }
        // The candidate search box is the caster's box swept along the look ray, widened by one
        // block.
        AABB box = p.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0);
        // The filter skips the caster and dead entities, and range squared caps the hit distance.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end, box,
                e -> e instanceof LivingEntity && e.isAlive() && e != p, range * range);
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }

    private static void line(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        // About three particles per block with at least four segments; a 10-block line has 30
        // segments and 31 particles. A zero-length line still yields 4 segments and never divides
        // by zero.
        int n = (int) Math.max(4, d.length() * 3);
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.add(d.scale(i / (double) n));
            level.sendParticles(particle, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    /** Where a step to {@code to} sets the caster's feet: on a floor the ray hit, else just under the eye line. */
    private static double feet(ServerPlayer p, BlockHitResult hit, Vec3 to) {
        // Landing on an upward face puts the feet on it; otherwise the eyes end about 0.2 below
        // the target point. With eye height 1.62 and to.y 70, the feet go to 68.58.
        return hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP
                ? hit.getLocation().y : to.y - p.getEyeHeight() + 0.2;
    }

    private static void particles(ServerLevel level, ParticleOptions particle, Vec3 at, int n) {
        // Sends n particles spread 0.4 sideways and 0.5 vertically at speed 0.05.
        level.sendParticles(particle, at.x, at.y, at.z, n, 0.4, 0.5, 0.4, 0.05);
    }

    private static void sound(ServerPlayer p, SoundEvent e) {
        // A null player means everyone nearby hears it, the caster included, at volume 0.8 from
        // the caster's position.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), e, SoundSource.PLAYERS, 0.8f, 1.0f);
    }
}
