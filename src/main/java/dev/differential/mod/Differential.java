/*
 * Declares the mod's content and startup wiring for NeoForge. Loading the class runs its static
 * initializers from top to bottom, so each block, item and block entity type below is queued on
 * its deferred register before the constructor attaches those registers to the mod event bus. The
 * queued suppliers are only resolved when the matching registry event fires. The constructor then
 * registers the common config and hands the same bus to the other content groups. It adds
 * capability and common setup listeners on the mod bus, and player tick, level tick and level
 * unload listeners on the game bus; server level ticks drive the installation and power grid
 * managers, and unload tells them to forget that level. Three catalogue methods feed items in a
 * fixed order to creative tab outputs.
 */
package dev.differential.mod;

import com.mojang.logging.LogUtils;

import dev.differential.core.fluid.FluidMachine;
import dev.differential.mod.arcane.ArcaneEvents;
import dev.differential.mod.arcane.ArcanePayloads;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.RelicEvents;
import dev.differential.mod.block.ColdPlateBlock;
import dev.differential.mod.block.CorePlateBlock;
import dev.differential.mod.block.EngineBlockEntity;
import dev.differential.mod.block.FlywheelBlock;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.GovernorBlock;
import dev.differential.mod.block.GovernorBlockEntity;
import dev.differential.mod.block.GradientEngineBlock;
import dev.differential.mod.block.HotPlateBlock;
import dev.differential.mod.block.PlateBlockEntity;
import dev.differential.mod.block.PressBlockEntity;
import dev.differential.mod.block.StrokePressBlock;
import dev.differential.mod.block.ThermalResistorBlock;
import dev.differential.mod.block.alchemy.AlembicBlock;
import dev.differential.mod.block.alchemy.AlembicBlockEntity;
import dev.differential.mod.block.alchemy.CrucibleBlock;
import dev.differential.mod.block.alchemy.CrucibleBlockEntity;
import dev.differential.mod.block.alchemy.EssenceInfuserBlock;
import dev.differential.mod.block.alchemy.EssenceInfuserBlockEntity;
import dev.differential.mod.block.fluid.CisternBlock;
import dev.differential.mod.block.fluid.CisternBlockEntity;
import dev.differential.mod.block.fluid.CoolantJacketBlock;
import dev.differential.mod.block.fluid.FluidPipeBlock;
import dev.differential.mod.block.fluid.HydraulicMachineBlock;
import dev.differential.mod.block.fluid.HydraulicMachineBlockEntity;
import dev.differential.mod.block.fluid.WaterDispenseBehavior;
import dev.differential.mod.block.fluid.WaterIntakeBlock;
import dev.differential.mod.block.fluid.WaterIntakeBlockEntity;
import dev.differential.mod.block.fluid.WaterJunctionBlockEntity;
import dev.differential.mod.block.kinetic.GearboxBlock;
import dev.differential.mod.block.kinetic.GearboxBlockEntity;
import dev.differential.mod.block.kinetic.MillBlock;
import dev.differential.mod.block.kinetic.MillBlockEntity;
import dev.differential.mod.block.kinetic.ShaftBlock;
import dev.differential.mod.block.kinetic.ShaftBlockEntity;
import dev.differential.mod.block.mfg.EvaporationPanBlock;
import dev.differential.mod.block.mfg.EvaporationPanBlockEntity;
import dev.differential.mod.block.mfg.KilnBlock;
import dev.differential.mod.block.mfg.KilnBlockEntity;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.item.EngineeringLogItem;
import dev.differential.mod.item.FieldKitItem;
import dev.differential.mod.item.WrenchItem;
import dev.differential.mod.material.Materials;
import dev.differential.mod.quest.Quests;
import dev.differential.mod.sim.InstallationManager;
import dev.differential.mod.statue.Statues;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.electric.PowerGrids;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.Thermocline;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

import org.slf4j.Logger;

/**
 * Mod entry point: registers blocks, items, block entities and the event listeners.
 */
@Mod(Differential.MODID)
public final class Differential {
    public static final String MODID = "differential";
    /**
     * LogUtils.getLogger() names the logger after the calling class; the field is public, so other
     * classes can log through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    // Registries
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(MODID);
    /**
     * Holds both plain items and block items. Each block item below is declared after its block
     * field, so the block holder it receives is already assigned when static initialization
     * reaches it.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    /**
     * Each block entity type is built inside a supplier lambda that calls get() on block holders.
     * Those calls must stay inside the lambdas: a block holder cannot be resolved until blocks are
     * registered, which happens before block entity types are built.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Attached to the mod bus in the constructor, along with the blocks, items and block entity
     * registers.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // ---------- Blocks ----------
    public static final DeferredBlock<HotPlateBlock> HOT_PLATE =
            BLOCKS.registerBlock("hot_plate", HotPlateBlock::new,
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(3f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL));

    /**
     * Same properties as the hot plate apart from the map color: destroy time 3, explosion
     * resistance 6, and drops only when mined with the correct tool.
     */
    public static final DeferredBlock<ColdPlateBlock> COLD_PLATE =
            BLOCKS.registerBlock("cold_plate", ColdPlateBlock::new,
                    p -> p.mapColor(MapColor.COLOR_LIGHT_BLUE).strength(3f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL));

