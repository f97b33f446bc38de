/*
 * Turns the temperature difference between the member on the block's facing side (hot) and the
 * member directly opposite (cold) into stored energy. Each attach looks both neighbours up in the
 * supplied member map and, only if both have a thermal node, builds a gradient engine between them
 * whose work is written into a small energy buffer. After every step the buffer is emptied as far
 * as the power store has room. Only the buffer is saved; the engine and node references live only
 * until the next attach rebuilds them.
 */
package dev.differential.mod.works.electric;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.electric.EnergyBuffer;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.thermal.GradientEngine;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;
import dev.differential.mod.works.WorksPower;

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
 * A thermal-to-electric engine running between the member on its facing side
 * (hot) and the member opposite (cold). Work goes into a buffer that feeds the
 * block's power store.
 */
public final class ThermocoupleBlockEntity extends ElectricMemberBlockEntity {

    /**
     * Passed to the engine as its conductance together with CARNOT_FRACTION; both are fixed for
     * every thermocouple.
     */
    public static final double CONDUCTANCE = 30.0;
    /** Fraction of the Carnot efficiency the engine reaches. */
    public static final double CARNOT_FRACTION = 0.16;
    /**
     * STORE and RATE go to the base constructor as its first and third sizing arguments, with 0
     * between them.
     */
    public static final int STORE = 10_000;
    public static final int RATE = 500;
    private static final String KEY = "tc.";

    /**
     * Receives the engine's work and holds it until afterStep moves it into power; it keeps its
     * content across saves under the "tc." prefix.
     */
    private final EnergyBuffer buffer = new EnergyBuffer(1_000);
    /**
     * Wiring problems from the last attach; cleared on every attach and sent with each report.
     */
    private final DiagnosticSink wiring = new DiagnosticSink();
    /**
     * Null whenever the last attach failed; output() then reads 0 and report skips the engine
     * lines.
     */
    private @org.jspecify.annotations.Nullable GradientEngine cycle;
    private @org.jspecify.annotations.Nullable ThermalNode hot;
    private @org.jspecify.annotations.Nullable ThermalNode cold;

    public ThermocoupleBlockEntity(BlockPos pos, BlockState state) {
        super(WorksPower.THERMOCOUPLE_BLOCK_ENTITY.get(), pos, state, STORE, 0, RATE);
    }

    @Override public GridMember.Role gridRole() {
        return GridMember.Role.SOURCE;
    }

    /** Hot side is the facing direction; cold opposes it. */
    private Direction hotFace() {
        return getBlockState().getValue(PowerMemberBlock.FACING);
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Dropping the old engine and nodes first means a failed attach leaves nothing from an
        // earlier wiring behind.
        cycle = null;
        hot = null;
        cold = null;
        wiring.clear();
        Member h = members.apply(worldPosition.relative(hotFace()).asLong());
        Member c = members.apply(worldPosition.relative(hotFace().getOpposite()).asLong());
        // Both neighbours must exist and carry a thermal node; if either is missing, no engine is
        // built and NOT_CONNECTED is recorded.
        if (h == null || c == null || h.node() == null || c.node() == null) {
            wiring.report(DiagnosticCode.NOT_CONNECTED, 0);
            return;
        }
        hot = h.node();
        cold = c.node();
        cycle = inst.thermal().engine(hot, cold, CONDUCTANCE, CARNOT_FRACTION,
                Double.POSITIVE_INFINITY);
        cycle.setOutput(buffer);
    }

    @Override
    public void afterStep() {
        // Asks the buffer for at most the store's free room, so energy that does not fit stays
        // buffered for later steps instead of being lost.
        power.fill(buffer.takeWhole(power.room()));
        // The working look needs a work rate above 1.0, so a very small gradient does not show the
        // block as running.
        showWorking(cycle != null && cycle.workRate() > 1.0);
    }

    public double output() {
        return cycle == null ? 0 : cycle.workRate();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Only the buffer is persisted; the engine and nodes come back through attach.
        buffer.save(ValueState.writer(out), KEY);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        buffer.load(ValueState.reader(in), KEY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.thermocouple", fmt(output()),
                GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        if (cycle != null && hot != null && cold != null) {
            // Each temperature goes through SurveyReading with the report grade and the
            // neighbour's position, giving the estimate and uncertainty shown for that side.
            var h = SurveyReading.measure(hot.temperature(), grade,
                    worldPosition.relative(hotFace()).asLong());
            var c = SurveyReading.measure(cold.temperature(), grade,
                    worldPosition.relative(hotFace().getOpposite()).asLong());
            out.accept(Component.translatable("message.differential.field_kit.engine_flow",
                    Readouts.est(h), Readouts.unc(h), Readouts.est(c), Readouts.unc(c),
                    fmt(cycle.heatInRate()), fmt(cycle.workRate()), fmt(cycle.rejectRate())));
            sendDiagnostics(cycle.diagnostics(), out);
        }
        // Sent even when no engine exists, so a missing neighbour shows up as NOT_CONNECTED.
        sendDiagnostics(wiring, out);
        GridReport.report(level, worldPosition, out);
    }
}
