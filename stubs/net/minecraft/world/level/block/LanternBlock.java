// Stand-in for Minecraft's net.minecraft.world.level.block.LanternBlock (not the real class): a lantern block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LanternBlock extends Block {

    public LanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
