package dev.differential.mod.works.electric;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.works.WorksPower;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An electric heater: the bridge from the joule ledger to the thermal network. Each step it drains
 * up to {@link #MAX_POWER} watts from its store and puts that heat into the thermal node of the
 * member its face points into.
 *
 * <p>The survey reports three states: no target (a wiring diagnostic), starved (the store ran dry),
 * and at-limit (the target has reached {@link #MAX_TEMPERATURE}).
 */
public final class HeaterBlockEntity extends ElectricMemberBlockEntity {

    /** Peak heat delivery in watts. */
    public static final double MAX_POWER = 3_000;
    /** Target temperature at which the heater stops delivering. */
    public static final double MAX_TEMPERATURE = 1_800;
    /** Internal energy store in joules. */
    public static final int STORE = 6_000;
    /** Per-tick grid import ceiling in joules. */
    public static final int RATE = 150;

    /**
     * Rebuilt on every attach; it holds only the NOT_CONNECTED case.
     */
    private final DiagnosticSink wiring = new DiagnosticSink();
    /** The thermal network and the node in the facing, both null until attach finds one. */
    private @Nullable ThermalNetwork network;
    private @Nullable ThermalNode target;
    private double heatRate;
    private boolean atLimit;

    public HeaterBlockEntity(BlockPos pos, BlockState state) {
        super(WorksPower.HEATER_BLOCK_ENTITY.get(), pos, state, STORE, RATE, 0);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    private Direction face() {
        return getBlockState().getValue(PowerMemberBlock.FACING);
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        wiring.clear();
        // Cleared first so a re-attach that finds nothing leaves no stale target behind.
        network = null;
        target = null;
        var m = members.apply(worldPosition.relative(face()).asLong());
        // The faced block must be a member with a thermal node. Electric members return a null
        // node, so a heater facing another electric machine reads as not connected.
        if (m == null || m.node() == null) {
            wiring.report(DiagnosticCode.NOT_CONNECTED, 0);
            return;
        }
        network = inst.thermal();
        target = m.node();
    }

    @Override
    public void beforeStep(double dt) {
        heatRate = 0;
        // Recomputed every step, so the heater resumes by itself once the target cools below
        // MAX_TEMPERATURE.
        atLimit = target != null && target.temperature() >= MAX_TEMPERATURE;
        if (network == null || target == null || atLimit || dt <= 0) {
            return;
        }
        // At dt 0.05 this asks for floor(150) = 150 J, the same as RATE. A low store yields less.
        int joules = power.drain((long) Math.floor(MAX_POWER * dt));
        if (joules > 0) {
            network.exchangeHeat(target, joules);
        }
        // Based on the joules actually drained, so a starved heater reads below MAX_POWER.
        heatRate = joules / dt;
    }

    @Override
    public void afterStep() {
        showWorking(heatRate > 1);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.heater",
                fmt(heatRate), fmt(MAX_POWER), GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        // Target, limit and starved lines appear only once attach has found a node.
        if (target != null) {
            // Survey-grade reading of the target's temperature.
            var r = SurveyReading.measure(target.temperature(), grade,
                    worldPosition.relative(face()).asLong());
            out.accept(Component.translatable("message.differential.field_kit.heater_target",
                    Readouts.est(r), Readouts.unc(r)));
            if (atLimit) {
                out.accept(Component.translatable("message.differential.field_kit.heater_limit", fmt(MAX_TEMPERATURE)));
            } else if (heatRate < 1) {
                out.accept(Component.translatable("message.differential.field_kit.heater_starved"));
            }
        }
        sendDiagnostics(wiring, out);
        GridReport.report(level, worldPosition, out);
    }
}
