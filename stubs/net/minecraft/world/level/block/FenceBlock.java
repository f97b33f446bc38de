// Stand-in for Minecraft's net.minecraft.world.level.block.FenceBlock (not the real class): a fence post block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends Block {

    /**
     * No side connection properties, unlike Minecraft's fence.
     */
    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
