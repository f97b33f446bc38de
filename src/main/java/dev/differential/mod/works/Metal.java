package dev.differential.mod.works;

import net.minecraft.world.level.material.MapColor;

/**
 * The metals the Works handles: mined ones, aluminium from bauxite,
 * and alloys.
 */
public enum Metal {
    // --- Mined ---
    TIN("tin", Kind.MINED, MapColor.COLOR_LIGHT_GRAY, 3.0f,
            Tool.STONE, false),
    /**
     * Only tungsten and tungstensteel are refractory. Their items are made fire-resistant in
     * Works.parts.
     */
    NICKEL("nickel", Kind.MINED, MapColor.SAND, 3.0f,
            Tool.IRON, false),
    LEAD("lead", Kind.MINED, MapColor.COLOR_BLUE, 3.0f,
            Tool.STONE, false),
    SILVER("silver", Kind.MINED, MapColor.QUARTZ, 3.0f,
            Tool.IRON, false),
    TUNGSTEN("tungsten", Kind.MINED, MapColor.COLOR_GRAY, 4.5f,
            Tool.DIAMOND, true),

    // --- Mined as bauxite ---
    ALUMINIUM("aluminium", Kind.BAUXITE, MapColor.TERRACOTTA_ORANGE, 2.0f,
            Tool.STONE, false),

    // --- Alloys: no ore ---
    BRONZE("bronze", Kind.ALLOY, MapColor.TERRACOTTA_ORANGE, 0.0f,
            Tool.STONE, false),
    INVAR("invar", Kind.ALLOY, MapColor.TERRACOTTA_WHITE, 0.0f,
            Tool.IRON, false),
    CONSTANTAN("constantan", Kind.ALLOY, MapColor.COLOR_ORANGE, 0.0f,
            Tool.IRON, false),
    ELECTRUM("electrum", Kind.ALLOY, MapColor.GOLD, 0.0f,
            Tool.IRON, false),
    SOLDER("solder", Kind.ALLOY, MapColor.COLOR_LIGHT_GRAY, 0.0f,
            Tool.STONE, false),
    TUNGSTENSTEEL("tungstensteel", Kind.ALLOY, MapColor.COLOR_BLACK, 0.0f,
            Tool.DIAMOND, true);

    /**
     * ALLOY gets no ore parts. BAUXITE gets an ore named "bauxite" but no deepslate variant.
     */
    public enum Kind { MINED, BAUXITE, ALLOY }

    /** Minimum tool tier. */
    public enum Tool { STONE, IRON, DIAMOND }

    public final String id;
    public final Kind kind;
    public final MapColor color;
    /**
     * This is 0 for alloys, which never get an ore block. The deepslate ore adds 1.5, so
     * tungsten's 4.5 becomes 6.0.
     */
    public final float oreHardness;
    public final Tool tool;
    /** Refractory metals' items resist fire. */
    public final boolean refractory;

    Metal(String id, Kind kind, MapColor color, float oreHardness, Tool tool,
          boolean refractory) {
        this.id = id;
        this.kind = kind;
        this.color = color;
        this.oreHardness = oreHardness;
        this.tool = tool;
        this.refractory = refractory;
    }

    /**
     * This is true for BAUXITE as well, so aluminium gets an ore, raw and crushed parts.
     */
    public boolean mined() { return kind != Kind.ALLOY; }

    /** The ore's name: bauxite for aluminium, otherwise the metal's id. */
    public String oreName() { return kind == Kind.BAUXITE ? "bauxite" : id; }

    /** Only plain mined metals get a deepslate ore. */
    public boolean hasDeepslateOre() { return kind == Kind.MINED; }

    /** Tungsten, aluminium and tungstensteel can't be furnace-smelted. */
    public boolean furnaceSmelts() {
        // The exclusions are listed by name, so a new metal that must not furnace-smelt has to be
        // added here.
        return this != Metal.TUNGSTEN && this != Metal.ALUMINIUM
                && this != Metal.TUNGSTENSTEEL;
    }
}
