// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType (not the real record): the material set of doors, trapdoors, buttons and plates.
package net.minecraft.world.level.block.state.properties;

/**
 * Only a name; Minecraft's record also carries sounds and opening rules.
 */
public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
    public static final BlockSetType COPPER = new BlockSetType("copper");
}
