// Stand-in for Minecraft's net.minecraft.world.level.block.IronBarsBlock (not the real class): a bars or pane block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class IronBarsBlock extends Block {

    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
