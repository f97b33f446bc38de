// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (not the real class): a block's sounds, kept by name
// (sounds are not played by the stand-in).
package net.minecraft.world.level.block;

/**
 * Keeps only a name; Minecraft's SoundType holds a volume, a pitch and break, step, place, hit and
 * fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType NETHER_ORE = new SoundType("nether_ore");
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block");
    public static final SoundType ANCIENT_DEBRIS = new SoundType("ancient_debris");
    public static final SoundType LODESTONE = new SoundType("lodestone");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");
    public static final SoundType TUFF = new SoundType("tuff");
    public static final SoundType DEEPSLATE = new SoundType("deepslate");
    public static final SoundType POLISHED_DEEPSLATE = new SoundType("polished_deepslate");
    public static final SoundType COPPER = new SoundType("copper");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "SoundType[" + name + "]"; }
}
