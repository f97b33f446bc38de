/*
 * Builds an EnvironmentInputs snapshot for one block position from the live level. It combines the
 * biome's base temperature, the block's height and the level's sea level, a count of water source
 * blocks touching the block, and a sky-exposure flag.
 */
package dev.differential.mod.sim;

import dev.differential.core.env.EnvironmentInputs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;

/** Reads the world for the environment inputs the substrate reasons over. */
public final class EnvironmentSampler {
    private EnvironmentSampler() {}

    /** Sample the ambient conditions at {@code pos}. */
    public static EnvironmentInputs sample(Level level, BlockPos pos) {
        float biomeTemperature = level.getBiome(pos).value().getBaseTemperature();
        int adjacentWater = 0;
        // All six faces are checked, so adjacentWater ranges from 0 to 6, and flowing water is not
        // counted because the fluid must also be a source.
        for (Direction direction : Direction.values()) {
            FluidState fluid = level.getFluidState(pos.relative(direction));
            if (fluid.is(FluidTags.WATER) && fluid.isSource()) {
                adjacentWater++;
            }
        }
        // Sky exposure is either 0.0 or 1.0, and it is tested at the block above pos rather than
        // at pos itself.
        double sky = level.canSeeSky(pos.above()) ? 1.0 : 0.0;
        return new EnvironmentInputs(biomeTemperature, pos.getY(), level.getSeaLevel(), adjacentWater, sky);
    }
}
