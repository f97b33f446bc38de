/*
 * Runs a pump or turbine as two small water junctions, an inlet behind the block and an outlet in
 * front, joined by a FluidMachine in the installation's fluid network. The junctions are created
 * at ambient temperature on initialise, unless loading already rebuilt them from saved
 * temperatures. Each attach builds a new machine, re-applies the stored throttle and couples any
 * flywheel found off the flow axis. After each step the machine's flow rate drives the animation,
 * and the throttle is stepped through fixed presets and saved with the nodes.
 */
package dev.differential.mod.block.fluid;

import dev.differential.core.Installation;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.fluid.FluidMachine;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.state.StateReader;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.block.kinetic.Drivetrain;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.ValueState;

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
 * A pump or turbine — its own inlet and outlet water nodes, joined to the network through one
 * {@link FluidMachine}. Inlet faces behind, outlet faces front.
 */
public final class HydraulicMachineBlockEntity extends MemberBlockEntity {

    /** Throttle presets stepped through by {@link #cycleThrottle}. */
    private static final double[] THROTTLE_STEPS = {1.0, 0.5, 0.25, 0.0};

    /**
     * Inlet and outlet stay null until initialise or a load with saved temperatures creates them.
     */
    private @Nullable FluidNode inlet;
    private @Nullable FluidNode outlet;
    /**
     * Null until attach; report and afterStep treat a null machine as zero flow and zero work.
     */
    private @Nullable FluidMachine machine;
    /**
     * Kept here because the machine is recreated on each attach; clamped to 0..1 on load.
     */
    private double throttle = 1.0;

    public HydraulicMachineBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.HYDRAULIC_MACHINE_BLOCK_ENTITY.get(), pos, state);
    }

    private HydraulicMachineBlock block() {
        return (HydraulicMachineBlock) getBlockState().getBlock();
    }

    private Direction front() {
        return getBlockState().getValue(HydraulicMachineBlock.FACING);
    }

    /**
     * Junction at the block's centre height with MACHINE_VOLUME, keyed by the position's long
     * value cast to int.
     */
    private FluidNode newWater(double kelvin) {
        return FluidNode.junction((int) worldPosition.asLong(), worldPosition.getY() + 0.5,
                FluidSpecs.MACHINE_VOLUME, kelvin);
    }

    @Override
    protected void initialise(ServerLevel level) {
        double ambient = EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition));
        // Only missing nodes are filled, so temperatures restored by loadAdditional are kept.
        if (inlet == null) inlet = newWater(ambient);
        if (outlet == null) outlet = newWater(ambient);
    }

    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    @Override
    public double contactConductance() {
        return 0.0;
    }

    @Override
    public @Nullable FluidNode fluidNode(long towards) {
        // Facing north, the north neighbour gets the outlet and the south neighbour the inlet;
        // east, west, up and down get null, so those sides carry no water.
        if (towards == worldPosition.relative(front()).asLong()) return outlet;
        if (towards == worldPosition.relative(front().getOpposite()).asLong()) return inlet;
        return null;
    }

    @Override
    public double fluidConductance(long towards) {
        return FluidSpecs.MACHINE_CONDUCTANCE;
    }

    @Override
    public void attach(dev.differential.core.Installation inst, LongFunction<Member> members) {
        // Without both nodes there is nothing to connect, so no machine is built.
        if (inlet == null || outlet == null) return;
        boolean pump = block().kind() == FluidMachine.Kind.PUMP;
        machine = inst.fluid().machine(block().kind(), inlet, outlet, FluidSpecs.MACHINE_CONDUCTANCE,
                pump ? FluidSpecs.PUMP_HEAD : FluidSpecs.TURBINE_HEAD,
                pump ? FluidSpecs.PUMP_EFFICIENCY : FluidSpecs.TURBINE_EFFICIENCY);
        // The new machine starts from the throttle saved on this block, not from a default.
        machine.setThrottle(throttle);
        // a flywheel found off the flow axis is coupled to this machine
        Direction.Axis through = front().getAxis();
        // The filter only accepts directions whose axis differs from the facing axis, so a
        // flywheel in line with the inlet or outlet is never coupled.
        FlywheelBlockEntity f = dev.differential.mod.block.kinetic.Drivetrain.find(worldPosition,
                d -> d.getAxis() != through, members);
        if (f != null) machine.setFlywheel(f.flywheel());
    }

    @Override
    public void afterStep() {
        // Spin speed is five times the absolute flow, capped at 3: flow 0.2 gives 1.0, and flow
        // 0.8 would give 4 but is capped.
        setAnimation(machine == null ? 0f : (float) Math.min(3.0, Math.abs(machine.flowRate()) * 5.0));
    }

    /** Step to the next throttle preset. Returns the new setting. */
    double cycleThrottle() {
        // Presets cycle 1.0, 0.5, 0.25, 0.0, then back to 1.0; a throttle matching no preset
        // within 1e-6, such as 0.7, falls back to 1.0.
        double next = THROTTLE_STEPS[0];
        for (int i = 0; i < THROTTLE_STEPS.length; i++) {
            if (Math.abs(THROTTLE_STEPS[i] - throttle) < 1e-6) {
                next = THROTTLE_STEPS[(i + 1) % THROTTLE_STEPS.length];
                break;
            }
        }
        throttle = next;
        // A live machine gets the new setting at once; otherwise the next attach applies it.
        if (machine != null) machine.setThrottle(next);
        setChanged();
        return next;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("throttle", throttle);
        // The nodes are written under the "in." and "out." prefixes, which loadAdditional reads
        // back by their temperature keys.
        if (inlet != null) inlet.save(ValueState.writer(output), "in.");
        if (outlet != null) outlet.save(ValueState.writer(output), "out.");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        StateReader r = ValueState.reader(input);
        // A missing key gives full throttle.
        throttle = Math.max(0, Math.min(1, r.getDouble("throttle", 1.0)));
        double ti = r.getDouble("in.t", Double.NaN);
        double to = r.getDouble("out.t", Double.NaN);
        // Each node is rebuilt fresh at its saved temperature; if the key is absent the node is
        // left as it was, and initialise creates it at ambient when still null.
        if (!Double.isNaN(ti)) inlet = newWater(ti);
        if (!Double.isNaN(to)) outlet = newWater(to);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        boolean pump = block().kind() == FluidMachine.Kind.PUMP;
        // The flow rate is scaled by 1000 before it is shown to one decimal.
        double flow = (machine == null ? 0.0 : machine.flowRate()) * 1000.0;
        // Only the magnitude of the work rate is shown, so pumps and turbines both read positive.
        double work = machine == null ? 0.0 : Math.abs(machine.workRate());
        out.accept(Component.translatable(
                pump ? "message.differential.field_kit.pump" : "message.differential.field_kit.turbine",
                fmt(throttle * 100.0), String.format("%.1f", flow), fmt(work)));
        // Diagnostics exist only once attach has built a machine.
        if (machine != null) sendDiagnostics(machine.diagnostics(), out);
    }
}
