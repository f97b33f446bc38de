package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import dev.differential.core.env.HeatSource;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The hot plate: a plate heated by whatever hot things sit against it.
 *
 * <p>{@link #coupleSurroundings} registers a fixed-temperature
 * {@link ThermalNode reservoir} for each recognised heat source in the six
 * face voxels — lava, a magma block, fire, a lit campfire — and links it to
 * the plate with that source's conductance. Several sources link in parallel.
 */
public final class HotPlateBlock extends PlateBlock {

    /**
     * The hot plate has no extra state, so the plain properties codec is enough.
     */
    public static final MapCodec<HotPlateBlock> CODEC = simpleCodec(HotPlateBlock::new);

    public HotPlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<HotPlateBlock> codec() {
        return CODEC;
    }

    @Override
    public double heatCapacity() {
        // Heat capacity is 8000 J/K, so a net 8000 W raises the plate by 1 K per second.
        return 8_000.0;
    }

    @Override
    public void coupleSurroundings(Level level, BlockPos pos, ThermalNode node,
                                   ThermalNetwork net) {
        // All six faces count, above and below included.
        for (Direction d : Direction.values()) {
            var at = pos.relative(d);
            HeatSource source = sourceAt(level, at);
            if (source != null) {
                // Each reservoir is keyed by its source voxel's position. Sources on different
                // faces therefore stay separate nodes, each with its own link.
                net.link(node, net.add(ThermalNode.reservoir((int) at.asLong(), source.kelvin())),
                        source.conductance());
            }
        }
    }

    /** The source in this voxel, if it is one we recognise. */
    public static @Nullable HeatSource sourceAt(Level level, BlockPos pos) {
        // The checks run in order, so lava wins over magma, fire and campfire in the same voxel.
        if (level.getFluidState(pos).is(FluidTags.LAVA)) {
            return HeatSource.LAVA;
        }
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.MAGMA_BLOCK)) {
            return HeatSource.MAGMA_BLOCK;
        }
        // Fire, and a campfire only while it is lit.
        if (state.is(BlockTags.FIRE)) {
            return HeatSource.FIRE;
        }
        // A campfire state with no LIT property is treated as unlit.
        if (state.is(BlockTags.CAMPFIRES) && state.getValueOrElse(CampfireBlock.LIT, false)) {
            return HeatSource.CAMPFIRE;
        }
        return null;
    }

    /** How many of the six neighbours are recognised sources. */
    public static int sourceCount(Level level, BlockPos pos) {
        // Counts with the same test coupleSurroundings uses, so it equals the number of reservoirs
        // that method adds.
        int n = 0;
        for (Direction d : Direction.values()) {
            if (sourceAt(level, pos.relative(d)) != null) {
                n++;
            }
        }
        return n;
    }
}
