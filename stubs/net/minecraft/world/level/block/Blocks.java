// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not the real class): the vanilla blocks the mod names
// (and the ones the stand-in level needs: air, water; fire and campfire for the FIRE/CAMPFIRES tags; the redstone
// block, the signal source a player places), registered under their minecraft: ids.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", Block::new,
            BlockBehaviour.Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().replaceable().noCollision().strength(100.0F).lightLevel(s -> 15)
                    .pushReaction(PushReaction.DESTROY).noLootTable());
    /**
     * A plain Block here, so unlike Minecraft's MagmaBlock it does not hurt entities standing on
     * it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().lightLevel(s -> 3)
                    .strength(0.5F));
    /**
     * A plain Block here, so unlike Minecraft's FireBlock it neither spreads nor burns out.
     */
    public static final Block FIRE = register("fire", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().instabreak().lightLevel(s -> 15)
                    .pushReaction(PushReaction.DESTROY).noLootTable());
    public static final Block CAMPFIRE = register("campfire", p -> new CampfireBlock(true, 1, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).noOcclusion().ignitedByLava()
                    .lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new,
            BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F));

    static {
        // Tags are bound here in code with one block each; Minecraft loads them from data, where
        // these also hold the soul variants.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.FIRE, List.of(FIRE));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.CAMPFIRES, List.of(CAMPFIRE));
    }

    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        Identifier name = Identifier.withDefaultNamespace(id);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, name)));
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
