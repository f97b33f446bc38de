// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature (not the real record): a
// world-generation feature with its configuration, named only by key (no world generation in the stand-in).
package net.minecraft.world.level.levelgen.feature;

/**
 * No place method or type bounds, unlike Minecraft's.
 */
public record ConfiguredFeature<FC, F>(F feature, FC config) {
}
