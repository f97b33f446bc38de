/*
 * Declares the mod's ores, resource items and building blocks on NeoForge deferred registers, each
 * public constant created by a helper while the class initialises. ore and resource add their
 * block items or items to RESOURCES, while building and family add theirs to BUILDING, which
 * catalogue hands to a creative tab. Property presets are UnaryOperators over
 * BlockBehaviour.Properties, so with can stack extra settings on top of them.
 */
package dev.differential.mod.material;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * Ores, resource items and building blocks of the mod, with their registers.
 */
public final class Materials {

    private Materials() {
    }

    /**
     * Namespace of every entry, giving ids like differential:zinc_ore; WrenchItem checks the same
     * string.
     */
    private static final String MODID = "differential";

    /**
     * These registers and the BUILDING and RESOURCES lists must stay above every block constant:
     * static fields initialise top to bottom, so a helper run before them would find null.
     * BUILDING fills in field order, which becomes the creative tab order.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Building block items, listed by {@link #catalogue}.
     */
    private static final List<DeferredItem<? extends Item>> BUILDING = new ArrayList<>();

    /**
     * Ore block items and resource items.
     */
    public static final List<DeferredItem<? extends Item>> RESOURCES = new ArrayList<>();

    /**
     * Stone-coloured preset with the caller's hardness, blast resistance 3.0 and tool-gated drops;
     * zinc ore passes 3.0, plain concrete 1.8.
     */
    private static UnaryOperator<BlockBehaviour.Properties> stone(final float hardness) {
        return p -> p.mapColor(MapColor.STONE).strength(hardness, 3.0f).requiresCorrectToolForDrops();
    }

    /**
     * Fixed hardness 4.5, above the 3.0 of the stone ores, with deepslate colour and sound.
     */
    private static UnaryOperator<BlockBehaviour.Properties> deepslate() {
        return p -> p.mapColor(MapColor.DEEPSLATE).strength(4.5f, 3.0f).requiresCorrectToolForDrops().sound(SoundType
            .DEEPSLATE);
    }

