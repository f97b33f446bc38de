/*
 * Builds the container menu for the artifact screen. It holds ArtifactInventory.SIZE artifact
 * slots in one row, then the 27 main inventory slots, then the 9 hotbar slots, in that order. Menu
 * indices below SIZE are artifacts and the rest belong to the player. Shift-clicks move items
 * between those two ranges, and every placement into an artifact slot is gated by
 * ArtifactSlot.mayPlace. stillValid defers to the artifact inventory.
 */
package dev.differential.mod.arcane;

import dev.differential.core.arcane.Arcana;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The artifact menu: the player's seven {@link ArtifactInventory} slots above their own inventory. Each slot takes
 * one artifact of its kind, and only while the worn artifacts stay within the attunement budget.
 */
public final class ArtifactMenu extends AbstractContainerMenu {
    /**
     * Shared with every ArtifactSlot, so the budget check sees the same contents the slots edit.
     */
    private final ArtifactInventory artifacts;

    /** Client side: the slots fill from the server. */
    public ArtifactMenu(int id, Inventory inventory) {
        this(id, inventory, new ArtifactInventory());
    }

    /** Server side, over the player's own artifact inventory. */
    public ArtifactMenu(int id, Inventory inventory, ArtifactInventory artifacts) {
        super(ArcaneRegistry.ARTIFACT_MENU.get(), id);
        this.artifacts = artifacts;

        for (int i = 0; i < ArtifactInventory.SIZE; i++) {
            // Slots are 18 pixels apart starting at x 26, so slot 2 sits at x 62.
            addSlot(new ArtifactSlot(artifacts, i, 26 + i * 18, 35));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices start at 9 because 0 to 8 are the hotbar. Row 1, column 4
                // maps to inventory slot 22, drawn at x 80, y 102.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar gets its own row at y 142 and uses inventory slots 0 to 8.
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int artifactSlots = ArtifactInventory.SIZE;

        // From an artifact slot, the item goes into the player range filled from its last slot
        // backwards, so the hotbar is tried before the main inventory.
        if (index < artifactSlots) {
            if (!moveItemStackTo(stack, artifactSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Going into the artifacts, each empty slot whose mayPlace accepts the item is tried
            // in order. The first success stops the loop, so at most one artifact slot is filled
            // per call.
            boolean moved = false;
            for (int i = 0; i < artifactSlots && !moved; i++) {
                Slot target = slots.get(i);
                if (!target.hasItem() && target.mayPlace(stack)) {
                    moved = moveItemStackTo(stack, i, i + 1, false);
                }
            }
            // Returning EMPTY tells the caller that nothing moved.
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }

        // A drained source slot is cleared through setByPlayer; a stack that only partly moved
        // just marks the slot changed. The copy taken before the move is what gets returned.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return artifacts.stillValid(player);
    }

    /** One artifact slot: its kind only, one item, within the attunement budget. */
    private static final class ArtifactSlot extends Slot {
        private final ArtifactInventory artifacts;

        ArtifactSlot(ArtifactInventory artifacts, int index, int x, int y) {
            super(artifacts, index, x, y);
            this.artifacts = artifacts;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The item's kind must equal this slot's entry in ArtifactInventory.SLOTS.
            // Arcana.fitsBudget is given what attunementUsed reports for this slot index together
            // with the candidate's cost, measured against BASE_ATTUNEMENT.
            int i = getContainerSlot();
            return stack.getItem() instanceof ArtifactItem a
                    && a.artifact().kind == ArtifactInventory.SLOTS[i]
                    && Arcana.fitsBudget(List.of(artifacts.attunementUsed(i), a.artifact().cost),
                            Arcana.BASE_ATTUNEMENT);
        }

        @Override
        public int getMaxStackSize() {
            // Caps each artifact slot at one item, whatever the item's own stack size.
            return 1;
        }
    }
}
