/*
 * Lists each gear set with its per-piece capacity and regeneration values, its full-set spell
 * power and an optional attuned school, all fixed in the constructor. Gear maps armour items to
 * these constants through PIECES and setOf.
 */
package dev.differential.mod.arcane;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * Gear-set identities with their per-piece and full-set values and an optional attuned school.
 */
public enum GearSet {
    ARCANE_SILK(25, 0.05, 0.10, null),

    PYROMANCER(40, 0.08, 0.15, Spell.School.IGNIS),

    CRYOMANCER(40, 0.08, 0.15, Spell.School.GLACIES),

    SHADOWWEAVE(40, 0.08, 0.15, Spell.School.UMBRA),

    STORMCALLER(40, 0.08, 0.15, Spell.School.VENTUS),

    VERDANT(40, 0.10, 0.15, Spell.School.VITA),

    RESONITE(15, 0.04, 0.10, Spell.School.AETHER),

    /**
     * BRASS, STEEL and RIMECLAW_HIDE carry zero values and no school.
     */
    BRASS(0, 0.0, 0.0, null),

    STEEL(0, 0.0, 0.0, null),

    GRADITE(10, 0.02, 0.05, null),

    IGNIUM(5, 0.02, 0.05, Spell.School.IGNIS),

    GLACITE(5, 0.02, 0.05, Spell.School.GLACIES),

    RIMECLAW_HIDE(0, 0.0, 0.0, null),

    ARCHON(2500, 25.0, 4.0, null);

    public final double capacityPerPiece;

    public final double regenPerPiece;

    public final double fullSetSpellPower;

    /** The attuned school, or {@code null}. */
    public final Spell.@Nullable School school;

    GearSet(double capacityPerPiece, double regenPerPiece, double fullSetSpellPower, Spell.@Nullable School school) {
        this.capacityPerPiece = capacityPerPiece;
        this.regenPerPiece = regenPerPiece;
        this.fullSetSpellPower = fullSetSpellPower;
        this.school = school;
    }

    public static final double SCHOOL_BONUS = 0.25;

    /**
     * Lowercases the constant name, so SHADOWWEAVE gives shadowweave; Gear builds robe item names
     * and asset paths from it.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
