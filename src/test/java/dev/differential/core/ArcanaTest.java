/*
 * Checks the arcane rules with fixed inputs: focus rank from three scores, spell power by rank and
 * strain, the attunement budget, and a mana pool that spends, regenerates under modifiers, grows
 * with use and clamps to its ceiling.
 */
package dev.differential.core;

import dev.differential.core.arcane.Arcana;
import dev.differential.core.arcane.ManaPool;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Focus rank, spell power, the attunement budget and the mana pool. */
class ArcanaTest {

    @Test
    void rankFollowsTheWeightedTiers() {
        assertEquals(Arcana.Rank.COMMON, Arcana.rank(1, 1, 1));
        assertEquals(Arcana.Rank.RARE, Arcana.rank(1, 3, 3));
        assertEquals(Arcana.Rank.LEGENDARY, Arcana.rank(5, 5, 5));
    }

    @Test
    void spellPowerScalesWithRankAndDropsWhenStrained() {
        double full = Arcana.spellPower(Arcana.Rank.EPIC, 0.5, 0, 1.0, false);
        assertEquals(1.60 * 1.5, full, 1e-9);
        assertEquals(full * Arcana.STRAIN_PENALTY, Arcana.spellPower(Arcana.Rank.EPIC, 0.5, 0, 1.0, true), 1e-9);
        // The last argument 0.0625 scales power by its fourth root, 0.5, so the expected value is
        // 2.4 × 0.5 = 1.2.
        assertEquals(1.60 * 1.5 * Math.pow(0.0625, 0.25), Arcana.spellPower(Arcana.Rank.EPIC, 0.5, 0, 0.0625, false), 1e-9);
    }

    @Test
    void attunementBudgetCountsNegativeCostsAsZero() {
        assertTrue(Arcana.fitsBudget(List.of(2, 2, 2), Arcana.BASE_ATTUNEMENT));
        // A raw total of 6 fits and 7 does not, and the last list fits with its 6 and its -4 taken
        // as zero.
        assertFalse(Arcana.fitsBudget(List.of(3, 4), Arcana.BASE_ATTUNEMENT));
        assertTrue(Arcana.fitsBudget(List.of(6, -4), Arcana.BASE_ATTUNEMENT));
    }

    @Test
    void manaSpendsRegeneratesAndGrowsCapacity() {
        ManaPool pool = new ManaPool();
        assertTrue(pool.spend(60, 1));
        // A fresh pool holds 100: 60 spent leaves 40, and a refused spend of 50 leaves the 40
        // untouched.
        assertFalse(pool.spend(50, 1), "only 40 left");
        assertEquals(40, pool.mana());
        pool.tick(10, ManaPool.Modifiers.NONE);
        assertEquals(50, pool.mana(), 1e-9);
        // Plain regeneration added 10 over ten units; the fourth flag doubles that to 20, the
        // third halves it to 5, and the fifth stops it.
        pool.tick(10, new ManaPool.Modifiers(0, 0, false, true, false, 1));
        assertEquals(70, pool.mana(), 1e-9);
        pool.tick(10, new ManaPool.Modifiers(0, 0, true, false, false, 1));
        assertEquals(75, pool.mana(), 1e-9);
        pool.tick(10, new ManaPool.Modifiers(0, 0, false, false, true, 1));
        assertEquals(75, pool.mana(), 1e-9);
        assertTrue(pool.spend(75, 1));
        // Capacity counts only the successful spends, 60 + 75 = 135, not the refused 50.
        assertEquals(101, pool.capacity(), "135 spent grows capacity by one");
        assertTrue(pool.strained());
        pool.restore(1000);
        assertEquals(101, pool.mana());
    }

    @Test
    void capacityBonusRaisesTheCeilingAndLoadClampsToIt() {
        ManaPool pool = new ManaPool();
        pool.tick(1, new ManaPool.Modifiers(50, 0, false, false, false, 1));
        assertEquals(150, pool.capacity());
        pool.restore(100);
        assertEquals(150, pool.mana());
        ManaPool reloaded = new ManaPool();
        reloaded.load(150, 0);
        assertEquals(100, reloaded.mana(), "without the bonus, a load clamps to the base capacity");
    }
}
