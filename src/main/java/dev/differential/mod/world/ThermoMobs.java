/*
 * Declares the mod's creature entity types, their drop items, boss summon items, boss weapons and
 * spawn eggs as static deferred registrations, and connects them to the mod event bus. Java runs
 * the static initializers top to bottom, so the entity holders exist before the summon items and
 * eggs that refer to them. Each item helper also appends its holder to Thermocline.TAB_ORDER, so
 * the creative tab lists items in declaration order. register(bus) attaches both registers plus
 * two listeners: one gives each mob type its attribute set, the other sets where and under what
 * check each hostile or ambient mob may naturally spawn.
 */
package dev.differential.mod.world;

import dev.differential.mod.arcane.ArcaneWeaponItem;
import dev.differential.mod.boss.SummonItem;
import dev.differential.mod.world.mob.AshWraith;
import dev.differential.mod.world.mob.Cinderling;
import dev.differential.mod.world.mob.DuskMoth;
import dev.differential.mod.world.mob.Dweller;
import dev.differential.mod.world.mob.FrostMote;
import dev.differential.mod.world.mob.FrostWisp;
import dev.differential.mod.world.mob.FrostfangMatriarch;
import dev.differential.mod.world.mob.GlacialGolem;
import dev.differential.mod.world.mob.Pyroclast;
import dev.differential.mod.world.mob.Rimeclaw;
import dev.differential.mod.world.mob.ScorchbackBeetle;
import dev.differential.mod.world.mob.Thermarch;

import java.util.function.UnaryOperator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Differential's own creatures: the entity roster, their attributes, the
 * spawn-egg items, their drops, the boss summons and boss weapons, and the
 * spawn rules.
 */
public final class ThermoMobs {
    private ThermoMobs() {}

    /**
     * Namespace for every registration below, so "cinderling" is registered as
     * differential:cinderling.
     */
    private static final String MODID = "differential";

    // ---------------------------------------------------------- registries
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities(MODID);
    /**
     * Both registers must stay declared above every entity and item field, because those field
     * initializers call them during class initialization and would hit a null register otherwise.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);

    // ============================================================ the entities
    // ---------------------------------------------- hostile and ambient mobs

    public static final DeferredHolder<EntityType<?>, EntityType<Cinderling>> CINDERLING =
            ENTITIES.registerEntityType("cinderling", Cinderling::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 1.3F).fireImmune().clientTrackingRange(8));

    /**
     * sized takes width then height in blocks, and clientTrackingRange is in chunks. Rimeclaw is
     * wider than it is tall (0.9 by 1.0) and, unlike Cinderling, is not fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Rimeclaw>> RIMECLAW =
            ENTITIES.registerEntityType("rimeclaw", Rimeclaw::new, MobCategory.MONSTER,
                    b -> b.sized(0.9F, 1.0F).clientTrackingRange(8));

    /**
     * AMBIENT counts this type against the ambient mob cap rather than the monster cap, and its
     * smaller tracking range of 5 chunks stops clients tracking it as far out as the hostiles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DuskMoth>> DUSK_MOTH =
            ENTITIES.registerEntityType("dusk_moth", DuskMoth::new, MobCategory.AMBIENT,
                    b -> b.sized(0.5F, 0.4F).clientTrackingRange(5));

    public static final DeferredHolder<EntityType<?>, EntityType<AshWraith>> ASH_WRAITH =
            ENTITIES.registerEntityType("ash_wraith", AshWraith::new, MobCategory.MONSTER,
                    b -> b.sized(0.7F, 1.6F).fireImmune().clientTrackingRange(8));

    public static final DeferredHolder<EntityType<?>, EntityType<ScorchbackBeetle>> SCORCHBACK_BEETLE =
            ENTITIES.registerEntityType("scorchback_beetle", ScorchbackBeetle::new, MobCategory.MONSTER,
                    b -> b.sized(1.2F, 0.8F).fireImmune().clientTrackingRange(8));

    public static final DeferredHolder<EntityType<?>, EntityType<FrostWisp>> FROST_WISP =
            ENTITIES.registerEntityType("frost_wisp", FrostWisp::new, MobCategory.MONSTER,
                    b -> b.sized(0.6F, 0.8F).clientTrackingRange(8));

    /**
     * The golem and the later larger entities use a tracking range of 10 chunks, so clients keep
     * them in view from farther away than the 8-chunk hostiles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GlacialGolem>> GLACIAL_GOLEM =
            ENTITIES.registerEntityType("glacial_golem", GlacialGolem::new, MobCategory.MONSTER,
                    b -> b.sized(1.4F, 2.6F).clientTrackingRange(10));

    /** A small misc-category entity with no loot table. */
    public static final DeferredHolder<EntityType<?>, EntityType<FrostMote>> FROST_MOTE =
            ENTITIES.registerEntityType("frost_mote", FrostMote::new, MobCategory.MISC,
                    b -> b.sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(5).noLootTable());

