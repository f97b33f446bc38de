/*
 * Holds the water of one pipe-like block as a single fluid node, shown to every face with the same
 * pipe conductance. The node is made either in loadAdditional from a saved temperature or in
 * initialise at local ambient temperature; water() throws until one of them has run. On a coolant
 * jacket, attach builds one heat exchanger per neighbouring plate and adds the node to the
 * installation's fluid network. report lists temperature and head, plus, on a jacket, the
 * exchanger count and summed duty.
 */
package dev.differential.mod.block.fluid;

import dev.differential.core.Installation;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.fluid.HeatExchanger;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.block.PlateBlockEntity;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A water block: a small volume of water with a temperature and a head, open on all sides.
 *
 * <p>On a coolant jacket it also exchanges heat with the adjacent plates.
 */
public final class WaterJunctionBlockEntity extends MemberBlockEntity {
    private static final String KEY = "water.";

    /**
     * Null until loadAdditional or initialise creates it.
     */
    private @Nullable FluidNode water;
    /** Live only on a jacket; empty on a plain water block. */
    private final List<HeatExchanger> exchangers = new ArrayList<>();

    public WaterJunctionBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.WATER_JUNCTION_BLOCK_ENTITY.get(), pos, state);
    }

    private boolean isJacket() {
        return getBlockState().getBlock() instanceof CoolantJacketBlock;
    }

    /** The water volume one block holds. */
    private double volume() {
        // Read from the current block state, so a jacket and a plain block at the same spot get
        // different volumes.
        return isJacket() ? FluidSpecs.JACKET_VOLUME : FluidSpecs.PIPE_VOLUME;
    }

    /** Factored so build and restore agree on what a fresh block holds. */
    private FluidNode newWater(double kelvin) {
        // The packed block position, cast to int, becomes the node id.
        int id = (int) worldPosition.asLong();
        // The head sits at the block's centre height, for example 64.5 for a block at y 64.
        return FluidNode.junction(id, worldPosition.getY() + 0.5, volume(), kelvin);
    }

    @Override
    protected void initialise(ServerLevel level) {
        // A fresh block starts at ambient temperature.
        if (water == null) {
            double ambient = EnvironmentModel.ambientKelvin(
                    EnvironmentSampler.sample(level, worldPosition));
            water = newWater(ambient);
        }
    }

    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    @Override
    public double contactConductance() {
        return 0;
    }

    /** The same fluid node on all sides. */
    @Override
    public FluidNode fluidNode(long towards) {
        return water();
    }

    @Override
    public double fluidConductance(long towards) {
        return FluidSpecs.PIPE_CONDUCTANCE;
    }

    private FluidNode water() {
        // Reached only if neither loadAdditional nor initialise has created the node yet.
        if (water == null) {
            throw new IllegalStateException("water block at " + worldPosition + " used before it loaded");
        }
        return water;
    }

    /**
     * Jacket only: one heat exchanger per adjacent plate.
     */
    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Cleared first so that attaching again rebuilds the exchanger list instead of adding to
        // it.
        exchangers.clear();
        // A plain water block returns here, before the node is added to the fluid network.
        if (!isJacket()) {
            return;
        }
        // All six faces are checked, so a jacket holds at most six exchangers.
        for (var d : Direction.values()) {
            if (members.apply(worldPosition
                    .relative(d)
                    .asLong())
                    instanceof PlateBlockEntity plate) {
                // Each exchanger couples this water to the plate's thermal node in the
                // installation's thermal network, using the jacket heat-transfer coefficient.
                exchangers.add(inst.fluid().exchanger(water(), inst.thermal(), plate.node(), FluidSpecs.JACKET_UA));
            }
        }
        inst.fluid().add(water());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (water != null) {
            water.save(ValueState.writer(output), KEY);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // NaN is the default for a missing key, marking a block with no saved water.
        double t = ValueState.reader(input).getDouble(KEY + "t", Double.NaN);
        if (Double.isNaN(t)) {
            return; // nothing saved: initialise starts it at ambient
        }
        // Only the temperature is read back; id, head and volume are worked out again from
        // position and block type.
        water = newWater(t);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Temperature plus pressure head.
        SurveyReading r = SurveyReading.measure(
                water().temperature(), grade, worldPosition.asLong());
        out.accept(Component.translatable(
                "message.differential.field_kit.water",
                getBlockState().getBlock().getName(),
                Readouts.est(r),
                Readouts.unc(r),
                String.format("%.1f", water().head())));
        if (isJacket()) {
            // Total duty is the sum of the exchanger rates; with no adjacent plates the list is
            // empty and the idle message is shown.
            double duty = 0;
            for (var x : exchangers) {
                duty += x.rate();
            }
            out.accept(Component.translatable(
                    exchangers.isEmpty()
                            ? "message.differential.field_kit.jacket_idle"
                            : "message.differential.field_kit.jacket",
                    exchangers.size(),
                    fmt(duty)));
        }
    }
}
