/*
 * Registers the powered factory machines and their parts. The static block creates one
 * FactoryBlock per FactoryKind through WorksMachines.machine, then one block entity type valid on
 * all of those blocks, then one menu type. Because static initializers run in textual order, the
 * component and upgrade items declared afterwards register after the machines. register attaches
 * the menu register and a listener that exposes energy and item capabilities on the shared block
 * entity type.
 */
package dev.differential.mod.works;

import dev.differential.mod.works.factory.FactoryBlock;
import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryMenu;
import dev.differential.mod.works.factory.UpgradeItem;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

/**
 * Powered factory machines: one block per kind, sharing one block
 * entity type and one menu, plus their components and upgrades.
 */
public final class WorksFactory {
    private WorksFactory() {}

    /**
     * Only menus use a register of their own. Block entities go into Works.BLOCK_ENTITIES.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, Works.MODID);

    /** One block per kind; all share the one block entity type. */
    public static final Map<FactoryKind, DeferredBlock<FactoryBlock>> MACHINES =
            new EnumMap<>(FactoryKind.class);

    public static final Supplier<BlockEntityType<FactoryBlockEntity>>
            FACTORY_BLOCK_ENTITY;
    public static final Supplier<MenuType<FactoryMenu>> FACTORY_MENU;

    /**
     * Each FactoryKind is put into MACHINES during class initialization, so this never returns
     * null for a valid kind.
     */
    public static DeferredBlock<FactoryBlock> of(FactoryKind kind) {
        return MACHINES.get(kind);
    }

    static {
        for (FactoryKind k : FactoryKind.values()) {
            // Light level while lit, by kind.
            int light = switch (k) {
                case INDUCTION_FURNACE -> 11;
                case ELECTROLYZER, CENTRIFUGE -> 6;
                default -> 4;
            };
            MACHINES.put(k, WorksMachines.machine(k.id(),
                    p -> new FactoryBlock(p, k),
                    p -> p.mapColor(MapColor.METAL)
                            .strength(3.5f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .lightLevel(s -> s.getValue(FactoryBlock.LIT)
                                    ? light : 0)));
        }

        // The supplier runs later, when the registry builds the type. At that point it calls get
        // on every machine block, so all machines must be registered first. The valid blocks
        // follow the FactoryKind order of the EnumMap.
        FACTORY_BLOCK_ENTITY = Works.BLOCK_ENTITIES.register(
                "factory_machine",
                () -> new BlockEntityType<>(FactoryBlockEntity::new,
                        MACHINES.values().stream()
                                .map(DeferredHolder::get)
                                .toArray(Block[]::new)));

        // One menu type serves every machine kind. IMenuTypeExtension.create makes a type whose
        // factory also receives the extra data buffer sent when the menu opens.
        FACTORY_MENU = MENUS.register("factory_machine",
                () -> IMenuTypeExtension.create(FactoryMenu::new));
    }

    // Crafting components.
    public static final DeferredItem<Item> CIRCUIT_BOARD =
            Works.item("circuit_board", p -> p);
    public static final DeferredItem<Item> COPPER_COIL =
            Works.item("copper_coil", p -> p);
    public static final DeferredItem<Item> ELECTRIC_MOTOR =
            Works.item("electric_motor", p -> p);
    public static final DeferredItem<Item> HEATING_COIL =
            Works.item("heating_coil", p -> p);
    public static final DeferredItem<Item> MACHINE_FRAME =
            Works.item("machine_frame", p -> p);
    public static final DeferredItem<Item> BATTERY_CELL =
            Works.item("battery_cell", p -> p);

    /**
     * Both upgrade items stack to at most 4 and are marked uncommon.
     */
    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE =
            Works.item("speed_upgrade",
                    p -> new UpgradeItem(p, UpgradeItem.Type.SPEED),
                    p -> p.stacksTo(4).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<UpgradeItem> EFFICIENCY_UPGRADE =
            Works.item("efficiency_upgrade",
                    p -> new UpgradeItem(p, UpgradeItem.Type.EFFICIENCY),
                    p -> p.stacksTo(4).rarity(Rarity.UNCOMMON));

    /**
     * Both capabilities are bound to the one shared block entity type, so every machine kind
     * exposes them. Energy is the same handler on every side. Item access goes through
     * WorldlyContainerWrapper with the queried side, so the block entity's side rules decide which
     * slots each face can reach.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Energy.BLOCK,
                FACTORY_BLOCK_ENTITY.get(),
                (be, side) -> be.power());
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                FACTORY_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
    }

    /**
     * Called from Works.register before the Works registers are attached. The capability listener
     * goes on the same bus that is passed in.
     */
    static void register(IEventBus bus) {
        MENUS.register(bus);
        bus.addListener(WorksFactory::capabilities);
    }
}
