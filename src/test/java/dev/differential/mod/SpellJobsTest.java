/*
 * Checks the spell system through the Play harness and the player's ArcanaData: scrolls teach and
 * select spells, and foci cast the selected one. A cast spends mana multiplied by the focus's cost
 * factor, starts the spell's cooldown and wears the focus. Power depends on focus rank, gem, worn
 * set and how full the pool is. Most tests face a player south, set a creature a few blocks ahead,
 * cast through cast(), which tops up mana first, and then compare health, effects, motion or
 * position with fixed numbers. Failed casts report on the action-bar overlay and leave mana,
 * targets and the focus untouched.
 */
package dev.differential.mod;

import dev.differential.core.arcane.Arcana;
import dev.differential.mod.arcane.ArcanaData;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.GearSet;
import dev.differential.mod.arcane.Spell;
import dev.differential.mod.arcane.SpellScrollItem;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.world.Climate;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.sovereign.VfxRay;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Spells: scrolls teach them, foci cast them, and each spell does its own effect. */
class SpellJobsTest {

    /** A fresh survival player on a fresh site, facing south (+z) level. */
    static ServerPlayer caster() {
        ServerPlayer p = Play.player(Play.site());
        // Yaw 0 points along +z and pitch 0 is level, so the creatures placed by facing lie
        // straight down the line of sight.
        p.setYRot(0);
        p.setXRot(0);
        return p;
    }

    static ArcanaData arcana(ServerPlayer p) {
        // The player's arcane data attachment holds the known spells, the selected spell and the
        // mana pool the tests read and change.
        return p.getData(ArcaneRegistry.ARCANA.get());
    }

    static ItemStack wand() {
        return new ItemStack(ArcaneRegistry.ARCANE_WAND.get());
    }

    /** A creature of the type set down {@code ahead} blocks south of the player, which turns to look at it. */
    static <T extends Entity> T facing(ServerPlayer p, EntityType<T> type, double ahead) {
        // The creature is placed at the player's feet height on the +z axis and added to the
        // level. The player then looks at its mid-height, so a beam along the look vector meets
        // its body.
        T e = type.create(p.level(), EntitySpawnReason.TRIGGERED);
        e.setPos(p.getX(), p.getY(), p.getZ() + ahead);
        p.level().addFreshEntity(e);
        look(p, e.position().add(0, e.getBbHeight() / 2, 0));
        return e;
    }

