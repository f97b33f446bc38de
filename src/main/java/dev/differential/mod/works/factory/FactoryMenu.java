/*
 * Builds the container menu for one factory machine, on both the server and the client. The
 * server-side constructor wraps the block entity and its live data, while the buffer constructor
 * gives the client a blank container and eight data entries, which the menu then keeps in step
 * through addDataSlots. Slots are added in a fixed order: inputs, outputs, two upgrade slots, 27
 * main inventory slots, then 9 hotbar slots. quickMoveStack depends on this order, treating every
 * index below kind.slotCount() as a machine slot.
 */
package dev.differential.mod.works.factory;

import dev.differential.mod.works.WorksFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class FactoryMenu extends AbstractContainerMenu {
    private final Container machine;
    private final ContainerData data;
    private final FactoryKind kind;
    @Nullable private final FactoryBlockEntity be;

    public FactoryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The position must be read before the kind ordinal to match the order in which they were
        // written. The ordinal is then used to index FactoryKind.values().
        this(id, inventory, buf.readBlockPos(), FactoryKind.values()[buf.readVarInt()]);
    }

    private FactoryMenu(int id, Inventory inventory, BlockPos pos, FactoryKind kind) {
        // With no block entity here, clickMenuButton always returns false on this side.
        this(id, inventory, new SimpleContainer(kind.slotCount()), new SimpleContainerData(8), kind, null);
    }

    public FactoryMenu(int id, Inventory inventory, FactoryBlockEntity be, ContainerData data, FactoryKind kind) {
        // The block entity is passed twice: once as the slot container and once for the button
        // actions.
        this(id, inventory, be, data, kind, be);
    }

    private FactoryMenu(int id, Inventory inventory, Container machine, ContainerData data, FactoryKind kind,
                        @Nullable FactoryBlockEntity be) {
        super(WorksFactory.FACTORY_MENU.get(), id);
        this.machine = machine;
        this.data = data;
        this.kind = kind;
        this.be = be;

        // Input slots come first, so index i in the menu is also machine slot i, which
        // quickMoveStack relies on.
        for (int i = 0; i < kind.inputs; i++) {
            addSlot(new MachineSlot(machine, i, kind.layout.in[i][0], kind.layout.in[i][1]));
        }
        for (int i = 0; i < kind.outputs; i++) {
            addSlot(new OutputSlot(machine, kind.firstOutput() + i, kind.layout.out[i][0], kind.layout.out[i][1]));
        }
        for (int i = 0; i < 2; i++) {
            addSlot(new MachineSlot(machine, kind.firstUpgrade() + i, FactoryKind.UPGRADE_SLOTS[i][0], FactoryKind.UPGRADE_SLOTS[i][1]));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory slots start at index 9, after the hotbar. For example, row 1, col
                // 0 maps to inventory slot 18, drawn at y 102.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public FactoryKind kind() {
        return kind;
    }

    public int progress() {
        return data.get(0);
    }

    public int energy() {
        // Energy is split across two entries, with the low 16 bits in entry 1 and the high bits in
        // entry 2. The mask stops a negative low half from spreading its sign. For example, 70000
        // is stored as 4464 and 1, and 4464 | 65536 gives 70000.
        return (data.get(1) & 0xFFFF) | (data.get(2) << 16);
    }

    public int capacity() {
        return kind.capacity;
    }

    public int rate() {
        return data.get(3);
    }

    public FactoryBlockEntity.Redstone redstone() {
        // floorMod keeps the index in 0..2 even when the value is negative. For example, -1 maps
        // to 2.
        return FactoryBlockEntity.Redstone.values()[Math.floorMod(data.get(4), 3)];
    }

    public boolean eject() {
        return data.get(5) != 0;
    }

    public int water() {
        return data.get(6);
    }

    public int rating() {
        return data.get(7);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (be == null) {
            return false;
        }
        // Only button 0 (cycle redstone) and button 1 (toggle eject) are handled; any other id is
        // refused.
        if (id == 0) {
            be.cycleRedstone();
        } else if (id == 1) {
            be.toggleEject();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int machineSlots = kind.slotCount();

        if (index < machineSlots) {
            // Items leave a machine slot by filling the player area from its end, so the hotbar is
            // tried first.
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            boolean moved = false;
            // Upgrades try the upgrade slots first. Anything that does not fit there is tried
            // against each input slot separately, and output slots are never targets.
            if (stack.getItem() instanceof UpgradeItem) {
                moved = moveItemStackTo(stack, kind.firstUpgrade(), machineSlots, false);
            }
            if (!moved) {
                for (int i = 0; i < kind.inputs && !stack.isEmpty(); i++) {
                    if (slots.get(i).mayPlace(stack)) {
                        moved |= moveItemStackTo(stack, i, i + 1, false);
                    }
                }
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied source slot is cleared; otherwise it is only marked changed. Returning the
        // copy tells the caller that something moved.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return machine.stillValid(player);
    }

    private static final class MachineSlot extends Slot {
        MachineSlot(Container c, int index, int x, int y) {
            super(c, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // On the server the block entity decides what may be placed. On the client's plain
            // container, the last two slots accept only upgrades and the others accept anything.
            if (container instanceof FactoryBlockEntity f) {
                return f.canPlaceItem(getContainerSlot(), stack);
            }
            return getContainerSlot() < container.getContainerSize() - 2 || stack.getItem() instanceof UpgradeItem;
        }
    }

    private static final class OutputSlot extends Slot {
        OutputSlot(Container c, int index, int x, int y) {
            super(c, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Output slots can be emptied by the player but never filled, not even by shift-click.
            return false;
        }
    }
}
