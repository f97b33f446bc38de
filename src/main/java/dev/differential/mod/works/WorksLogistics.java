/*
 * Registers the conveyor belt and sorting belt, six device blocks built from DeviceBlock.Kind, and
 * a block entity type for each. The static block then links each Kind to its block entity
 * constructor through DeviceBlock. register adds a listener that, on the capability event, exposes
 * an energy handler from five of the device block entities and an item handler from the charging
 * station.
 */
package dev.differential.mod.works;

import dev.differential.mod.works.device.ChargingStationBlockEntity;
import dev.differential.mod.works.device.DeviceBlock;
import dev.differential.mod.works.device.ExtractorBlockEntity;
import dev.differential.mod.works.device.GridMonitorBlockEntity;
import dev.differential.mod.works.device.LampBlockEntity;
import dev.differential.mod.works.device.TeslaCoilBlockEntity;
import dev.differential.mod.works.logistics.BeltMotorBlockEntity;
import dev.differential.mod.works.logistics.ConveyorBeltBlock;
import dev.differential.mod.works.logistics.ConveyorBeltBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/** Logistics and devices: the two conveyors, the six devices, and their capabilities. */
public final class WorksLogistics {
    private WorksLogistics() {}

    /**
     * Both belts use the same block class and properties; the boolean is false here and true for
     * the sorting belt, and noOcclusion keeps the block from hiding neighbouring faces.
     */
    public static final DeferredBlock<ConveyorBeltBlock> CONVEYOR_BELT = WorksMachines.machine("conveyor_belt",
            p -> new ConveyorBeltBlock(p, false),
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(1.5F, 4.0F)
                    .sound(SoundType.METAL).noOcclusion());
    public static final DeferredBlock<ConveyorBeltBlock> SORTING_BELT = WorksMachines.machine("sorting_belt",
            p -> new ConveyorBeltBlock(p, true),
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(1.5F, 4.0F)
                    .sound(SoundType.METAL).noOcclusion());

    /**
     * One block entity type serves both belts; the supplier calls get() on the blocks only when
     * the type is created, after blocks are registered.
     */
    public static final Supplier<BlockEntityType<ConveyorBeltBlockEntity>> BELT_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("conveyor_belt", () -> new BlockEntityType<>(ConveyorBeltBlockEntity::new,
                    CONVEYOR_BELT.get(), SORTING_BELT.get()));

    /**
     * The second argument is the light level while LIT is true; the motor and extractor pass 0, so
     * they never emit light, while the lamp gives the full 15.
     */
    public static final DeferredBlock<DeviceBlock> BELT_MOTOR = device(DeviceBlock.Kind.BELT_MOTOR, 0);
    public static final DeferredBlock<DeviceBlock> EXTRACTOR = device(DeviceBlock.Kind.EXTRACTOR, 0);
    public static final DeferredBlock<DeviceBlock> TESLA_COIL = device(DeviceBlock.Kind.TESLA_COIL, 7);
    public static final DeferredBlock<DeviceBlock> CHARGING_STATION = device(DeviceBlock.Kind.CHARGING_STATION, 5);
    public static final DeferredBlock<DeviceBlock> GRID_MONITOR = device(DeviceBlock.Kind.GRID_MONITOR, 3);
    public static final DeferredBlock<DeviceBlock> INDUSTRIAL_LAMP = device(DeviceBlock.Kind.INDUSTRIAL_LAMP, 15);

    /**
     * Each device type is tied to one block, unlike the shared belt type.
     */
    public static final Supplier<BlockEntityType<BeltMotorBlockEntity>> MOTOR_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("belt_motor",
                    () -> new BlockEntityType<>(BeltMotorBlockEntity::new, BELT_MOTOR.get()));
    public static final Supplier<BlockEntityType<ExtractorBlockEntity>> EXTRACTOR_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("extractor",
                    () -> new BlockEntityType<>(ExtractorBlockEntity::new, EXTRACTOR.get()));
    public static final Supplier<BlockEntityType<TeslaCoilBlockEntity>> TESLA_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("tesla_coil",
                    () -> new BlockEntityType<>(TeslaCoilBlockEntity::new, TESLA_COIL.get()));
    public static final Supplier<BlockEntityType<ChargingStationBlockEntity>> CHARGER_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("charging_station",
                    () -> new BlockEntityType<>(ChargingStationBlockEntity::new, CHARGING_STATION.get()));
    public static final Supplier<BlockEntityType<GridMonitorBlockEntity>> MONITOR_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("grid_monitor",
                    () -> new BlockEntityType<>(GridMonitorBlockEntity::new, GRID_MONITOR.get()));
    public static final Supplier<BlockEntityType<LampBlockEntity>> LAMP_BLOCK_ENTITY =
            Works.BLOCK_ENTITIES.register("industrial_lamp",
                    () -> new BlockEntityType<>(LampBlockEntity::new, INDUSTRIAL_LAMP.get()));

    static {
        // Runs after every static field above is assigned, handing DeviceBlock a constructor for
        // each Kind.
        DeviceBlock.factory(DeviceBlock.Kind.BELT_MOTOR, BeltMotorBlockEntity::new);
        DeviceBlock.factory(DeviceBlock.Kind.EXTRACTOR, ExtractorBlockEntity::new);
        DeviceBlock.factory(DeviceBlock.Kind.TESLA_COIL, TeslaCoilBlockEntity::new);
        DeviceBlock.factory(DeviceBlock.Kind.CHARGING_STATION, ChargingStationBlockEntity::new);
        DeviceBlock.factory(DeviceBlock.Kind.GRID_MONITOR, GridMonitorBlockEntity::new);
        DeviceBlock.factory(DeviceBlock.Kind.INDUSTRIAL_LAMP, LampBlockEntity::new);
    }

    /**
     * Registers a device under kind.id(); every device shares the metal map color, 3.0 hardness,
     * 6.0 blast resistance and needs the correct tool to drop, and its light is read from each
     * block state's LIT value.
     */
    private static DeferredBlock<DeviceBlock> device(DeviceBlock.Kind kind, int light) {
        return WorksMachines.machine(kind.id(), p -> new DeviceBlock(p, kind),
                p -> p.mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                        .requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion()
                        .lightLevel(s -> s.getValue(DeviceBlock.LIT) ? light : 0));
    }

    /** Wires the devices' energy handlers and the charging station's item handler. */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        // side is ignored, so every face exposes the same handler from power(); the grid monitor
        // gets no energy handler here.
        event.registerBlockEntity(Capabilities.Energy.BLOCK, MOTOR_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, EXTRACTOR_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, TESLA_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, CHARGER_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, LAMP_BLOCK_ENTITY.get(),
                (be, side) -> be.power());

        // Wraps the charging station block entity as a worldly container and passes the side, so
        // the slots reachable from each face follow the container's own rules.
        event.registerBlockEntity(Capabilities.Item.BLOCK, CHARGER_BLOCK_ENTITY.get(),
                (container, side) -> new WorldlyContainerWrapper(container, side));
    }

    static void register(IEventBus bus) {
        // Only the capability listener is added here; the block entity types go into
        // Works.BLOCK_ENTITIES as this class's statics run.
        bus.addListener(WorksLogistics::capabilities);
    }

}
