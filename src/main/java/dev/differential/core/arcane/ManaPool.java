package dev.differential.core.arcane;

/**
 * A caster's mana pool.
 *
 * <p>Capacity grows with use: each 100 mana spent adds 1 capacity, capped at
 * 150 above the base of 100. Regen is halved in combat, doubled while
 * meditating, and stops entirely while flying.
 *
 * <p>Strain: the pool is strained while mana is below 10% of capacity.
 */
public final class ManaPool {
    public static final double BASE_CAPACITY = 100;
    /** Per second. */
    public static final double BASE_REGEN = 1.0;
    public static final double COMBAT_FACTOR = 0.5;
    public static final double MEDITATION_FACTOR = 2.0;
    /** Mana spent per +1 capacity. */
    public static final double SPENT_PER_POINT = 100;
    public static final double GROWTH_CAP = 150;
    public static final double STRAIN_FRACTION = 0.10;

    /** Modifiers applied to the pool on each tick. */
    public record Modifiers(double capacityBonus, double regenBonus,
                            boolean inCombat, boolean meditating, boolean flying,
                            double growthMultiplier) {
        public static final Modifiers NONE = new Modifiers(0, 0, false, false, false, 1.0);
    }

    /**
     * A new pool starts full at the base capacity.
     */
    private double mana = BASE_CAPACITY;
    private double spent;
    private double capacityBonus;

    public double capacity() {
        return BASE_CAPACITY + grown() + capacityBonus;
    }

    /** Capacity earned through use: floor(spent / 100), capped. */
    public double grown() {
        // Example: 250 spent gives floor(2.5) = 2 extra capacity. The 150 cap is reached at 15000
        // spent.
        return Math.min(GROWTH_CAP, Math.floor(spent / SPENT_PER_POINT));
    }

    public double mana() {
        return mana;
    }

    public double fraction() {
        return capacity() > 0 ? mana / capacity() : 0;
    }

    /** Regen per second under the given modifiers. */
    public static double regenRate(Modifiers m) {
        if (m.flying()) {
            return 0.0;
        }
        // The bonus is floored at -0.9, so unless flying, regen keeps at least 0.1 per second
        // before the combat and meditation factors. Those factors multiply, so combat while
        // meditating nets 1.0.
        double r = BASE_REGEN * (1 + Math.max(-0.9, m.regenBonus()));
        if (m.inCombat()) {
            r *= COMBAT_FACTOR;
        }
        if (m.meditating()) {
            r *= MEDITATION_FACTOR;
        }
        return r;
    }

    public void tick(double dt, Modifiers m) {
        // This rejects zero, negative and NaN steps. When it returns, the capacity bonus is not
        // refreshed either.
        if (!(dt > 0)) {
            return;
        }
        // The capacity bonus is refreshed every tick, so the ceiling moves with it.
        this.capacityBonus = Double.isFinite(m.capacityBonus()) ? Math.max(0, m.capacityBonus()) : 0;
        // If the capacity bonus dropped, this clamp also cuts mana down to the new, lower ceiling.
        mana = Math.min(capacity(), mana + regenRate(m) * dt);
    }

    /** Spend mana. Growth counts the cost, weighted by {@code growthMultiplier}. */
    public boolean spend(double cost, double growthMultiplier) {
        // A negative or NaN cost, or one larger than the current mana, fails and leaves the pool
        // untouched.
        if (!(cost >= 0) || mana < cost) {
            return false;
        }
        mana -= cost;
        // A growth multiplier of 0 spends the mana without adding any growth.
        spent += cost * Math.max(0, growthMultiplier);
        return true;
    }

    /** Drain up to {@code amount}, return what was actually drained. */
    public double drain(double amount) {
        // A negative amount drains nothing.
        double d = Math.max(0, Math.min(mana, amount));
        mana -= d;
        return d;
    }

    public void restore(double amount) {
        if (amount > 0) {
            mana = Math.min(capacity(), mana + amount);
        }
    }

    public boolean strained() {
        // Example: at capacity 100 the pool is strained below 10 mana.
        return mana < STRAIN_FRACTION * capacity();
    }

    /** Mana spent toward growth — kept for persistence. */
    public double spent() {
        return spent;
    }

    /**
     * Restore a saved pool. Spent is restored first so that mana clamps to the
     * resulting capacity; non-finite values load as zero.
     */
    public void load(double savedMana, double savedSpent) {
        this.spent = Double.isFinite(savedSpent) ? Math.max(0, savedSpent) : 0;
        // The clamp uses the current capacity bonus, which tick sets. On a pool that has not
        // ticked, that bonus is zero, so saved mana above base plus growth is cut off.
        this.mana = Double.isFinite(savedMana) ? Math.max(0, Math.min(capacity(), savedMana)) : 0;
    }
}
