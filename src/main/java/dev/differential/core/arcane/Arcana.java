package dev.differential.core.arcane;

import java.util.Collection;

/**
 * Arcane item rules: rank from the haft, metal and gem tiers, spell power for
 * a cast, and the attunement budget check.
 */
public final class Arcana {
    private Arcana() {
    }

    /** The graded focus and its spell power multiplier. */
    public enum Rank {
        COMMON(1.0),
        UNCOMMON(1.15),
        RARE(1.35),
        EPIC(1.60),
        LEGENDARY(2.0);

        public final double focusMultiplier;

        Rank(double multiplier) {
            this.focusMultiplier = multiplier;
        }
    }

    /** Spell power multiplier applied while the caster is strained. */
    public static final double STRAIN_PENALTY = 0.80;

    /** Base attunement budget. */
    public static final int BASE_ATTUNEMENT = 6;

    /**
     * Arcana rank from the three tiers, weighted haft=1, metal=2, gem=2.
     * The average lands on the ladder: 1.5 → Uncommon, 2.5 → Rare,
     * 3.5 → Epic, 4.5 → Legendary.
     */
    public static Rank rank(double haftTier, double metalTier, double gemTier) {
        // Example: haft 1, metal 3, gem 2 gives (1 + 6 + 4) / 5 = 2.2, which is UNCOMMON.
        double avg = (haftTier + 2 * metalTier + 2 * gemTier) / 5.0;
        // Each bound is exclusive above, so an average of exactly 2.5 is already RARE.
        return avg < 1.5 ? Rank.COMMON
                : avg < 2.5 ? Rank.UNCOMMON
                : avg < 3.5 ? Rank.RARE
                : avg < 4.5 ? Rank.EPIC
                : Rank.LEGENDARY;
    }

    /**
     * Spell power for a cast: the focus multiplier scaled by the non-negative
     * bonuses and the fourth root of the clamped mana fraction, reduced when
     * strained.
     */
    public static double spellPower(Rank focus, double spellPowerBonus, double schoolAffinity,
                                    double manaFraction, boolean strained) {
        // The mana fraction is clamped to [0.01, 1.25], so the fourth-root factor runs from about
        // 0.32 to about 1.06.
        double mana = Math.max(0.01, Math.min(1.25, manaFraction));
        // Example: RARE, bonus 0.2, affinity 0 and a full pool give 1.35 * 1.2 * 1 = 1.62, or
        // about 1.30 when strained.
        double p = focus.focusMultiplier * (1 + Math.max(0, spellPowerBonus)) * (1 + Math.max(0, schoolAffinity)) * Math.pow(mana, 0.25);
        return strained ? p * STRAIN_PENALTY : p;
    }

    /**
     * A set of costs FITS the budget iff their sum, with negative costs
     * counted as zero, does not exceed it.
     */
    public static boolean fitsBudget(Collection<Integer> costs, int budget) {
        int sum = 0;
        for (int c : costs) {
            // A negative cost counts as zero, so it can never free room for other costs.
            sum += Math.max(0, c);
        }
        return sum <= budget;
    }
}
