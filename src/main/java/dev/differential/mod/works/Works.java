/*
 * Builds every metal's blocks and items during class initialization and keeps the order in which
 * they were created. The static block fills the metal map by calling parts for each metal, and
 * parts calls the block and item helpers. Each helper adds the entry to the shared deferred
 * registers and appends its item to TAB_ORDER, which metalCatalogue later replays into the
 * creative tab. Other classes in the package use the same helpers, so register first forces their
 * class initialization and only then attaches the deferred registers to the bus.
 */
package dev.differential.mod.works;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/**
 * The Works registers and every metal's parts, plus the crushed
 * vanilla ores and slag. Everything registered through the helpers
 * here is listed in the metal catalogue in registration order.
 */
public final class Works {
    private Works() {}

    static final String MODID = "differential";

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Shared by every helper in this package, so its order is the metal catalogue's order. For
     * blocks it holds the block item, not the block.
     */
    static final List<DeferredItem<? extends Item>> TAB_ORDER = new ArrayList<>();

    /** Everything made from one metal; ore parts are null for alloys. */
    public record Parts(
            Metal metal,
            @Nullable DeferredBlock<Block> ore,
            @Nullable DeferredBlock<Block> deepslateOre,
            @Nullable DeferredItem<Item> raw,
            @Nullable DeferredBlock<Block> rawBlock,
            @Nullable DeferredItem<Item> crushed,
            DeferredItem<Item> dust,
            DeferredItem<Item> ingot,
            DeferredItem<Item> nugget,
            DeferredBlock<Block> block,
            DeferredItem<Item> sheet) {}

    private static final Map<Metal, Parts> METALS = new EnumMap<>(Metal.class);

    public static final DeferredItem<Item> CRUSHED_IRON;
    public static final DeferredItem<Item> CRUSHED_COPPER;
    public static final DeferredItem<Item> CRUSHED_GOLD;
    public static final DeferredItem<Item> CRUSHED_ZINC;
    public static final DeferredItem<Item> SLAG;

    static {
        // Iterates in Metal declaration order, so TIN's parts are registered first and
        // TUNGSTENSTEEL's last. The crushed vanilla ores and slag come after all of them in the
        // catalogue.
        for (Metal m : Metal.values()) {
            METALS.put(m, parts(m));
        }
        CRUSHED_IRON = item("crushed_iron", p -> p);
        CRUSHED_COPPER = item("crushed_copper", p -> p);
        CRUSHED_GOLD = item("crushed_gold", p -> p);
        CRUSHED_ZINC = item("crushed_zinc", p -> p);
        SLAG = item("slag", p -> p);
    }

    /**
     * Each Metal gets an entry in the static block, so this lookup never returns null once the
     * class is initialized.
     */
    public static Parts of(Metal m) { return METALS.get(m); }

