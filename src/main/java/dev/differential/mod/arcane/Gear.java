/*
 * Registers the mod's armour sets, weapons and spell foci in a deferred item register, records
 * which armour pieces form each gear set, and fills two item lists for the creative tabs. Static
 * initialisation runs top to bottom, so the repair tags, materials, PIECES and the two lists exist
 * before the blocks that register pieces into them; moving those fields below the blocks would
 * leave them null there. Each registering helper appends to ARMORY or CREATIVE, and the two
 * catalogue methods replay those lists in registration order. setOf builds a reverse item-to-set
 * lookup from PIECES on its first call, and register attaches both deferred registers to the mod
 * bus.
 */
package dev.differential.mod.arcane;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armour, weapon and focus registrations, plus the item lists for the creative catalogues.
 */
public final class Gear {
    /**
     * Private so no instance can be made; every member is static.
     */
    private Gear() {
    }

    /**
     * Namespace for every item, tag and equipment asset id built below.
     */
    private static final String MODID = "differential";

    /**
     * Collects every item registered in this class; nothing is registered until register hands it
     * to the event bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Creative tab register, attached to the bus together with ITEMS in register.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** Item -> owning set, filled lazily on the first lookup. */
    private static final Map<Item, GearSet> SET_OF = new IdentityHashMap<>();

    /**
     * Returns the gear set of the stack's item, or null for any item in no set. The first call
     * fills SET_OF from PIECES plus the four arcane silk pieces; later calls find it non-empty and
     * only look up. It calls get() on each deferred item, so it needs the items to be registered
     * already.
     */
    public static GearSet setOf(ItemStack stack) {
        if (SET_OF.isEmpty()) {
            for (var e : PIECES.entrySet()) {
                for (var i : e.getValue()) {
                    // IdentityHashMap compares keys by reference, which matches because each
                    // registered item is one shared instance that ItemStack.getItem returns.
                    SET_OF.put(i.get(), e.getKey());
                }
            }
            // Arcane silk pieces come from ArcaneRegistry and are not in PIECES, so they are
            // mapped to ARCANE_SILK here by hand.
            for (Item i : List.of(ArcaneRegistry.ARCANE_HOOD.get(), ArcaneRegistry.ARCANE_ROBE.get(),
                    ArcaneRegistry.ARCANE_SKIRT.get(), ArcaneRegistry.ARCANE_SLIPPERS.get())) {
                SET_OF.put(i, GearSet.ARCANE_SILK);
            }
        }
        return SET_OF.get(stack.getItem());
    }

    /** Items listed by {@link #catalogue}. */
    private static final List<DeferredItem<? extends Item>> ARMORY = new ArrayList<>();
    /** Items listed by {@link #creativeCatalogue}. */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    /** Armour pieces of each set, in helmet, chest, legs, boots order. */
    public static final Map<GearSet, List<DeferredItem<Item>>> PIECES = new EnumMap<>(GearSet.class);

