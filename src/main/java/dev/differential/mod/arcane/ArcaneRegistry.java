/*
 * Declares the mod's deferred registers and, through them, its blocks, items, block entity types,
 * menu, data components and player attachments under the "differential" namespace, along with the
 * creative-tab contents. Static fields initialise in declaration order, so the registers are
 * created first and the entries below are queued on them as the class loads. register(bus) must
 * then attach every register to the mod event bus. Most entries are held as suppliers or holders
 * and are only resolved with get() once registration has run. The armour material, tool material
 * and tags are plain constants that the item properties refer to.
 */
package dev.differential.mod.arcane;

import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Deferred registrations and attachment types for the arcane content. */
public final class ArcaneRegistry {
    /**
     * This namespace prefixes every registered id and tag id in this class.
     */
    private static final String MODID = "differential";
    private ArcaneRegistry() {}

    /**
     * The registers are declared before any entry because later field initialisers call them;
     * moving an entry above its register would hit a null field during class initialisation.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MODID);

    /** Mana pool and selected spell. Synced, and copied through death. */
    public static final Supplier<AttachmentType<ArcanaData>> ARCANA =
            ATTACHMENTS.register("arcana", () -> AttachmentType
                    .builder(ArcanaData::new)
                    .serialize(ArcanaData.CODEC)
                    .sync(ArcanaData.SYNC)
                    .copyOnDeath()
                    .build());

    /** The player's artifact inventory, saved and copied through death. */
    public static final Supplier<AttachmentType<ArtifactInventory>> ARTIFACTS =
            ATTACHMENTS.register("artifacts", () -> AttachmentType
                    .builder(ArtifactInventory::new)
                    .serialize(ArtifactInventory.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Hardness 4 and blast resistance 8. The block drops only when mined with the correct tool,
     * and it emits light 9 while its HOT state is true and 0 otherwise.
     */
    public static final DeferredBlock<ArcanistForgeBlock> ARCANIST_FORGE =
            BLOCKS.registerBlock("arcanist_forge", ArcanistForgeBlock::new,
                    p -> p.mapColor(MapColor.COLOR_GRAY).strength(4f, 8f)
                            .requiresCorrectToolForDrops().sound(SoundType.ANVIL)
                            .lightLevel(s -> s.getValue(ArcanistForgeBlock.HOT) ? 9 : 0));
    /**
     * This block has hardness 2.5 and no separate resistance value.
     */
    public static final DeferredBlock<ArcaneLoomBlock> ARCANE_LOOM =
            BLOCKS.registerBlock("arcane_loom", ArcaneLoomBlock::new,
                    p -> p.mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD));

    /**
     * The block item reuses the block's id, so the block and its item share the name
     * "differential:arcanist_forge".
     */
    public static final DeferredItem<BlockItem> ARCANIST_FORGE_ITEM =
            ITEMS.registerSimpleBlockItem("arcanist_forge", ARCANIST_FORGE);
    /**
     * The loom item follows the same pattern, sharing the "arcane_loom" id with its block.
     */
    public static final DeferredItem<BlockItem> ARCANE_LOOM_ITEM =
            ITEMS.registerSimpleBlockItem("arcane_loom", ARCANE_LOOM);

    /**
     * ARCANIST_FORGE.get() runs inside the supplier, so it is only evaluated during registration
     * after the block exists, and the type is valid for that one block.
     */
    public static final Supplier<BlockEntityType<ArcanistForgeBlockEntity>> ARCANIST_FORGE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("arcanist_forge",
                    () -> new BlockEntityType<>(ArcanistForgeBlockEntity::new, ARCANIST_FORGE.get()));
    /**
     * This type is likewise bound only to the loom block.
     */
    public static final Supplier<BlockEntityType<ArcaneLoomBlockEntity>> ARCANE_LOOM_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("arcane_loom",
                    () -> new BlockEntityType<>(ArcaneLoomBlockEntity::new, ARCANE_LOOM.get()));

    // -- Data components -----------------------------------------------------
    /** Spell name. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SPELL =
            COMPONENTS.registerComponentType("spell", b -> b
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));
    /** Tier rank of a Focus. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> RANK =
            COMPONENTS.registerComponentType("rank", b -> b
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT));
    /** The Focus's gem, by name ("none" when unset). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> GEM =
            COMPONENTS.registerComponentType("gem", b -> b
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /**
     * The factory ignores the extra buffer and uses the two-argument ArtifactMenu constructor,
     * whereas the server in ArcanePayloads passes the player's attachment when it opens the menu.
     */
    public static final Supplier<MenuType<ArtifactMenu>> ARTIFACT_MENU =
            MENUS.register("artifacts", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new ArtifactMenu(id, inv)));

