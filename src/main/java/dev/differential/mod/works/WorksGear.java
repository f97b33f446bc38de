/*
 * Declares the mod's gear: two item data components, bronze, invar and tungstensteel tool and
 * armor materials, a full tool-and-armor set per metal, the power drill, the arc lance and four
 * exoframe pieces. Static initializers run top to bottom, so the materials are assigned before the
 * static block and the exo calls read them. register must be given the mod bus so the component
 * register is attached and the capability listener runs. That listener reads each electric item's
 * capacity and gives it an energy handler that keeps its charge in ENERGY.
 */
package dev.differential.mod.works;

import com.mojang.serialization.Codec;

import dev.differential.mod.works.gear.ArcLanceItem;
import dev.differential.mod.works.gear.Charge;
import dev.differential.mod.works.gear.ExoframeItem;
import dev.differential.mod.works.gear.PowerDrillItem;

import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler;

/** Gear: metal tool and armor sets, the electric tools, and the exoframe. */
public final class WorksGear {
    private WorksGear() {}

    /**
     * Deferred register for the two components below, under the differential namespace;
     * ENERGY.get() resolves only once register has attached this to the bus.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "differential");

    /** Stored energy, shared by the electric gear. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            COMPONENTS.registerComponentType("energy", b -> b
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Drill wide-mining toggle. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> WIDE =
            COMPONENTS.registerComponentType("drill_wide", b -> b
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    // --- tool materials -------------------------------------------------------
    public static final ToolMaterial BRONZE_TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_IRON_TOOL, 420, 6.5F, 2.0F, 16, repairs("bronze"));
    /**
     * ToolMaterial arguments are the drop-limit tag, durability, mining speed, attack damage
     * bonus, enchantability and repair tag; invar keeps bronze's iron-tier drop limit but raises
     * durability from 420 to 900.
     */
    public static final ToolMaterial INVAR_TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_IRON_TOOL, 900, 7.0F, 2.5F, 12, repairs("invar"));
    /**
     * Netherite-tier drop limit, so it drops whatever a netherite tool can; its repair tag is
     * differential:repairs_tungstensteel_gear.
     */
    public static final ToolMaterial TUNGSTENSTEEL_TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2400, 9.5F, 4.5F, 12,
            repairs("tungstensteel"));

    // --- armor materials ------------------------------------------------------
    public static final ArmorMaterial BRONZE_ARMOR = armor(18, 2, 6, 5, 2, 16, 0.5F, 0.0F, "bronze");
    /**
     * armor arguments in order: durability, helmet, chestplate, leggings and boots defense,
     * enchantability, toughness, knockback resistance, then the name that gives both repair tag
     * and equipment asset.
     */
    public static final ArmorMaterial INVAR_ARMOR = armor(26, 3, 7, 5, 2, 12, 1.5F, 0.0F, "invar");
    public static final ArmorMaterial TUNGSTENSTEEL_ARMOR = armor(45, 3, 8, 7, 3, 12, 4.0F, 0.2F, "tungstensteel");
    /**
     * Used by all four exoframe pieces in exo; its name gives differential:repairs_exoframe_gear
     * and the differential:exoframe equipment asset.
     */
    public static final ArmorMaterial EXOFRAME_ARMOR = armor(40, 3, 8, 6, 3, 10, 2.5F, 0.1F, "exoframe");

    static {
        // Each call registers nine items, five tools and four armor pieces, named metal plus part,
        // e.g. bronze_pickaxe; only tungstensteel is rare and fire resistant.
        metalSet("bronze", BRONZE_TOOL, BRONZE_ARMOR, Rarity.COMMON, false);
        metalSet("invar", INVAR_TOOL, INVAR_ARMOR, Rarity.COMMON, false);
        metalSet("tungstensteel", TUNGSTENSTEEL_TOOL, TUNGSTENSTEEL_ARMOR, Rarity.RARE, true);
    }

    /**
     * Single stack and unbreakable; what it mines and how fast comes from the Tool component built
     * in drillTool, not from a tool material.
     */
    public static final DeferredItem<PowerDrillItem> POWER_DRILL = Works.item("power_drill", PowerDrillItem::new,
            p -> p.stacksTo(1).rarity(Rarity.UNCOMMON)
                    .component(DataComponents.TOOL, drillTool())
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));
    /**
     * Sword stats from invar with 4.0 added damage and -2.4 attack speed, single stack and
     * unbreakable.
     */
    public static final DeferredItem<ArcLanceItem> ARC_LANCE = Works.item("arc_lance", ArcLanceItem::new,
            p -> p.sword(INVAR_TOOL, 4.0F, -2.4F).stacksTo(1).rarity(Rarity.UNCOMMON)
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));

    // --- the exoframe, one piece per slot -------------------------------------
    public static final DeferredItem<ExoframeItem> EXOFRAME_HELMET =
            exo("exoframe_helmet", ArmorType.HELMET, EquipmentSlot.HEAD);
    /**
     * Each piece pairs its ArmorType with the matching EquipmentSlot, which ExoframeItem also
     * receives.
     */
    public static final DeferredItem<ExoframeItem> EXOFRAME_CHESTPLATE =
            exo("exoframe_chestplate", ArmorType.CHESTPLATE, EquipmentSlot.CHEST);
    public static final DeferredItem<ExoframeItem> EXOFRAME_LEGGINGS =
            exo("exoframe_leggings", ArmorType.LEGGINGS, EquipmentSlot.LEGS);
    public static final DeferredItem<ExoframeItem> EXOFRAME_BOOTS =
            exo("exoframe_boots", ArmorType.BOOTS, EquipmentSlot.FEET);

    /**
     * Builds the item tag that repairs a metal's gear, e.g. "bronze" gives
     * differential:repairs_bronze_gear; the same tag serves both the tool and the armor material.
     */
    private static TagKey<Item> repairs(String metal) {
        return TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("differential", "repairs_" + metal + "_gear"));
    }

    /**
     * Equipment asset key under EquipmentAssets.ROOT_ID, e.g. "invar" gives differential:invar.
     */
    private static ResourceKey<EquipmentAsset> asset(String name) {
        return ResourceKey.create(EquipmentAssets.ROOT_ID,
                Identifier.fromNamespaceAndPath("differential", name));
    }

    /**
     * Every material made here uses the iron equip sound, and derives both repair tag and
     * equipment asset from name.
     */
    private static ArmorMaterial armor(int durability, int helmet, int chestplate, int leggings, int boots,
                                       int enchantability, float toughness, float knockback, String name) {
        // BODY reuses the chestplate value, so bronze gets BODY 6, invar 7, tungstensteel 8 and
        // the exoframe 8.
        return new ArmorMaterial(durability,
                Map.of(ArmorType.HELMET, helmet, ArmorType.CHESTPLATE, chestplate,
                        ArmorType.LEGGINGS, leggings, ArmorType.BOOTS, boots,
                        ArmorType.BODY, chestplate),
                enchantability, SoundEvents.ARMOR_EQUIP_IRON, toughness, knockback,
                repairs(name), asset(name));
    }

    /** Registers one metal's tools and armor. */
    private static void metalSet(String m, ToolMaterial tool, ArmorMaterial armor, Rarity rarity, boolean fireproof) {
        // Applied last to every item of the set: sets rarity, adds fireResistant only when
        // fireproof is true, and returns the same Properties so it chains.
        UnaryOperator<Item.Properties> base = p -> {
            p.rarity(rarity);
            if (fireproof) {
                p.fireResistant();
            }
            return p;
        };
        // Sword and pickaxe get their stats through Properties and then base; axe, shovel and hoe
        // build their item classes directly and hand base over as the properties operator.
        Works.item(m + "_sword", p -> base.apply(p.sword(tool, 3.0F, -2.4F)));
        Works.item(m + "_pickaxe", p -> base.apply(p.pickaxe(tool, 1.0F, -2.8F)));
        Works.item(m + "_axe", p -> new AxeItem(tool, 6.0F, -3.1F, p), base);
        Works.item(m + "_shovel", p -> new ShovelItem(tool, 1.5F, -3.0F, p), base);
        Works.item(m + "_hoe", p -> new HoeItem(tool, -2.0F, -1.0F, p), base);
        // BODY is left out, giving four armor pieces, so the switch's default only ever sees
        // BOOTS.
        for (ArmorType t : new ArmorType[]{ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS}) {
            String part = switch (t) {
                case HELMET -> "_helmet";
                case CHESTPLATE -> "_chestplate";
                case LEGGINGS -> "_leggings";
                default -> "_boots";
            };
            // t is a fresh variable each iteration, so every lambda keeps its own ArmorType.
            Works.item(m + part, p -> base.apply(p.humanoidArmor(armor, t)));
        }
    }

    /** Drill tool: mines pickaxe and shovel blocks up to diamond tier. */
    private static Tool drillTool() {
        // Block tags are looked up through the bootstrap registration lookup because this Tool is
        // built while items are being registered.
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        // Rules are checked in order: the deny rule comes first, so a pickaxe block that needs
        // better than diamond still mines at speed 12 but drops nothing; other blocks mine at 1.0,
        // each block costs 0 durability, and the final true lets it break blocks in creative.
        return new Tool(List.of(
                Tool.Rule.deniesDrops(blocks.getOrThrow(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)),
                Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), 12.0F),
                Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_SHOVEL), 12.0F)),
                1.0F, 0, true);
    }

    private static DeferredItem<ExoframeItem> exo(String name, ArmorType type, EquipmentSlot slot) {
        // Exoframe pieces use the exoframe armor stats and are single stack, rare and unbreakable.
        return Works.item(name, p -> new ExoframeItem(p, slot),
                p -> p.humanoidArmor(EXOFRAME_ARMOR, type).stacksTo(1)
                        .rarity(Rarity.RARE)
                        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));
    }

    // --- energy capabilities for the electric items ---------------------------

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // Every listed item's class must implement Charge.Powered, or the cast throws; get() is
        // safe here because items are registered before this event fires.
        for (DeferredItem<? extends Item> i : List.of(POWER_DRILL, ARC_LANCE,
                EXOFRAME_HELMET, EXOFRAME_CHESTPLATE, EXOFRAME_LEGGINGS, EXOFRAME_BOOTS)) {
            int cap = ((Charge.Powered) i.get()).capacity();
            // The handler holds up to cap and moves at most cap / 20 per insert or extract, e.g.
            // 100000 gives 5000; integer division means a capacity under 20 allows no transfer at
            // all.
            event.registerItem(Capabilities.Energy.ITEM, (stack, access) -> new ItemAccessEnergyHandler(
                    access, ENERGY.get(), cap, cap / 20, cap / 20), i);
        }
    }

    static void register(IEventBus bus) {
        // Must happen before capabilities runs, since the handlers resolve ENERGY.get().
        COMPONENTS.register(bus);
        bus.addListener(WorksGear::capabilities);
        ExoframeItem.register();
    }

}
