// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.WoodType (not the real record): a wood kind, with its block set.
package net.minecraft.world.level.block.state.properties;

/**
 * Only name and set; Minecraft's also carries sounds.
 */
public record WoodType(String name, BlockSetType setType) {
    public static final WoodType OAK = new WoodType("oak", BlockSetType.OAK);
}
