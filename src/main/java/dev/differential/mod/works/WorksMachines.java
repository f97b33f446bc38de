package dev.differential.mod.works;

import dev.differential.mod.works.machine.AlloyFurnaceBlock;
import dev.differential.mod.works.machine.AlloyFurnaceBlockEntity;
import dev.differential.mod.works.machine.CrusherBlock;
import dev.differential.mod.works.machine.CrusherBlockEntity;
import dev.differential.mod.works.machine.SluiceBlock;
import dev.differential.mod.works.machine.SluiceBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/**
 * The machines of the Works: the Crusher, the Sluice and the Alloy Furnace, with
 * their block entities.
 *
 * <p>Each machine's block entity is exposed as a {@link Capabilities.Item#BLOCK}
 * through a {@link WorldlyContainerWrapper} for the queried side.</p>
 */
public final class WorksMachines {

    private WorksMachines() {}

    // ----- Block items of the registered machines, in registration order -----
    static final List<DeferredItem<? extends Item>> ORDER = new ArrayList<>();

    /** Register a machine's block + block item together, recording the item in {@link #ORDER}. */
    static <B extends Block> DeferredBlock<B> machine(final String name,
            final Function<BlockBehaviour.Properties, B> blockFactory,
            final UnaryOperator<BlockBehaviour.Properties> props) {
        final DeferredBlock<B> b = Works.BLOCKS.registerBlock(name, blockFactory, props);
        // Block and item share the name. ORDER must stay declared above the first machine field:
        // static fields initialise in text order, so a machine above it would add to a null list.
        // This class's initialiser never touches WorksPower, so the three machine items always
        // come before the power items in ORDER.
        ORDER.add(Works.ITEMS.registerSimpleBlockItem(name, b));
        return b;
    }

    /**
     * Whether the given block is a drive source: the Crusher or the Dynamo.
     */
    public static boolean drivesFrom(final Block source) {
        // This is an identity test against the single registered instances. Both get() calls only
        // resolve once block registration has run, and calling this loads WorksPower if it is not
        // yet loaded.
        return source == CRUSHER.get() || source == WorksPower.DYNAMO.get();
    }

    // ----- Crusher -----
    public static final DeferredBlock<CrusherBlock> CRUSHER = machine("crusher", CrusherBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(3.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL).noOcclusion());
    /**
     * CRUSHER.get() sits inside the factory so it runs when the type is built, after the block is
     * registered; resolving it in the field initialiser would fail.
     */
    public static final Supplier<BlockEntityType<CrusherBlockEntity>> CRUSHER_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("crusher", () -> new BlockEntityType<>(CrusherBlockEntity::new, CRUSHER.get()));

    // ----- Sluice -----
    public static final DeferredBlock<SluiceBlock> SLUICE = machine("sluice", SluiceBlock::new,
            p -> p.mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).noOcclusion());
    public static final Supplier<BlockEntityType<SluiceBlockEntity>> SLUICE_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("sluice", () -> new BlockEntityType<>(SluiceBlockEntity::new, SLUICE.get()));

    // ----- Alloy furnace: light level is four times its GLOW value -----
    public static final DeferredBlock<AlloyFurnaceBlock> ALLOY_FURNACE = machine("alloy_furnace", AlloyFurnaceBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(3.5F, 9.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.STONE).lightLevel(s -> s.getValue(AlloyFurnaceBlock.GLOW) * 4));
    public static final Supplier<BlockEntityType<AlloyFurnaceBlockEntity>> ALLOY_FURNACE_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("alloy_furnace", () -> new BlockEntityType<>(AlloyFurnaceBlockEntity::new, ALLOY_FURNACE.get()));

    // ----- Wiring: the machines expose their WorldlyContainer as an item capability -----
    private static void capabilities(final RegisterCapabilitiesEvent event) {
        // A fresh wrapper is made per lookup and bound to the queried side, so each face sees the
        // slots the block entity's WorldlyContainer allows for that side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, WorksMachines.CRUSHER_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, WorksMachines.SLUICE_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, WorksMachines.ALLOY_FURNACE_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
    }

    /** Bind the capability lookup on the given bus. */
    static void register(final IEventBus bus) {
        // This must be the mod event bus, where RegisterCapabilitiesEvent is posted.
        bus.addListener(WorksMachines::capabilities);
    }
}