    /** Turns the player's head to look at the point. */
    static void look(ServerPlayer p, Vec3 at) {
        Vec3 d = at.subtract(p.getEyePosition());
        // Minecraft yaw is measured from +z, with +x at -90 degrees, hence atan2(-dx, dz). A point
        // straight south gives 0.
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Pitch is positive when looking down, so it is the negated elevation angle. A point 1
        // block up and 1 block away horizontally gives -45.
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance())));
    }

    /** Reads the scroll of the spell (which selects it), tops the mana up and casts it with the focus. */
    static InteractionResult cast(ServerPlayer p, Spell spell, ItemStack focus) {
        // A scroll for a spell already known is refused and leaves the selection unchanged, so
        // casting one spell twice relies on that spell still being selected.
        Play.use(p, SpellScrollItem.of(spell));
        // The pool evidently caps at its capacity: after a cast that followed this top-up, the
        // tests expect capacity minus the cost.
        arcana(p).pool().restore(1e9);
        return Play.use(p, focus);
    }

    static MobEffectInstance effect(LivingEntity e, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> type) {
        MobEffectInstance i = e.getEffect(type);
        // Fails with the effect's name when it is missing, rather than with a null pointer at the
        // first read.
        assertNotNull(i, type.toString());
        return i;
    }

    static String name(Spell s) {
        return Play.text(s.nameKey());
    }

    @Test
    void aScrollTeachesItsSpellAndSelectsItButAKnownSpellIsRefused() {
        ServerPlayer p = caster();
        ItemStack scrolls = SpellScrollItem.of(Spell.FROST_LANCE).copyWithCount(2);
        // Learning consumes one scroll from the stack of two, selects the spell and announces it
        // in chat.
        assertEquals(InteractionResult.SUCCESS, Play.use(p, scrolls));
        assertEquals(1, scrolls.getCount());
        assertEquals(Play.text("message.differential.spell.learned", name(Spell.FROST_LANCE)), Play.chat(p));
        Play.use(p, SpellScrollItem.of(Spell.WARD));
        assertEquals(List.of("frost_lance", "ward"), arcana(p).known());
        assertEquals(Spell.WARD, arcana(p).selectedSpell());

        // A known spell is refused: nothing is consumed, the message goes to the overlay, and WARD
        // stays selected.
        assertEquals(InteractionResult.FAIL, Play.use(p, scrolls));
        assertEquals(1, scrolls.getCount());
        assertEquals(Play.text("message.differential.spell.already_known", name(Spell.FROST_LANCE)), Play.overlay(p));
        assertEquals(Spell.WARD, arcana(p).selectedSpell());
        // A scroll carrying no spell is refused and teaches nothing.
        assertEquals(InteractionResult.FAIL, Play.use(p, new ItemStack(ArcaneRegistry.SPELL_SCROLL.get())));
        assertEquals(2, arcana(p).known().size());
    }

    @Test
    void aWandCastsAtItsCostAndCooldownAndWearsByOne() {
        ServerPlayer p = caster();
        ItemStack wand = wand();
        Play.use(p, SpellScrollItem.of(Spell.FEATHER_STEP));
        assertEquals(InteractionResult.SUCCESS, Play.use(p, wand));
        // The wand costs 0.85 of base, rounded up: ceil(8 × 0.85) = ceil(6.8) = 7, which takes the
        // pool from 100 to 93.
        assertEquals(100 - Math.ceil(8 * 0.85), arcana(p).pool().mana(), 1e-9);
        assertEquals(600, effect(p, MobEffects.SLOW_FALLING).getDuration());
        assertEquals(1, wand.getDamageValue());
        // The cooldown is scaled the same way: ceil(20 × 0.80) = 16 ticks, shown in the message as
        // 16 / 20 = "0.8" seconds.
        int cooldown = (int) Math.ceil(20 * 0.80);
        assertTrue(p.getCooldowns().isOnCooldown(wand));

        // The spell's own cooldown holds for every focus (the game holds the wand itself back too).
        ItemStack staff = new ItemStack(ArcaneRegistry.ARCANE_STAFF.get());
        // The staff is refused while FEATHER_STEP's cooldown runs, and an unused focus takes no
        // wear.
        assertEquals(InteractionResult.FAIL, Play.use(p, staff));
        assertEquals(Play.text("message.differential.spell.cooldown", name(Spell.FEATHER_STEP),
                String.format("%.1f", cooldown / 20.0)), Play.overlay(p));
        assertEquals(0, staff.getDamageValue());
        // Exactly the computed sixteen ticks clear both the item cooldown and the spell's
        // cooldown.
        Play.tick(cooldown);
        assertFalse(p.getCooldowns().isOnCooldown(wand));
        assertEquals(InteractionResult.SUCCESS, Play.use(p, staff));
        assertEquals(1, staff.getDamageValue());
    }

    @Test
    void powerFollowsTheFocusRankItsGemAndTheWornSetsSchool() {
        ServerPlayer p = caster();
        for (int i = 0; i < 4; i++) {
            // The four pieces of the set go on in head, chest, legs, feet order, matched by index
            // to the order of Gear.PIECES.
            p.setItemSlot(new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                    EquipmentSlot.FEET}[i], new ItemStack(Gear.PIECES.get(GearSet.CRYOMANCER).get(i).get()));
        }
        Play.tick(1);
        ItemStack staff = ArcaneRegistry.forged(Gear.ARCANE_GREATSTAFF.get(), 2, "glacies");
        Play.use(p, SpellScrollItem.of(Spell.FROST_LANCE));
        LivingEntity golem = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        double mana = arcana(p).pool().mana(), cap = arcana(p).pool().capacity();
        // The greatstaff costs 1.25 of base: ceil(15 × 1.25) = ceil(18.75) = 19.
        double cost = Math.ceil(15 * 1.25);
        // The expected power comes from Arcana.spellPower itself, with the rare rank, the set's
        // bonus plus 0.45, the added 0.2 and 0.25, the mana fraction before the cast, and a strain
        // flag that is true when the cost leaves less than a tenth of capacity.
        double power = Arcana.spellPower(Arcana.Rank.RARE, GearSet.CRYOMANCER.fullSetSpellPower + 0.45,
                0.2 + 0.25, mana / cap, mana - cost < 0.1 * cap);
        assertEquals(InteractionResult.SUCCESS, Play.use(p, staff));
        // Staff damage here is 9 × power^0.7, taken from the glacial golem's 80 health.
        assertEquals(80 - 9 * Math.pow(power, 0.7), golem.getHealth(), 1e-3);
        assertEquals(mana - cost, arcana(p).pool().mana(), 1e-9);
        assertEquals(1, staff.getDamageValue());
    }

    @Test
    void theSpellbladeAndTheCreativeWandDoNotWearAndTheCreativeWandCostsNothing() {
        ServerPlayer p = caster();
        ItemStack blade = new ItemStack(ArcaneRegistry.SPELLBLADE.get());
        // The spellblade casts without losing durability.
        assertEquals(InteractionResult.SUCCESS, cast(p, Spell.NIGHT_EYE, blade));
        assertEquals(0, blade.getDamageValue());
        ItemStack creative = new ItemStack(Gear.CREATIVE_WAND.get());
        double mana = arcana(p).pool().mana();
        // After WARD is learned, two creative-wand casts change neither the mana nor the wand's
        // damage, and the absorption they give ends at amplifier 4.
        Play.use(p, SpellScrollItem.of(Spell.WARD));
        assertEquals(InteractionResult.SUCCESS, Play.use(p, creative));
        assertEquals(InteractionResult.SUCCESS, Play.use(p, creative));
        assertEquals(mana, arcana(p).pool().mana(), 1e-9);
        assertEquals(0, creative.getDamageValue());
        assertEquals(4, effect(p, MobEffects.ABSORPTION).getAmplifier());
    }

    @Test
    void withNoSpellKnownOrShortOfManaNothingIsCastAndAStrainedCastTiresTheCaster() {
        ServerPlayer p = caster();
        ItemStack wand = wand();
        // With no spell known, the cast fails on the overlay and the wand takes no wear.
        assertEquals(InteractionResult.FAIL, Play.use(p, wand));
        assertEquals(Play.text("message.differential.spell.none_known"), Play.overlay(p));
        assertEquals(0, wand.getDamageValue());

        Play.use(p, SpellScrollItem.of(Spell.FROST_LANCE));
        LivingEntity golem = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        // Draining 95 leaves 5, and FROST_LANCE on the wand costs ceil(15 × 0.85) = 13, so the
        // message reports 13 needed against 5 held, and the golem is untouched.
        arcana(p).pool().drain(95);
        assertEquals(InteractionResult.FAIL, Play.use(p, wand));
        assertEquals(Play.text("message.differential.spell.no_mana", 13, 5), Play.overlay(p));
        assertEquals(80, golem.getHealth());

        // Restoring 15 gives 20 of 100, a fraction of 0.20. Paying 13 leaves 7, under a tenth of
        // capacity, so the cast is strained: wand damage 9 × power, then 200 ticks each of
        // slowness and mining fatigue on the caster.
        arcana(p).pool().restore(15);
        double power = Arcana.spellPower(Arcana.Rank.COMMON, 0, 0, 0.20, true);
        assertEquals(InteractionResult.SUCCESS, Play.use(p, wand));
        assertEquals(80 - 9 * power, golem.getHealth(), 1e-3);
        assertEquals(200, effect(p, MobEffects.SLOWNESS).getDuration());
        assertEquals(200, effect(p, MobEffects.MINING_FATIGUE).getDuration());
    }

    @Test
    void beamSpellsStrikeTheFirstCreatureInLine() {
        ServerPlayer p = caster();
        LivingEntity g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        cast(p, Spell.FROST_LANCE, wand());
        assertEquals(71, g.getHealth(), 1e-4);
        assertEquals(1, effect(g, MobEffects.SLOWNESS).getAmplifier());
        assertEquals(120, g.getTicksFrozen());
        // Each target is discarded so the next beam can only meet the newly placed creature.
        g.discard();

        g = facing(p, ThermoMobs.RIMECLAW.get(), 6);
        cast(p, Spell.GALE_SPEAR, wand());
        assertEquals(14, g.getHealth(), 1e-4);
        // Knockback points away from the caster, along +z.
        assertTrue(g.getDeltaMovement().z > 0, "knocked away");
        g.discard();

        g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        cast(p, Spell.WITHERING_HEX, wand());
        assertEquals(120, effect(g, MobEffects.WITHER).getDuration());
        assertEquals(1, effect(g, MobEffects.WITHER).getAmplifier());
        assertEquals(200, effect(g, MobEffects.WEAKNESS).getDuration());
        g.discard();

        g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        cast(p, Spell.RADIANT_LANCE, wand());
        assertEquals(71, g.getHealth(), 1e-4);
        assertEquals(200, effect(g, MobEffects.GLOWING).getDuration());
        g.discard();

        g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        cast(p, Spell.GLACIAL_PRISON, wand());
        assertEquals(75, g.getHealth(), 1e-4);
        assertEquals(5, effect(g, MobEffects.SLOWNESS).getAmplifier());
        assertEquals(80, effect(g, MobEffects.WEAKNESS).getDuration());
        // Frozen ticks end exactly one hundred past the entity's own freezing threshold.
        assertEquals(g.getTicksRequiredToFreeze() + 100, g.getTicksFrozen());
        g.discard();

        g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        cast(p, Spell.ANNIHILATE, wand());
        assertTrue(g.isDeadOrDying());

        // A beam that meets nobody still spends the mana and starts the cooldown.
        ServerPlayer q = caster();
        q.setXRot(-90);
        // Looking straight up, the beam meets nobody, yet the cast succeeds and charges capacity
        // minus ceil(18 × 0.85) = 16.
        assertEquals(InteractionResult.SUCCESS, cast(q, Spell.RADIANT_LANCE, wand()));
        assertEquals(arcana(q).pool().capacity() - Math.ceil(18 * 0.85), arcana(q).pool().mana(), 1e-9);
    }

    @Test
    void areaSpellsHitWhatIsInReachAndSayWhenNothingIs() {
        ServerPlayer p = caster();
        LivingEntity a = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 6);
        LivingEntity b = ThermoMobs.GLACIAL_GOLEM.get().create(p.level(), EntitySpawnReason.TRIGGERED);
        // The second golem stands 4 blocks east of the first, so an area spell has to reach both.
        b.setPos(a.getX() + 4, a.getY(), a.getZ());
        p.level().addFreshEntity(b);
        cast(p, Spell.ARC_DISCHARGE, wand());
        assertEquals(73, a.getHealth(), 1e-4);
        assertEquals(73, b.getHealth(), 1e-4);

        Play.tick(11);
        cast(p, Spell.SUNFLARE, wand());
        assertEquals(67, a.getHealth(), 1e-4);
        assertTrue(b.isOnFire());
        assertEquals(100, effect(b, MobEffects.BLINDNESS).getDuration());
        assertEquals(200, effect(a, MobEffects.GLOWING).getDuration());

        Play.tick(11);
        cast(p, Spell.SMITE, wand());
        assertEquals(27, a.getHealth(), 1e-4);
        // SMITE leaves one lightning bolt for each of the two golems within 40 blocks.
        assertEquals(2, p.level().getEntitiesOfClass(LightningBolt.class, p.getBoundingBox().inflate(40)).size());
        a.discard();
        b.discard();

        LivingEntity claw = facing(p, ThermoMobs.RIMECLAW.get(), 6);
        cast(p, Spell.MAGMA_GEYSER, wand());
        assertEquals(15, claw.getHealth(), 1e-4);
        assertEquals(80, claw.getRemainingFireTicks());
        // MAGMA_GEYSER burns for 80 ticks and throws the creature upward faster than 1 block per
        // tick.
        assertTrue(claw.getDeltaMovement().y > 1.0, "lifted");
        claw.discard();

        // At 12 blocks with a level gaze, the point looked at lies beyond the claw, so the pull
        // moves it further along +z.
        claw = facing(p, ThermoMobs.RIMECLAW.get(), 12);
        p.setXRot(0);
        cast(p, Spell.GRAVITY_WELL, wand());
        assertEquals(17, claw.getHealth(), 1e-4);
        assertEquals(2, effect(claw, MobEffects.SLOWNESS).getAmplifier());
        assertTrue(claw.getDeltaMovement().z > 0, "pulled towards the point looked at");
        claw.discard();

        ServerPlayer q = caster();
        q.setXRot(-90);
        // With nothing in reach these three spells fail with no_target. SUNFLARE instead succeeds,
        // says so, and is charged ceil(24 × 0.85) = 21.
        for (Spell s : new Spell[]{Spell.ARC_DISCHARGE, Spell.MAGMA_GEYSER, Spell.SMITE}) {
            assertEquals(InteractionResult.FAIL, cast(q, s, wand()), s.id);
            assertEquals(Play.text("message.differential.spell.no_target"), Play.overlay(q));
        }
        assertEquals(InteractionResult.SUCCESS, cast(q, Spell.SUNFLARE, wand()));
        assertEquals(Play.text("message.differential.spell.sunflare_empty"), Play.overlay(q));
        assertEquals(arcana(q).pool().capacity() - Math.ceil(24 * 0.85), arcana(q).pool().mana(), 1e-9);
    }

    @Test
    void conjuringSpellsSendFireFangsAndAString() {
        ServerPlayer p = caster();
        AABB around = p.getBoundingBox().inflate(16);
        cast(p, Spell.EMBER_BOLT, wand());
        SmallFireball bolt = p.level().getEntitiesOfClass(SmallFireball.class, around).getFirst();
        assertSame(p, bolt.getOwner());
        // The fireball's unit direction matches the look vector to within 1e-6, and it is owned by
        // the caster.
        assertEquals(0, bolt.getDeltaMovement().normalize().distanceTo(p.getLookAngle()), 1e-6);

        cast(p, Spell.STONE_SPIKES, wand());
        // Six fangs are counted, and only those owned by this caster.
        assertEquals(6, p.level().getEntitiesOfClass(EvokerFangs.class, around, f -> f.getOwner() == p).size());

        LivingEntity g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 10);
        cast(p, Spell.STRING_SNARE, wand());
        assertEquals(70, g.getHealth(), 1e-4);
        assertEquals(4, effect(g, MobEffects.SLOWNESS).getAmplifier());
        // The snare pulls toward the caster (−z) and leaves exactly one visual ray.
        assertTrue(g.getDeltaMovement().z < 0, "yanked toward the caster");
        assertEquals(1, p.level().getEntitiesOfClass(VfxRay.class, around).size());
    }

    @Test
    void movementSpellsCarryTheCaster() {
        ServerPlayer p = caster();
        Vec3 from = p.position();
        cast(p, Spell.SHADOW_STEP, wand());
        // SHADOW_STEP moves the caster 9.2 blocks south and 0.2 up; BLINK moves 95.2 blocks south.
        assertEquals(from.add(0, 0.2, 9.2).distanceTo(p.position()), 0, 1e-6);
        from = p.position();
        cast(p, Spell.BLINK, wand());
        assertEquals(from.add(0, 0.2, 95.2).distanceTo(p.position()), 0, 1e-6);
        double vy = p.getDeltaMovement().y;
        cast(p, Spell.UPDRAFT, wand());
        // UPDRAFT adds exactly 1.4 to the vertical velocity the caster already had and grants 80
        // ticks of slow falling.
        assertEquals(vy + 1.4, p.getDeltaMovement().y, 1e-9);
        assertEquals(80, effect(p, MobEffects.SLOW_FALLING).getDuration());
    }

    @Test
    void movementSpellsAimedAtTheFloorSetTheCasterOnIt() {
        ServerPlayer p = caster();
        for (Spell spell : new Spell[] {Spell.SHADOW_STEP, Spell.BLINK}) {
            // The caster looks at a floor point 3 blocks ahead at y 64, and each movement spell
            // must land it at that height instead of carrying it the full distance.
            look(p, new Vec3(p.getX(), 64, p.getZ() + 3));
            cast(p, spell, wand());
            assertEquals(64, p.getY(), 1e-6, name(spell));
        }
    }

    @Test
    void wardingAndHealingSpellsTendTheCasterOrTheAllyLookedAt() {
        ServerPlayer p = caster();
        // 12 damage leaves 8 health. Looking straight up puts no ally in view, so MEND heals the
        // caster by 8, to 16.
        p.hurtServer(p.level(), p.damageSources().generic(), 12);
        p.setXRot(-90);
        cast(p, Spell.MEND, wand());
        assertEquals(16, p.getHealth(), 1e-4);
        LivingEntity ally = facing(p, ThermoMobs.RIMEFOLK.get(), 4);
        ally.hurtServer(p.level(), p.damageSources().generic(), 10);
        Play.tick(48);
        ally.setPos(p.getX(), p.getY(), p.getZ() + 4); // back in front of the caster, wherever it strolled
        look(p, ally.position().add(0, ally.getBbHeight() / 2, 0));
        float before = ally.getHealth();
        cast(p, Spell.MEND, wand());
        // With the ally in view, MEND heals it instead, by the same 8.
        assertEquals(before + 8, ally.getHealth(), 1e-4);

        cast(p, Spell.WARD, wand());
        assertEquals(1, effect(p, MobEffects.ABSORPTION).getAmplifier());
        assertEquals(600, effect(p, MobEffects.ABSORPTION).getDuration());
        cast(p, Spell.AEGIS, wand());
        assertEquals(0, effect(p, MobEffects.RESISTANCE).getAmplifier());
        assertEquals(120, effect(p, MobEffects.RESISTANCE).getDuration());
        cast(p, Spell.NIGHT_EYE, wand());
        assertEquals(3600, effect(p, MobEffects.NIGHT_VISION).getDuration());
        p.igniteForSeconds(5);
        cast(p, Spell.THERMAL_SHIFT, wand());
        assertEquals(1200, effect(p, Climate.EQUILIBRIUM).getDuration());
        assertFalse(p.isOnFire());

        ServerPlayer q = caster();
        // 10 damage leaves 10; SECOND_WIND heals to 16, adds regeneration at amplifier 1, and
        // clears weakness, burning and freezing.
        q.hurtServer(q.level(), q.damageSources().generic(), 10);
        q.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400));
        q.igniteForSeconds(5);
        q.setTicksFrozen(50);
        cast(q, Spell.SECOND_WIND, wand());
        assertEquals(16, q.getHealth(), 1e-4);
        assertEquals(1, effect(q, MobEffects.REGENERATION).getAmplifier());
        assertNull(q.getEffect(MobEffects.WEAKNESS));
        assertFalse(q.isOnFire());
        assertEquals(0, q.getTicksFrozen());

        q.getFoodData().setFoodLevel(3);
        q.addEffect(new MobEffectInstance(MobEffects.WITHER, 400));
        // This cast goes through Play.use directly, skipping cast()'s top-up, so the full pool
        // after the 80 drain shows that RESTORATION itself refills mana, along with health, food
        // and the removal of wither.
        Play.use(q, SpellScrollItem.of(Spell.RESTORATION));
        arcana(q).pool().drain(80);
        assertEquals(InteractionResult.SUCCESS, Play.use(q, wand()));
        assertEquals(q.getMaxHealth(), q.getHealth(), 1e-4);
        assertEquals(20, q.getFoodData().getFoodLevel());
        assertNull(q.getEffect(MobEffects.WITHER));
        assertEquals(arcana(q).pool().capacity(), arcana(q).pool().mana(), 1e-9);
    }

    @Test
    void kindleAndQuenchMoveHeatInTheMemberLookedAtAndSurveyReadsIt() {
        ServerPlayer p = caster();
        // The forge stands 2 blocks south; eight ticks pass before its block entity and thermal
        // node are read.
        BlockPos forge = p.blockPosition().offset(0, 0, 2);
        Play.place(p, forge, ArcaneRegistry.ARCANIST_FORGE_ITEM.get());
        Play.tick(8);
        MemberBlockEntity member = (MemberBlockEntity) p.level().getBlockEntity(forge);
        look(p, Vec3.atCenterOf(forge));
        double t0 = member.node().temperature();
        assertEquals(InteractionResult.SUCCESS, cast(p, Spell.KINDLE, wand()));
        Play.tick(4);
        double t1 = member.node().temperature();
        // KINDLE must raise the node's temperature by 50000 / 3000 ≈ 16.67 within four ticks, to
        // within 0.05.
        assertEquals(50_000.0 / 3000.0, t1 - t0, 0.05);
        cast(p, Spell.QUENCH, wand());
        Play.tick(4);
        // QUENCH takes out the same amount, returning the temperature to where it began.
        assertEquals(t0, member.node().temperature(), 0.05);

        Play.use(p, SpellScrollItem.of(Spell.SURVEY));
        // Chat is cleared before each reading, so SURVEY's lines and the field kit's lines used on
        // the forge are compared in full.
        p.getSystemMessages().clear();
        Play.use(p, wand());
        List<String> survey = p.getSystemMessages().stream().map(c -> c.getString()).toList();
        p.getSystemMessages().clear();
        Play.useOn(p, forge, Direction.UP, new ItemStack(Differential.LABORATORY_FIELD_KIT.get()));
        assertEquals(p.getSystemMessages().stream().map(c -> c.getString()).toList(), survey);

        ServerPlayer q = caster();
        // The block below the caster's feet has no thermal node, so KINDLE fails with
        // needs_thermal.
        look(q, Vec3.atCenterOf(q.blockPosition().below()));
        assertEquals(InteractionResult.FAIL, cast(q, Spell.KINDLE, wand()));
        assertEquals(Play.text("message.differential.spell.needs_thermal"), Play.overlay(q));
    }

    @Test
    void zenithBringsDayAndClearsTheWeather() {
        ServerPlayer p = caster();
        var server = p.level().getServer();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withLevel(p.level()), "weather rain");
        // Rain by command and a night time of 15000 set up the state that ZENITH resets to time
        // 1000 with clear weather.
        p.level().setDayTime(15000);
        assertTrue(p.level().isRainingAt(p.blockPosition()));
        assertEquals(InteractionResult.SUCCESS, cast(p, Spell.ZENITH, wand()));
        assertEquals(1000, p.level().getDayTime());
        assertFalse(p.level().isRainingAt(p.blockPosition()));
    }

    @Test
    void cataclysmBlastsWhereTheCasterLooks() {
        ServerPlayer p = caster();
        LivingEntity g = facing(p, ThermoMobs.GLACIAL_GOLEM.get(), 8);
        // Looking at the golem's feet centres the blast where it stands, and any damage at all
        // passes the check.
        look(p, g.position());
        cast(p, Spell.CATACLYSM, wand());
        assertTrue(g.getHealth() < 80);
    }
}
