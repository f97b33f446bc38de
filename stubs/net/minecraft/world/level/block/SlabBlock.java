// Stand-in for Minecraft's net.minecraft.world.level.block.SlabBlock (not the real class): a slab block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No slab type or waterlogged state, unlike Minecraft's.
 */
public class SlabBlock extends Block {

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
