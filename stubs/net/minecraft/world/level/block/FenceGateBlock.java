// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock (not the real class): a fence gate of a wood type.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends Block {
    private final WoodType type;

    /**
     * No FACING, OPEN, POWERED or IN_WALL properties, unlike Minecraft's gate.
     */
    public FenceGateBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }
}
