/*
 * Holds one lumped thermal node for a plate. The node is created at ambient temperature on the
 * first server activation, or rebuilt from saved state. Its heat capacity, contact conductance and
 * coupling to surroundings are read from the block behind the current block state at each call.
 * The node must exist before node(), report or coupleSurroundings is called, otherwise they throw.
 */
package dev.differential.mod.block;

import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.mod.Differential;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Thermal state for a plate — shared by every {@link PlateBlock}, since a
 * plate needs nothing beyond a mass and a contact conductance.
 *
 * <p>Both come from the {@link PlateBlock} itself, so one implementation
 * serves every plate without knowing which it is.
 */
public final class PlateBlockEntity extends MemberBlockEntity {

    /**
     * Prefix for the saved node fields. The temperature is read back under NODE + "t".
     */
    private static final String NODE = "node.";

    /**
     * Stays null until initialise or loadAdditional creates the node.
     */
    private @Nullable ThermalNode node;

    public PlateBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.PLATE_BLOCK_ENTITY.get(), pos, state);
    }

    public PlateBlock plate() {
        // Read from the current block state on every call, never cached. The cast assumes the
        // block is a PlateBlock.
        return (PlateBlock) getBlockState().getBlock();
    }

    private ThermalNode newNode(double kelvin) {
        // The node id is the packed position narrowed to an int.
        return ThermalNode.mass((int) worldPosition.asLong(), plate().heatCapacity(), kelvin);
    }

    @Override
    protected void initialise(ServerLevel level) {
        // A node already restored from saved data is kept, so only a fresh plate starts at
        // ambient.
        if (node == null) {
            double ambient = EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition));
            node = newNode(ambient);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // A plate saved before it has a node writes no node fields. On load it then finds no
        // temperature and is initialised again at ambient.
        if (node != null) {
            node.save(ValueState.writer(output), NODE);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // NaN is the marker for a missing saved temperature, which leaves the node unset.
        double t = ValueState.reader(input).getDouble(NODE + "t", Double.NaN);
        if (Double.isNaN(t)) {
            return;
        }
        // Build the node at its saved temperature, then restore the rest of its state.
        node = newNode(t);
        node.load(ValueState.reader(input), NODE);
    }

    @Override
    public void report(ServerLevel level,
                       Consumer<Component> out, int grade) {
        // The reading is derived from the true temperature, the instrument grade and the plate's
        // position.
        SurveyReading r = SurveyReading.measure(node().temperature(), grade, worldPosition.asLong());
        out.accept(Component.translatable(
                "message.differential.field_kit.plate", getBlockState().getBlock().getName(),
                Readouts.est(r), Readouts.unc(r), Readouts.celsius(r)));
        // A hot plate with no heat source beside it says so.
        if (plate() instanceof HotPlateBlock && HotPlateBlock.sourceCount(level, worldPosition) == 0) {
            // Shown only when none of the six neighbouring voxels holds a recognised source.
            out.accept(Component.translatable(
                    "message.differential.field_kit.no_source").withStyle(ChatFormatting.GOLD));
        }
        // A resistor shows its contact conductance.
        if (plate() instanceof ThermalResistorBlock) {
            // fmt rounds to whole watts per kelvin, so 12.6 is shown as "13".
            out.accept(Component.translatable(
                    "message.differential.field_kit.resistor", fmt(plate().contactConductance(getBlockState()))));
        }
    }

    @Override
    public ThermalNode node() {
        // Reached only if the node is used before initialise or loadAdditional has created it.
        if (node == null) {
            throw new IllegalStateException("thermal block at " + worldPosition
                    + " used before it loaded");
        }
        return node;
    }

    @Override
    public double contactConductance() {
        // Passing the current state lets a block whose conductance depends on its state report the
        // live value.
        return plate().contactConductance(getBlockState());
    }

    @Override
    public void coupleSurroundings(ThermalNetwork net) {
        // With no level attached yet, no links are added for this plate.
        if (level != null) {
            plate().coupleSurroundings(level, worldPosition, node(), net);
        }
    }

}