    /**
     * Builds an item tag key in the mod namespace; tag("repairs_brass_gear") gives
     * differential:repairs_brass_gear.
     */
    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(MODID, path));
    }

    /**
     * Builds the equipment asset key an ArmorMaterial points at, under EquipmentAssets.ROOT_ID in
     * the mod namespace.
     */
    private static ResourceKey<EquipmentAsset> asset(String path) {
        return ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath(MODID, path));
    }

    // ---- repair tags ----

    public static final TagKey<Item> REPAIRS_BRASS = tag("repairs_brass_gear");
    public static final TagKey<Item> REPAIRS_STEEL = tag("repairs_steel_gear");
    public static final TagKey<Item> REPAIRS_RESONITE = tag("repairs_resonite_gear");
    /**
     * Shared by all five robe materials through robe().
     */
    public static final TagKey<Item> REPAIRS_ROBES = tag("repairs_mage_robes");
    /**
     * Shared by the archon armour material and BOSS_TOOL, so one tag repairs both.
     */
    public static final TagKey<Item> REPAIRS_BOSS = tag("repairs_boss_gear");

    /**
     * Builds an armour material from per-slot defence values h, ch, l and b for helmet,
     * chestplate, leggings and boots. The BODY slot reuses the chestplate value, so BRASS_ARMOR
     * maps helmet 2, chestplate 6, leggings 5, boots 2 and body 6. Every material gets the iron
     * equip sound.
     */
    private static ArmorMaterial armor(int durability, int h, int ch, int l, int b, int ench,
                                       float toughness, float knockback, TagKey<Item> repair, String asset) {
        return new ArmorMaterial(durability,
                Map.of(ArmorType.HELMET, h, ArmorType.CHESTPLATE, ch, ArmorType.LEGGINGS, l, ArmorType.BOOTS, b,
                        ArmorType.BODY, ch),
                ench, SoundEvents.ARMOR_EQUIP_IRON, toughness, knockback, repair, asset(asset));
    }

    /**
     * Durability 22, enchantability 18, toughness 0.5 and no knockback resistance.
     */
    public static final ArmorMaterial BRASS_ARMOR = armor(22, 2, 6, 5, 2, 18, 0.5f, 0.0f, REPAIRS_BRASS, "brass");

    /**
     * Defence 3/8/6/3 with toughness 2.0 and knockback resistance 0.05.
     */
    public static final ArmorMaterial STEEL_ARMOR = armor(33, 3, 8, 6, 3, 10, 2.0f, 0.05f, REPAIRS_STEEL, "steel_plate");

    public static final ArmorMaterial RESONITE_ARMOR = armor(28, 2, 7, 5, 2, 22, 1.0f, 0.0f, REPAIRS_RESONITE, "resonite");

    /**
     * Its repair tag is built inline, so unlike brass, steel and resonite it has no public tag
     * constant.
     */
    public static final ArmorMaterial GRADITE_ARMOR = armor(42, 3, 8, 7, 3, 18, 3.5f, 0.15f,
            tag("repairs_gradite_gear"), "gradite");

    /**
     * Every robe set shares these stats and the REPAIRS_ROBES tag; only the equipment asset
     * differs, taken from the set id such as pyromancer.
     */
    private static ArmorMaterial robe(String asset) {
        return armor(20, 2, 4, 3, 1, 28, 0.0f, 0.0f, REPAIRS_ROBES, asset);
    }

    public static final ArmorMaterial IGNIUM_ARMOR = armor(30, 3, 7, 6, 2, 16, 1.5f, 0.0f,
            tag("repairs_ignium_gear"), "ignium");

    /**
     * Same numbers as IGNIUM_ARMOR; the two differ only in repair tag and asset.
     */
    public static final ArmorMaterial GLACITE_ARMOR = armor(30, 3, 7, 6, 2, 16, 1.5f, 0.0f,
            tag("repairs_glacite_gear"), "glacite");

    public static final ArmorMaterial RIMECLAW_HIDE_ARMOR = armor(14, 1, 4, 3, 1, 15, 0.0f, 0.0f,
            tag("repairs_rimeclaw_hide"), "rimeclaw_hide");

    /**
     * Boss-tier values with durability 10000 and knockback resistance 1.0; the pieces built from
     * it are also marked unbreakable in the creative block below.
     */
    public static final ArmorMaterial ARCHON_ARMOR = armor(10000, 10, 20, 15, 10, 40, 10.0f, 1.0f,
            REPAIRS_BOSS, "archon");

    /**
     * Registers the four armour pieces of one set and records them in PIECES and ARMORY. The
     * counter i pairs each ArmorType with the name at the same position, so head goes with HELMET
     * and boots with BOOTS; reordering either array would give a piece the wrong slot.
     */
    private static void set(GearSet set, ArmorMaterial mat, Rarity rarity,
                            String head, String chest, String legs, String boots) {
        List<DeferredItem<Item>> pieces = new ArrayList<>();
        int i = 0;
        for (ArmorType type : new ArmorType[]{ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS}) {
            String name = new String[]{head, chest, legs, boots}[i++];
            // registerSimpleItem makes a plain Item whose properties carry the humanoid armour
            // data for this material and slot.
            DeferredItem<Item> piece = ITEMS.registerSimpleItem(name, p -> p.humanoidArmor(mat, type).rarity(rarity));
            pieces.add(piece);
            ARMORY.add(piece);
        }
        PIECES.put(set, pieces);
    }

    static {
        set(GearSet.BRASS, BRASS_ARMOR, Rarity.COMMON, "brass_helmet", "brass_chestplate", "brass_leggings", "brass_boots");
        set(GearSet.STEEL, STEEL_ARMOR, Rarity.UNCOMMON, "steel_helmet", "steel_chestplate", "steel_leggings", "steel_boots");
        set(GearSet.RESONITE, RESONITE_ARMOR, Rarity.RARE, "resonite_circlet", "resonite_cuirass", "resonite_greaves", "resonite_sabatons");
        set(GearSet.GRADITE, GRADITE_ARMOR, Rarity.RARE, "gradite_helmet", "gradite_chestplate", "gradite_leggings", "gradite_boots");
        set(GearSet.IGNIUM, IGNIUM_ARMOR, Rarity.UNCOMMON, "ignium_helmet", "ignium_chestplate", "ignium_leggings", "ignium_boots");
        set(GearSet.GLACITE, GLACITE_ARMOR, Rarity.UNCOMMON, "glacite_helmet", "glacite_chestplate", "glacite_leggings", "glacite_boots");
        set(GearSet.RIMECLAW_HIDE, RIMECLAW_HIDE_ARMOR, Rarity.COMMON, "rimeclaw_hood", "rimeclaw_coat", "rimeclaw_leggings", "rimeclaw_boots");
        // Robe sets build names from the set id, so PYROMANCER registers pyromancer_hood,
        // pyromancer_robes, pyromancer_leggings and pyromancer_boots, all EPIC.
        for (GearSet s : new GearSet[]{GearSet.PYROMANCER, GearSet.CRYOMANCER, GearSet.SHADOWWEAVE, GearSet.STORMCALLER, GearSet.VERDANT}) {
            set(s, robe(s.id()), Rarity.EPIC, s.id() + "_hood", s.id() + "_robes", s.id() + "_leggings", s.id() + "_boots");
        }
    }

    // ---- tools and weapons ----

    private static ToolMaterial tool(int uses, float speed, float damage, int enchant, TagKey<Item> repair) {
        // Every material shares the iron tier's incorrect-block tag, so these tools mine as iron
        // does; they differ in uses, speed, damage bonus, enchantability and repair tag.
        return new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, uses, speed, damage, enchant, repair);
    }

    public static final ToolMaterial BRASS_TOOL = tool(420, 6.5f, 2.0f, 18, REPAIRS_BRASS);
    public static final ToolMaterial STEEL_TOOL = tool(1300, 7.5f, 3.0f, 12, REPAIRS_STEEL);
    public static final ToolMaterial RESONITE_TOOL = tool(950, 8.0f, 2.5f, 22, REPAIRS_RESONITE);
    /**
     * Backs the cleaver, saber, scythe and godblade.
     */
    public static final ToolMaterial BOSS_TOOL = tool(2400, 9.0f, 4.0f, 16, REPAIRS_BOSS);

    /**
     * Registers an ArcaneWeaponItem carrying the given on-hit effect and adds it to ARMORY, so
     * weapons appear in catalogue in declaration order after the armour.
     */
    private static DeferredItem<ArcaneWeaponItem> weapon(String name, ArcaneWeaponItem.OnHit onHit,
                                                         UnaryOperator<Item.Properties> props) {
        DeferredItem<ArcaneWeaponItem> w = ITEMS.registerItem(name, p -> new ArcaneWeaponItem(p, onHit), props);
        ARMORY.add(w);
        return w;
    }

    /**
     * sword() adds its damage figure to the material's damage bonus, so the longsword's attack
     * modifier is 4.0 + 3.0 = 7.0, and -2.6 is its attack speed modifier.
     */
    public static final DeferredItem<ArcaneWeaponItem> STEEL_LONGSWORD = weapon("steel_longsword",
            ArcaneWeaponItem.OnHit.NONE,
            p -> p.sword(STEEL_TOOL, 4.0f, -2.6f).rarity(Rarity.UNCOMMON));

    /**
     * The slowest of the six weapons at -3.3; with no rarity set it keeps the default.
     */
    public static final DeferredItem<ArcaneWeaponItem> BRASS_WARHAMMER = weapon("brass_warhammer",
            ArcaneWeaponItem.OnHit.STAGGER,
            p -> p.sword(BRASS_TOOL, 7.0f, -3.3f));

    /**
     * Smallest damage, 2.0 + 2.5 = 4.5, paired with the fastest speed of the six at -1.6.
     */
    public static final DeferredItem<ArcaneWeaponItem> RESONITE_RAPIER = weapon("resonite_rapier",
            ArcaneWeaponItem.OnHit.SIPHON,
            p -> p.sword(RESONITE_TOOL, 2.0f, -1.6f).rarity(Rarity.RARE));

    /**
     * fireResistant keeps the dropped item from burning up.
     */
    public static final DeferredItem<ArcaneWeaponItem> CINDER_CLEAVER = weapon("cinder_cleaver",
            ArcaneWeaponItem.OnHit.BURN,
            p -> p.sword(BOSS_TOOL, 6.0f, -2.9f).rarity(Rarity.EPIC).fireResistant());

    public static final DeferredItem<ArcaneWeaponItem> FROSTBITE_SABER = weapon("frostbite_saber",
            ArcaneWeaponItem.OnHit.CHILL,
            p -> p.sword(BOSS_TOOL, 4.5f, -2.3f).rarity(Rarity.EPIC));

    public static final DeferredItem<ArcaneWeaponItem> UMBRAL_SCYTHE = weapon("umbral_scythe",
            ArcaneWeaponItem.OnHit.REAP,
            p -> p.sword(BOSS_TOOL, 6.5f, -3.0f).rarity(Rarity.EPIC));

    // ---- foci and staves ----

    public static final DeferredItem<FocusItem> ARCANE_SCEPTER = ITEMS.registerItem(
            "arcane_scepter", p -> new FocusItem(p, FocusItem.Type.SCEPTER),
            p -> p.durability(450).enchantable(15)
                    .component(ArcaneRegistry.RANK.get(), 0)
                    .component(ArcaneRegistry.GEM.get(), "none"));

    /**
     * Like the scepter, the greatstaff starts at rank 0 with gem none and is not added to ARMORY;
     * catalogue lists both at every forge rank instead.
     */
    public static final DeferredItem<FocusItem> ARCANE_GREATSTAFF = ITEMS.registerItem(
            "arcane_greatstaff", p -> new FocusItem(p, FocusItem.Type.GREATSTAFF),
            p -> p.durability(800).enchantable(15)
                    .component(ArcaneRegistry.RANK.get(), 0)
                    .component(ArcaneRegistry.GEM.get(), "none"));

    /** A rank-4 greatstaff set with the given gem. */
    private static DeferredItem<FocusItem> bossStaff(String name, String gem) {
        DeferredItem<FocusItem> s = ITEMS.registerItem(name, p -> new FocusItem(p, FocusItem.Type.GREATSTAFF),
                p -> p.durability(2000).enchantable(20).rarity(Rarity.EPIC)
                        .component(ArcaneRegistry.RANK.get(), 4)
                        .component(ArcaneRegistry.GEM.get(), gem));
        // Added after the weapons, so catalogue lists staves after swords.
        ARMORY.add(s);
        return s;
    }

    public static final DeferredItem<FocusItem> STAFF_OF_EMBERS = bossStaff("staff_of_embers", "ignis");
    public static final DeferredItem<FocusItem> STAFF_OF_EVERFROST = bossStaff("staff_of_everfrost", "glacies");
    /**
     * Built by bossStaff, so it is a GREATSTAFF-type focus like the other two.
     */
    public static final DeferredItem<FocusItem> HOLLOW_SCEPTER = bossStaff("hollow_scepter", "umbra");

    // ---- creative-only items: the unbreakable archon set and the developer tools ----

    public static final DeferredItem<FocusItem> CREATIVE_WAND;
    /**
     * CREATIVE_WAND, GODBLADE and TOME_OF_ALL_SPELLS are blank finals; the static block below must
     * assign each exactly once.
     */
    public static final DeferredItem<ArcaneWeaponItem> GODBLADE;
    public static final DeferredItem<TomeOfAllSpellsItem> TOME_OF_ALL_SPELLS;

    static {
        // Archon pieces repeat set()'s loop but add EPIC rarity, fire resistance and UNBREAKABLE,
        // and go to CREATIVE rather than ARMORY. They are still stored in PIECES under ARCHON, so
        // setOf recognises them.
        List<DeferredItem<Item>> pieces = new ArrayList<>();
        int i = 0;
        for (ArmorType type : new ArmorType[]{ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS}) {
            String name = new String[]{"archon_crown", "archon_vestment", "archon_greaves", "archon_sabatons"}[i++];
            DeferredItem<Item> piece = ITEMS.registerSimpleItem(name,
                    p -> p.humanoidArmor(ARCHON_ARMOR, type).rarity(Rarity.EPIC).fireResistant()
                            .component(net.minecraft.core.component.DataComponents.UNBREAKABLE,
                                    net.minecraft.util.Unit.INSTANCE));
            pieces.add(piece);
            CREATIVE.add(piece);
        }
        PIECES.put(GearSet.ARCHON, pieces);

        // A single-stack, unbreakable focus at rank 4 with gem aether.
        CREATIVE_WAND = ITEMS.registerItem("creative_wand", p -> new FocusItem(p, FocusItem.Type.CREATIVE),
                p -> p.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                        .component(ArcaneRegistry.RANK.get(), 4)
                        .component(ArcaneRegistry.GEM.get(), "aether")
                        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));

        // The sword figures add to BOSS_TOOL's 4.0 bonus, giving an attack modifier of 996.0 + 4.0
        // = 1000.0 and a positive speed modifier of 10.0.
        GODBLADE = ITEMS.registerItem("godblade", p -> new ArcaneWeaponItem(p, ArcaneWeaponItem.OnHit.SMITE),
                p -> p.sword(BOSS_TOOL, 996.0f, 10.0f).rarity(Rarity.EPIC).fireResistant()
                        .component(DataComponents.UNBREAKABLE, Unit.INSTANCE));

        TOME_OF_ALL_SPELLS = ITEMS.registerItem("tome_of_all_spells", TomeOfAllSpellsItem::new,
                p -> p.stacksTo(1).rarity(Rarity.EPIC));

        // Appended after the archon pieces, so the creative catalogue lists armour first, then
        // wand, blade and tome.
        CREATIVE.addAll(List.of(CREATIVE_WAND, GODBLADE, TOME_OF_ALL_SPELLS));
    }

    /** Every forgeable item, then the scepter and greatstaff at each forge rank with its gem. */
    public static void catalogue(CreativeModeTab.Output out) {
        // ARMORY holds armour sets, then weapons, then boss staves, in static initialisation
        // order.
        for (DeferredItem<? extends Item> i : ARMORY) {
            out.accept(i);
        }
        // Scepter first, then greatstaff, each at ranks 0 to 4, giving ten stacks.
        for (FocusItem f : List.of(ARCANE_SCEPTER.get(), ARCANE_GREATSTAFF.get())) {
            for (int r = 0; r < 5; r++) {
                // Rank 0 takes gem none; ranks 1 to 4 take lux, ignis, aqua and aether by index,
                // so the array's first entry is never read.
                out.accept(ArcaneRegistry.forged(f, r,
                        r == 0 ? "none" : new String[]{"", "lux", "ignis", "aqua", "aether"}[r]));
            }
        }
    }

    /** The creative-only items, then a scroll of every creative spell. */
    public static void creativeCatalogue(CreativeModeTab.Output out) {
        for (DeferredItem<? extends Item> i : CREATIVE) {
            out.accept(i);
        }
        // Scrolls follow the Spell enum's declaration order, skipping spells whose creative flag
        // is false.
        for (Spell s : Spell.values()) {
            if (s.creative) {
                out.accept(SpellScrollItem.of(s));
            }
        }
    }

    /**
     * Without this call none of the items above are registered.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        TABS.register(bus);
    }
}
