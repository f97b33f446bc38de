/*
 * Defines core plates, which are plate blocks that each carry one of five fixed heat sources. The
 * source is given at construction and kept for the block's lifetime. Each source has its own
 * codec, so a saved block rebuilds with the same source. When coupled into a network, the face
 * node is linked to a reservoir at the source's temperature, using the source's conductance.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import dev.differential.core.env.HeatSource;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plate face that, besides plate dynamics, couples its node to a fixed {@link HeatSource reservoir}.
 */
public final class CorePlateBlock extends PlateBlock {

    public static final HeatSource HEARTFIRE = new HeatSource(1200.0, 220.0);

    public static final HeatSource EVERFROST = new HeatSource(220.0, 260.0);

    public static final HeatSource IGNIUM = new HeatSource(880.0, 120.0);

    public static final HeatSource GLACITE = new HeatSource(250.0, 140.0);

    public static final HeatSource SOVEREIGN = new HeatSource(1400.0, 340.0);

    public static final MapCodec<CorePlateBlock> HEARTFIRE_CODEC = simpleCodec(p -> new CorePlateBlock(p, HEARTFIRE));

    public static final MapCodec<CorePlateBlock> EVERFROST_CODEC = simpleCodec(p -> new CorePlateBlock(p, EVERFROST));

    public static final MapCodec<CorePlateBlock> IGNIUM_CODEC = simpleCodec(p -> new CorePlateBlock(p, IGNIUM));

    public static final MapCodec<CorePlateBlock> GLACITE_CODEC = simpleCodec(p -> new CorePlateBlock(p, GLACITE));

    public static final MapCodec<CorePlateBlock> SOVEREIGN_CODEC = simpleCodec(p -> new CorePlateBlock(p, SOVEREIGN));

    /**
     * Compared by identity in codec(), so it should be one of the five shared constants.
     */
    private final HeatSource core;

    public CorePlateBlock(BlockBehaviour.Properties properties, HeatSource core) {
        super(properties);
        this.core = core;
    }

    public HeatSource core() {
        return core;
    }

    @Override
    protected MapCodec<CorePlateBlock> codec() {
        // The match uses reference equality, checked in this order. A core that is none of the
        // first four, including GLACITE, resolves to GLACITE_CODEC.
        return core == HEARTFIRE ? HEARTFIRE_CODEC
                : core == EVERFROST ? EVERFROST_CODEC
                : core == IGNIUM ? IGNIUM_CODEC
                : core == SOVEREIGN ? SOVEREIGN_CODEC : GLACITE_CODEC;
    }

    @Override
    public double heatCapacity() {
        // Smaller than the cold plate's 20000.
        return 12000.0;
    }

    /**
     * Adds a reservoir at core.kelvin() and links the face node to it at core.conductance(). The
     * key is the position's low 32 bits XORed with a fixed constant.
     */
    @Override
    public void coupleSurroundings(Level level, BlockPos pos, ThermalNode node, ThermalNetwork network) {
        // Per-position key, offset so it differs from the ambient reservoir key at the same position.
        network.link(node, network.add(ThermalNode.reservoir((int) pos.asLong() ^ 0x5A5A5A5A, core.kelvin())), core.conductance());
    }
}
