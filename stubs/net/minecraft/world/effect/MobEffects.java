// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (not the real class): the vanilla effects the mod
// names, registered under their minecraft: ids. Those that change attributes do so while active; regeneration heals
// and wither hurts on their tick; absorption adds absorption; resistance and fire resistance act in LivingEntity.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed",
            new AttributeEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF, Attributes.MOVEMENT_SPEED, 0.2,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness",
            new AttributeEffect(MobEffectCategory.HARMFUL, 0x8BAFE0, Attributes.MOVEMENT_SPEED, -0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Haste and mining fatigue change no attribute in this stub, where Minecraft gives them an
     * attack speed modifier.
     */
    public static final Holder<MobEffect> HASTE = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217));
    public static final Holder<MobEffect> STRENGTH = register("strength",
            new AttributeEffect(MobEffectCategory.BENEFICIAL, 0xFFC700, Attributes.ATTACK_DAMAGE, 3.0,
                    AttributeModifier.Operation.ADD_VALUE));
    /**
     * Jump boost here is a bare effect with no attribute change, where Minecraft also raises the
     * safe fall distance with it.
     */
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Regeneration());
    /**
     * Resistance, fire resistance, water breathing, invisibility, blindness, night vision,
     * glowing, levitation and slow falling are bare effects here, so any effect they have must
     * come from code that checks for them, as the file's header says of resistance and fire
     * resistance.
     */
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> WEAKNESS = register("weakness",
            new AttributeEffect(MobEffectCategory.HARMFUL, 0x484D48, Attributes.ATTACK_DAMAGE, -4.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> WITHER = register("wither", new Wither());
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost",
            new AttributeEffect(MobEffectCategory.BENEFICIAL, 0xF87D23, Attributes.MAX_HEALTH, 4.0,
                    AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new Absorption());
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
                ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace(name)), effect);
    }

    /** An effect that adds amount × (amplifier + 1) to an attribute while it lasts. */
    private static final class AttributeEffect extends MobEffect {
        private final Holder<Attribute> attribute;
        private final double amount;
        private final AttributeModifier.Operation operation;
        private Identifier id;

        AttributeEffect(MobEffectCategory category, int color, Holder<Attribute> attribute, double amount,
                        AttributeModifier.Operation operation) {
            super(category, color);
            this.attribute = attribute;
            this.amount = amount;
            this.operation = operation;
        }

        private Identifier id() {
            // The modifier id is the effect's own registry key, so two instances of the same
            // effect share one modifier and a restart replaces it instead of stacking.
            if (id == null) id = BuiltInRegistries.MOB_EFFECT.getKey(this);
            return id;
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            AttributeInstance inst = entity.getAttribute(attribute);
            if (inst != null) {
                inst.removeModifier(id());
                inst.addTransientModifier(new AttributeModifier(id(), amount * (amplifier + 1), operation));
            }
        }

        @Override
        public void onEffectRemoved(LivingEntity entity, int amplifier) {
            AttributeInstance inst = entity.getAttribute(attribute);
            if (inst != null) inst.removeModifier(id());
            if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        }
    }

    private static final class Regeneration extends MobEffect {
        Regeneration() {
            super(MobEffectCategory.BENEFICIAL, 0xCD5CAB);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            return true;
        }
    }

    private static final class Wither extends MobEffect {
        Wither() {
            super(MobEffectCategory.HARMFUL, 0x736156);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 40 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            entity.hurtServer(level, entity.damageSources().wither(), 1.0F);
            return true;
        }
    }

    /**
     * Absorption here only sets the absorption amount, without the max absorption attribute
     * modifier that Minecraft attaches to this effect.
     */
    private static final class Absorption extends MobEffect {
        Absorption() {
            super(MobEffectCategory.BENEFICIAL, 0x2552A5);
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4.0F * (amplifier + 1)));
        }

        @Override
        public void onEffectRemoved(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(0.0F);
        }
    }
}
