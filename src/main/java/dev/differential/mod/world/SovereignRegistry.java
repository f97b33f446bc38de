/*
 * Sets up the Sovereign boss content. Five deferred registers collect entity types, particle
 * types, blocks, block entity types and items, and the static fields below add entries to them as
 * the class loads. Every item passes through one of three helpers that also append it to
 * Thermocline.TAB_ORDER, so the order of the fields here sets the order in that list. Nothing
 * becomes live until register(bus) attaches the registers to the mod event bus, and the holders'
 * get() values can only be read after that registration has run.
 */
package dev.differential.mod.world;

import dev.differential.mod.block.CorePlateBlock;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.world.sovereign.ConvergenceAltarBlock;
import dev.differential.mod.world.sovereign.ConvergenceAltarBlockEntity;
import dev.differential.mod.world.sovereign.Marionette;
import dev.differential.mod.world.sovereign.PuppetNeedle;
import dev.differential.mod.world.sovereign.PuppetNeedleItem;
import dev.differential.mod.world.sovereign.Puppetry;
import dev.differential.mod.world.sovereign.Sovereign;
import dev.differential.mod.world.sovereign.StringbinderItem;
import dev.differential.mod.world.sovereign.VfxRay;
import dev.differential.mod.world.sovereign.VfxSigil;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registrations for the Sovereign boss: its entities, particles, the convergence
 *  altar, the sovereign plate, its items, the crown and the spawn eggs. */
public final class SovereignRegistry {
	/**
	 * One namespace is shared by every register, the repair tag and the equipment asset key, so
	 * changing it renames every id this class creates.
	 */
	private static final String MODID = "differential";

	/**
	 * These registers are static and are filled by the field initialisers that follow, so an entry
	 * exists only if its field is declared in this class.
	 */
	public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities(MODID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
	public static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);

	// ===== entities =========================================================

	public static final DeferredHolder<EntityType<?>, EntityType<Sovereign>> SOVEREIGN = ENTITIES.registerEntityType(
			"sovereign", Sovereign::new, MobCategory.MONSTER,
			b -> b.sized(1.4F, 3.6F).fireImmune().clientTrackingRange(12));

	/**
	 * The Marionette uses the same builder chain as the Sovereign, with a smaller 0.7 by 2.1
	 * hitbox and a client tracking range of 10 chunks instead of 12.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<Marionette>> MARIONETTE = ENTITIES.registerEntityType(
			"marionette", Marionette::new, MobCategory.MONSTER,
			b -> b.sized(0.7F, 2.1F).fireImmune().clientTrackingRange(10));

	/**
	 * The needle projectile sends a position update every 2 ticks and has no loot table. Its
	 * "puppet_needle" path does not clash with the item of the same name because entity types and
	 * items are separate registries.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<PuppetNeedle>> PUPPET_NEEDLE_ENTITY =
			ENTITIES.registerEntityType("puppet_needle", PuppetNeedle::new, MobCategory.MISC,
					b -> b.sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(2).noLootTable());

	/** Visual-only beam entity; not summonable and without loot. */
	public static final DeferredHolder<EntityType<?>, EntityType<VfxRay>> RAY = ENTITIES.registerEntityType(
			"vfx_ray", VfxRay::new, MobCategory.MISC,
			b -> b.sized(0.1F, 0.1F).clientTrackingRange(10).updateInterval(1).noLootTable().noSummon());

	/** Visual-only sigil entity; not summonable and without loot. */
	public static final DeferredHolder<EntityType<?>, EntityType<VfxSigil>> SIGIL = ENTITIES.registerEntityType(
			"vfx_sigil", VfxSigil::new, MobCategory.MISC,
			b -> b.sized(0.1F, 0.1F).clientTrackingRange(10).updateInterval(20).noLootTable().noSummon());

