package dev.differential.mod.block;

import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The shared skeleton of a heated machine: one lumped node for the chamber,
 * one link to ambient through the walls, and saving under the generic
 * {@value #NODE} prefix. The last step's time delta and the network the
 * machine was coupled into are kept for subclasses.
 *
 * <p>Concrete machines supply their heat capacity, their insulation, and their
 * own behaviour around each step.
 */
public abstract class HeatedMachineBlockEntity extends MemberBlockEntity {

    /**
     * Prefix for the node's saved fields; loading reads the temperature back from "node.t".
     */
    private static final String NODE = "node.";

    private @Nullable ThermalNode node;

    protected final DiagnosticSink diagnostics = new DiagnosticSink();
    protected double lastDt;
    protected @Nullable ThermalNetwork network;

    protected HeatedMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Heat capacity of the chamber, J/K. */
    protected abstract double heatCapacity();

    /** Conductance through the walls to the outside, W/K. */
    protected abstract double insulation();

    /** Conductance across a contact face, in watts per kelvin. Subclasses may override this. */
    protected double contact() {
        return PlateBlock.CONTACT_CONDUCTANCE;
    }

    private ThermalNode newNode(double kelvin) {
        // The node id is the packed block position narrowed to int.
        return ThermalNode.mass((int) worldPosition.asLong(), heatCapacity(), kelvin);
    }

    @Override
    protected void initialise(ServerLevel level) {
        // A node restored by loadAdditional is kept; only a machine with no saved node starts at
        // the local ambient temperature.
        if (node == null) {
            node = newNode(EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition)));
        }
    }

    @Override
    public ThermalNode node() {
        if (node == null) {
            // Before initialise or a successful load there is no node, and any thermal use fails
            // here.
            throw new IllegalStateException("machine at " + worldPosition + " used before it loaded");
        }
        return node;
    }

    @Override
    public double contactConductance() {
        return contact();
    }

    @Override
    public void coupleSurroundings(ThermalNetwork net) {
        // The network is recorded even when there is no level to sample ambient from.
        network = net;
        if (level == null) {
            return;
        }
        double ambient = EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition));
        // Ambient is sampled again on every coupling. The reservoir takes the same narrowed
        // position id as the machine's own node.
        net.link(node(), net.add(ThermalNode.reservoir((int) worldPosition.asLong(), ambient)),
                insulation());
    }

    @Override
    public void beforeStep(double dt) {
        lastDt = dt;
    }

    /**
     * Push a stack into a neighbouring inventory below, then each horizontal side.
     * Returns whatever did not fit.
     */
    protected ItemStack eject(ItemStack stack) {
        if (stack.isEmpty() || level == null) {
            return stack;
        }
        // Below is tried first, then north, south, east and west. The loop stops as soon as
        // everything has been placed.
        for (Direction d : new Direction[] {Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            var c = HopperBlockEntity.getContainerAt(level, worldPosition.relative(d));
            if (c != null) {
                // Items enter through the container's face toward this machine. The remainder
                // carries on to the next side.
                stack = HopperBlockEntity.addItem(null, c, stack, d.getOpposite());
            }
            if (stack.isEmpty()) {
                break;
            }
        }
        return stack;
    }

    protected void drop(ItemStack stack) {
        if (level != null && !stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(),
                    worldPosition.getY(), worldPosition.getZ(), stack);
        }
    }

    /** Print one grade's chamber-temperature read-out. */
    protected void reportTemperature(Consumer<Component> out, int grade, String key) {
        SurveyReading r = SurveyReading.measure(node().temperature(), grade, worldPosition.asLong());
        out.accept(Component.translatable(key, Readouts.est(r), Readouts.unc(r), Readouts.celsius(r)));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (node != null) {
            node.save(ValueState.writer(output), NODE);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // NaN means no node was saved, and node is left as it was. Only the temperature is read
        // back here.
        double t = ValueState.reader(input).getDouble(NODE + "t", Double.NaN);
        if (!Double.isNaN(t)) {
            node = newNode(t);
        }
    }
}
