package dev.differential.mod.world;

import com.mojang.serialization.Codec;

import dev.differential.mod.arcane.ArcaneBonuses;
import dev.differential.mod.arcane.GearSet;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * Thermocline survival. Each of the dimension's own biomes may be hot or cold with a severity,
 * and the body must carry 2 protection points per severity point.
 *
 * <p>Each worn armor piece counts 1.0 if its {@link #LINING} protects against the exposure or it
 * carries the matching protective tag; against cold, freeze-immune wearables count 0.5. A full
 * Gradite or Archon set, the {@link #EQUILIBRIUM} effect, or a {@link SovereignRegistry} crown
 * voids the debt; Pyromancer gear and Fire Resistance answer heat, Cryomancer gear answers cold.
 * Water removes hot exposure and worsens cold; nearby fire, lava, lit campfires or Ignium blocks
 * remove cold. Unpaid protection accumulates on a clock: cold fills the freeze meter, heat drains
 * food and smokes, and each {@link #DAMAGE_CLOCK} of accumulated shortfall deals heatstroke or
 * frostbite damage.
 */
public final class Climate {

    private Climate() {}

    /** Which way a severity pays: heat or cold. */
    public enum Kind {
        /** Comfortable — no protection owed. */
        MILD,
        /** Hot — heatstroke, answered by heat protection or water. */
        HOT,
        /** Cold — frostbite, answered by a nearby warmth source or cold protection. */
        COLD
    }

    /** One biome's climate reading: which way it pays, and how steep the bill runs. */
    public record Exposure(Kind kind, int severity) {
        /** The body-wide protection this severity demands: 2 per point. */
        public int required() {
            // Severity 1 needs 2 points and severity 2 needs 4. Four armor slots give at most 4.0,
            // so the worst biome takes four fully counting pieces.
            return severity * 2;
        }
    }

    /**
     * Returned for every position outside the dimension or the table, and owes nothing.
     */
    private static final Exposure MILD = new Exposure(Kind.MILD, 0);

    /** The thermal table: biome path to the exposure it imposes. */
    private static final Map<String, Exposure> BIOMES = Map.of(
            "ember_wastes", new Exposure(Kind.HOT, 1),
            "scorched_spires", new Exposure(Kind.HOT, 1),
            "steam_shallows", new Exposure(Kind.HOT, 1),
            "magma_rifts", new Exposure(Kind.HOT, 2),
            "rime_fields", new Exposure(Kind.COLD, 1),
            "glacial_shelf", new Exposure(Kind.COLD, 2),
            "frostfang_peaks", new Exposure(Kind.COLD, 2),
            "magma_tubes", new Exposure(Kind.HOT, 1),
            "frozen_grottos", new Exposure(Kind.COLD, 1));

    /** Accumulated protection shortfall needed to deal one point of damage. */
    public static final double DAMAGE_CLOCK = 8.0;

    /** Climate lining stored on armor; a lined piece counts fully against the kinds it protects from. */
    public enum Lining implements StringRepresentable {
        /** Answers heat. */
        COOLWEAVE(true, false),
        /** Answers cold. */
        WARMWEAVE(false, true),
        /** Answers both. */
        THERMOWEAVE(true, true);

        /** Does this lining protect against heat? */
        public final boolean heat;
        /** Does this lining protect against cold? */
        public final boolean cold;

        /**
         * Saved data stores the lowercase name, so renaming a constant breaks stored linings. The
         * network form on LINING sends the ordinal, so reordering the constants changes the synced
         * ids.
         */
        public static final Codec<Lining> CODEC = StringRepresentable.fromEnum(Lining::values);

        Lining(boolean heat, boolean cold) {
            this.heat = heat;
            this.cold = cold;
        }

        /** The serialized name — the translation-key segment too. */
        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Does the lining answer this kind of exposure? */
        public boolean protects(final Kind kind) {
            // MILD reaches the second test, which is false, so no lining ever protects against it.
            return kind == Kind.HOT ? heat : kind == Kind.COLD && cold;
        }
    }

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "differential");

    /** Climate lining data component on armor. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Lining>> LINING =
            COMPONENTS.registerComponentType("lining", b -> b.persistent(Lining.CODEC)
                    .networkSynchronized(ByteBufCodecs.idMapper(
                            i -> Lining.values()[i],
                            Enum::ordinal)));

    public static final ResourceKey<DamageType> HEATSTROKE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("differential", "heatstroke"));

    public static final ResourceKey<DamageType> FROSTBITE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("differential", "frostbite"));

    /** Items that count fully against heat. */
    public static final TagKey<Item> HEAT_PROTECTIVE = ItemTags.create(
            Identifier.fromNamespaceAndPath("differential", "heat_protective"));

    /** Items that count fully against cold; freeze-immune wearables count half. */
    public static final TagKey<Item> COLD_PROTECTIVE = ItemTags.create(
            Identifier.fromNamespaceAndPath("differential", "cold_protective"));

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "differential");

    /** Equilibrium: full climate protection while active. */
    public static final DeferredHolder<MobEffect, MobEffect> EQUILIBRIUM =
            EFFECTS.register("equilibrium", () -> new EquilibriumEffect());

    private static final class EquilibriumEffect extends MobEffect {
        EquilibriumEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xB070E0);
        }
    }

    /** The four body slots protection is read from. */
    private static final EquipmentSlot[] ARMOR = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** True for items equippable in a humanoid armor slot. */
    public static boolean isArmor(final ItemStack stack) {
        final var eq = stack.get(DataComponents.EQUIPPABLE);
        // Only humanoid armor slots count, and stacks with no equippable component are never
        // armor.
        return eq != null && eq.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    /** The climate at a position: MILD everywhere but this world's own biomes. */
    public static Exposure exposure(final ServerLevel level, final BlockPos pos) {
        // Other dimensions are always mild, whatever their biome.
        if (level.dimension() != Thermocline.LEVEL) {
            return MILD;
        }
        // A biome holder without a key falls back to mild.
        final var key = level.getBiome(pos).unwrapKey().orElse(null);
        // Only this namespace counts, so another namespace's biome with a matching path stays
        // mild.
        if (key == null || !"differential".equals(key.identifier().getNamespace())) {
            return MILD;
        }
        return BIOMES.getOrDefault(key.identifier().getPath(), MILD);
    }

    /** The protection one player's armor pays against {@code kind}. */
    public static double protection(final ServerPlayer player, final Kind kind) {
        if (kind == Kind.MILD) {
            // 99 is far above the largest requirement of 4, so the shortfall in onPlayerTick comes
            // out as zero.
            return 99;
        }
        // A complete Gradite or Archon set voids the debt outright.
        final var set = ArcaneBonuses.of(player).fullSet();
        if (set == GearSet.GRADITE || set == GearSet.ARCHON) {
            return 99;
        }
        // So do Equilibrium and a worn crown.
        if (player.hasEffect(EQUILIBRIUM) || SovereignRegistry.wearsCrown(player)) {
            return 99;
        }
        // Pyromancer gear and Fire Resistance answer heat; Cryomancer gear answers cold.
        if (kind == Kind.HOT && (set == GearSet.PYROMANCER
                || player.hasEffect(MobEffects.FIRE_RESISTANCE))) {
            return 99;
        }
        if (kind == Kind.COLD && set == GearSet.CRYOMANCER) {
            return 99;
        }
        // Each slot scores through the first branch that matches, so a piece counts at most once
        // and the total stays within 0 to 4. A lining that does not answer this kind still lets
        // the protective tags count.
        double points = 0;
        for (final EquipmentSlot slot : ARMOR) {
            final ItemStack worn = player.getItemBySlot(slot);
            final Lining lining = worn.get(LINING.get());
            if (lining != null && lining.protects(kind)) {
                points += 1.0;
            } else if (worn.is(kind == Kind.HOT ? HEAT_PROTECTIVE : COLD_PROTECTIVE)) {
                points += 1.0;
            } else if (kind == Kind.COLD && worn.is(ItemTags.FREEZE_IMMUNE_WEARABLES)) {
                // Four freeze-immune pieces give 2.0, which covers severity-1 cold but not
                // severity 2.
                points += 0.5;
            }
        }
        return points;
    }

    /** The severity a player actually feels after water and nearby warmth. */
    private static int effectiveSeverity(final ServerPlayer player, final Exposure e) {
        // Water cancels heat entirely.
        if (e.kind() == Kind.HOT && player.isInWater()) {
            return 0;
        }
        // Nearby warmth cancels cold; water makes it one step worse, up to 2.
        if (e.kind() == Kind.COLD) {
            // Warmth is checked before water, so a fire nearby cancels cold even while swimming.
            if (nearWarmth(player)) {
                return 0;
            }
            if (player.isInWater()) {
                // Severity 1 becomes 2, and severity 2 stays at 2.
                return Math.min(2, e.severity() + 1);
            }
        }
        return e.severity();
    }

    private static boolean nearWarmth(final ServerPlayer player) {
        // A 5 by 4 by 5 box, from one block below the feet to two above, scanned once a second per
        // cold player.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-2, -1, -2),
                player.blockPosition().offset(2, 2, 2))) {
            final var s = player.level().getBlockState(p);
            if (s.is(BlockTags.FIRE)
                    || s.is(Blocks.LAVA)
                    || s.is(Thermocline.IGNIUM_BLOCK.get())
                    || s.is(Thermocline.IGNIUM_PLATE.get())) {
                return true;
            }
            // The tag test comes first because reading LIT fails on a block without that property.
            if (s.is(BlockTags.CAMPFIRES) && s.getValue(CampfireBlock.LIT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-player climate state. {@code clock} accumulates unpaid protection each second;
     * {@code frost} is the freeze-meter level held on the player each tick;
     * {@code lastWarning} paces the overlay reminder.
     */
    private static final class State {
        double clock;
        int frost;
        /**
         * Starting far below zero makes the first warning show at once: tickCount minus -1000 is
         * already at least 60.
         */
        int lastWarning = -1000;
    }

    /**
     * Keyed by player UUID. Leaving the dimension or switching to creative or spectator drops the
     * entry.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            if (level.dimension() != Thermocline.LEVEL || player.isCreative() || player.isSpectator()) {
                // Leaving resets both the clock and the frost, so coming back starts from zero.
                STATES.remove(player.getUUID());
                return;
            }
            final var st = STATES.computeIfAbsent(player.getUUID(), u -> new State());
            // Hold the freeze meter at the owed level, just short of full freezing.
            if (st.frost > 0) {
                // Taking the max never lowers freezing from other sources. Capping one tick below
                // the requirement keeps the meter from ever reaching full.
                player.setTicksFrozen(Math.max(player.getTicksFrozen(),
                        Math.min(st.frost, player.getTicksRequiredToFreeze() - 1)));
            }
            // 20 ticks make one second, so the clock and damage advance once a second.
            if (player.tickCount % 20 != 0) {
                return; // the table is read once a second; the meter every tick
            }
            // Read at eye height, so the head's biome decides.
            final var e = exposure(level, BlockPos.containing(player.getEyePosition()));
            final int severity = effectiveSeverity(player, e);
            final double have = protection(player, e.kind());
            // Severity 2 against 1.5 protection leaves 2.5 missing. At severity 0 nothing is owed,
            // even bare.
            final double missing = severity == 0 ? 0 : Math.max(0, severity * 2 - have);
            if (missing <= 0) {
                // Each paid second drains the clock by one, down to zero, while frost clears at
                // once.
                st.clock = Math.max(0, st.clock - 1);
                st.frost = 0;
                return;
            }
            st.clock += missing;
            if (e.kind() == Kind.COLD) {
                // The fraction is 0.4 plus a quarter of the shortfall, capped at 1. One missing
                // point gives 0.65 of the freeze requirement, and 2.4 or more gives all of it,
                // trimmed to one short by the hold above.
                st.frost = (int) (player.getTicksRequiredToFreeze()
                        * Math.min(1.0, 0.4 + missing / 4.0));
            } else {
                st.frost = 0;
                // Heat costs food.
                player.causeFoodExhaustion((float) (0.15 * missing));
                level.sendParticles(ParticleTypes.WHITE_SMOKE,
                        player.getX(), player.getY() + 1.6, player.getZ(), 2, 0.2, 0.1, 0.2, 0.01);
            }
            // Two points missing each second reach 8 in four seconds for one point of damage. The
            // remainder carries over.
            if (st.clock >= DAMAGE_CLOCK) {
                st.clock -= DAMAGE_CLOCK;
                final var source = new DamageSource(
                        level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                                .getOrThrow(e.kind() == Kind.HOT ? HEATSTROKE : FROSTBITE));
                player.hurtServer(level, source, 1.0f);
            }
            // 60 ticks pace the overlay at one message per three seconds.
            if (player.tickCount - st.lastWarning >= 60) {
                st.lastWarning = player.tickCount;
                final String which = e.kind() == Kind.HOT ? "heat" : "cold";
                // Shown protection is capped at 4, the most armor alone can give.
                player.sendOverlayMessage(Component.translatable(
                        "message.differential.exposure." + which,
                        String.format("%.0f", Math.min(have, 4.0)),
                        severity * 2).withStyle(e.kind() == Kind.HOT ? ChatFormatting.GOLD : ChatFormatting.AQUA));
            }
        }
    }

    /** A climate lining's tooltip line, or null for unlined items. */
    public static @Nullable Component liningLine(final ItemStack stack) {
        final Lining lining = stack.get(LINING.get());
        if (lining == null) {
            return null;
        }
        // Coolweave shows aqua, warmweave gold, and thermoweave light purple.
        return Component.translatable("tooltip.differential.lining." + lining.getSerializedName())
                .withStyle(lining == Lining.COOLWEAVE
                        ? ChatFormatting.AQUA
                        : lining == Lining.WARMWEAVE ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE);
    }
}