    // --------------------------------------------------------------- the dwellers

    public static final DeferredHolder<EntityType<?>, EntityType<Dweller>> EMBERKIN =
            ENTITIES.registerEntityType("emberkin",
                    (t, l) -> new Dweller(t, l, Dweller.Kind.EMBERKIN), MobCategory.CREATURE,
                    b -> b.sized(0.6F, 1.95F).fireImmune().clientTrackingRange(10));

    /**
     * Same Dweller class and size as EMBERKIN; the two differ only in the Kind passed to the
     * constructor and in fire immunity, and both share Dweller's attribute set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Dweller>> RIMEFOLK =
            ENTITIES.registerEntityType("rimefolk",
                    (t, l) -> new Dweller(t, l, Dweller.Kind.RIMEFOLK), MobCategory.CREATURE,
                    b -> b.sized(0.6F, 1.95F).clientTrackingRange(10));

    // --------------------------------------------------------------- the bosses

    public static final DeferredHolder<EntityType<?>, EntityType<Pyroclast>> PYROCLAST =
            ENTITIES.registerEntityType("pyroclast", Pyroclast::new, MobCategory.MONSTER,
                    b -> b.sized(2.2F, 3.8F).fireImmune().clientTrackingRange(10));

    /**
     * The only boss that is wider than tall (2.4 by 2.3), and unlike the other two bosses it is
     * not fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FrostfangMatriarch>> FROSTFANG_MATRIARCH =
            ENTITIES.registerEntityType("frostfang_matriarch", FrostfangMatriarch::new, MobCategory.MONSTER,
                    b -> b.sized(2.4F, 2.3F).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<Thermarch>> THERMARCH =
            ENTITIES.registerEntityType("thermarch", Thermarch::new, MobCategory.MONSTER,
                    b -> b.sized(1.8F, 2.6F).fireImmune().clientTrackingRange(10));

    // ============================================================ their spoils

    public static final DeferredItem<Item> RIMECLAW_PELT = item("rimeclaw_pelt",
            p -> p);

    /**
     * fireResistant lets the dropped item survive fire and lava; the plain pelt above passes its
     * properties through unchanged.
     */
    public static final DeferredItem<Item> SCORCHBACK_SHELL = item("scorchback_shell",
            p -> p.fireResistant());

    /**
     * EPIC rarity colours the item name; the three boss drops share it, and the two fire-side
     * drops are also fire resistant.
     */
    public static final DeferredItem<Item> PYROCLAST_HEART = item("pyroclast_heart",
            p -> p.rarity(Rarity.EPIC).fireResistant());

    public static final DeferredItem<Item> MATRIARCH_FANG = item("matriarch_fang",
            p -> p.rarity(Rarity.EPIC));

    public static final DeferredItem<Item> THERMARCH_CORE = item("thermarch_core",
            p -> p.rarity(Rarity.EPIC).fireResistant());

    // ====================== the summons and the boss arms

    /** Summons the Pyroclast. */
    public static final DeferredItem<SummonItem> CALDERA_BRAND = tabbed("caldera_brand",
            p -> new SummonItem(p, ThermoMobs.PYROCLAST),
            p -> p.stacksTo(1).rarity(Rarity.RARE).fireResistant());

    /** Summons the Frostfang Matriarch. */
    public static final DeferredItem<SummonItem> RIME_HORN = tabbed("rime_horn",
            p -> new SummonItem(p, ThermoMobs.FROSTFANG_MATRIARCH),
            p -> p.stacksTo(1).rarity(Rarity.RARE));

