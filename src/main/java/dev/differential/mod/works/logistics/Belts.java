package dev.differential.mod.works.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Shared belt predicates and ejection. */
public final class Belts {
    /** Items visible on one belt segment; further pushes return the stack. */
    public static final int MAX_ITEMS = 6;

    private Belts() {}

    public static boolean isBelt(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof ConveyorBeltBlock;
    }

    /** Push an item onto the belt at {@code pos}, as a loose entity.
     *  Returns the stack back (unchanged) when the segment is full. */
    public static ItemStack offer(Level level, BlockPos pos, ItemStack stack) {
        // An empty stack or a non-belt position hands the input back untouched.
        if (stack.isEmpty() || !isBelt(level, pos)) return stack;
        // The box spans the belt's whole cell. Every item entity in it counts toward MAX_ITEMS,
        // whichever belt placed it.
        var above = new AABB(pos).setMaxY(pos.getY() + 1.0);
        if (level.getEntitiesOfClass(ItemEntity.class, above).size() >= MAX_ITEMS) {
            return stack;
        }
        var e = new ItemEntity(level,
                pos.getX() + 0.5, pos.getY() + 0.25 + 0.05, pos.getZ() + 0.5,
                stack.copy(), 0, 0, 0);
        // A 20-tick pickup delay stops the item from being grabbed the instant it appears.
        e.setPickUpDelay(20);
        level.addFreshEntity(e);
        return ItemStack.EMPTY;
    }
}
