package dev.differential.mod.block.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;

/**
 * Dispenser buckets: a dispenser facing a water block pours into or draws from it. Facing
 * anything else, the previously registered behaviour takes over.
 */
public record WaterDispenseBehavior(DispenseItemBehavior fallback, boolean pour) implements DispenseItemBehavior {
    /**
     * Level event ids passed to levelEvent: the first on success, the second on failure.
     */
    private static final int SOUND_DISPENSE = 1000;
    private static final int SOUND_FAIL = 1001;

    /** Wraps the registered behaviours of both bucket kinds. */
    public static void register() {
        // Captures whatever is registered at call time as the fallback. It must run after the
        // vanilla buckets are registered, and calling it twice wraps the wrapper.
        DispenserBlock.registerBehavior(
                Items.WATER_BUCKET,
                new WaterDispenseBehavior(DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET), true));
        DispenserBlock.registerBehavior(
                Items.BUCKET,
                new WaterDispenseBehavior(DispenserBlock.DISPENSER_REGISTRY.get(Items.BUCKET), false));
    }

    @Override
    public ItemStack dispense(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        BlockPos target = source.pos().relative(facing);
        ServerLevel level = source.level();

        if (!(level.getBlockState(target).getBlock() instanceof WaterBlock)) {
            // No water block in front: defer to the previous behaviour.
            return fallback != null ? fallback.dispense(source, stack) : stack;
        }

        boolean done = pour ? WaterAccess.pour(level, target) : WaterAccess.draw(level, target);
        level.levelEvent(done ? SOUND_DISPENSE : SOUND_FAIL, source.pos(), 0);
        if (!done) {
            return stack; // no room / no water: the item stays put
        }

        ItemStack result = new ItemStack(pour ? Items.BUCKET : Items.WATER_BUCKET);
        // With several buckets in the slot, one is used and the swapped bucket has to go
        // elsewhere.
        stack.shrink(1);
        if (stack.isEmpty()) {
            return result; // single bucket: swap in place
        }
        // Put the result back into the dispenser, dropping what doesn't fit.
        ItemStack rest = source.blockEntity().insertItem(result);
        if (!rest.isEmpty()) {
            Containers.dropItemStack(
                    level,
                    source.pos().getX() + 0.5,
                    source.pos().getY() + 0.5,
                    source.pos().getZ() + 0.5,
                    rest);
        }
        return stack;
    }
}
