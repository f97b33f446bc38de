// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock (not the real class): a door of a block set.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class DoorBlock extends Block {
    private final BlockSetType type;

    /**
     * No FACING, OPEN, HINGE, HALF or POWERED properties, unlike Minecraft's door.
     */
    public DoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }
}