    /** Summons the Thermarch. */
    public static final DeferredItem<SummonItem> EQUILIBRIUM_SIGIL = tabbed("equilibrium_sigil",
            p -> new SummonItem(p, ThermoMobs.THERMARCH),
            p -> p.stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    /**
     * The sword speed value is added to the base attack speed of 4, so -3.4 gives 0.6 swings per
     * second; the glaive's -2.6 gives 1.4 and the blade's -2.3 gives 1.7, trading damage for
     * speed.
     */
    public static final DeferredItem<ArcaneWeaponItem> PYROCLAST_MAUL = tabbed("pyroclast_maul",
            p -> new ArcaneWeaponItem(p, ArcaneWeaponItem.OnHit.ERUPT),
            p -> p.sword(Thermocline.GRADITE_TOOL, 9.0F, -3.4F).rarity(Rarity.EPIC).fireResistant());

    /**
     * Damage 6.0 added on top of the GRADITE_TOOL material bonus, the lowest of the three boss
     * weapons.
     */
    public static final DeferredItem<ArcaneWeaponItem> FROSTFANG_GLAIVE = tabbed("frostfang_glaive",
            p -> new ArcaneWeaponItem(p, ArcaneWeaponItem.OnHit.FROSTFANG),
            p -> p.sword(Thermocline.GRADITE_TOOL, 6.0F, -2.6F).rarity(Rarity.EPIC));

    public static final DeferredItem<ArcaneWeaponItem> EQUINOX_BLADE = tabbed("equinox_blade",
            p -> new ArcaneWeaponItem(p, ArcaneWeaponItem.OnHit.EQUINOX),
            p -> p.sword(Thermocline.GRADITE_TOOL, 7.0F, -2.3F).rarity(Rarity.EPIC).fireResistant());

    // ============================================================ their eggs

    public static final DeferredItem<SpawnEggItem> CINDERLING_EGG = egg("cinderling", CINDERLING);
    /**
     * Each egg is registered as the given name plus "_spawn_egg", so this one becomes
     * rimeclaw_spawn_egg; egg order here is the order the eggs appear in the tab.
     */
    public static final DeferredItem<SpawnEggItem> RIMECLAW_EGG = egg("rimeclaw", RIMECLAW);
    public static final DeferredItem<SpawnEggItem> DUSK_MOTH_EGG = egg("dusk_moth", DUSK_MOTH);
    public static final DeferredItem<SpawnEggItem> ASH_WRAITH_EGG = egg("ash_wraith", ASH_WRAITH);
    public static final DeferredItem<SpawnEggItem> SCORCHBACK_BEETLE_EGG = egg("scorchback_beetle", SCORCHBACK_BEETLE);
    public static final DeferredItem<SpawnEggItem> FROST_WISP_EGG = egg("frost_wisp", FROST_WISP);
    public static final DeferredItem<SpawnEggItem> GLACIAL_GOLEM_EGG = egg("glacial_golem", GLACIAL_GOLEM);
    public static final DeferredItem<SpawnEggItem> EMBERKIN_EGG = egg("emberkin", EMBERKIN);
    public static final DeferredItem<SpawnEggItem> RIMEFOLK_EGG = egg("rimefolk", RIMEFOLK);
    public static final DeferredItem<SpawnEggItem> PYROCLAST_EGG = egg("pyroclast", PYROCLAST);
    public static final DeferredItem<SpawnEggItem> FROSTFANG_MATRIARCH_EGG = egg("frostfang_matriarch", FROSTFANG_MATRIARCH);
    public static final DeferredItem<SpawnEggItem> THERMARCH_EGG = egg("thermarch", THERMARCH);

    // ------------------------------------------------------------------ helpers

    private static DeferredItem<Item> item(String name, UnaryOperator<Item.Properties> props) {
        // registerSimpleItem builds a plain Item from the properties after the operator has
        // adjusted them.
        DeferredItem<Item> registered = ITEMS.registerSimpleItem(name, props);
        // Appending at registration time is what makes tab order follow field declaration order.
        Thermocline.TAB_ORDER.add(registered);
        return registered;
    }

    /** Registers an item built by a factory and adds it to the creative tab order. */
    private static <I extends Item> DeferredItem<I> tabbed(String name,
            java.util.function.Function<Item.Properties, I> factory,
            UnaryOperator<Item.Properties> props) {
        // Unlike item(), the factory chooses the item class, which is how the summon items get
        // their boss holder and the weapons their hit effect.
        DeferredItem<I> registered = ITEMS.registerItem(name, factory, props);
        Thermocline.TAB_ORDER.add(registered);
        return registered;
    }

    /**
     * The entity holder is passed rather than the type, because type.get() sits inside the
     * properties lambda and is only read when that lambda runs, not when the egg field is
     * initialized.
     */
    private static <T extends Mob> DeferredItem<SpawnEggItem> egg(String name,
            DeferredHolder<EntityType<?>, EntityType<T>> type) {
        DeferredItem<SpawnEggItem> registered = ITEMS.registerItem(name + "_spawn_egg", SpawnEggItem::new,
                p -> p.spawnEgg(type.get()));
        Thermocline.TAB_ORDER.add(registered);
        return registered;
    }

    // ------------------------------------------------------------ attributes

    private static void attributes(EntityAttributeCreationEvent event) {
        // Supplies an attribute set for each mob type listed; FROST_MOTE is not among them.
        event.put(CINDERLING.get(), Cinderling.createAttributes().build());
        event.put(RIMECLAW.get(), Rimeclaw.createAttributes().build());
        event.put(DUSK_MOTH.get(), DuskMoth.createAttributes().build());
        event.put(ASH_WRAITH.get(), AshWraith.createAttributes().build());
        event.put(SCORCHBACK_BEETLE.get(), ScorchbackBeetle.createAttributes().build());
        event.put(FROST_WISP.get(), FrostWisp.createAttributes().build());
        event.put(GLACIAL_GOLEM.get(), GlacialGolem.createAttributes().build());
        // EMBERKIN and RIMEFOLK get the same Dweller attributes; build() is called per type, so
        // each gets its own built instance.
        event.put(EMBERKIN.get(), Dweller.createAttributes().build());
        event.put(RIMEFOLK.get(), Dweller.createAttributes().build());
        event.put(PYROCLAST.get(), Pyroclast.createAttributes().build());
        event.put(FROSTFANG_MATRIARCH.get(), FrostfangMatriarch.createAttributes().build());
        event.put(THERMARCH.get(), Thermarch.createAttributes().build());
    }

    // ----------------------------------------------------------- spawn rules

    private static void spawnPlacements(net.neoforged.neoforge.event.entity
            .RegisterSpawnPlacementsEvent event) {
        // ON_GROUND with the MOTION_BLOCKING_NO_LEAVES heightmap places the mob on a solid
        // surface, ignoring leaves. checkAnyLightMonsterSpawnRules applies the monster spawn check
        // without a darkness requirement, and REPLACE overwrites any placement already registered
        // for the type.
        event.register(CINDERLING.get(), net.minecraft.world.entity
                        .SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkAnyLightMonsterSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent
                        .Operation.REPLACE);
        // Same settings as registerMonster, written out in full like the Cinderling entry.
        event.register(RIMECLAW.get(), net.minecraft.world.entity
                        .SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkAnyLightMonsterSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent
                        .Operation.REPLACE);
        // The remaining hostiles use the ground check at any light level.
        for (net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity
                .monster.Monster> wasteHostile : java.util.List.of(ASH_WRAITH.get(),
                SCORCHBACK_BEETLE.get(), FROST_WISP.get(), GLACIAL_GOLEM.get())) {
            // Each of the four types gets the same ground placement, heightmap, any-light check
            // and REPLACE operation as Cinderling and Rimeclaw.
            registerMonster(event, wasteHostile);
        }
        // The moth has no placement restriction and uses its own spawn check.
        event.register(DUSK_MOTH.get(), net.minecraft.world.entity
                        .SpawnPlacementTypes.NO_RESTRICTIONS,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DuskMoth::checkSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent
                        .Operation.REPLACE);
    }

    /** Ground placement with the monster spawn check at any light level. */
    private static <T extends net.minecraft.world.entity.monster.Monster>
    void registerMonster(net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent event,
            net.minecraft.world.entity.EntityType<T> type) {
        // Generic over Monster subtypes so the Monster spawn predicate type-checks against each
        // EntityType passed in.
        event.register(type, net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkAnyLightMonsterSpawnRules,
                net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent
                        .Operation.REPLACE);
    }

    /**
     * Must receive the mod event bus: the deferred registers only register their entries when
     * attached to it, and both listener events are fired there.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        bus.addListener(ThermoMobs::attributes);
        bus.addListener(ThermoMobs::spawnPlacements);
    }
}