	// ===== particles ========================================================

	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STRING_SPARK =
			PARTICLES.register("string_spark", () -> new SimpleParticleType(true));
	/**
	 * Like the string spark above, each particle type here passes true to SimpleParticleType,
	 * which is the override-limiter flag that lets the client show the particle even outside its
	 * usual distance and particle-setting limits.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GRADIENT_EMBER =
			PARTICLES.register("gradient_ember", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MASK_SHARD =
			PARTICLES.register("mask_shard", () -> new SimpleParticleType(true));
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_MOTE =
			PARTICLES.register("void_mote", () -> new SimpleParticleType(true));

	// ===== altar ============================================================

	/** Glows brighter with each offering it holds. */
	public static final DeferredBlock<ConvergenceAltarBlock> CONVERGENCE_ALTAR = BLOCKS.registerBlock(
			"convergence_altar", ConvergenceAltarBlock::new,
			p -> p.mapColor(MapColor.COLOR_PURPLE)
					.strength(50.0F, 1200.0F).requiresCorrectToolForDrops().sound(SoundType.LODESTONE).noOcclusion()
					.lightLevel(s -> 4 + s.getValue(ConvergenceAltarBlock.OFFERINGS)));

	/**
	 * The type is bound to the altar block, and CONVERGENCE_ALTAR.get() sits inside the supplier
	 * so it is read only when block entity types are registered, after blocks exist; reading it
	 * eagerly at class load would fail.
	 */
	public static final Supplier<BlockEntityType<ConvergenceAltarBlockEntity>> CONVERGENCE_ALTAR_BLOCK_ENTITY =
			BLOCK_ENTITIES.register("convergence_altar", () -> new BlockEntityType<>(ConvergenceAltarBlockEntity::new,
					CONVERGENCE_ALTAR.get()));

	/**
	 * The block item gets EPIC rarity and fire resistance from tabbedBlock and reuses the block's
	 * registry path as its own.
	 */
	public static final DeferredItem<BlockItem> CONVERGENCE_ALTAR_ITEM =
			tabbedBlock("convergence_altar", CONVERGENCE_ALTAR, Rarity.EPIC);

	/**
	 * The plate is a CorePlateBlock given the SOVEREIGN variant. It has a fixed light level of 13
	 * whatever its state, hardness 6 and blast resistance 12.
	 */
	public static final DeferredBlock<CorePlateBlock> SOVEREIGN_PLATE = BLOCKS.registerBlock("sovereign_plate",
			p -> new CorePlateBlock(p, CorePlateBlock.SOVEREIGN),
			p -> p.mapColor(MapColor.COLOR_MAGENTA).strength(6.0F, 12.0F).requiresCorrectToolForDrops()
					.sound(SoundType.NETHERITE_BLOCK).lightLevel(s -> 13));

	public static final DeferredItem<BlockItem> SOVEREIGN_PLATE_ITEM =
			tabbedBlock("sovereign_plate", SOVEREIGN_PLATE, Rarity.EPIC);

	// ===== items ============================================================

	public static final DeferredItem<Item> SOVEREIGN_HEART = tabbed("sovereign_heart", Item::new,
			p -> p.rarity(Rarity.EPIC).fireResistant());

	/**
	 * The item stacks to 64 and, like every item here, is added to the tab order list when the
	 * field initialises.
	 */
	public static final DeferredItem<PuppetNeedleItem> PUPPET_NEEDLE = tabbed("puppet_needle",
			PuppetNeedleItem::new, p -> p.stacksTo(64).rarity(Rarity.UNCOMMON));

	/**
	 * The sword is built on Thermocline's GRADITE_TOOL material with 8.0 damage and -2.4 speed
	 * passed to the sword properties, so Thermocline must provide that material.
	 */
	public static final DeferredItem<StringbinderItem> STRINGBINDER = tabbed("stringbinder", StringbinderItem::new,
			p -> p.sword(Thermocline.GRADITE_TOOL, 8.0F, -2.4F).rarity(Rarity.EPIC).fireResistant());

	// ===== crown ============================================================