    /**
     * Registers in a fixed order: ore, deepslate ore, raw, raw block and crushed, then dust,
     * ingot, nugget, storage block and sheet. TIN gives tin_ore, deepslate_tin_ore, raw_tin,
     * raw_tin_block, crushed_tin, then tin_dust and so on. ALUMINIUM gives bauxite_ore,
     * raw_bauxite, raw_bauxite_block, crushed_bauxite, then aluminium_dust. An alloy such as
     * BRONZE gets only the last five.
     */
    private static Parts parts(Metal m) {
        // Refractory metals' items resist fire.
        UnaryOperator<Item.Properties> ip = m.refractory
                ? p -> p.fireResistant() : p -> p;

        // For alloys these stay null, which matches the nullable fields of Parts.
        DeferredBlock<Block> ore = null, deep = null, rawBlock = null;
        DeferredItem<Item> raw = null, crushed = null;
        if (m.mined()) {
            String on = m.oreName();
            // Bauxite gets no deepslate variant. Its colour is fixed rather than taken from the
            // metal, and it uses the tuff sound.
            if (m.kind == Metal.Kind.BAUXITE) {
                ore = block(on + "_ore", Block::new,
                        p -> p.mapColor(MapColor.TERRACOTTA_ORANGE)
                                .strength(m.oreHardness, 3.0f)
                                .requiresCorrectToolForDrops()
                                .sound(SoundType.TUFF));
            } else {
                ore = block(on + "_ore", Block::new,
                        p -> p.mapColor(MapColor.STONE)
                                .strength(m.oreHardness, 3.0f)
                                .requiresCorrectToolForDrops());
                // Deepslate ore is 1.5 harder than the plain ore, so tin goes from 3.0 to 4.5 and
                // tungsten from 4.5 to 6.0. Blast resistance stays at 3.0 for both.
                deep = block("deepslate_" + on + "_ore", Block::new,
                        p -> p.mapColor(MapColor.DEEPSLATE)
                                .strength(m.oreHardness + 1.5f, 3.0f)
                                .requiresCorrectToolForDrops()
                                .sound(SoundType.DEEPSLATE));
            }
            // ip is passed only to plain items. Ore and storage blocks get simple block items
            // without fire resistance.
            raw = item("raw_" + on, ip);
            rawBlock = block("raw_" + on + "_block", Block::new,
                    p -> p.mapColor(m.color).strength(5.0f, 6.0f)
                            .requiresCorrectToolForDrops());
            crushed = item("crushed_" + on, ip);
        }
        DeferredItem<Item> dust = item(m.id + "_dust", ip);
        DeferredItem<Item> ingot = item(m.id + "_ingot", ip);
        DeferredItem<Item> nugget = item(m.id + "_nugget", ip);
        DeferredBlock<Block> storage = block(m.id + "_block", Block::new,
                p -> p.mapColor(m.color).strength(5.0f, 6.0f)
                        .requiresCorrectToolForDrops().sound(SoundType.METAL));
        DeferredItem<Item> sheet = item(m.id + "_sheet", ip);
        return new Parts(m, ore, deep, raw, rawBlock, crushed, dust, ingot,
                nugget, storage, sheet);
    }

    /**
     * Registers the block together with a block item of the same name, and appends that item to
     * the catalogue.
     */
    static <B extends Block> DeferredBlock<B> block(
            String name, Function<BlockBehaviour.Properties, B> factory,
            UnaryOperator<BlockBehaviour.Properties> props) {
        DeferredBlock<B> b = BLOCKS.registerBlock(name, factory, props);
        TAB_ORDER.add(ITEMS.registerSimpleBlockItem(name, b));
        return b;
    }

    static DeferredItem<Item> item(String name,
                                   UnaryOperator<Item.Properties> props) {
        DeferredItem<Item> i = ITEMS.registerSimpleItem(name, props);
        TAB_ORDER.add(i);
        return i;
    }

    /**
     * Overload for custom Item subclasses built by a factory. It appends to the catalogue in the
     * same way as the plain overload.
     */
    static <I extends Item> DeferredItem<I> item(String name,
            Function<Item.Properties, I> factory,
            UnaryOperator<Item.Properties> props) {
        DeferredItem<I> i = ITEMS.registerItem(name, factory, props);
        TAB_ORDER.add(i);
        return i;
    }

    /**
     * Emits each entry of WorksMachines.ORDER in list order, separately from the metal catalogue.
     */
    public static void machineCatalogue(CreativeModeTab.Output out) {
        for (var i : WorksMachines.ORDER) out.accept(i.get());
    }

    public static void metalCatalogue(CreativeModeTab.Output out) {
        for (var i : TAB_ORDER) out.accept(i.get());
    }

    /**
     * The subsystem calls and touch run their classes' static initializers, which add entries
     * through the helpers. This happens before the deferred registers are attached below, so every
     * entry is already added by then.
     */
    public static void register(IEventBus bus) {
        WorksMachines.register(bus);
        WorksPower.register(bus);
        WorksFactory.register(bus);
        WorksLogistics.register(bus);
        WorksGear.register(bus);
        // Forces the leaf registries' class-inits so their items join
        // the metal catalogue (appended in registration order).
        WorksBuilding.touch();

        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        TABS.register(bus);
    }
}