    /**
     * registerSimpleBlockItem creates a plain BlockItem that places the given block, under the
     * same name as that block.
     */
    public static final DeferredItem<BlockItem> HOT_PLATE_ITEM =
            ITEMS.registerSimpleBlockItem("hot_plate", HOT_PLATE);

    public static final DeferredItem<BlockItem> COLD_PLATE_ITEM =
            ITEMS.registerSimpleBlockItem("cold_plate", COLD_PLATE);

    // ---------- Field Kit tiers ----------
    public static final DeferredItem<FieldKitItem> FIELD_KIT = ITEMS
            .registerItem("field_kit", p -> new FieldKitItem(p, 0),
                    p -> p.stacksTo(1));
    /**
     * Stacks to 1 like the field kits, but its constructor takes no extra integer, so it has no
     * tier value.
     */
    public static final DeferredItem<EngineeringLogItem> ENGINEERING_LOG = ITEMS
            .registerItem("engineering_log", EngineeringLogItem::new,
                    p -> p.stacksTo(1));
    /**
     * The second FieldKitItem argument is 1 here, between the basic kit's 0 and the laboratory
     * kit's 2.
     */
    public static final DeferredItem<FieldKitItem> CALIBRATED_FIELD_KIT = ITEMS
            .registerItem("calibrated_field_kit", p -> new FieldKitItem(p, 1),
                    p -> p.stacksTo(1));
    /**
     * Highest of the three kit values, 2. Every kit stacks to 1, so two kits never merge into one
     * stack.
     */
    public static final DeferredItem<FieldKitItem> LABORATORY_FIELD_KIT = ITEMS
            .registerItem("laboratory_field_kit", p -> new FieldKitItem(p, 2),
                    p -> p.stacksTo(1));

    /**
     * Softer than the plates (destroy time 2.5 instead of 3) and uses stone sounds; it shares the
     * plate block entity type declared further down.
     */
    public static final DeferredBlock<ThermalResistorBlock> THERMAL_RESISTOR =
            BLOCKS.registerBlock("thermal_resistor", ThermalResistorBlock::new,
                    p -> p.mapColor(MapColor.COLOR_BROWN).strength(2.5f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.STONE));

