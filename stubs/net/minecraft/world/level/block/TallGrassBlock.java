// Stand-in for Minecraft's net.minecraft.world.level.block.TallGrassBlock (not the real class): a grass-like plant block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TallGrassBlock extends Block {

    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
