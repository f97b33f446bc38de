package dev.differential.mod.statue;

import dev.differential.mod.boss.Bosses;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.ThermoMobs;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** The boss statues: each entry names its boss, the boss's entity type, the figure height
 * and the blessing the stone grants. */
public enum BossStatue {
    /**
     * Entity types are held as suppliers, so each is looked up only when type() is called.
     */
    CINDER_WARDEN("cinder_warden", () -> Bosses.CINDER_WARDEN.get(), 1.05f, MobEffects.FIRE_RESISTANCE, 0),
    RIME_SENTINEL("rime_sentinel", () -> Bosses.RIME_SENTINEL.get(), 1.05f, MobEffects.RESISTANCE, 0),
    /**
     * The only entry with no blessing; statues like this restore mana instead.
     */
    HOLLOW_ARCANIST("hollow_arcanist", () -> Bosses.HOLLOW_ARCANIST.get(), 1.05f, null, 0),
    PYROCLAST("pyroclast", () -> ThermoMobs.PYROCLAST.get(), 1.05f, MobEffects.STRENGTH, 0),
    FROSTFANG_MATRIARCH("frostfang_matriarch", () -> ThermoMobs.FROSTFANG_MATRIARCH.get(), 0.95f,
            MobEffects.SPEED, 0),
    THERMARCH("thermarch", () -> ThermoMobs.THERMARCH.get(), 1.05f, MobEffects.REGENERATION, 0),
    /**
     * The only entry with amplifier 1, which is effect level II.
     */
    SOVEREIGN("sovereign", () -> SovereignRegistry.SOVEREIGN.get(), 1.15f,
            MobEffects.HEALTH_BOOST, 1);

    /** The boss name this stone memorialises. */
    public final String boss;
    /**
     * Resolved through type(), never cached.
     */
    private final Supplier<EntityType<?>> type;
    /** Display height multiple for the figure the stone shows. */
    public final float figureHeight;
    /** Blessing granted while near the stone; null grants a slow mana trickle instead. */
    public final @Nullable Holder<MobEffect> blessing;
    /** Effect amplifier (0 = level I). */
    public final int amplifier;

    BossStatue(String boss, Supplier<EntityType<?>> type, float figureHeight,
               @Nullable Holder<MobEffect> blessing, int amplifier) {
        this.boss = boss;
        this.type = type;
        this.figureHeight = figureHeight;
        this.blessing = blessing;
        this.amplifier = amplifier;
    }

    public EntityType<?> type() {
        return type.get();
    }

    /**
     * Registry name for both the block and the item, e.g. "cinder_warden_statue".
     */
    public String id() {
        return boss + "_statue";
    }

    /** The statue for a dead mob's type, or null when its boss has no statue here. */
    public static @Nullable BossStatue of(EntityType<?> type) {
        // Linear scan in declaration order, where the first match wins. Every entry's supplier is
        // resolved during the scan.
        for (BossStatue statue : values()) if (statue.type() == type) return statue;
        return null;
    }

    /** The statue for a boss name, or null when none matches. */
    public static @Nullable BossStatue byBoss(String boss) {
        // Exact, case-sensitive comparison against the boss field.
        for (BossStatue statue : values()) if (statue.boss.equals(boss)) return statue;
        return null;
    }
}
