package dev.differential.mod.arcane;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The artifact set: seven dedicated slots, one item each. Codec-backed so it
 * can be saved.
 */
public final class ArtifactInventory extends SimpleContainer {
    public static final int SIZE = 7;

    /** RING, RING, AMULET, BELT, CHARM, CHARM, TRINKET */
    public static final ArtifactItem.Kind[] SLOTS = {
            ArtifactItem.Kind.RING, ArtifactItem.Kind.RING, ArtifactItem.Kind.AMULET, ArtifactItem.Kind.BELT,
            ArtifactItem.Kind.CHARM, ArtifactItem.Kind.CHARM, ArtifactItem.Kind.TRINKET
    };

    public ArtifactInventory() {
        super(SIZE);
    }

    public static final MapCodec<ArtifactInventory> CODEC = ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items")
            .xmap(list -> {
                ArtifactInventory inv = new ArtifactInventory();
                // Entries past SIZE are ignored, and a shorter list leaves the remaining slots
                // empty.
                for (int i = 0; i < Math.min(SIZE, list.size()); i++) inv.setItem(i, list.get(i));
                return inv;
            }, inv -> {
                List<ItemStack> out = new ArrayList<>();
                // Always writes exactly SIZE entries, empties included, so slot positions survive
                // a save and load.
                for (int i = 0; i < SIZE; i++) out.add(inv.getItem(i));
                return out;
            });

    /** Total attunement cost of the worn artifacts, skipping one slot. */
    public int attunementUsed(int ignoreSlot) {
        int total = 0;
        for (int i = 0; i < SIZE; i++) {
            if (i != ignoreSlot && getItem(i).getItem() instanceof ArtifactItem a) total += a.artifact().cost;
        }
        return total;
    }

    @Override
    public int getMaxStackSize() {
        // Every slot holds at most one item.
        return 1;
    }
}