	private static final TagKey<Item> REPAIRS_CROWN =
			TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(MODID, "repairs_crown_of_strings"));
	/**
	 * The asset key names the model drawn when the crown is worn. The REPAIRS_CROWN tag above
	 * decides which items can repair it.
	 */
	private static final ResourceKey<EquipmentAsset> CROWN_ASSET =
			ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath(MODID, "crown_of_strings"));

	/** Crown armor material with toughness and knockback resistance. */
	public static final ArmorMaterial CROWN_MATERIAL = new ArmorMaterial(
			48,
			Map.of(ArmorType.HELMET, 6, ArmorType.CHESTPLATE, 10, ArmorType.LEGGINGS, 8,
					ArmorType.BOOTS, 4, ArmorType.BODY, 10),
			25,
			SoundEvents.ARMOR_EQUIP_NETHERITE,
			4.0F,
			0.15F,
			REPAIRS_CROWN,
			CROWN_ASSET);

	/**
	 * The crown is only ever a helmet, so of CROWN_MATERIAL's defense map only the HELMET value of
	 * 6 applies, together with toughness 4.0 and knockback resistance 0.15.
	 */
	public static final DeferredItem<Item> CROWN_OF_STRINGS = tabbed("crown_of_strings", Item::new,
			p -> p.humanoidArmor(CROWN_MATERIAL, ArmorType.HELMET).rarity(Rarity.EPIC).fireResistant());

	/**
	 * The egg helper adds "_spawn_egg" to the name, giving ids such as sovereign_spawn_egg.
	 */
	public static final DeferredItem<SpawnEggItem> SOVEREIGN_EGG = egg("sovereign", SOVEREIGN);
	public static final DeferredItem<SpawnEggItem> MARIONETTE_EGG = egg("marionette", MARIONETTE);

	/** The six boss trophy items, as a list. */
	public static List<Item> trophies() {
		// The list is rebuilt on each call by resolving six holders from Bosses and ThermoMobs, so
		// it can only be called once all of them are registered. List.of keeps this fixed order
		// and makes the result unmodifiable.
		return List.of(Bosses.UMBRAL_CORE.get(), Bosses.EVERFROST_CORE.get(),
				ThermoMobs.MATRIARCH_FANG.get(), ThermoMobs.THERMARCH_CORE.get(),
				ThermoMobs.PYROCLAST_HEART.get(), Bosses.MOLTEN_HEART.get());
	}

	/**
	 * Only the head slot is checked. An empty head slot or any other helmet returns false.
	 */
	public static boolean wearsCrown(LivingEntity entity) {
		return entity.getItemBySlot(EquipmentSlot.HEAD).is(CROWN_OF_STRINGS.get());
	}

	/**
	 * This pairs item registration with appending to TAB_ORDER, which is why the order of the
	 * static fields decides where each item lands in that list.
	 */
	private static <I extends Item> DeferredItem<I> tabbed(String name, Function<Item.Properties, I> factory,
			UnaryOperator<Item.Properties> props) {
		DeferredItem<I> i = ITEMS.registerItem(name, factory, props);
		Thermocline.TAB_ORDER.add(i);
		return i;
	}

	/**
	 * Every block item made here gets the given rarity and fire resistance, with no other
	 * properties.
	 */
	private static DeferredItem<BlockItem> tabbedBlock(String name, DeferredBlock<?> block, Rarity rarity) {
		DeferredItem<BlockItem> i = ITEMS.registerSimpleBlockItem(name, block, p -> p.rarity(rarity).fireResistant());
		Thermocline.TAB_ORDER.add(i);
		return i;
	}

	/**
	 * type.get() is called inside the properties lambda, so it runs when the item itself is built,
	 * not when the field initialises and the entity type may not yet exist.
	 */
	private static <T extends Mob> DeferredItem<SpawnEggItem> egg(String name,
			DeferredHolder<EntityType<?>, EntityType<T>> type) {
		DeferredItem<SpawnEggItem> i = ITEMS.registerItem(name + "_spawn_egg", SpawnEggItem::new,
				p -> p.spawnEgg(type.get()));
		Thermocline.TAB_ORDER.add(i);
		return i;
	}

	/**
	 * Both mob types need attribute maps built from their own createAttributes. Without these
	 * entries the game cannot create their attribute sets when they spawn.
	 */
	private static void attributes(EntityAttributeCreationEvent event) {
		event.put(SOVEREIGN.get(), Sovereign.createAttributes().build());
		event.put(MARIONETTE.get(), Marionette.createAttributes().build());
	}

	/**
	 * This must run once, with the mod event bus, before registration events fire. It attaches all
	 * five registers, adds the attribute listener and then calls Puppetry.register().
	 */
	public static void register(IEventBus bus) {
		ENTITIES.register(bus);
		ITEMS.register(bus);
		BLOCKS.register(bus);
		BLOCK_ENTITIES.register(bus);
		PARTICLES.register(bus);
		bus.addListener(SovereignRegistry::attributes);
		Puppetry.register();
	}

	private SovereignRegistry() {}
}
