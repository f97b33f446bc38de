/*
 * Lists each spell as a constant that carries a string id, a school, a cost, a cooldown in ticks,
 * a battle flag and a creative flag. byId turns a stored id string back into a constant, and
 * nameKey and descriptionKey build translation keys from the id.
 */
package dev.differential.mod.arcane;

import org.jspecify.annotations.Nullable;

/** Every spell, with its school, cost and cooldown in ticks. */
public enum Spell {
    // --- battle ----------------------------------------------------------------
    EMBER_BOLT("ember_bolt", School.IGNIS, 12, 20, true),
    FROST_LANCE("frost_lance", School.GLACIES, 15, 30, true),
    STONE_SPIKES("stone_spikes", School.TERRA, 25, 60, true),
    GALE_SPEAR("gale_spear", School.VENTUS, 14, 30, true),
    SHADOW_STEP("shadow_step", School.UMBRA, 20, 60, true),
    WITHERING_HEX("withering_hex", School.UMBRA, 22, 80, true),
    RADIANT_LANCE("radiant_lance", School.LUX, 18, 40, true),
    ARC_DISCHARGE("arc_discharge", School.AETHER, 30, 60, true),
    // --- utility ----------------------------------------------------------------
    MEND("mend", School.VITA, 15, 60, false),
    WARD("ward", School.TERRA, 25, 200, false),
    FEATHER_STEP("feather_step", School.VENTUS, 8, 20, false),
    UPDRAFT("updraft", School.VENTUS, 10, 40, false),
    NIGHT_EYE("night_eye", School.UMBRA, 10, 20, false),
    KINDLE("kindle", School.IGNIS, 10, 10, false),
    QUENCH("quench", School.GLACIES, 10, 10, false),
    SURVEY("survey", School.LUX, 8, 20, false),
    // --- further battle and utility spells ---------------------------------------
    MAGMA_GEYSER("magma_geyser", School.IGNIS, 30, 110, true),
    GLACIAL_PRISON("glacial_prison", School.GLACIES, 26, 100, true),
    SUNFLARE("sunflare", School.LUX, 24, 80, true),
    GRAVITY_WELL("gravity_well", School.UMBRA, 30, 120, true),
    THERMAL_SHIFT("thermal_shift", School.AETHER, 30, 600, false),
    AEGIS("aegis", School.LUX, 30, 400, false),
    SECOND_WIND("second_wind", School.VITA, 35, 300, false),
    STRING_SNARE("string_snare", School.UMBRA, 26, 80, true),
    // --- creative ----------------------------------------------------------------
    CATACLYSM("cataclysm", School.AETHER, 0, 10, true, true),
    SMITE("smite", School.LUX, 0, 10, true, true),
    ANNIHILATE("annihilate", School.UMBRA, 0, 5, true, true),
    BLINK("blink", School.AETHER, 0, 5, false, true),
    RESTORATION("restoration", School.VITA, 0, 10, false, true),
    ZENITH("zenith", School.LUX, 0, 20, false, true);

    public enum School { IGNIS, GLACIES, AQUA, TERRA, VENTUS, VITA, UMBRA, LUX, AETHER }

    /**
     * Stored on scroll stacks and looked up by byId, so renaming an id makes existing stacks
     * carrying the old id resolve to null.
     */
    public final String id;
    public final School school;
    public final int cost;
    /**
     * In ticks: GALE_SPEAR's 30 is 1.5 seconds, which is how the scroll tooltip shows it.
     */
    public final int cooldown;
    public final boolean battle;
    public final boolean creative;

    /**
     * Constants built with five arguments are non-creative.
     */
    Spell(String id, School school, int cost, int cooldown, boolean battle) {
        this(id, school, cost, cooldown, battle, false);
    }

    Spell(String id, School school, int cost, int cooldown, boolean battle, boolean creative) {
        this.id = id;
        this.school = school;
        this.cost = cost;
        this.cooldown = cooldown;
        this.battle = battle;
        this.creative = creative;
    }

    /**
     * EMBER_BOLT yields spell.differential.ember_bolt; descriptionKey appends .desc to the same
     * key.
     */
    public String nameKey() {
        return "spell.differential." + id;
    }

    public String descriptionKey() {
        return "spell.differential." + id + ".desc";
    }

    /**
     * Linear search over all constants. A null id, or an id that matches none, gives null, which
     * callers treat as no spell.
     */
    public static @Nullable Spell byId(@Nullable String id) {
        if (id == null) return null;
        for (Spell spell : values()) {
            if (spell.id.equals(id)) return spell;
        }
        return null;
    }
}
