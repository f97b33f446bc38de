/*
 * Declares the dimension's blocks, items, tools and one block entity type as static fields whose
 * initialisers register them on NeoForge deferred registers when the class loads, and appends each
 * item to a shared list whose order becomes the creative tab's contents. Stone and wood families
 * come from factory methods that register many related blocks in one call and return them bundled
 * in records. Log-to-stripped links are queued as tasks while the wood sets are built, and they
 * run only on the first stripping lookup, because deferred blocks have no object behind them at
 * class load. register must receive the mod event bus so the deferred registers fire and the
 * axe-stripping listener is attached.
 */
package dev.differential.mod.world;

import dev.differential.mod.arcane.Gear;
import dev.differential.mod.block.CorePlateBlock;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/** Registers the Thermocline dimension's blocks, items, block entities and their creative-tab order. */
public final class Thermocline {
    /**
     * Namespace for every registry name and key built below, including the dimension key, the
     * tree-feature keys and the gradite repair tag.
     */
    private static final String MODID = "differential";

    /**
     * Each block() call registers here first and then registers a block item of the same name on
     * ITEMS, so block and item entries always come in same-named pairs.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Receives block items from block(), plain items from item() and subclassed items from tool();
     * all three helpers also append to TAB_ORDER.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Only the weatherweaving station's block entity type is registered on this register in this
     * class.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * A key only, built as differential:thermocline; it carries no dimension settings of its own.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(
            Registries.DIMENSION, Identifier.fromNamespaceAndPath(MODID, "thermocline"));

    /** Every registered item, in creative-tab order. */
    static final List<DeferredItem<? extends Item>> TAB_ORDER = new ArrayList<>();

    /**
     * Log-to-stripped mappings, filled from {@link #STRIP_LINKS} on first use, once the
     * blocks exist.
     */
    private static final Map<Block, Block> STRIPPING = new IdentityHashMap<>();
    /**
     * Each woodSet call adds one task, and each task writes two entries into STRIPPING, so the two
     * wood sets yield four mappings.
     */
    private static final List<Runnable> STRIP_LINKS = new ArrayList<>();

    // ------------------------------------------------------- geology ----

    /** One stone's base, polished, brick and chiseled blocks plus their stairs, slabs and walls. */
    public record StoneSet(
            DeferredBlock<Block> base, DeferredBlock<Block> polished,
            DeferredBlock<Block> bricks, DeferredBlock<Block> chiseled,
            List<DeferredBlock<? extends Block>> shapes) {}

    /**
     * Static initialisers run top to bottom, so these calls rely on BLOCKS, ITEMS, TAB_ORDER and
     * STRIP_LINKS being declared above them; moving any of those below the first block() call
     * would leave it null when that call runs. Each set registers thirteen blocks: four full
     * blocks, then stairs, slab and wall for three of them.
     */
    public static final StoneSet CINDERSTONE = stoneSet("cinderstone", MapColor.COLOR_BLACK, 2.0F);
    public static final StoneSet RIMESTONE = stoneSet("rimestone", MapColor.ICE, 2.0F);
    /**
     * The hardness only feeds the break time; blast resistance stays 6.0 for all three stones,
     * because stoneSet passes 6.0F as the second strength argument.
     */
    public static final StoneSet DUSKSTONE = stoneSet("duskstone", MapColor.COLOR_PURPLE, 1.8F);

    /** Loose, gritty ground that falls like sand. */
    public static final DeferredBlock<ColoredFallingBlock> ASH = block("ash",
            p -> new ColoredFallingBlock(new ColorRGBA(0xFF3A3436), p),
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(0.5F).sound(SoundType.SAND));

    /** Polar ground cover: walkable and slippery. */
    public static final DeferredBlock<Block> HOARFROST = block("hoarfrost", Block::new,
            p -> p.mapColor(MapColor.SNOW).strength(0.6F).sound(SoundType.POWDER_SNOW).friction(0.9F));

