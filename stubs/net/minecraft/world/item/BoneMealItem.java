// Stand-in for Minecraft's net.minecraft.world.item.BoneMealItem (not the real class): used on a sapling it is spent
// and, 45% of the time, advances the sapling's growth.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (!(state.getBlock() instanceof SaplingBlock sapling)) return InteractionResult.PASS;
        if (context.getLevel() instanceof ServerLevel level) {
            if (level.getRandom().nextFloat() < 0.45F) sapling.advanceTree(level, context.getClickedPos(), state, level.getRandom());
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
