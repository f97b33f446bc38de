// Stand-in for Minecraft's net.minecraft.core.dispenser.DispenseItemBehavior (not the real interface): what a
// dispenser does with an item; answers the stack left in the slot. bootStrap registers the game's own bucket behaviours.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;

public interface DispenseItemBehavior {
    ItemStack dispense(BlockSource source, ItemStack stack);

    /**
     * The game's bucket behaviours, registered before any mod: a water bucket empties into an empty or fluid space in
     * front, an empty bucket fills from a water source in front; otherwise the item is shot out in front.
     */
    static void bootStrap() {
        DispenserBlock.registerBehavior(Items.WATER_BUCKET, (source, stack) -> {
            BlockPos front = front(source);
            BlockState there = source.level().getBlockState(front);
            // Only air or a fluid takes the water here. Minecraft also fills replaceable and
            // waterloggable blocks, and water evaporates in the Nether.
            if (!there.isAir() && there.getFluidState().isEmpty()) return shootOut(source, stack);
            source.level().setBlock(front, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            return swap(source, stack, new ItemStack(Items.BUCKET));
        });
        DispenserBlock.registerBehavior(Items.BUCKET, (source, stack) -> {
            BlockPos front = front(source);
            var fluid = source.level().getFluidState(front);
            // Only water sources are taken here. Minecraft's empty bucket also picks up lava and
            // powder snow.
            if (!fluid.is(FluidTags.WATER) || !fluid.isSource()) return shootOut(source, stack);
            source.level().setBlock(front, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return swap(source, stack, new ItemStack(Items.WATER_BUCKET));
        });
    }

    private static BlockPos front(BlockSource source) {
        return source.pos().relative(source.state().getValue(DispenserBlock.FACING));
    }

    /** One of the stack becomes the result: in the slot when it was the last, else into the dispenser or dropped. */
    private static ItemStack swap(BlockSource source, ItemStack stack, ItemStack result) {
        stack.shrink(1);
        if (stack.isEmpty()) return result;
        ItemStack rest = source.blockEntity().insertItem(result);
        BlockPos at = source.pos();
        if (!rest.isEmpty()) Containers.dropItemStack(source.level(), at.getX(), at.getY(), at.getZ(), rest);
        return stack;
    }

    private static ItemStack shootOut(BlockSource source, ItemStack stack) {
        BlockPos at = front(source);
        Containers.dropItemStack(source.level(), at.getX(), at.getY(), at.getZ(), stack.split(1));
        return stack;
    }
}