    /**
     * Hardness 4.0 and resistance 6.0 for every metal block; only the map colour varies.
     */
    private static UnaryOperator<BlockBehaviour.Properties> metal(final MapColor color) {
        return p -> p.mapColor(color).strength(4.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /**
     * Resistance 9.0 is the highest among these presets.
     */
    private static UnaryOperator<BlockBehaviour.Properties> brick() {
        return p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(2.5f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.STONE);
    }

    /**
     * noOcclusion lets light and neighbouring faces show through, and the four false predicates
     * stop spawning, redstone conduction, suffocation and view blocking.
     */
    private static UnaryOperator<BlockBehaviour.Properties> glass() {
        return p -> p.mapColor(MapColor.NONE)
            .strength(1.5f, 6.0f)
            .requiresCorrectToolForDrops()
            .sound(SoundType.GLASS)
            .noOcclusion()
            .isValidSpawn((s, g, pos, t) -> false)
            .isRedstoneConductor((s, g, pos) -> false)
            .isSuffocating((s, g, pos) -> false)
            .isViewBlocking((s, g, pos) -> false);
    }

    /**
     * A base block with its stairs, slab and optional wall.
     */
    public record Family(
        DeferredBlock<Block> base,
        DeferredBlock<StairBlock> stairs,
        DeferredBlock<SlabBlock> slab,
        @Nullable DeferredBlock<WallBlock> wall
    ) {
    }

    private static Family family(
        final String name,
        final String prefix,
        final UnaryOperator<BlockBehaviour.Properties> props,
        final boolean wall
    ) {
        // Registers the base under name and the shapes under prefix: family("concrete_bricks",
        // "concrete_brick", ...) yields concrete_brick_stairs, concrete_brick_slab and
        // concrete_brick_wall. The stairs factory calls base.get() only when the register builds
        // the stairs, after base was queued on the same register.
        final DeferredBlock<Block> base = building(name, Block::new, props);
        final DeferredBlock<StairBlock> stairs = building(prefix + "_stairs", p -> new StairBlock(base.get()
            .defaultBlockState(), p), props);
        final DeferredBlock<SlabBlock> slab = building(prefix + "_slab", SlabBlock::new, props);
        // The wall alone adds forceSolidOn; with wall false it stays null, so Family.wall must be
        // null-checked for those families.
        final DeferredBlock<WallBlock> w = wall
            ? building(prefix + "_wall", WallBlock::new, with(props, p -> p.forceSolidOn()))
            : null;
        return new Family(base, stairs, slab, w);
    }

    /**
     * Applies a then b, so b wins on any setting both touch: metal then p.sound(COPPER) keeps
     * metal strength but swaps the METAL sound for COPPER.
     */
    private static UnaryOperator<BlockBehaviour.Properties> with(
        final UnaryOperator<BlockBehaviour.Properties> a,
        final UnaryOperator<BlockBehaviour.Properties> b
    ) {
        return p -> b.apply(a.apply(p));
    }

    /**
     * Registers the block and a same-named block item, listing the item under RESOURCES.
     */
    private static <B extends Block> DeferredBlock<B> ore(
        final String name,
        final Function<BlockBehaviour.Properties, B> factory,
        final UnaryOperator<BlockBehaviour.Properties> props
    ) {
        final DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, props);
        RESOURCES.add(ITEMS.registerSimpleBlockItem(name, block));
        return block;
    }

    /**
     * Same as ore but lists the item under BUILDING, which drives the creative tab.
     */
    private static <B extends Block> DeferredBlock<B> building(
        final String name,
        final Function<BlockBehaviour.Properties, B> factory,
        final UnaryOperator<BlockBehaviour.Properties> props
    ) {
        final DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, props);
        BUILDING.add(ITEMS.registerSimpleBlockItem(name, block));
        return block;
    }

    /**
     * A plain item with no block, listed under RESOURCES.
     */
    private static DeferredItem<Item> resource(final String name) {
        final DeferredItem<Item> item = ITEMS.registerSimpleItem(name);
        RESOURCES.add(item);
        return item;
    }

    /**
     * Adds every building block item to the creative tab output.
     */
    public static void catalogue(final CreativeModeTab.Output out) {
        // get() resolves each deferred item, so this must run after registration has filled them;
        // RESOURCES are not added here.
        for (final DeferredItem<? extends Item> i : BUILDING) {
            out.accept(i.get());
        }
    }

    /**
     * Touching Materials here first runs all static initialisers, so every entry is queued before
     * the registers attach to the mod bus.
     */
    public static void register(final IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
    }

    // Ores.
    public static final DeferredBlock<Block> ZINC_ORE = ore("zinc_ore", Block::new, stone(3.0f));

    public static final DeferredBlock<Block> DEEPSLATE_ZINC_ORE = ore("deepslate_zinc_ore", Block::new, deepslate());

    /**
     * Drops 3 to 7 experience, both ends included, and glows at light level 3 on top of the stone
     * preset.
     */
    public static final DeferredBlock<DropExperienceBlock> RESONITE_ORE = ore(
        "resonite_ore", p -> new DropExperienceBlock(UniformInt.of(3, 7), p), with(
            stone(3.0f), p -> p.lightLevel(s -> 3)
        )
    );

    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_RESONITE_ORE = ore(
        "deepslate_resonite_ore",
        p -> new DropExperienceBlock(UniformInt.of(3, 7), p),
        with(deepslate(), p -> p.lightLevel(s -> 3))
    );

    /**
     * Builds its properties inline instead of from a preset, with nether colour and sound and 1 to
     * 4 experience.
     */
    public static final DeferredBlock<DropExperienceBlock> SULFUR_ORE = ore(
        "sulfur_ore", p -> new DropExperienceBlock(UniformInt.of(1, 4), p), p -> p.mapColor(MapColor.NETHER)
            .strength(3.0f, 3.0f)
            .requiresCorrectToolForDrops()
            .sound(SoundType.NETHER_ORE)
    );

