// Stand-in for Minecraft's net.minecraft.world.item.Items (not the real class): the vanilla items the mod names, and the
// redstone block, registered under their minecraft: ids (plain items; those whose block the host has place it; bone meal
// grows saplings).
package net.minecraft.world.item;

import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    /**
     * This is registered as a plain item, as are all block items here except the magma and
     * redstone blocks, so using it places nothing. In the game, block items place their block.
     */
    public static final Item AMETHYST_BLOCK = register("amethyst_block");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ANDESITE = register("andesite");
    public static final Item BAMBOO = register("bamboo");
    public static final Item BARRIER = register("barrier", p -> p.rarity(Rarity.EPIC));
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLUE_ICE = register("blue_ice");
    public static final Item BONE = register("bone");
    public static final Item BONE_MEAL = Registry.register(BuiltInRegistries.ITEM, ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("bone_meal")),
            new BoneMealItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace("bone_meal")))));
    public static final Item BOOK = register("book");
    public static final Item BREEZE_ROD = register("breeze_rod");
    /**
     * This is a plain item in this stub, so it picks up no fluid, unlike the game's bucket. The
     * water and lava buckets below likewise place nothing.
     */
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item CLAY = register("clay");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item COPPER_ORE = register("copper_ore");
    public static final Item DEEPSLATE = register("deepslate");
    public static final Item DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore");
    public static final Item DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore");
    public static final Item DEEPSLATE_IRON_ORE = register("deepslate_iron_ore");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIORITE = register("diorite");
    public static final Item ECHO_SHARD = register("echo_shard", p -> p.rarity(Rarity.UNCOMMON));
    public static final Item EMERALD = register("emerald");
    /**
     * This is a plain item, so using it throws nothing, unlike the game's ender pearl. The
     * snowball further down likewise throws nothing.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", p -> p.stacksTo(16));
    public static final Item END_ROD = register("end_rod");
    public static final Item FEATHER = register("feather");
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye");
    public static final Item FLINT = register("flint");
    public static final Item GLASS = register("glass");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GLOW_BERRIES = register("glow_berries");
    public static final Item GOLDEN_CARROT = register("golden_carrot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item GOLD_ORE = register("gold_ore");
    public static final Item GRANITE = register("granite");
    public static final Item GRAVEL = register("gravel");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", p -> p.rarity(Rarity.RARE));
    public static final Item HOPPER = register("hopper");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item IRON_ORE = register("iron_ore");
    public static final Item KELP = register("kelp");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LEATHER = register("leather");
    public static final Item MAGMA_BLOCK = registerBlock(Blocks.MAGMA_BLOCK, "magma_block");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item NETHERITE_INGOT = register("netherite_ingot", p -> p.fireResistant());
    public static final Item NETHER_GOLD_ORE = register("nether_gold_ore");
    public static final Item NETHER_STAR = register("nether_star", p -> p.rarity(Rarity.RARE));
    public static final Item OAK_SAPLING = register("oak_sapling");
    public static final Item PACKED_ICE = register("packed_ice");
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals");
    public static final Item QUARTZ = register("quartz");
    public static final Item QUARTZ_BLOCK = register("quartz_block");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_COPPER_BLOCK = register("raw_copper_block");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_GOLD_BLOCK = register("raw_gold_block");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_IRON_BLOCK = register("raw_iron_block");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_BLOCK = registerBlock(Blocks.REDSTONE_BLOCK, "redstone_block");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item SAND = register("sand");
    public static final Item SANDSTONE = register("sandstone");
    public static final Item SNOWBALL = register("snowball", p -> p.stacksTo(16));
    public static final Item STICK = register("stick");
    public static final Item STONE = register("stone");
    public static final Item STRING = register("string");
    public static final Item SUGAR = register("sugar");
    public static final Item SUGAR_CANE = register("sugar_cane");
    public static final Item WATER_BUCKET = register("water_bucket", p -> p.stacksTo(1));
    // named by id in the mod's quest book
    public static final Item BREAD = register("bread");
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> p.stacksTo(1));
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", p -> p.stacksTo(1));
    // named by id in the mod's factory recipe table (white wool for its #minecraft:wool input)
    public static final Item IRON_BARS = register("iron_bars");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item SOUL_SAND = register("soul_sand");
    public static final Item WHITE_WOOL = register("white_wool");

    static {
        // This stub binds only white wool to the tag. The game's wool tag holds all sixteen
        // colours.
        BuiltInRegistries.ITEM.bindTag(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("wool")), List.of(WHITE_WOOL));
    }

    private static Item register(String path) {
        return register(path, p -> p);
    }

    private static Item register(String path, UnaryOperator<Item.Properties> properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.apply(new Item.Properties().setId(key))));
    }

    private static Item registerBlock(Block block, String path) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
        return Registry.register(BuiltInRegistries.ITEM, key,
                new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix()));
    }
}
