/*
 * Adds up the bonuses a player gets from the artifacts in their artifact inventory and the arcane
 * gear in their four armor slots, and returns them as one record. Most artifacts add fixed amounts
 * for each slot they fill, while the growth charm sets a multiplier. Each gear piece adds its
 * set's capacity and regen, and four pieces of the same set unlock that set's spell power.
 * Cooldown reduction is capped at half unless the full set is Archon, which forces it to 1.0.
 */
package dev.differential.mod.arcane;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * What the mage's artifacts and worn gear are currently doing for them. Computed
 * fresh wherever needed — equipment can change any tick, so nothing here is
 * cached.
 */
public record ArcaneBonuses(
        double capacity,
        double regen,
        double spellPower,
        double cooldownReduction,
        double growthMultiplier,
        double attackDamage,
        double maxHealth,
        double armor,
        double knockbackResistance,
        Set<ArtifactItem.Artifact> worn,
        int arcanePieces,
        @Nullable GearSet fullSet) {

    public static ArcaneBonuses of(Player player) {
        // Growth starts at 1 because it is a multiplier. The charm takes the maximum rather than
        // adding, so two growth charms still give 1.5, not 2.
        double cap = 0, regen = 0, power = 0, cdr = 0, growth = 1;
        double dmg = 0, hp = 0, armor = 0, kb = 0;
        Set<ArtifactItem.Artifact> worn = EnumSet.noneOf(ArtifactItem.Artifact.class);

        ArtifactInventory inv = player.getData(ArcaneRegistry.ARTIFACTS.get());
        // Slots are summed one by one, so two rings of capacity in two slots give 150 capacity and
        // two hourglasses give 0.3 reduction.
        for (int i = 0; i < ArtifactInventory.SIZE; i++) {
            if (!(inv.getItem(i).getItem() instanceof ArtifactItem artifact)) continue;
            worn.add(artifact.artifact());
            switch (artifact.artifact()) {
                case RING_OF_CAPACITY -> cap += 75;
                case RING_OF_RENEWAL -> regen += 0.3;
                case PENDANT_OF_THE_WELLSPRING -> { cap += 40; regen += 0.2; }
                case CHARM_OF_GROWTH -> growth = Math.max(growth, 1.5);
                case HOURGLASS_OF_RESPITE -> cdr += 0.15;
                case SIGNET_OF_MIGHT, PYRE_SIGNET -> dmg += 3;
                case AMULET_OF_VIGOR -> hp += 6;
                case WARDENS_AEGIS -> hp += 4;
                case BELT_OF_BULWARK -> { armor += 3; kb += 0.2; }
                default -> {
                    // Other artifacts add no numbers here.
                }
            }
        }

        // Worn gear.
        int pieces = 0;
        // The pieces count includes any gear of any set, while this map counts per set. Two brass
        // and two steel pieces give pieces = 4 but no full set.
        Map<GearSet, Integer> count = new EnumMap<>(GearSet.class);
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            GearSet set = Gear.setOf(player.getItemBySlot(slot));
            if (set == null) continue;
            pieces++;
            count.merge(set, 1, Integer::sum);
            cap += set.capacityPerPiece;
            regen += set.regenPerPiece;
        }

        GearSet full = null;
        // With only four armor slots, at most one set can reach four pieces, so at most one entry
        // matches.
        for (var e : count.entrySet()) if (e.getValue() == 4) full = e.getKey();
        if (full != null) power += full.fullSetSpellPower;
        if (full == GearSet.ARCHON) cdr = 1.0;

        // The cap applies to the artifact sum, so a sum of 0.6 would become 0.5. Only an Archon
        // full set gets past it, at exactly 1.0.
        return new ArcaneBonuses(cap, regen, power, full == GearSet.ARCHON ? 1.0 : Math.min(0.5, cdr),
                growth, dmg, hp, armor, kb, worn, pieces, full);
    }

    /**
     * The set of worn artifacts collapses duplicates, so this only tells whether the artifact is
     * present, not how many slots it fills.
     */
    public boolean wears(ArtifactItem.Artifact artifact) {
        return worn.contains(artifact);
    }
}
