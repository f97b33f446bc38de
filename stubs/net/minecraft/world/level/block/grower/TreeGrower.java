// Stand-in for Minecraft's net.minecraft.world.level.block.grower.TreeGrower (not the real class): the features a
// sapling grows into. growTree reads the tree's configured feature (data/<ns>/worldgen/configured_feature/<path>.json,
// type minecraft:tree) and places it plainly: a straight trunk of base_height plus the random parts, then blob foliage
// (layers of the foliage placer's radius under the top, one less on the top layer) into air only.
package net.minecraft.world.level.block.grower;

import com.google.gson.JsonObject;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.neoforged.fml.loading.Launcher;

public final class TreeGrower {
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    /** Grows the tree in place of the sapling at pos; false when there is no feature or no room for the trunk. */
    public boolean growTree(ServerLevel level, BlockPos pos, BlockState sapling, RandomSource random) {
        if (tree.isEmpty()) return false;
        JsonObject feature = Launcher.dataFiles("worldgen/configured_feature").get(tree.get().identifier());
        if (feature == null || !feature.get("type").getAsString().endsWith("tree")) return false;
        JsonObject config = feature.getAsJsonObject("config");
        JsonObject trunkPlacer = config.getAsJsonObject("trunk_placer"), foliagePlacer = config.getAsJsonObject("foliage_placer");
        int height = trunkPlacer.get("base_height").getAsInt() + random.nextInt(trunkPlacer.get("height_rand_a").getAsInt() + 1)
                + random.nextInt(trunkPlacer.get("height_rand_b").getAsInt() + 1);
        for (int y = 1; y < height; y++) {
            if (!level.getBlockState(pos.above(y)).isAir()) return false;
        }
        BlockState log = state(config.getAsJsonObject("trunk_provider")), leaves = state(config.getAsJsonObject("foliage_provider"));
        int radius = foliagePlacer.get("radius").getAsInt(), layers = foliagePlacer.get("height").getAsInt();
        BlockPos top = pos.above(height - 1 + foliagePlacer.get("offset").getAsInt());
        for (int y = 0; y < height; y++) level.setBlock(pos.above(y), log, Block.UPDATE_ALL);
        for (int dy = -layers + 1; dy <= 1; dy++) {
            int r = dy >= 0 ? radius - 1 : radius;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (r > 0 && Math.abs(dx) == r && Math.abs(dz) == r) continue;
                    BlockPos at = top.offset(dx, dy, dz);
                    if (level.getBlockState(at).isAir()) level.setBlock(at, leaves, Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }

    /** A simple_state_provider's state: the named block's default state with the listed properties it has. */
    private static BlockState state(JsonObject provider) {
        JsonObject json = provider.getAsJsonObject("state");
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(json.get("Name").getAsString())).defaultBlockState();
        if (!json.has("Properties")) return state;
        for (Property<?> p : state.getBlock().getStateDefinition().getProperties()) {
            JsonObject props = json.getAsJsonObject("Properties");
            if (props.has(p.getName())) state = with(state, p, props.get(p.getName()).getAsString());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