    // -- Tools ---------------------------------------------------------------
    public static final DeferredItem<SpellScrollItem> SPELL_SCROLL =
            ITEMS.registerItem("spell_scroll", SpellScrollItem::new, p -> p.stacksTo(16));

    /**
     * Arguments in order: blocks it cannot mine (the iron-tier tag), 900 durability, mining speed
     * 7.0, attack damage bonus 2.5, enchantability 18, and repair items from the iron tool
     * material tag.
     */
    public static final ToolMaterial ARCSTEEL =
            new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL,
                    900, 7.0f, 2.5f, 18, ItemTags.IRON_TOOL_MATERIALS);

    /**
     * Wand and staff share enchantability 15 and start at RANK 0 with GEM "none"; they differ only
     * in durability.
     */
    public static final DeferredItem<FocusItem> ARCANE_WAND =
            ITEMS.registerItem("arcane_wand", p -> new FocusItem(p, FocusItem.Type.WAND),
                    p -> p.durability(300).enchantable(15)
                            .component(RANK.get(), 0)
                            .component(GEM.get(), "none"));

    /**
     * The staff has twice the wand's durability, 600 against 300.
     */
    public static final DeferredItem<FocusItem> ARCANE_STAFF =
            ITEMS.registerItem("arcane_staff", p -> new FocusItem(p, FocusItem.Type.STAFF),
                    p -> p.durability(600).enchantable(15)
                            .component(RANK.get(), 0)
                            .component(GEM.get(), "none"));

    /** A Focus with sword stats. */
    public static final DeferredItem<FocusItem> SPELLBLADE =
            ITEMS.registerItem("spellblade", p -> new FocusItem(p, FocusItem.Type.SPELLBLADE),
                    p -> p.sword(ARCSTEEL, 3, -2.4f)
                            .component(RANK.get(), 0)
                            .component(GEM.get(), "none"));

    // -- Arcane silk armour --------------------------------------------------
    public static final TagKey<Item> ARCANE_ARMOR_TAG =
            TagKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath(MODID, "arcane_armor"));
    /**
     * Items in this tag repair the arcane silk armour through ARCANE_SILK.
     */
    public static final TagKey<Item> REPAIRS_ARCANE_ARMOR =
            TagKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath(MODID, "repairs_arcane_armor"));
    /**
     * This key names the equipment asset "differential:arcane_silk" under the equipment-asset
     * root, which the armour uses for its worn appearance.
     */
    public static final ResourceKey<EquipmentAsset>
            ARCANE_SILK_ASSET = ResourceKey.create(
                    EquipmentAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath(MODID, "arcane_silk"));
    /**
     * The durability multiplier is 18, so each piece's durability is its armour type's base value
     * times 18; a helmet's base of 11 gives 198. Defence across the four humanoid pieces totals
     * 1+2+3+1 = 7, and BODY covers the body-armour slot. Enchantability is 25, with zero toughness
     * and zero knockback resistance.
     */
    public static final ArmorMaterial ARCANE_SILK =
            new ArmorMaterial(18,
                    Map.of(
                            ArmorType.BOOTS, 1,
                            ArmorType.LEGGINGS, 2,
                            ArmorType.CHESTPLATE, 3,
                            ArmorType.HELMET, 1,
                            ArmorType.BODY, 3),
                    25, SoundEvents.ARMOR_EQUIP_LEATHER,
                    0.0f, 0.0f, REPAIRS_ARCANE_ARMOR, ARCANE_SILK_ASSET);

    /**
     * humanoidArmor derives the hood's slot, defence and durability from ARCANE_SILK and the
     * HELMET type.
     */
    public static final DeferredItem<Item> ARCANE_HOOD =
            ITEMS.registerSimpleItem("arcane_hood", p -> p.humanoidArmor(ARCANE_SILK,
                    ArmorType.HELMET));
    /**
     * The robe takes the CHESTPLATE values from ARCANE_SILK, which give 3 defence.
     */
    public static final DeferredItem<Item> ARCANE_ROBE =
            ITEMS.registerSimpleItem("arcane_robe", p -> p.humanoidArmor(ARCANE_SILK,
                    ArmorType.CHESTPLATE));
    /**
     * The skirt uses the LEGGINGS values, which give 2 defence.
     */
    public static final DeferredItem<Item> ARCANE_SKIRT =
            ITEMS.registerSimpleItem("arcane_skirt", p -> p.humanoidArmor(ARCANE_SILK,
                    ArmorType.LEGGINGS));
    /**
     * The slippers use the BOOTS values, which give 1 defence.
     */
    public static final DeferredItem<Item> ARCANE_SLIPPERS =
            ITEMS.registerSimpleItem("arcane_slippers", p -> p.humanoidArmor(ARCANE_SILK,
                    ArmorType.BOOTS));

    // -- Artifacts -----------------------------------------------------------
    public static final Map<ArtifactItem.Artifact, DeferredItem<ArtifactItem>>
            ARTIFACT_ITEMS = registerArtifacts();

    /** One item per artifact; rarity rises with the artifact's cost. */
    private static Map<ArtifactItem.Artifact, DeferredItem<ArtifactItem>> registerArtifacts() {
        // An EnumMap iterates in enum declaration order, so the catalogue lists the artifacts in
        // that order.
        Map<ArtifactItem.Artifact, DeferredItem<ArtifactItem>> map =
                new EnumMap<>(ArtifactItem.Artifact.class);
        for (ArtifactItem.Artifact a : ArtifactItem.Artifact.values()) {
            // A cost of 4 or more gives EPIC and a cost of 2 or 3 gives RARE; anything lower,
            // including 0 or negatives, gives UNCOMMON. For example, a cost of 3 yields RARE.
            Rarity rarity = a.cost >= 4 ? Rarity.EPIC
                    : a.cost >= 2 ? Rarity.RARE
                    : Rarity.UNCOMMON;
            // Each pass of the loop captures its own artifact and rarity in the lambdas, so every
            // registered item keeps the values from its own iteration.
            map.put(a, ITEMS.registerItem(a.id(),
                    p -> new ArtifactItem(p, a),
                    p -> p.stacksTo(1).rarity(rarity)));
        }
        return map;
    }

    /** A drinkable draught that leaves a glass bottle behind. */
    public static final DeferredItem<ManaDraughtItem> MANA_DRAUGHT =
            ITEMS.registerItem("mana_draught", ManaDraughtItem::new,
                    p -> p.stacksTo(16).usingConvertsTo(Items.GLASS_BOTTLE)
                            .component(DataComponents.CONSUMABLE,
                                    Consumables.defaultDrink().build()));

    /** The creative-tab catalogue: blocks, foci at each rank, scrolls, armour, artifacts, draught. */
    public static void catalogue(CreativeModeTab.Output out) {
        // The order of these accept calls is the order the items appear in the creative tab.
        out.accept(ARCANIST_FORGE_ITEM.get());
        out.accept(ARCANE_LOOM_ITEM.get());
        // Each of the three foci contributes five stacks, one per rank from 0 to 4, making fifteen
        // stacks in all.
        for (FocusItem f : new FocusItem[]{ARCANE_WAND.get(), ARCANE_STAFF.get(), SPELLBLADE.get()}) {
            for (int r = 0; r < 5; r++) {
                // Rank 0 uses "none", and ranks 1 to 4 index the array directly, so r = 2 gives
                // "glacies". The empty first element is never read.
                out.accept(forged(f, r, r == 0 ? "none"
                        : (new String[]{"", "vita", "glacies", "umbra", "aether"})[r]));
            }
        }
        // Spells flagged creative get no scroll in the tab.
        for (Spell s : Spell.values()) if (!s.creative) out.accept(SpellScrollItem.of(s));
        out.accept(ARCANE_HOOD.get());
        out.accept(ARCANE_ROBE.get());
        out.accept(ARCANE_SKIRT.get());
        out.accept(ARCANE_SLIPPERS.get());
        // Artifacts are added in enum order because ARTIFACT_ITEMS is an EnumMap.
        for (var a : ARTIFACT_ITEMS.values()) out.accept(a.get());
        out.accept(MANA_DRAUGHT.get());
    }

    /** A Focus pre-forged at a tier with a gem. */
    public static ItemStack forged(
            Item focus, int rank, String gem) {
        // This builds a fresh one-item stack of the focus and hands it to FocusItem.applyParts
        // with the given rank and gem.
        return FocusItem.applyParts(new ItemStack(focus), rank, gem);
    }

    /**
     * This attaches all seven registers to the given bus. If it is not called, nothing in this
     * class gets registered and the suppliers' get() calls fail.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
        ATTACHMENTS.register(bus);
        COMPONENTS.register(bus);
    }
}
