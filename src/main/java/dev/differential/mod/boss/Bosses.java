/*
 * Creates deferred registers for entity types, items and creative tabs under one namespace and
 * declares the boss mobs, their projectiles, trophies, summoning items and spawn eggs as holders
 * in them. The holders resolve only after register() attaches the registers to the mod event bus,
 * so their get() calls belong in code that runs after registration, such as the projectile
 * constructors. catalogue feeds these items, plus two plate items from Differential, into a
 * creative tab output. The attribute listener gives each boss its attribute set, which living
 * entity types need before they can exist in a world.
 */
package dev.differential.mod.boss;

import dev.differential.mod.Differential;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the bosses: their entities, the projectiles they throw, the trophies they drop,
 * the items that summon them and their spawn eggs.
 */
public final class Bosses {
    private Bosses() {}

    private static final String MODID = "differential";

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The sizes are width then height in blocks. fireImmune is what lets the Cinder Warden walk
     * the lava and fire its zero pathfinding malus allows. The tracking range is counted in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CinderWarden>> CINDER_WARDEN =
            ENTITIES.registerEntityType("cinder_warden", CinderWarden::new, MobCategory.MONSTER,
                    b -> b.sized(1.6f, 3.2f).fireImmune().clientTrackingRange(10));
    public static final DeferredHolder<EntityType<?>, EntityType<RimeSentinel>> RIME_SENTINEL =
            ENTITIES.registerEntityType("rime_sentinel", RimeSentinel::new, MobCategory.MONSTER,
                    b -> b.sized(1.4f, 2.6f).clientTrackingRange(10));
    public static final DeferredHolder<EntityType<?>, EntityType<HollowArcanist>> HOLLOW_ARCANIST =
            ENTITIES.registerEntityType("hollow_arcanist", HollowArcanist::new, MobCategory.MONSTER,
                    b -> b.sized(0.8f, 2.4f).clientTrackingRange(10));

    /**
     * Both projectile types share a 0.3-block box, a short tracking range and a position update
     * every 5 ticks. They carry no loot table because they never drop anything.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BossProjectile.FrostShard>> FROST_SHARD_ENTITY =
            ENTITIES.registerEntityType("frost_shard", BossProjectile.FrostShard::new, MobCategory.MISC,
                    b -> b.sized(0.3f, 0.3f).clientTrackingRange(6).updateInterval(5).noLootTable());
    public static final DeferredHolder<EntityType<?>, EntityType<BossProjectile.UmbralBolt>> UMBRAL_BOLT_ENTITY =
            ENTITIES.registerEntityType("umbral_bolt", BossProjectile.UmbralBolt::new, MobCategory.MISC,
                    b -> b.sized(0.3f, 0.3f).clientTrackingRange(6).updateInterval(5).noLootTable());

    /**
     * Trophy items are plain items set only by properties, and fireResistant keeps the dropped
     * Molten Heart from burning up in fire or lava.
     */
    public static final DeferredItem<Item> MOLTEN_HEART = ITEMS.registerSimpleItem("molten_heart",
            p -> p.rarity(Rarity.EPIC).fireResistant());
    public static final DeferredItem<Item> EVERFROST_CORE = ITEMS.registerSimpleItem("everfrost_core",
            p -> p.rarity(Rarity.EPIC));
    public static final DeferredItem<Item> UMBRAL_CORE = ITEMS.registerSimpleItem("umbral_core",
            p -> p.rarity(Rarity.EPIC));
    public static final DeferredItem<Item> FROST_SHARD = ITEMS.registerSimpleItem("frost_shard",
            p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> UMBRAL_SHARD = ITEMS.registerSimpleItem("umbral_shard",
            p -> p.rarity(Rarity.UNCOMMON));
    /**
     * Each summoning item is built with the holder of the boss it is paired with and stacks to
     * one.
     */
    public static final DeferredItem<SummonItem> IGNITION_CORE = ITEMS.registerItem("ignition_core",
            p -> new SummonItem(p, CINDER_WARDEN), p -> p.stacksTo(1).rarity(Rarity.RARE).fireResistant());
    public static final DeferredItem<SummonItem> RIME_BEACON = ITEMS.registerItem("rime_beacon",
            p -> new SummonItem(p, RIME_SENTINEL), p -> p.stacksTo(1).rarity(Rarity.RARE));
    public static final DeferredItem<SummonItem> UMBRAL_SIGIL = ITEMS.registerItem("umbral_sigil",
            p -> new SummonItem(p, HOLLOW_ARCANIST), p -> p.stacksTo(1).rarity(Rarity.RARE));

    /**
     * The egg properties call get() on the entity holder inside the properties lambda, which the
     * item register runs when the item is created rather than when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> CINDER_WARDEN_EGG = ITEMS.registerItem("cinder_warden_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(CINDER_WARDEN.get()));
    public static final DeferredItem<SpawnEggItem> RIME_SENTINEL_EGG = ITEMS.registerItem("rime_sentinel_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(RIME_SENTINEL.get()));
    public static final DeferredItem<SpawnEggItem> HOLLOW_ARCANIST_EGG = ITEMS.registerItem("hollow_arcanist_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(HOLLOW_ARCANIST.get()));

    /**
     * Entries appear in the tab in call order: the summoning items first, then trophies and
     * shards, the spawn eggs, and last the two plate items registered elsewhere.
     */
    public static void catalogue(CreativeModeTab.Output out) {
        for (DeferredItem<? extends Item> i : List.of(IGNITION_CORE, RIME_BEACON, UMBRAL_SIGIL,
                MOLTEN_HEART, EVERFROST_CORE, UMBRAL_CORE, FROST_SHARD, UMBRAL_SHARD,
                CINDER_WARDEN_EGG, RIME_SENTINEL_EGG, HOLLOW_ARCANIST_EGG)) {
            out.accept(i.get());
        }
        out.accept(Differential.HEARTFIRE_PLATE_ITEM.get());
        out.accept(Differential.EVERFROST_PLATE_ITEM.get());
    }

    /**
     * A living entity type without an entry here has no attribute map. Each builder comes from the
     * boss class's own createAttributes.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(CINDER_WARDEN.get(), CinderWarden.createAttributes().build());
        event.put(RIME_SENTINEL.get(), RimeSentinel.createAttributes().build());
        event.put(HOLLOW_ARCANIST.get(), HollowArcanist.createAttributes().build());
    }

    /** Hooks the registers and the attribute listener onto the given bus. */
    public static void register(IEventBus bus) {
        // The entity, item and tab registers are all attached to the same bus, and only then is
        // the attribute listener added, so every holder above resolves during that bus's
        // registration phase.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        bus.addListener(Bosses::attributes);
    }
}