    /** Dusk ground cover and the soil beneath it. */
    public static final DeferredBlock<Block> DUSK_GRASS = block("dusk_grass_block", Block::new,
            p -> p.mapColor(MapColor.COLOR_PURPLE).strength(0.6F).sound(SoundType.GRASS));
    /**
     * A plain Block with no light and no falling behaviour, unlike the ash block above it.
     */
    public static final DeferredBlock<Block> DUSK_SOIL = block("dusk_soil", Block::new,
            p -> p.mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));

    // ------------------------------------------------------- flora ------

    private static UnaryOperator<BlockBehaviour.Properties> plant(MapColor colour, int light) {
        // The light value is captured once and the lambda ignores the state, so every state of a
        // plant gives the same level, and 0 gives none. XZ offset shifts each plant horizontally
        // by position, and DESTROY makes pistons break the plant instead of pushing it.
        return p -> p.mapColor(colour).noCollision().instabreak().sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(s -> light);
    }

    /**
     * All three flowers pass the same 8.0F with their effect; they differ only in effect, map
     * colour and light level (8, 4 and 6).
     */
    public static final DeferredBlock<FlowerBlock> EMBER_BLOOM = block("ember_bloom",
            p -> new FlowerBlock(MobEffects.FIRE_RESISTANCE, 8.0F, p),
            plant(MapColor.COLOR_ORANGE, 8));
    public static final DeferredBlock<FlowerBlock> FROSTBELL = block("frostbell",
            p -> new FlowerBlock(MobEffects.SLOW_FALLING, 8.0F, p),
            plant(MapColor.ICE, 4));
    public static final DeferredBlock<FlowerBlock> DUSKLILY = block("dusklily",
            p -> new FlowerBlock(MobEffects.NIGHT_VISION, 8.0F, p),
            plant(MapColor.COLOR_PURPLE, 6));
    /**
     * Uses the shared plant props with light 0, so unlike the flowers it does not glow.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.TallGrassBlock> DUSK_FERN =
            block("dusk_fern", net.minecraft.world.level.block.TallGrassBlock::new,
                    plant(MapColor.COLOR_PURPLE, 0));

    /** A glowing crystal cluster. */
    public static final DeferredBlock<AmethystClusterBlock> RESONANT_CRYSTAL = block("resonant_crystal",
            p -> new AmethystClusterBlock(7.0F, 3.0F, p),
            p -> p.mapColor(MapColor.COLOR_CYAN).strength(1.5F).sound(SoundType.AMETHYST_CLUSTER)
                    .noOcclusion().lightLevel(s -> 9).pushReaction(PushReaction.DESTROY)
                    .forceSolidOn());

    // ------------------------------------------------------- woods ------

    /**
     * One tree's woodwork — log, wood, their stripped forms, planks and the flatwork shapes,
     * leaves, sapling and the key of the tree feature it grows.
     */
    public record WoodSet(
            DeferredBlock<RotatedPillarBlock> log, DeferredBlock<RotatedPillarBlock> wood,
            DeferredBlock<RotatedPillarBlock> strippedLog, DeferredBlock<RotatedPillarBlock> strippedWood,
            DeferredBlock<Block> planks, DeferredBlock<StairBlock> stairs, DeferredBlock<SlabBlock> slab,
            DeferredBlock<FenceBlock> fence, DeferredBlock<FenceGateBlock> fenceGate,
            DeferredBlock<DoorBlock> door, DeferredBlock<TrapDoorBlock> trapdoor,
            DeferredBlock<ButtonBlock> button, DeferredBlock<PressurePlateBlock> pressurePlate,
            DeferredBlock<UntintedParticleLeavesBlock> leaves, DeferredBlock<SaplingBlock> sapling,
            ResourceKey<ConfiguredFeature<?, ?>> tree) {}

    /**
     * Each call registers fifteen blocks and queues one stripping task; DUSKWOOD is built first,
     * so all of its blocks come before FROSTPINE's in the tab.
     */
    public static final WoodSet DUSKWOOD = woodSet("duskwood", MapColor.COLOR_PURPLE,
            MapColor.TERRACOTTA_PURPLE, ParticleTypes.SPORE_BLOSSOM_AIR);
    public static final WoodSet FROSTPINE = woodSet("frostpine", MapColor.COLOR_LIGHT_BLUE,
            MapColor.TERRACOTTA_WHITE, ParticleTypes.SNOWFLAKE);

    /**
     * Registers the set in a fixed order that sets its tab position: the four bark blocks, then
     * planks and their shapes, then leaves and sapling. heartwood colours planks, shapes, pressure
     * plate, leaves and sapling, and bark colours the log, wood and stripped forms.
     */
    private static WoodSet woodSet(String name, MapColor heartwood, MapColor bark,
                                   ParticleOptions leafParticle) {
        // Plank props take 2.0 to break and 3.0 blast resistance; bark props pass a single value
        // to strength, which sets both to 2.0.
        UnaryOperator<BlockBehaviour.Properties> plankProps = p -> p.mapColor(heartwood)
                .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()
                .instrument(NoteBlockInstrument.BASS);
        UnaryOperator<BlockBehaviour.Properties> barkProps = p -> p.mapColor(bark).strength(2.0F)
                .sound(SoundType.WOOD).ignitedByLava().instrument(NoteBlockInstrument.BASS);

        // The key is namespace plus name plus "_tree", for example differential:duskwood_tree; it
        // is stored in the returned set and handed to the sapling's grower, which looks the tree
        // feature up by this exact key.
        var treeKey = net.minecraft.resources.ResourceKey.create(
                Registries.CONFIGURED_FEATURE,
                net.minecraft.resources.Identifier.fromNamespaceAndPath(MODID, name + "_tree"));
        // Only the middle slot of the grower holds the tree key; the first and last slots are left
        // empty.
        var grower = new net.minecraft.world.level.block.grower.TreeGrower(
                MODID + ":" + name, Optional.empty(), Optional.of(treeKey), Optional.empty());

        var log = block(name + "_log", RotatedPillarBlock::new, barkProps);
        var wood = block(name + "_wood", RotatedPillarBlock::new, barkProps);
        var strippedLog = block("stripped_" + name + "_log", RotatedPillarBlock::new, barkProps);
        var strippedWood = block("stripped_" + name + "_wood", RotatedPillarBlock::new, barkProps);
        var planks = block(name + "_planks", Block::new, plankProps);
        // planks.get() sits inside the factory, so it runs only when the stair block is
        // constructed, not while this method runs at class load, when the planks block does not
        // exist yet.
        var stairs = block(name + "_stairs",
                p -> new StairBlock(planks.get().defaultBlockState(), p), plankProps);
        var slab = block(name + "_slab", SlabBlock::new, plankProps);
        var fence = block(name + "_fence", FenceBlock::new, plankProps);
        // plankProps is applied first and forceSolidOn is added on top; the door and trapdoor
        // below follow the same pattern, and their strength(3.0F) replaces the planks' 2.0/3.0
        // with 3.0/3.0 because the later call wins.
        var gate = block(name + "_fence_gate",
                p -> new FenceGateBlock(WoodType.OAK, p), p -> plankProps.apply(p).forceSolidOn());
        var door = block(name + "_door",
                p -> new DoorBlock(BlockSetType.OAK, p),
                p -> plankProps.apply(p).strength(3.0F).noOcclusion().pushReaction(PushReaction.DESTROY));
        // The spawn predicate always returns false, so mobs cannot spawn on the trapdoor.
        var trapdoor = block(name + "_trapdoor",
                p -> new TrapDoorBlock(BlockSetType.OAK, p),
                p -> plankProps.apply(p).strength(3.0F).noOcclusion()
                        .isValidSpawn((s, l, q, e) -> false));
        // Button props skip plankProps, so buttons get no map colour and no lava ignition; 30 is
        // how many ticks the button stays pressed.
        var button = block(name + "_button",
                p -> new ButtonBlock(BlockSetType.OAK, 30, p),
                p -> p.noCollision().strength(0.5F).pushReaction(PushReaction.DESTROY)
                        .sound(SoundType.WOOD));
        // Takes the heartwood colour directly rather than through plankProps, so it is not
        // ignitable by lava and has its own 0.5 strength.
        var pressure = block(name + "_pressure_plate",
                p -> new PressurePlateBlock(BlockSetType.OAK, p),
                p -> p.mapColor(heartwood).forceSolidOn().noCollision()
                        .strength(0.5F).pushReaction(PushReaction.DESTROY).sound(SoundType.WOOD));
        // 0.02F is passed with the wood's particle type to set how often leaf particles appear.
        // The false predicates keep mobs from spawning on the leaves, stop them suffocating
        // entities or blocking view, and keep them from conducting redstone.
        var leaves = block(name + "_leaves",
                p -> new UntintedParticleLeavesBlock(0.02F, leafParticle, p),
                p -> p.mapColor(heartwood)
                        .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                        .isValidSpawn((s, l, q, e) -> false).isSuffocating((s, l, q) -> false)
                        .isViewBlocking((s, l, q) -> false).ignitedByLava()
                        .pushReaction(PushReaction.DESTROY)
                        .isRedstoneConductor((s, l, q) -> false));
        // randomTicks is what lets the sapling attempt growth through the grower built above.
        var sapling = block(name + "_sapling",
                p -> new SaplingBlock(grower, p),
                p -> p.mapColor(heartwood).noCollision().randomTicks().instabreak()
                        .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY));

        // Deferred until the blocks exist: links log and wood to their stripped forms.
        STRIP_LINKS.add(() -> {
            // Keys are the exact Block instances, and STRIPPING compares keys by identity, which
            // fits because each registered block is a single object.
            STRIPPING.put(log.get(), strippedLog.get());
            STRIPPING.put(wood.get(), strippedWood.get());
        });

        // The four RotatedPillarBlock arguments share a type, so swapping any two would still
        // compile; keep them in the record's component order.
        return new WoodSet(log, wood, strippedLog, strippedWood, planks, stairs, slab, fence,
                gate, door, trapdoor, button, pressure, leaves, sapling, treeKey);
    }

    // ------------------------------------------------------- ores -------

    public static final DeferredBlock<DropExperienceBlock> IGNIUM_ORE = block("ignium_ore",
            p -> new DropExperienceBlock(UniformInt.of(2, 5), p),
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(3.0F, 3.0F)
                    .requiresCorrectToolForDrops().lightLevel(s -> 5));
    /**
     * Drops 2 to 5 experience, both ends inclusive, like ignium ore, but glows at 3 instead of 5.
     */
    public static final DeferredBlock<DropExperienceBlock> GLACITE_ORE = block("glacite_ore",
            p -> new DropExperienceBlock(UniformInt.of(2, 5), p),
            p -> p.mapColor(MapColor.ICE).strength(3.0F, 3.0F)
                    .requiresCorrectToolForDrops().lightLevel(s -> 3));
    /**
     * Harder than the other two ores (5.0 to break, 9.0 blast resistance), with no light, and
     * gives 4 to 8 experience.
     */
    public static final DeferredBlock<DropExperienceBlock> GRADITE_ORE = block("gradite_ore",
            p -> new DropExperienceBlock(UniformInt.of(4, 8), p),
            p -> p.mapColor(MapColor.COLOR_MAGENTA).strength(5.0F, 9.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.ANCIENT_DEBRIS));

    /**
     * p -> p leaves the default item properties unchanged.
     */
    public static final DeferredItem<Item> IGNIUM_SHARD =
            item("ignium_shard", p -> p);
    public static final DeferredItem<Item> GLACITE_SHARD =
            item("glacite_shard", p -> p);
    /**
     * fireResistant keeps the dropped item from burning up in fire or lava, as it does for all
     * gradite items.
     */
    public static final DeferredItem<Item> RAW_GRADITE =
            item("raw_gradite", p -> p.fireResistant());
    public static final DeferredItem<Item> GRADITE_INGOT =
            item("gradite_ingot", p -> p.fireResistant()
                    .rarity(net.minecraft.world.item.Rarity.RARE));
    public static final DeferredItem<Item> GRADITE_NUGGET =
            item("gradite_nugget", p -> p.fireResistant());
    public static final DeferredItem<Item> DUSK_RESIN =
            item("dusk_resin", p -> p);
    /**
     * Stronger than the ores (4.0/6.0) and glows at 10, brighter than the ore itself.
     */
    public static final DeferredBlock<Block> IGNIUM_BLOCK = block("ignium_block", Block::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE).strength(4.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST).lightLevel(s -> 10));
    public static final DeferredBlock<Block> GLACITE_BLOCK = block("glacite_block", Block::new,
            p -> p.mapColor(MapColor.ICE).strength(4.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST).lightLevel(s -> 6));
    /** Obsidian-grade blast resistance, no glow. */
    public static final DeferredBlock<Block> GRADITE_BLOCK = block("gradite_block", Block::new,
            p -> p.mapColor(MapColor.COLOR_MAGENTA).strength(6.0F, 1200.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK));

    /**
     * Glows at 9 and drops 3 to 6 experience.
     */
    public static final DeferredBlock<DropExperienceBlock> SUNSTONE_ORE = block("sunstone_ore",
            p -> new DropExperienceBlock(UniformInt.of(3, 6), p),
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(3.0F, 3.0F)
                    .requiresCorrectToolForDrops().lightLevel(s -> 9));
    /**
     * Has no lightLevel call, so it does not glow, and it drops only 1 to 3 experience.
     */
    public static final DeferredBlock<DropExperienceBlock> FROSTSILVER_ORE = block("frostsilver_ore",
            p -> new DropExperienceBlock(UniformInt.of(1, 3), p),
            p -> p.mapColor(MapColor.ICE).strength(3.5F, 3.0F)
                    .requiresCorrectToolForDrops());
    public static final DeferredBlock<DropExperienceBlock> VOIDQUARTZ_ORE = block("voidquartz_ore",
            p -> new DropExperienceBlock(UniformInt.of(4, 7), p),
            p -> p.mapColor(MapColor.COLOR_PURPLE).strength(4.0F, 6.0F)
                    .requiresCorrectToolForDrops().lightLevel(s -> 3));

    public static final DeferredItem<Item> SUNSTONE =
            item("sunstone", p -> p);
    public static final DeferredItem<Item> RAW_FROSTSILVER =
            item("raw_frostsilver", p -> p);
    public static final DeferredItem<Item> FROSTSILVER_INGOT =
            item("frostsilver_ingot", p -> p);
    public static final DeferredItem<Item> FROSTSILVER_NUGGET =
            item("frostsilver_nugget", p -> p);
    /**
     * The only non-tool item in this group with a rarity set.
     */
    public static final DeferredItem<Item> VOIDQUARTZ =
            item("voidquartz", p -> p.rarity(net.minecraft.world.item.Rarity.UNCOMMON));

    /**
     * Light 15 is the maximum block light level.
     */
    public static final DeferredBlock<Block> SUNSTONE_BLOCK = block("sunstone_block", Block::new,
            p -> p.mapColor(MapColor.GOLD).strength(3.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST).lightLevel(s -> 15));
    public static final DeferredBlock<Block> FROSTSILVER_BLOCK = block("frostsilver_block", Block::new,
            p -> p.mapColor(MapColor.ICE).strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.METAL));
    /**
     * No sound is set, so it keeps the default stone sound, unlike the metal-sounding frostsilver
     * block.
     */
    public static final DeferredBlock<Block> RAW_FROSTSILVER_BLOCK =
            block("raw_frostsilver_block", Block::new,
                    p -> p.mapColor(MapColor.ICE).strength(5.0F, 6.0F)
                            .requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> VOIDQUARTZ_BLOCK = block("voidquartz_block", Block::new,
            p -> p.mapColor(MapColor.COLOR_PURPLE).strength(4.0F, 6.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.AMETHYST).lightLevel(s -> 6));
    /**
     * A plain Block, so it has no on/off state and always emits 15, whatever the redstone around
     * it.
     */
    public static final DeferredBlock<Block> SUNSTONE_LAMP = block("sunstone_lamp", Block::new,
            p -> p.mapColor(MapColor.GOLD).strength(1.5F).sound(SoundType.GLASS).lightLevel(s -> 15));
    /**
     * Breaks rather than moves when pushed by a piston, and emits 13 in every state.
     */
    public static final DeferredBlock<LanternBlock> FROSTSILVER_LANTERN =
            block("frostsilver_lantern", LanternBlock::new,
                    p -> p.mapColor(MapColor.ICE).strength(2.0F).sound(SoundType.LANTERN)
                            .lightLevel(s -> 13).noOcclusion().pushReaction(PushReaction.DESTROY));

    // ----------------------------------------------------- machinery ----

    public static final DeferredBlock<CorePlateBlock> IGNIUM_PLATE =
            block("ignium_plate", p -> new CorePlateBlock(p, CorePlateBlock.IGNIUM),
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(4.0F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .lightLevel(s -> 9));
    /**
     * Matches the ignium plate's props apart from the ICE colour and light 4, and passes the
     * GLACITE constant instead of IGNIUM.
     */
    public static final DeferredBlock<CorePlateBlock> GLACITE_PLATE =
            block("glacite_plate", p -> new CorePlateBlock(p, CorePlateBlock.GLACITE),
                    p -> p.mapColor(MapColor.ICE).strength(4.0F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .lightLevel(s -> 4));

    /**
     * noOcclusion stops the engine from hiding its neighbours' faces; the rating constant is
     * passed straight to its constructor.
     */
    public static final DeferredBlock<dev.differential.mod.block.GradientEngineBlock> GRADITE_ENGINE =
            block("gradite_engine", p -> new dev.differential.mod.block.GradientEngineBlock(p, dev.differential.mod.block.GradientEngineBlock.GRADITE_RATING),
                    p -> p.mapColor(MapColor.COLOR_MAGENTA).strength(6.0F, 12.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.NETHERITE_BLOCK).noOcclusion());

    /**
     * Shares gradite block's 1200 blast resistance, but breaks at 5.0 and glows at 11.
     */
    public static final DeferredBlock<RiftGateBlock> RIFT_GATE = block("rift_gate",
            RiftGateBlock::new,
            p -> p.mapColor(MapColor.COLOR_PURPLE).strength(5.0F, 1200.0F)
                    .requiresCorrectToolForDrops().sound(SoundType.LODESTONE)
                    .lightLevel(s -> 11).noOcclusion());

    // ------------------------------------------------------ weatherweaving --

    public static final DeferredBlock<WeatherweavingStationBlock> WEATHERWEAVING_STATION =
            block("weatherweaving_station", WeatherweavingStationBlock::new,
                    p -> p.mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).noOcclusion());

    /**
     * The three linings are plain items; only the thermoweave lining sets a rarity.
     */
    public static final DeferredItem<Item> COOLWEAVE_LINING =
            item("coolweave_lining", p -> p);
    public static final DeferredItem<Item> WARMWEAVE_LINING =
            item("warmweave_lining", p -> p);
    public static final DeferredItem<Item> THERMOWEAVE_LINING =
            item("thermoweave_lining", p -> p.rarity(net.minecraft.world.item.Rarity.UNCOMMON));

    /**
     * The supplier resolves WEATHERWEAVING_STATION.get() only when the type is built during
     * registration, not at class load, and lists that one block as the type's only valid block.
     */
    public static final Supplier<BlockEntityType<WeatherweavingStationBlockEntity>>
            WEATHERWEAVING_STATION_BLOCK_ENTITY = BLOCK_ENTITIES.register("weatherweaving_station",
                    () -> new BlockEntityType<>(WeatherweavingStationBlockEntity::new,
                            WEATHERWEAVING_STATION.get()));

    // ------------------------------------------------------------ tools ----

    /**
     * Gradite tool tier: mines what netherite mines, repaired with items tagged
     * repairs_gradite_gear.
     */
    public static final net.minecraft.world.item.ToolMaterial GRADITE_TOOL =
            new net.minecraft.world.item.ToolMaterial(
                    BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2600, 10.0F, 4.5F, 18,
                    TagKey.create(Registries.ITEM,
                            Identifier.fromNamespaceAndPath(MODID, "repairs_gradite_gear")));

    /**
     * Pickaxes and swords are plain Items configured through Item.Properties helpers, while axes,
     * shovels and hoes go through tool() because they are built as their own Item subclasses; here
     * 1 and -2.8F are the attack damage and attack speed arguments.
     */
    public static final DeferredItem<Item> STEEL_PICKAXE =
            item("steel_pickaxe", p -> p.pickaxe(Gear.STEEL_TOOL, 1, -2.8F));
    /**
     * Attack damage 6 and speed -3.1 on the steel tier.
     */
    public static final DeferredItem<AxeItem> STEEL_AXE =
            tool("steel_axe", p -> new AxeItem(Gear.STEEL_TOOL, 6, -3.1F, p));
    public static final DeferredItem<ShovelItem> STEEL_SHOVEL =
            tool("steel_shovel", p -> new ShovelItem(Gear.STEEL_TOOL, 1.5F, -3.0F, p));
    public static final DeferredItem<HoeItem> STEEL_HOE =
            tool("steel_hoe", p -> new HoeItem(Gear.STEEL_TOOL, -2.5F, -0.5F, p));

    /**
     * The 3 attack damage is added to the material's 4.5 damage bonus; -2.4 is the attack speed
     * argument.
     */
    public static final DeferredItem<Item> GRADITE_SWORD =
            item("gradite_sword", p -> p.sword(GRADITE_TOOL, 3, -2.4F).fireResistant()
                    .rarity(net.minecraft.world.item.Rarity.RARE));
    public static final DeferredItem<Item> GRADITE_PICKAXE =
            item("gradite_pickaxe", p -> p.pickaxe(GRADITE_TOOL, 1, -2.8F).fireResistant()
                    .rarity(net.minecraft.world.item.Rarity.RARE));
    /**
     * The properties are given fire resistance and rarity inside the factory, before the AxeItem
     * constructor receives them.
     */
    public static final DeferredItem<AxeItem> GRADITE_AXE =
            tool("gradite_axe", p -> new AxeItem(GRADITE_TOOL, 5, -3.0F,
                    p.fireResistant().rarity(net.minecraft.world.item.Rarity.RARE)));
    public static final DeferredItem<ShovelItem> GRADITE_SHOVEL =
            tool("gradite_shovel", p -> new ShovelItem(GRADITE_TOOL, 1.5F, -3.0F,
                    p.fireResistant().rarity(net.minecraft.world.item.Rarity.RARE)));
    /**
     * Damage -4.0 and speed 0.0, against the steel hoe's -2.5 and -0.5.
     */
    public static final DeferredItem<HoeItem> GRADITE_HOE =
            tool("gradite_hoe", p -> new HoeItem(GRADITE_TOOL, -4.0F, 0.0F,
                    p.fireResistant().rarity(net.minecraft.world.item.Rarity.RARE)));

    // --------------------------------------------------------- tabs ----

    /** Registers a block with its block item and adds the item to the tab order. */
    private static <B extends Block> DeferredBlock<B> block(String name,
                                                            Function<BlockBehaviour.Properties, B> make,
                                                            UnaryOperator<BlockBehaviour.Properties> props) {
        // make and props are stored by the register and applied only when the block is created
        // during registration, so they must not rely on anything that exists only at class load.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, make, props);
        // Appending here is what orders the tab: entries follow the order in which the static
        // fields and the factory calls inside them run.
        TAB_ORDER.add(ITEMS.registerSimpleBlockItem(name, block));
        return block;
    }

    /**
     * Registers a plain Item whose properties come from props; used for ingredients, linings,
     * pickaxes and swords, and appends it to TAB_ORDER.
     */
    private static DeferredItem<Item> item(String name, UnaryOperator<Item.Properties> props) {
        DeferredItem<Item> item = ITEMS.registerSimpleItem(name, props);
        TAB_ORDER.add(item);
        return item;
    }

    /** Registers an item built by its own factory and adds it to the tab order. */
    private static <I extends Item> DeferredItem<I> tool(String name,
                                                         Function<Item.Properties, I> factory) {
        // The factory receives the Item.Properties created by the register and must build the item
        // from them.
        DeferredItem<I> item = ITEMS.registerItem(name, factory);
        TAB_ORDER.add(item);
        return item;
    }

    // -------------------------------------------------------- stripping ----

    private static void onToolModify(net.neoforged.neoforge.event.level.BlockEvent
                                             .BlockToolModificationEvent event) {
        // Other abilities, such as shovel flattening or hoe tilling, return here and leave the
        // event unchanged.
        if (event.getItemAbility() != net.neoforged.neoforge.common.ItemAbilities.AXE_STRIP) return;
        // The check runs on every axe strip, but the tasks run only while the map is empty;
        // running them again would only rewrite the same four entries.
        if (STRIPPING.isEmpty()) STRIP_LINKS.forEach(Runnable::run);
        // Any block that is not one of this class's logs or woods maps to null, and the event's
        // final state is left as it was.
        Block stripped = STRIPPING.get(event.getState().getBlock());
        // withPropertiesOf copies the properties both blocks share, so a log lying on the X axis
        // strips into a stripped log on the X axis.
        if (stripped != null) event.setFinalState(stripped.withPropertiesOf(event.getState()));
    }

    /** The stripped form of one of this class's logs or woods, or null if there is none. */
    public static @Nullable Block stripped(Block log) {
        // The same lazy fill lets callers outside the event get answers before any axe has been
        // used.
        if (STRIPPING.isEmpty()) STRIP_LINKS.forEach(Runnable::run);
        // Returns null for every block not in the map, stripped forms included.
        return STRIPPING.get(log);
    }

    // -------------------------------------------------- geology factories ----

    /**
     * Registers a stone's base, polished, brick and chiseled blocks, plus stairs, slabs and
     * walls for the first three; walls add force-solidity over the shared props.
     */
    private static StoneSet stoneSet(String name, MapColor colour, float hardness) {
        // The shared props give every block in the set the same colour, hardness, 6.0 blast
        // resistance, tool requirement and bass-drum note; for duskstone the hardness is 1.8.
        UnaryOperator<BlockBehaviour.Properties> props = p -> p.mapColor(colour)
                .strength(hardness, 6.0F).requiresCorrectToolForDrops().instrument(NoteBlockInstrument.BASEDRUM);

        // Collects nine shape blocks in order: stairs, slab and wall for base, then for polished,
        // then for bricks.
        var shapes = new ArrayList<DeferredBlock<? extends Block>>();
        var base = block(name, Block::new, props);
        var polished = block("polished_" + name, Block::new, props);
        var bricks = block(name + "_bricks", Block::new, props);
        var chiseled = block("chiseled_" + name, Block::new, props);
        // The pairs are kept in a List so the order stays fixed. The bricks use the singular
        // prefix, so cinderstone yields cinderstone_brick_stairs, cinderstone_brick_slab and
        // cinderstone_brick_wall, and the chiseled block gets no shapes at all.
        for (var entry : List.of(Map.entry(name, base), Map.entry("polished_" + name, polished),
                Map.entry(name + "_brick", bricks))) {
            // The stair factory captures this iteration's source and calls get() only when the
            // stair is constructed, after the source block has been created.
            var source = entry.getValue();
            shapes.add(block(entry.getKey() + "_stairs",
                    p -> new StairBlock(source.get().defaultBlockState(), p), props));
            shapes.add(block(entry.getKey() + "_slab", SlabBlock::new, props));
            // Walls add forceSolidOn over the shared props; stairs and slabs use the props
            // unchanged.
            shapes.add(block(entry.getKey() + "_wall", WallBlock::new,
                    p -> props.apply(p).forceSolidOn()));
        }
        // shapes is handed to the record as the same mutable list.
        return new StoneSet(base, polished, bricks, chiseled, shapes);
    }

    /**
     * Private so the class cannot be instantiated; everything here is static.
     */
    private Thermocline() {}

    /** Adds every registered item to the creative tab, in registration order. */
    public static void catalogue(CreativeModeTab.Output out) {
        // item.get() resolves each entry when the tab is filled, so this must run only after the
        // items have been registered; the output follows TAB_ORDER exactly, with no filtering.
        for (DeferredItem<? extends Item> item : TAB_ORDER) {
            out.accept(item.get());
        }
    }

    /**
     * Must be given the mod event bus: the four deferred registers, ThermoMobs, SovereignRegistry
     * and Climate's two registers are attached to it, while the two game-event listeners always go
     * to NeoForge's global bus, whatever is passed in.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ThermoMobs.register(bus);
        SovereignRegistry.register(bus);
        Climate.COMPONENTS.register(bus);
        Climate.EFFECTS.register(bus);
        // Attaches stripping to the game event bus; without this, axes leave this class's logs and
        // woods unchanged.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                Thermocline::onToolModify);
        // Climate's player-tick handler goes on the same global bus rather than on the mod bus
        // passed in.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Climate::onPlayerTick);
    }
}