    /**
     * One GradientEngineBlock class serves both engines; only the rating constant and the block
     * properties differ, and both blocks map to the gradient engine block entity type. noOcclusion
     * stops the block from hiding its neighbours' faces.
     */
    public static final DeferredBlock<GradientEngineBlock> GRADIENT_ENGINE =
            BLOCKS.registerBlock("gradient_engine",
                    p -> new GradientEngineBlock(p, GradientEngineBlock.STANDARD_RATING),
                    p -> p.mapColor(MapColor.METAL).strength(4f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());

    /**
     * Its block entity type is FLYWHEEL_BLOCK_ENTITY, declared further down.
     */
    public static final DeferredBlock<FlywheelBlock> FLYWHEEL =
            BLOCKS.registerBlock("flywheel", FlywheelBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(4f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());

    /**
     * Uses the anvil sound set. Its block entity is exposed as an item handler in
     * registerCapabilities.
     */
    public static final DeferredBlock<StrokePressBlock> STROKE_PRESS =
            BLOCKS.registerBlock("stroke_press", StrokePressBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(4f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.ANVIL).noOcclusion());

    public static final DeferredItem<BlockItem> THERMAL_RESISTOR_ITEM =
            ITEMS.registerSimpleBlockItem("thermal_resistor", THERMAL_RESISTOR);

    public static final DeferredItem<BlockItem> GRADIENT_ENGINE_ITEM =
            ITEMS.registerSimpleBlockItem("gradient_engine", GRADIENT_ENGINE);

    // ---------- Hardened engine and kiln ----------
    public static final DeferredBlock<GradientEngineBlock> HARDENED_GRADIENT_ENGINE =
            BLOCKS.registerBlock("hardened_gradient_engine",
                    p -> new GradientEngineBlock(p, GradientEngineBlock.HARDENED_RATING),
                    p -> p.mapColor(MapColor.COLOR_GRAY).strength(5f, 8f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());

    /** Light level follows the kiln's GLOW state. */
    public static final DeferredBlock<KilnBlock> KILN =
            BLOCKS.registerBlock("kiln", KilnBlock::new,
                    p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(3.5f, 8f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(KilnBlock.GLOW) * 4));

    /**
     * The hardened block uses destroy time 5 and resistance 8, against 4 and 6 on the standard
     * engine.
     */
    public static final DeferredItem<BlockItem> HARDENED_GRADIENT_ENGINE_ITEM =
            ITEMS.registerSimpleBlockItem("hardened_gradient_engine", HARDENED_GRADIENT_ENGINE);
    /**
     * The kiln's light is its GLOW value times 4, so GLOW 2 gives light 8; the product has to stay
     * within the 0 to 15 light range.
     */
    public static final DeferredItem<BlockItem> KILN_ITEM =
            ITEMS.registerSimpleBlockItem("kiln", KILN);

    // Ceramics, lenses and steel grades
    public static final DeferredItem<Item> CRACKED_CERAMIC =
            ITEMS.registerSimpleItem("cracked_ceramic");
    /**
     * Ceramics, lenses and steels each come in three grades. All nine are plain items with default
     * properties, registered by id only.
     */
    public static final DeferredItem<Item> CERAMIC_INSULATOR =
            ITEMS.registerSimpleItem("ceramic_insulator");
    public static final DeferredItem<Item> FINE_CERAMIC_INSULATOR =
            ITEMS.registerSimpleItem("fine_ceramic_insulator");
    public static final DeferredItem<Item> ROUGH_LENS =
            ITEMS.registerSimpleItem("rough_lens");
    public static final DeferredItem<Item> CALIBRATED_LENS =
            ITEMS.registerSimpleItem("calibrated_lens");
    public static final DeferredItem<Item> LABORATORY_LENS =
            ITEMS.registerSimpleItem("laboratory_lens");
    public static final DeferredItem<Item> FLAWED_STEEL =
            ITEMS.registerSimpleItem("flawed_steel");
    public static final DeferredItem<Item> SOUND_STEEL =
            ITEMS.registerSimpleItem("sound_steel");
    public static final DeferredItem<Item> FINE_STEEL =
            ITEMS.registerSimpleItem("fine_steel");

    /**
     * Declared well after FLYWHEEL. Its position only needs to follow the block field it
     * references.
     */
    public static final DeferredItem<BlockItem> FLYWHEEL_ITEM =
            ITEMS.registerSimpleBlockItem("flywheel", FLYWHEEL);

    public static final DeferredItem<BlockItem> STROKE_PRESS_ITEM =
            ITEMS.registerSimpleBlockItem("stroke_press", STROKE_PRESS);

    /**
     * Sheets and the seal ring are plain items with default properties.
     */
    public static final DeferredItem<Item> IRON_SHEET =
            ITEMS.registerSimpleItem("iron_sheet");
    public static final DeferredItem<Item> COPPER_SHEET =
            ITEMS.registerSimpleItem("copper_sheet");
    public static final DeferredItem<Item> SEAL_RING =
            ITEMS.registerSimpleItem("seal_ring");

    // ---------- Plumbing & hydraulic machinery ----------
    public static final DeferredBlock<FluidPipeBlock> FLUID_PIPE =
            BLOCKS.registerBlock("fluid_pipe", FluidPipeBlock::new,
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(1.5f, 6f)
                            .sound(SoundType.COPPER).noOcclusion());
    /**
     * Its block entity supplies a fluid handler through registerCapabilities.
     */
    public static final DeferredBlock<CisternBlock> CISTERN =
            BLOCKS.registerBlock("cistern", CisternBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(2.5f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());
    /**
     * Unlike the other plumbing machines here, it omits noOcclusion and keeps the default
     * occlusion.
     */
    public static final DeferredBlock<WaterIntakeBlock> WATER_INTAKE =
            BLOCKS.registerBlock("water_intake", WaterIntakeBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(2.5f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL));
    /**
     * Pump and turbine share HydraulicMachineBlock and differ only in the FluidMachine.Kind passed
     * to it; both blocks map to a single block entity type.
     */
    public static final DeferredBlock<HydraulicMachineBlock> PUMP =
            BLOCKS.registerBlock("pump",
                    p -> new HydraulicMachineBlock(p, FluidMachine.Kind.PUMP),
                    p -> p.mapColor(MapColor.METAL).strength(3.5f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());
    /**
     * Same properties as the pump; Kind.TURBINE is the only difference.
     */
    public static final DeferredBlock<HydraulicMachineBlock> TURBINE =
            BLOCKS.registerBlock("turbine",
                    p -> new HydraulicMachineBlock(p, FluidMachine.Kind.TURBINE),
                    p -> p.mapColor(MapColor.METAL).strength(3.5f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());
    /**
     * Shares the water junction block entity type with the fluid pipe.
     */
    public static final DeferredBlock<CoolantJacketBlock> COOLANT_JACKET =
            BLOCKS.registerBlock("coolant_jacket", CoolantJacketBlock::new,
                    p -> p.mapColor(MapColor.COLOR_CYAN).strength(2.5f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.COPPER));

    /**
     * The fluid pipe has no requiresCorrectToolForDrops, so it drops whatever breaks it, and it
     * has the lowest destroy time of the plumbing blocks at 1.5.
     */
    public static final DeferredItem<BlockItem> FLUID_PIPE_ITEM =
            ITEMS.registerSimpleBlockItem("fluid_pipe", FLUID_PIPE);
    public static final DeferredItem<BlockItem> CISTERN_ITEM =
            ITEMS.registerSimpleBlockItem("cistern", CISTERN);
    public static final DeferredItem<BlockItem> WATER_INTAKE_ITEM =
            ITEMS.registerSimpleBlockItem("water_intake", WATER_INTAKE);
    public static final DeferredItem<BlockItem> PUMP_ITEM =
            ITEMS.registerSimpleBlockItem("pump", PUMP);
    public static final DeferredItem<BlockItem> TURBINE_ITEM =
            ITEMS.registerSimpleBlockItem("turbine", TURBINE);
    public static final DeferredItem<BlockItem> COOLANT_JACKET_ITEM =
            ITEMS.registerSimpleBlockItem("coolant_jacket", COOLANT_JACKET);

    // Plumbing block entities
    public static final Supplier<BlockEntityType<WaterJunctionBlockEntity>>
            WATER_JUNCTION_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("water_junction",
                    () -> new BlockEntityType<>(WaterJunctionBlockEntity::new,
                            FLUID_PIPE.get(), COOLANT_JACKET.get()));
    /**
     * One block per type here. The water junction type above lists two blocks, so both the pipe
     * and the jacket create the same block entity class.
     */
    public static final Supplier<BlockEntityType<CisternBlockEntity>>
            CISTERN_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("cistern",
                    () -> new BlockEntityType<>(CisternBlockEntity::new, CISTERN.get()));
    public static final Supplier<BlockEntityType<WaterIntakeBlockEntity>>
            WATER_INTAKE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("water_intake",
                    () -> new BlockEntityType<>(WaterIntakeBlockEntity::new, WATER_INTAKE.get()));
    /**
     * The pump and the turbine both create HydraulicMachineBlockEntity, registered under
     * hydraulic_machine rather than either block's id.
     */
    public static final Supplier<BlockEntityType<HydraulicMachineBlockEntity>>
            HYDRAULIC_MACHINE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("hydraulic_machine",
                    () -> new BlockEntityType<>(HydraulicMachineBlockEntity::new,
                            PUMP.get(), TURBINE.get()));

    // ---------- Governor and evaporation ----------
    public static final DeferredBlock<GovernorBlock> GOVERNOR =
            BLOCKS.registerBlock("governor", GovernorBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(3.5f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());
    public static final DeferredBlock<EvaporationPanBlock> EVAPORATION_PAN =
            BLOCKS.registerBlock("evaporation_pan", EvaporationPanBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(2.5f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());

    public static final DeferredItem<BlockItem> GOVERNOR_ITEM =
            ITEMS.registerSimpleBlockItem("governor", GOVERNOR);
    public static final DeferredItem<BlockItem> EVAPORATION_PAN_ITEM =
            ITEMS.registerSimpleBlockItem("evaporation_pan", EVAPORATION_PAN);
    /**
     * Plain item with default properties.
     */
    public static final DeferredItem<Item> SALT =
            ITEMS.registerSimpleItem("salt");

    // ---------- Alchemy workstations ----------
    public static final DeferredBlock<AlembicBlock> ALEMBIC =
            BLOCKS.registerBlock("alembic", AlembicBlock::new,
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(2f, 6f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.GLASS).noOcclusion()
                            .lightLevel(s -> s.getValue(AlembicBlock.WORKING) ? 6 : 0));
    /**
     * Light is 10 while WORKING is true and 3 otherwise, so the infuser never goes fully dark.
     */
    public static final DeferredBlock<EssenceInfuserBlock> ESSENCE_INFUSER =
            BLOCKS.registerBlock("essence_infuser", EssenceInfuserBlock::new,
                    p -> p.mapColor(MapColor.COLOR_PURPLE).strength(3.5f, 8f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.AMETHYST)
                            .lightLevel(s -> s.getValue(EssenceInfuserBlock.WORKING) ? 10 : 3));
    public static final DeferredBlock<CrucibleBlock> CRUCIBLE =
            BLOCKS.registerBlock("crucible", CrucibleBlock::new,
                    p -> p.mapColor(MapColor.COLOR_BLACK).strength(3f, 8f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.METAL).noOcclusion());

    /**
     * The alembic block gives light 6 while WORKING is true and 0 otherwise.
     */
    public static final DeferredItem<BlockItem> ALEMBIC_ITEM =
            ITEMS.registerSimpleBlockItem("alembic", ALEMBIC);
    public static final DeferredItem<BlockItem> ESSENCE_INFUSER_ITEM =
            ITEMS.registerSimpleBlockItem("essence_infuser", ESSENCE_INFUSER);
    public static final DeferredItem<BlockItem> CRUCIBLE_ITEM =
            ITEMS.registerSimpleBlockItem("crucible", CRUCIBLE);

    // The eight essences and the drinks made from them
    public static final DeferredItem<Item> IGNIS_ESSENCE = ITEMS.registerSimpleItem("ignis_essence");
    /**
     * Essences are plain items with the default stack size. Their order here matches the list in
     * alchemyCatalogue.
     */
    public static final DeferredItem<Item> GLACIES_ESSENCE = ITEMS.registerSimpleItem("glacies_essence");
    public static final DeferredItem<Item> AQUA_ESSENCE = ITEMS.registerSimpleItem("aqua_essence");
    public static final DeferredItem<Item> TERRA_ESSENCE = ITEMS.registerSimpleItem("terra_essence");
    public static final DeferredItem<Item> VENTUS_ESSENCE = ITEMS.registerSimpleItem("ventus_essence");
    public static final DeferredItem<Item> VITA_ESSENCE = ITEMS.registerSimpleItem("vita_essence");
    public static final DeferredItem<Item> UMBRA_ESSENCE = ITEMS.registerSimpleItem("umbra_essence");
    public static final DeferredItem<Item> LUX_ESSENCE = ITEMS.registerSimpleItem("lux_essence");

    /**
     * Stacks to 16 like the drinks, unlike the essences, which keep the default.
     */
    public static final DeferredItem<Item> INFUSION_BASE =
            ITEMS.registerSimpleItem("infusion_base", p -> p.stacksTo(16));

    // A drink stacks to 16, leaves a glass bottle and applies the given effects when consumed
    private static DeferredItem<Item> drink(String name, MobEffectInstance... effects) {
        // List.of copies the varargs array into an unmodifiable list and throws
        // NullPointerException on a null effect, which here happens while the class loads.
        // usingConvertsTo sets the glass bottle as what remains after use.
        return ITEMS.registerSimpleItem(name, p -> p.stacksTo(16)
                .usingConvertsTo(Items.GLASS_BOTTLE)
                .component(DataComponents.CONSUMABLE,
                        Consumables.defaultDrink()
                                .onConsume(new ApplyStatusEffectsConsumeEffect(List.of(effects)))
                                .build()));
    }

    /**
     * Durations are in game ticks at 20 per second, so 3600 is three minutes; with no amplifier
     * argument the effect is level I.
     */
    public static final DeferredItem<Item> FIRE_WARD = drink("fire_ward",
            new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 3600));
    public static final DeferredItem<Item> TIDEBREATH = drink("tidebreath",
            new MobEffectInstance(MobEffects.WATER_BREATHING, 3600));
    /**
     * 2400 ticks is two minutes.
     */
    public static final DeferredItem<Item> STONESKIN = drink("stoneskin",
            new MobEffectInstance(MobEffects.RESISTANCE, 2400));
    public static final DeferredItem<Item> WINDSTEP = drink("windstep",
            new MobEffectInstance(MobEffects.SPEED, 2400, 1),
            new MobEffectInstance(MobEffects.JUMP_BOOST, 2400));
    /**
     * Regeneration II for 900 ticks, which is 45 seconds.
     */
    public static final DeferredItem<Item> VITAL_TONIC = drink("vital_tonic",
            new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
    /**
     * Two effects of three minutes each, applied together.
     */
    public static final DeferredItem<Item> SHADE_DRAUGHT = drink("shade_draught",
            new MobEffectInstance(MobEffects.INVISIBILITY, 3600),
            new MobEffectInstance(MobEffects.NIGHT_VISION, 3600));
    /**
     * Night vision for 6000 ticks, five minutes, the longest duration among these drinks.
     */
    public static final DeferredItem<Item> LUMEN_TONIC = drink("lumen_tonic",
            new MobEffectInstance(MobEffects.NIGHT_VISION, 6000));
    /**
     * Absorption II for 2400 ticks, two minutes.
     */
    public static final DeferredItem<Item> FROSTGUARD = drink("frostguard",
            new MobEffectInstance(MobEffects.ABSORPTION, 2400, 1));

    // Infused materials
    public static final DeferredItem<Item> INFUSED_STRING = ITEMS.registerSimpleItem("infused_string");
    /**
     * Infused materials are plain items. Their order matches the end of productCatalogue.
     */
    public static final DeferredItem<Item> INFUSED_LEATHER = ITEMS.registerSimpleItem("infused_leather");
    public static final DeferredItem<Item> INFUSED_QUARTZ = ITEMS.registerSimpleItem("infused_quartz");
    public static final DeferredItem<Item> INFUSED_COPPER = ITEMS.registerSimpleItem("infused_copper");
    public static final DeferredItem<Item> INFUSED_GOLD = ITEMS.registerSimpleItem("infused_gold");
    public static final DeferredItem<Item> INFUSED_IRON = ITEMS.registerSimpleItem("infused_iron");
    public static final DeferredItem<Item> INFUSED_AMETHYST = ITEMS.registerSimpleItem("infused_amethyst");
    public static final DeferredItem<Item> INFUSED_STEEL = ITEMS.registerSimpleItem("infused_steel");

    // ---------- Core plates ----------
    public static final DeferredBlock<CorePlateBlock> HEARTFIRE_PLATE =
            BLOCKS.registerBlock("heartfire_plate",
                    p -> new CorePlateBlock(p, CorePlateBlock.HEARTFIRE),
                    p -> p.mapColor(MapColor.COLOR_RED).strength(5f, 9f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .lightLevel(s -> 12));
    /**
     * Core plates give fixed light whatever their state: 12 for heartfire, 6 for everfrost.
     * Resistance 9 is the highest set in this class.
     */
    public static final DeferredBlock<CorePlateBlock> EVERFROST_PLATE =
            BLOCKS.registerBlock("everfrost_plate",
                    p -> new CorePlateBlock(p, CorePlateBlock.EVERFROST),
                    p -> p.mapColor(MapColor.ICE).strength(5f, 9f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .lightLevel(s -> 6));

    public static final DeferredItem<BlockItem> HEARTFIRE_PLATE_ITEM =
            ITEMS.registerSimpleBlockItem("heartfire_plate", HEARTFIRE_PLATE);
    public static final DeferredItem<BlockItem> EVERFROST_PLATE_ITEM =
            ITEMS.registerSimpleBlockItem("everfrost_plate", EVERFROST_PLATE);

    // ---------- Shaft transmission ----------
    public static final DeferredBlock<ShaftBlock> SHAFT =
            BLOCKS.registerBlock("drive_shaft", ShaftBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(2f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredBlock<GearboxBlock> GEARBOX =
            BLOCKS.registerBlock("gearbox", GearboxBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(3f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL)
                            .noOcclusion());
    public static final DeferredBlock<MillBlock> MILL =
            BLOCKS.registerBlock("grinding_mill", MillBlock::new,
                    p -> p.mapColor(MapColor.STONE).strength(3.5f, 6f)
                            .requiresCorrectToolForDrops().sound(SoundType.STONE)
                            .noOcclusion());

    /**
     * Ids follow the registered names, drive_shaft and grinding_mill, not the field names SHAFT
     * and MILL. The block, item and block entity of each use the same id.
     */
    public static final DeferredItem<BlockItem> SHAFT_ITEM =
            ITEMS.registerSimpleBlockItem("drive_shaft", SHAFT);
    public static final DeferredItem<BlockItem> GEARBOX_ITEM =
            ITEMS.registerSimpleBlockItem("gearbox", GEARBOX);
    public static final DeferredItem<BlockItem> MILL_ITEM =
            ITEMS.registerSimpleBlockItem("grinding_mill", MILL);

    /**
     * The gear and the three dusts are plain items with default properties.
     */
    public static final DeferredItem<Item> IRON_GEAR =
            ITEMS.registerSimpleItem("iron_gear");
    public static final DeferredItem<Item> IRON_DUST =
            ITEMS.registerSimpleItem("iron_dust");
    public static final DeferredItem<Item> COPPER_DUST =
            ITEMS.registerSimpleItem("copper_dust");
    public static final DeferredItem<Item> GOLD_DUST =
            ITEMS.registerSimpleItem("gold_dust");

    /**
     * Registered as engineers_wrench and stacks to 1.
     */
    public static final DeferredItem<WrenchItem> WRENCH =
            ITEMS.registerItem("engineers_wrench", WrenchItem::new,
                    p -> p.stacksTo(1));

    // Block entities
    public static final Supplier<BlockEntityType<ShaftBlockEntity>> SHAFT_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("drive_shaft",
                    () -> new BlockEntityType<>(ShaftBlockEntity::new, SHAFT.get()));
    public static final Supplier<BlockEntityType<GearboxBlockEntity>> GEARBOX_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("gearbox",
                    () -> new BlockEntityType<>(GearboxBlockEntity::new, GEARBOX.get()));
    /**
     * The mill's block entity is also exposed as an item handler in registerCapabilities.
     */
    public static final Supplier<BlockEntityType<MillBlockEntity>> MILL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("grinding_mill",
                    () -> new BlockEntityType<>(MillBlockEntity::new, MILL.get()));

    public static final Supplier<BlockEntityType<GovernorBlockEntity>>
            GOVERNOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("governor",
                    () -> new BlockEntityType<>(GovernorBlockEntity::new, GOVERNOR.get()));
    public static final Supplier<BlockEntityType<EvaporationPanBlockEntity>>
            EVAPORATION_PAN_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("evaporation_pan",
                    () -> new BlockEntityType<>(EvaporationPanBlockEntity::new, EVAPORATION_PAN.get()));

    public static final Supplier<BlockEntityType<AlembicBlockEntity>>
            ALEMBIC_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("alembic",
                    () -> new BlockEntityType<>(AlembicBlockEntity::new, ALEMBIC.get()));
    public static final Supplier<BlockEntityType<EssenceInfuserBlockEntity>>
            ESSENCE_INFUSER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("essence_infuser",
                    () -> new BlockEntityType<>(EssenceInfuserBlockEntity::new, ESSENCE_INFUSER.get()));
    public static final Supplier<BlockEntityType<CrucibleBlockEntity>>
            CRUCIBLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("crucible",
                    () -> new BlockEntityType<>(CrucibleBlockEntity::new, CRUCIBLE.get()));

    /**
     * Shared by eight blocks: five from this class and three held by Thermocline and
     * SovereignRegistry. Those holders must also be registered before this supplier runs, or their
     * get() calls fail.
     */
    public static final Supplier<BlockEntityType<PlateBlockEntity>> PLATE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("plate",
                    () -> new BlockEntityType<>(PlateBlockEntity::new,
                            HOT_PLATE.get(), COLD_PLATE.get(), THERMAL_RESISTOR.get(),
                            HEARTFIRE_PLATE.get(), EVERFROST_PLATE.get(),
                            Thermocline.IGNIUM_PLATE.get(), Thermocline.GLACITE_PLATE.get(),
                            SovereignRegistry.SOVEREIGN_PLATE.get()));
    /**
     * Covers both engines in this class plus Thermocline's gradite engine. A new engine block must
     * be added to this list to be a valid block for the type.
     */
    public static final Supplier<BlockEntityType<EngineBlockEntity>> ENGINE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("gradient_engine",
                    () -> new BlockEntityType<>(EngineBlockEntity::new,
                            GRADIENT_ENGINE.get(), HARDENED_GRADIENT_ENGINE.get(),
                            Thermocline.GRADITE_ENGINE.get()));

    public static final Supplier<BlockEntityType<KilnBlockEntity>> KILN_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("kiln",
                    () -> new BlockEntityType<>(KilnBlockEntity::new, KILN.get()));

    public static final Supplier<BlockEntityType<FlywheelBlockEntity>> FLYWHEEL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("flywheel",
                    () -> new BlockEntityType<>(FlywheelBlockEntity::new, FLYWHEEL.get()));

    public static final Supplier<BlockEntityType<PressBlockEntity>> PRESS_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("stroke_press",
                    () -> new BlockEntityType<>(PressBlockEntity::new, STROKE_PRESS.get()));

    // Creative tab contents: tools and machines
    public static void machineCatalogue(CreativeModeTab.Output output) {
        // Items appear in the output in the order of these accept calls, and an item reaches a tab
        // through this method only if it is listed here. Tools come first.
        output.accept(ENGINEERING_LOG.get());
        output.accept(FIELD_KIT.get());
        output.accept(CALIBRATED_FIELD_KIT.get());
        output.accept(LABORATORY_FIELD_KIT.get());
        output.accept(WRENCH.get());
        // Block items start here, with the plates before the engines.
        output.accept(HOT_PLATE_ITEM.get());
        output.accept(COLD_PLATE_ITEM.get());
        output.accept(THERMAL_RESISTOR_ITEM.get());
        output.accept(GRADIENT_ENGINE_ITEM.get());
        output.accept(HARDENED_GRADIENT_ENGINE_ITEM.get());
        output.accept(FLYWHEEL_ITEM.get());
        output.accept(SHAFT_ITEM.get());
        output.accept(GEARBOX_ITEM.get());
        output.accept(STROKE_PRESS_ITEM.get());
        output.accept(MILL_ITEM.get());
        output.accept(KILN_ITEM.get());
        output.accept(GOVERNOR_ITEM.get());
        output.accept(EVAPORATION_PAN_ITEM.get());
        // Plumbing block items, followed by the alchemy workstations.
        output.accept(FLUID_PIPE_ITEM.get());
        output.accept(CISTERN_ITEM.get());
        output.accept(WATER_INTAKE_ITEM.get());
        output.accept(PUMP_ITEM.get());
        output.accept(TURBINE_ITEM.get());
        output.accept(COOLANT_JACKET_ITEM.get());
        output.accept(ALEMBIC_ITEM.get());
        output.accept(ESSENCE_INFUSER_ITEM.get());
        output.accept(CRUCIBLE_ITEM.get());
    }

    // Creative tab contents: intermediate products and materials
    public static void productCatalogue(CreativeModeTab.Output output) {
        // Products start with the pressed sheets and the seal ring.
        output.accept(IRON_SHEET.get());
        output.accept(COPPER_SHEET.get());
        output.accept(SEAL_RING.get());
        output.accept(IRON_GEAR.get());
        output.accept(IRON_DUST.get());
        output.accept(COPPER_DUST.get());
        output.accept(GOLD_DUST.get());
        output.accept(CRACKED_CERAMIC.get());
        output.accept(CERAMIC_INSULATOR.get());
        output.accept(FINE_CERAMIC_INSULATOR.get());
        output.accept(ROUGH_LENS.get());
        output.accept(CALIBRATED_LENS.get());
        output.accept(LABORATORY_LENS.get());
        output.accept(FLAWED_STEEL.get());
        output.accept(SOUND_STEEL.get());
        output.accept(FINE_STEEL.get());
        output.accept(SALT.get());
        // Iterates Materials.RESOURCES in its own order. The wildcard type accepts holders of any
        // Item subtype.
        for (DeferredItem<? extends Item> resource : Materials.RESOURCES) {
            output.accept(resource.get());
        }
        // Infused materials come after the material resources.
        output.accept(INFUSED_STRING.get());
        output.accept(INFUSED_LEATHER.get());
        output.accept(INFUSED_QUARTZ.get());
        output.accept(INFUSED_COPPER.get());
        output.accept(INFUSED_GOLD.get());
        output.accept(INFUSED_IRON.get());
        output.accept(INFUSED_AMETHYST.get());
        output.accept(INFUSED_STEEL.get());
    }

    // Creative tab contents: essences, infusion base and drinks
    public static void alchemyCatalogue(CreativeModeTab.Output output) {
        // The list is typed DeferredItem<Item>, so only holders of exactly that type fit; a
        // DeferredItem<BlockItem> would not compile here, because generics are invariant. Essences
        // come first, then the base, then the drinks.
        for (DeferredItem<Item> entry : List.of(IGNIS_ESSENCE, GLACIES_ESSENCE, AQUA_ESSENCE,
                TERRA_ESSENCE, VENTUS_ESSENCE, VITA_ESSENCE, UMBRA_ESSENCE, LUX_ESSENCE, INFUSION_BASE, FIRE_WARD,
                TIDEBREATH, STONESKIN, WINDSTEP, VITAL_TONIC, SHADE_DRAUGHT, LUMEN_TONIC, FROSTGUARD)) {
            // get() here runs when the tab is filled, after registration, so the holders are bound
            // by then.
            output.accept(entry.get());
        }
    }

    public Differential(IEventBus modEventBus, ModContainer modContainer) {
        // Attaching a register to the bus lets it add its entries when that registry's event
        // fires. The static fields queued those entries when the class initialized, before this
        // constructor ran.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        // Method references on the mod bus; NeoForge picks the event type from each method's
        // parameter.
        modEventBus.addListener(Differential::registerCapabilities);
        modEventBus.addListener(Differential::commonSetup);

        // Config.SPEC is registered as a COMMON config, so it is loaded on both client and server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Each content group gets the same mod bus, so it can attach its own registers and
        // listeners.
        ArcaneRegistry.register(modEventBus);
        Materials.register(modEventBus);
        Bosses.register(modEventBus);
        Gear.register(modEventBus);
        Thermocline.register(modEventBus);
        Works.register(modEventBus);
        Statues.register(modEventBus);
        DifferentialTabs.register(modEventBus);
        Quests.register(modEventBus);

        // Unlike the calls above, RelicEvents.register takes no bus argument.
        RelicEvents.register();
        // Payload registration is a mod bus event. The listeners after it go to
        // NeoForge.EVENT_BUS, the game bus that carries player tick, level tick and level events.
        modEventBus.addListener(ArcanePayloads::register);
        NeoForge.EVENT_BUS.addListener(ArcaneEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Differential::onLevelTick);
        NeoForge.EVENT_BUS.addListener(Differential::onLevelUnload);
    }

    /**
     * The capability lambdas receive the block entity and the queried side, which can be null.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The cistern ignores the side, so every face and a null side get the handler returned by
        // fluidHandler().
        event.registerBlockEntity(Capabilities.Fluid.BLOCK,
                CISTERN_BLOCK_ENTITY.get(),
                (be, side) -> be.fluidHandler());

        // A new wrapper is made for each lookup and given the side, so the press's per-face slot
        // rules apply to insertion and extraction.
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                PRESS_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
        // Same per-side wrapping for the mill.
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                MILL_BLOCK_ENTITY.get(),
                (be, side) -> new WorldlyContainerWrapper(be, side));
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup handlers
        // finish, because the dispenser behavior registry is not meant to be touched from those
        // parallel threads.
        event.enqueueWork(WaterDispenseBehavior::register);
    }

    /** Ticks installations and power grids on each server level. */
    private static void onLevelTick(LevelTickEvent.Post event) {
        // The Post phase runs after the level's own tick. The instanceof pattern skips client
        // levels and binds the server level.
        if (event.getLevel() instanceof ServerLevel level) {
            // Installations are ticked before power grids, once per tick for each loaded server
            // level, so each dimension is handled separately.
            InstallationManager.tick(level);
            PowerGrids.tick(level);
        }
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        // Only server levels were ticked in onLevelTick, so only server levels are forgotten.
        if (event.getLevel() instanceof ServerLevel level) {
            // Calls forget on the same two managers that onLevelTick ticks, with the unloading
            // level instance, so the tick and forget calls stay paired.
            InstallationManager.forget(level);
            PowerGrids.forget(level);
        }
    }
}
