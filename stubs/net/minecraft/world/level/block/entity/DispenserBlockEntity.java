// Stand-in for Minecraft's net.minecraft.world.level.block.entity.DispenserBlockEntity (not the real class): a
// dispenser's nine slots; a dispense behaviour puts results back with insertItem.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Extends BlockEntity directly; Minecraft's dispenser entity is a randomizable container, so this
 * stub has no loot table, no menu and no random-slot pick.
 */
public class DispenserBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.withSize(9, ItemStack.EMPTY);

    public DispenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Puts the stack into the first slot that takes it (empty, or the same item with room); answers the rest. */
    public ItemStack insertItem(ItemStack stack) {
        int max = getMaxStackSize(stack);
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack present = items.get(i);
            if (present.isEmpty() || ItemStack.isSameItemSameComponents(stack, present)) {
                int move = Math.min(stack.getCount(), max - present.getCount());
                if (move > 0) {
                    if (present.isEmpty()) {
                        items.set(i, stack.split(move));
                    } else {
                        stack.shrink(move);
                        present.grow(move);
                    }
                }
            }
        }
        setChanged();
        return stack;
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack out = ContainerHelper.removeItem(items, slot, count);
        if (!out.isEmpty()) setChanged();
        return out;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override public void clearContent() { items.clear(); }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only items are read; Minecraft first reads a loot table and, when one is set, skips the
        // items.
        items.clear();
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
    }
}
