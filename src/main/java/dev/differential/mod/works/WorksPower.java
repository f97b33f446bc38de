/*
 * Registers the electric blocks through WorksMachines.machine, so each block item is appended to
 * WorksMachines.ORDER alongside the machines, and pairs each block with a block entity type whose
 * supplier looks the blocks up only when the type is built. The cables and the two power stores
 * each share one type across two blocks. The capabilities listener then maps four of these types
 * to their power() handler, and it only runs once register has bound it to an event bus.
 * WorksMachines.drivesFrom reads DYNAMO from here.
 */
package dev.differential.mod.works;

import dev.differential.mod.works.electric.CableBlock;
import dev.differential.mod.works.electric.CableBlockEntity;
import dev.differential.mod.works.electric.DynamoBlockEntity;
import dev.differential.mod.works.electric.HeaterBlockEntity;
import dev.differential.mod.works.electric.PowerMemberBlock;
import dev.differential.mod.works.electric.StoreBlock;
import dev.differential.mod.works.electric.StoreBlockEntity;
import dev.differential.mod.works.electric.ThermocoupleBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * The electric blocks of the Works: copper and electrum cables, the
 * {@link dev.differential.mod.works.electric.ThermocoupleBlockEntity thermocouple array}, the
 * {@link dev.differential.mod.works.electric.DynamoBlockEntity Dynamo}, the
 * {@link dev.differential.mod.works.electric.StoreBlockEntity Battery Bank and Accumulator} and the
 * {@link dev.differential.mod.works.electric.HeaterBlockEntity Electric Heater}.
 *
 * <p>All but the cables expose their energy handler as
 * {@link net.neoforged.neoforge.capabilities.Capabilities.Energy#BLOCK}.</p>
 */
public final class WorksPower {

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private WorksPower() {}

    // ----- Cables: copper and electrum share one block entity type -----
    public static final DeferredBlock<CableBlock> COPPER_CABLE = WorksMachines.machine("copper_cable",
            p -> new CableBlock(p, false),
            p -> p.mapColor(MapColor.COLOR_ORANGE).strength(0.8F, 3.0F).sound(SoundType.COPPER).noOcclusion());
    /**
     * The two cables share CableBlock and differ only in the boolean passed to its constructor and
     * in their colour and sound properties.
     */
    public static final DeferredBlock<CableBlock> ELECTRUM_CABLE = WorksMachines.machine("electrum_cable",
            p -> new CableBlock(p, true),
            p -> p.mapColor(MapColor.GOLD).strength(0.8F, 3.0F).sound(SoundType.METAL).noOcclusion());
    /**
     * A single type accepts both cable blocks, so a CableBlockEntity can exist at either, and each
     * get() runs inside the factory lambda rather than when the field is initialised.
     */
    public static final Supplier<BlockEntityType<CableBlockEntity>> CABLE_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("cable", () -> new BlockEntityType<>(CableBlockEntity::new,
                    COPPER_CABLE.get(), ELECTRUM_CABLE.get()));

    // ----- Thermocouple array -----
    public static final DeferredBlock<PowerMemberBlock> THERMOCOUPLE_ARRAY = WorksMachines.machine("thermocouple_array",
            p -> new PowerMemberBlock(p, PowerMemberBlock.Kind.THERMOCOUPLE),
            p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(3.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL));
    /**
     * The block and its block entity type both use the name thermocouple_array, which does not
     * clash because they sit in separate registries.
     */
    public static final Supplier<BlockEntityType<ThermocoupleBlockEntity>> THERMOCOUPLE_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("thermocouple_array", () -> new BlockEntityType<>(ThermocoupleBlockEntity::new, THERMOCOUPLE_ARRAY.get()));

    // ----- Dynamo -----
    public static final DeferredBlock<PowerMemberBlock> DYNAMO = WorksMachines.machine("dynamo",
            p -> new PowerMemberBlock(p, PowerMemberBlock.Kind.DYNAMO),
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(3.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL));
    /**
     * WorksMachines.drivesFrom compares a block against DYNAMO.get(), so the Dynamo counts as a
     * drive source along with the Crusher.
     */
    public static final Supplier<BlockEntityType<DynamoBlockEntity>> DYNAMO_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("dynamo", () -> new BlockEntityType<>(DynamoBlockEntity::new, DYNAMO.get()));

    // ----- Power stores: the Battery Bank and the Accumulator share one block entity type -----
    public static final DeferredBlock<StoreBlock> BATTERY_BANK = WorksMachines.machine("battery_bank",
            p -> new StoreBlock(p, StoreBlock.Spec.BATTERY),
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL));
    /**
     * The Accumulator differs from the Battery Bank in its Spec, its colour and its toughness:
     * hardness 5.0 and blast resistance 9.0 against 3.0 and 6.0.
     */
    public static final DeferredBlock<StoreBlock> ACCUMULATOR = WorksMachines.machine("accumulator",
            p -> new StoreBlock(p, StoreBlock.Spec.ACCUMULATOR),
            p -> p.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(5.0F, 9.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL));
    /**
     * The registry name power_store matches neither block's name, and one StoreBlockEntity type
     * serves both store blocks.
     */
    public static final Supplier<BlockEntityType<StoreBlockEntity>> STORE_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("power_store", () -> new BlockEntityType<>(StoreBlockEntity::new, BATTERY_BANK.get(), ACCUMULATOR.get()));

    // ----- Electric Heater: gives light level 9 while lit -----
    public static final DeferredBlock<PowerMemberBlock> ELECTRIC_HEATER = WorksMachines.machine("electric_heater",
            p -> new PowerMemberBlock(p, PowerMemberBlock.Kind.HEATER),
            p -> p.mapColor(MapColor.COLOR_GRAY).strength(3.5F, 6.0F).requiresCorrectToolForDrops()
                    .sound(SoundType.METAL).lightLevel(s -> s.getValue(PowerMemberBlock.LIT) ? 9 : 0));
    /**
     * Light follows the LIT state property: a state with LIT true emits 9 and any other emits 0.
     */
    public static final Supplier<BlockEntityType<HeaterBlockEntity>> HEATER_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("electric_heater", () -> new BlockEntityType<>(HeaterBlockEntity::new, ELECTRIC_HEATER.get()));

    // ----- Wiring: energy capability on the generator, store and heater block entities -----
    private static void capabilities(final RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face of the block returns the same handler,
        // fetched from be.power() on each query.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, THERMOCOUPLE_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, DYNAMO_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        // One registration covers both the Battery Bank and the Accumulator because they share
        // STORE_BLOCK_ENTITY.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, STORE_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        // The Electric Heater is also reached through power(), so it answers energy queries in the
        // same way as the generators and stores.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, HEATER_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
    }

    /** Bind the capability lookups on the given bus. */
    static void register(final IEventBus bus) {
        // Until this listener is added, none of these block entities answers an energy capability
        // query.
        bus.addListener(WorksPower::capabilities);
    }
}
