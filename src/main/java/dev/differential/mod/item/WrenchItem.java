/*
 * Turns or dismantles blocks registered under the differential namespace and lets every other
 * block pass. Sneaking breaks the block with drops. Otherwise turn derives a new state from the
 * block's facing or axis property, and only a changed state is written, followed by markDirty on
 * the installation manager and a sound. World edits happen only on the server, while the client
 * returns the same result.
 */
package dev.differential.mod.item;

import dev.differential.mod.sim.InstallationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Turns the mod's blocks; sneak-use dismantles them. A successful turn marks the installation manager dirty.
 */
public final class WrenchItem extends Item {

    public WrenchItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onItemUseFirst(
        final ItemStack stack,
        final UseOnContext context
    ) {
        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        final BlockState state = level.getBlockState(pos);
        final Player player = context.getPlayer();
        // Any other namespace, vanilla included, returns PASS so normal use continues.
        if (!"differential".equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace())) {
            return InteractionResult.PASS;
        }
        // Sneak-wrench dismantles, returning the block's item
        if (player != null && player.isShiftKeyDown()) {
            if (level instanceof ServerLevel) {
                // Passing true drops the block's items as though player had mined it.
                level.destroyBlock(pos, true, player);
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            return InteractionResult.SUCCESS;
        }
        final BlockState turned = turn(state, context.getClickedFace());
        // turn hands back state itself when no property applies, so an identical reference means
        // nothing to change and PASS lets other handling run.
        if (turned == state) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel server) {
            level.setBlock(pos, turned, Block.UPDATE_ALL);
            InstallationManager.of(server).markDirty();
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Properties are checked in order, so a block with FACING uses only the first rule. FACING
     * points at the clicked face, or flips when it already does: facing north and clicked on
     * north, it becomes south. HORIZONTAL_FACING turns a quarter clockwise whatever face was
     * clicked, and AXIS steps x to y to z and back to x.
     */
    private static BlockState turn(final BlockState state, final Direction clicked) {
        if (state.hasProperty(BlockStateProperties.FACING)) {
            final Direction now = state.getValue(BlockStateProperties.FACING);
            return state.setValue(BlockStateProperties.FACING, now == clicked ? clicked.getOpposite() : clicked);
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.rotate(Rotation.CLOCKWISE_90);
        }
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            return state.cycle(BlockStateProperties.AXIS);
        }
        return state;
    }
}