    // Resource items.
    public static final DeferredItem<Item> RAW_ZINC = resource("raw_zinc");

    public static final DeferredItem<Item> ZINC_INGOT = resource("zinc_ingot");

    public static final DeferredItem<Item> ZINC_DUST = resource("zinc_dust");

    public static final DeferredItem<Item> BRASS_BLEND = resource("brass_blend");

    public static final DeferredItem<Item> BRASS_INGOT = resource("brass_ingot");

    public static final DeferredItem<Item> BRASS_SHEET = resource("brass_sheet");

    public static final DeferredItem<Item> RESONITE_SHARD = resource("resonite_shard");

    public static final DeferredItem<Item> SULFUR = resource("sulfur");

    // Storage blocks.
    public static final DeferredBlock<Block> RAW_ZINC_BLOCK = building(
        "raw_zinc_block", Block::new, p -> p.mapColor(MapColor.COLOR_LIGHT_GRAY)
            .strength(5.0f, 6.0f)
            .requiresCorrectToolForDrops()
    );

    public static final DeferredBlock<Block> ZINC_BLOCK = building(
        "zinc_block", Block::new, metal(MapColor.COLOR_LIGHT_GRAY)
    );

    public static final DeferredBlock<Block> BRASS_BLOCK = building(
        "brass_block", Block::new, metal(MapColor.GOLD)
    );

    /**
     * strength with one argument sets hardness and resistance both to 1.5, and without
     * requiresCorrectToolForDrops it drops with any tool or none.
     */
    public static final DeferredBlock<Block> RESONITE_BLOCK = building(
        "resonite_block", Block::new, p -> p.mapColor(MapColor.COLOR_PURPLE)
            .strength(1.5f)
            .sound(SoundType.AMETHYST)
            .lightLevel(s -> 6)
    );

    // Plating and structure.
    public static final DeferredBlock<Block> RIVETED_CASING = building(
        "riveted_casing", Block::new, metal(MapColor.METAL)
    );

    /**
     * RIVETED_CASING is declared above, but its get() only runs inside the factory when the
     * register builds the stairs.
     */
    public static final DeferredBlock<StairBlock> RIVETED_CASING_STAIRS = building(
        "riveted_casing_stairs", p -> new StairBlock(RIVETED_CASING.get().defaultBlockState(), p), metal(MapColor.METAL)
    );

    public static final DeferredBlock<SlabBlock> RIVETED_CASING_SLAB = building(
        "riveted_casing_slab", SlabBlock::new, metal(MapColor.METAL)
    );

    public static final DeferredBlock<Block> BRASS_TILES = building(
        "brass_tiles", Block::new, metal(MapColor.GOLD)
    );

    public static final DeferredBlock<StairBlock> BRASS_TILE_STAIRS = building(
        "brass_tile_stairs", p -> new StairBlock(BRASS_TILES.get().defaultBlockState(), p), metal(MapColor.GOLD)
    );

    public static final DeferredBlock<SlabBlock> BRASS_TILE_SLAB = building(
        "brass_tile_slab", SlabBlock::new, metal(MapColor.GOLD)
    );

    public static final DeferredBlock<Block> FIREBRICKS = building("firebricks", Block::new, brick());

    public static final DeferredBlock<StairBlock> FIREBRICK_STAIRS = building(
        "firebrick_stairs", p -> new StairBlock(FIREBRICKS.get().defaultBlockState(), p), brick()
    );

    public static final DeferredBlock<SlabBlock> FIREBRICK_SLAB = building(
        "firebrick_slab", SlabBlock::new, brick()
    );

