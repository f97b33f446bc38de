// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (not the real class): a block's map colour,
// kept by index (no map is drawn).
package net.minecraft.world.level.material;

/**
 * The ids here are plain running numbers and no colour is stored. In Minecraft each MapColor also
 * holds an RGB colour, and its ids differ (SNOW, for one, is not 1).
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor SNOW = new MapColor(1);
    public static final MapColor METAL = new MapColor(2);
    public static final MapColor STONE = new MapColor(3);
    public static final MapColor WOOD = new MapColor(4);
    public static final MapColor DIRT = new MapColor(5);
    public static final MapColor SAND = new MapColor(6);
    public static final MapColor ICE = new MapColor(7);
    public static final MapColor QUARTZ = new MapColor(8);
    public static final MapColor GOLD = new MapColor(9);
    public static final MapColor NETHER = new MapColor(10);
    public static final MapColor DEEPSLATE = new MapColor(11);
    public static final MapColor COLOR_BLACK = new MapColor(12);
    public static final MapColor COLOR_BLUE = new MapColor(13);
    public static final MapColor COLOR_BROWN = new MapColor(14);
    public static final MapColor COLOR_CYAN = new MapColor(15);
    public static final MapColor COLOR_GRAY = new MapColor(16);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(18);
    public static final MapColor COLOR_MAGENTA = new MapColor(19);
    public static final MapColor COLOR_ORANGE = new MapColor(20);
    public static final MapColor COLOR_PURPLE = new MapColor(21);
    public static final MapColor COLOR_RED = new MapColor(22);
    public static final MapColor COLOR_YELLOW = new MapColor(23);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(24);
    public static final MapColor TERRACOTTA_PURPLE = new MapColor(25);
    public static final MapColor TERRACOTTA_RED = new MapColor(26);
    public static final MapColor TERRACOTTA_WHITE = new MapColor(27);

    private final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
