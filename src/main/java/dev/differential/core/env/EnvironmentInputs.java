package dev.differential.core.env;

/**
 * Scalar physics inputs resolved per column; the environment model is pure
 * arithmetic on them.
 *
 * @param biomeTemperature biome climate value
 * @param y                world Y of the block being modeled
 * @param seaLevel         sea level Y of the world
 * @param waterContacts    how many of the six faces touch water (0..6)
 * @param skyExposure      0..1, how open to the sky the spot is
 */
public record EnvironmentInputs(double biomeTemperature, int y, int seaLevel, int waterContacts, double skyExposure) {
}