    /**
     * with keeps the metal strength and replaces the METAL sound with COPPER; the matching stairs
     * and slab further down repeat the same chain.
     */
    public static final DeferredBlock<Block> COPPER_PLATING = building(
        "copper_plating",
        Block::new,
        with(metal(MapColor.COLOR_ORANGE), p -> p.sound(SoundType.COPPER))
    );

    /**
     * Metal strength, but noOcclusion and two false predicates let it be seen through and never
     * suffocate.
     */
    public static final DeferredBlock<Block> STEEL_GRATE = building(
        "steel_grate",
        Block::new,
        with(
            metal(MapColor.METAL),
            p -> p.noOcclusion().isViewBlocking((s, g, pos) -> false).isSuffocating((s, g, pos) -> false)
        )
    );

    public static final DeferredBlock<Block> HAZARD_BLOCK = building(
        "hazard_block", Block::new, metal(MapColor.COLOR_YELLOW)
    );

    // Arc lamp and shape families.
    public static final DeferredBlock<Block> ARC_LAMP = building(
        "arc_lamp", Block::new, p -> p.mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.GLASS).lightLevel(s ->
            15)
    );

    /**
     * Name and prefix match here, so the shapes are industrial_concrete_stairs,
     * industrial_concrete_slab and industrial_concrete_wall.
     */
    public static final Family CONCRETE = family("industrial_concrete", "industrial_concrete", stone(1.8f), true);

    public static final Family CONCRETE_BRICKS = family("concrete_bricks", "concrete_brick", stone(2.0f), true);

    public static final Family SOOT_BRICKS = family("soot_bricks", "soot_brick", brick(), true);

    public static final Family FACTORY_BRICKS = family("factory_bricks", "factory_brick", brick(), true);

    /**
     * Metal families pass false, leaving wall null.
     */
    public static final Family STEEL_PLATING = family("steel_plating", "steel_plating", metal(MapColor.COLOR_GRAY), false);

    public static final Family ZINC_PLATING = family("zinc_plating", "zinc_plating", metal(MapColor.COLOR_LIGHT_GRAY), false);

    public static final Family TREAD_PLATE = family("tread_plate", "tread_plate", metal(MapColor.METAL), false);

    public static final Family RUSTED_PLATING = family("rusted_plating", "rusted_plating", metal(MapColor.TERRACOTTA_ORANGE), false);

    public static final Family CERAMIC_TILES = family("ceramic_tiles", "ceramic_tile", stone(1.5f), false);

    public static final Family CHECKER_TILES = family("checker_tiles", "checker_tile", stone(1.5f), false);

    /**
     * Declared after the families, so these copper shapes sit after them in the creative tab
     * rather than beside COPPER_PLATING.
     */
    public static final DeferredBlock<StairBlock> COPPER_PLATING_STAIRS = building(
        "copper_plating_stairs", p -> new StairBlock(COPPER_PLATING.get().defaultBlockState(), p), with(
            metal(MapColor.COLOR_ORANGE), p -> p.sound(SoundType.COPPER)
        )
    );

    public static final DeferredBlock<SlabBlock> COPPER_PLATING_SLAB = building(
        "copper_plating_slab", SlabBlock::new, with(metal(MapColor.COLOR_ORANGE), p -> p.sound(SoundType.COPPER))
    );

    /**
     * Same see-through chain as STEEL_GRATE, applied to a slab.
     */
    public static final DeferredBlock<SlabBlock> STEEL_GRATE_SLAB = building(
        "steel_grate_slab",
        SlabBlock::new,
        with(
            metal(MapColor.METAL),
            p -> p.noOcclusion().isViewBlocking((s, g, pos) -> false).isSuffocating((s, g, pos) -> false)
        )
    );

    /**
     * RotatedPillarBlock carries the AXIS property, which the wrench cycles.
     */
    public static final DeferredBlock<RotatedPillarBlock> STEEL_BEAM = building(
        "steel_beam", RotatedPillarBlock::new, metal(MapColor.COLOR_GRAY)
    );

    public static final DeferredBlock<RotatedPillarBlock> BRASS_PILLAR = building(
        "brass_pillar", RotatedPillarBlock::new, metal(MapColor.GOLD)
    );

    public static final DeferredBlock<RotatedPillarBlock> CONCRETE_PILLAR = building(
        "concrete_pillar", RotatedPillarBlock::new, stone(2.0f)
    );

    public static final DeferredBlock<TransparentBlock> FRAMED_GLASS = building(
        "framed_glass", TransparentBlock::new, glass()
    );

    public static final DeferredBlock<TransparentBlock> BRASS_FRAMED_GLASS = building(
        "brass_framed_glass", TransparentBlock::new, glass()
    );

    /**
     * IronBarsBlock supplies the pane shape that joins to neighbours, paired with the glass
     * properties.
     */
    public static final DeferredBlock<IronBarsBlock> FRAMED_GLASS_PANE = building(
        "framed_glass_pane", IronBarsBlock::new, glass()
    );

    /**
     * Door behaviour and sounds come from the copper block set; DESTROY makes a piston break the
     * door instead of pushing it.
     */
    public static final DeferredBlock<DoorBlock> STEEL_DOOR = building(
        "steel_door",
        p -> new DoorBlock(BlockSetType.COPPER, p),
        with(metal(MapColor.METAL), p -> p.noOcclusion().pushReaction(PushReaction.DESTROY))
    );

    /**
     * Mobs cannot spawn on it, added on top of the metal preset.
     */
    public static final DeferredBlock<TrapDoorBlock> STEEL_TRAPDOOR = building(
        "steel_trapdoor",
        p -> new TrapDoorBlock(BlockSetType.COPPER, p),
        with(metal(MapColor.METAL), p -> p.noOcclusion().isValidSpawn((s, g, pos, t) -> false))
    );

    public static final DeferredBlock<FenceBlock> STEEL_FENCE = building(
        "steel_fence", FenceBlock::new, metal(MapColor.METAL)
    );

    public static final DeferredBlock<Block> VENT_BLOCK = building(
        "vent_block", Block::new, metal(MapColor.METAL)
    );

    public static final DeferredBlock<Block> MACHINE_PANEL = building(
        "machine_panel", Block::new, metal(MapColor.COLOR_GRAY)
    );

    /**
     * The state argument is ignored, so light level 4 holds in every state.
     */
    public static final DeferredBlock<Block> CONTROL_PANEL = building(
        "control_panel",
        Block::new,
        with(metal(MapColor.COLOR_GRAY), p -> p.lightLevel(s -> 4))
    );

    public static final DeferredBlock<Block> BOILER_PLATING = building(
        "boiler_plating", Block::new, metal(MapColor.COLOR_BLACK)
    );

    // Crates.
    public static final DeferredBlock<Block> WOODEN_CRATE = building(
        "wooden_crate",
        Block::new,
        p -> p.mapColor(MapColor.WOOD)
            .strength(2.0f, 3.0f)
            .sound(SoundType.WOOD)
            .ignitedByLava()
    );

    /**
     * Unlike the wooden crate above, it uses the metal preset, so it drops only with the right
     * tool.
     */
    public static final DeferredBlock<Block> STEEL_CRATE = building(
        "steel_crate", Block::new, metal(MapColor.COLOR_GRAY)
    );

    // Lamps.
    public static final DeferredBlock<Block> WARNING_LAMP = building(
        "warning_lamp", Block::new, p -> p.mapColor(MapColor.COLOR_RED).strength(1.5f).sound(SoundType.GLASS).lightLevel(s -> 12)
    );

    /**
     * Light 15 in every state, the same as the arc lamp and brighter than the warning lamp's 12.
     */
    public static final DeferredBlock<Block> SODIUM_LAMP = building(
        "sodium_lamp", Block::new, p -> p.mapColor(MapColor.COLOR_ORANGE).strength(1.5f).sound(SoundType.GLASS).lightLevel(s -> 15)
    );
}
