/*
 * Runs a gradient engine that draws heat from the node on the block's facing side and rejects it
 * to the node on the opposite side. It sends the work to a flywheel found on one of the other four
 * faces. Each attach throws away the previous engine and builds a new one from the shared network.
 * The durable record is the MapState, not the engine: attach loads the engine from it, and
 * afterStep writes the engine back into it. Throttle changes, seal repair, saving, loading and the
 * field-kit report all read or update that map. This lets the settings outlive rebuilds and
 * unattached periods.
 */
package dev.differential.mod.block;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.state.MapState;
import dev.differential.core.state.StateReader;
import dev.differential.core.thermal.GradientEngine;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.kinetic.Drivetrain;
import dev.differential.mod.sim.Readouts;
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

/** Gradient engine between a hot and a cold face, driving an adjacent flywheel. */
public final class EngineBlockEntity extends MemberBlockEntity {

    public static final double CONDUCTANCE = 40.0;

    public static final double CARNOT_FRACTION = 0.50;

    /** Discrete throttle settings, cycled in order. */
    private static final double[] THROTTLE_STEPS = {1.0, 0.75, 0.50, 0.25, 0.0};

    private static final String KEY = "engine.";

    /**
     * Holds the persisted engine values with no prefix, including "thr", "wear" and "fault". Only
     * saveAdditional adds the "engine." prefix.
     */
    private final MapState state = new MapState();

    /**
     * Wiring problems found in attach, kept apart from the engine's own diagnostics and cleared on
     * every attach.
     */
    private final DiagnosticSink wiring = new DiagnosticSink();

    private @Nullable GradientEngine engine;

    private @Nullable ThermalNode hot;

    private @Nullable ThermalNode cold;

    /** The driven wheel, found at attach. */
    private @Nullable FlywheelBlockEntity drive;

    public EngineBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.ENGINE_BLOCK_ENTITY.get(), pos, state);
    }

    private Direction hotFace() {
        return getBlockState().getValue(GradientEngineBlock.FACING);
    }

    private double rating() {
        return ((GradientEngineBlock) getBlockState().getBlock()).ratedMaxHot();
    }

    /**
     * Has no node of its own and zero contact conductance. It takes part in the network only
     * through the engine built in attach.
     */
    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    @Override
    public double contactConductance() {
        return 0.0;
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Clears everything first, so a failed attach leaves no link to a stale engine, nodes or
        // wheel.
        engine = null;
        hot = null;
        cold = null;
        drive = null;
        wiring.clear();
        Member h = members.apply(worldPosition.relative(hotFace()).asLong());
        Member c = members.apply(worldPosition.relative(hotFace().getOpposite()).asLong());
        // Both neighbours must exist and both must have a node. Otherwise the failure is reported
        // as NOT_CONNECTED and no engine is built.
        if (h == null || c == null || h.node() == null || c.node() == null) {
            wiring.report(DiagnosticCode.NOT_CONNECTED, 0);
            return;
        }
        hot = h.node();
        cold = c.node();
        engine = inst.thermal().engine(hot, cold, CONDUCTANCE, CARNOT_FRACTION, rating());
        // Restores throttle, wear and fault from the map into the new engine before it runs.
        engine.load(state, "");
        // Look for a flywheel on the faces off the hot–cold axis.
        Direction.Axis through = hotFace().getAxis();
        // Only faces whose axis differs from the hot–cold axis are searched. For example, a
        // north-facing hot side (Z axis) searches east, west, up and down.
        FlywheelBlockEntity flywheel = Drivetrain.find(worldPosition, d -> d.getAxis() != through, members);
        drive = flywheel;
        if (flywheel != null) {
            engine.setOutput(flywheel.flywheel());
        } else {
            // The engine still runs without a wheel. The missing output is recorded as NO_OUTPUT.
            wiring.report(DiagnosticCode.NO_OUTPUT, 0);
        }
    }

    @Override
    public void afterStep() {
        if (engine != null) {
            // Copies the engine's live values back into the map, so cycleThrottle, replaceSeal,
            // report and saving see this step's values.
            engine.save(state, "");
        }
        // Animates only while work reaches a wheel.
        boolean working = engine != null && drive != null && engine.workRate() > 1;
        // A turning wheel is drawn at no less than 0.35 rps. For example, a drive rps of 0.1 shows
        // as 0.35.
        setAnimation(working ? (float) Math.max(0.35, drive.rps()) : 0.0f);
    }

    /** Cycles the throttle one notch; returns the new setting as a fraction. */
    public double cycleThrottle() {
        double current = state.getDouble("thr", 1.0);
        double next = THROTTLE_STEPS[0];
        // Matches within 1e-6 to allow for rounding in the stored double, then moves to the next
        // step. For example, 0.75 gives 0.50, and 0.0 wraps to 1.0. A value not found in the list
        // leaves next at 1.0.
        for (int i = 0; i < THROTTLE_STEPS.length; i++) {
            if (Math.abs(THROTTLE_STEPS[i] - current) < 1.0e-6) {
                next = THROTTLE_STEPS[(i + 1) % THROTTLE_STEPS.length];
                break;
            }
        }
        state.putDouble("thr", next);
        if (engine != null) {
            // Also stored in the map, so an unattached block still keeps the setting for the next
            // attach.
            engine.setThrottle(next);
        }
        setChanged();
        return next;
    }

    /** Replaces the seal; false if there was neither wear nor a fault. */
    public boolean replaceSeal() {
        // The repair is refused only when wear is zero or below and no fault is set.
        if (state.getDouble("wear", 0.0) <= 0.0 && !state.getBoolean("fault", false)) {
            return false;
        }
        if (engine != null) {
            engine.replaceSeal();
            engine.save(state, "");
        } else {
            // Unattached: rehydrate into a scratch engine, repair there, and save back.
            GradientEngine detached = detached(state, "");
            detached.replaceSeal();
            detached.save(state, "");
        }
        setChanged();
        return true;
    }

    /** Builds a network-detached engine from saved state alone. */
    private static GradientEngine detached(StateReader from, String prefix) {
        // The placeholder reservoirs at 1.0 and 0.0 and the rating of 1000.0 only satisfy the
        // constructor. The engine is used purely to read and write state, never stepped.
        ThermalNetwork scratch = new ThermalNetwork(1);
        GradientEngine e = scratch.engine(ThermalNode.reservoir(0, 1.0), ThermalNode.reservoir(1, 0.0),
                CONDUCTANCE, CARNOT_FRACTION, 1000.0);
        e.load(from, prefix);
        return e;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        state.copyTo(ValueState.writer(output), KEY);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Reads the "engine." keys through a detached engine and writes them back into the map
        // with no prefix. The map is rebuilt from what GradientEngine's load and save handle.
        detached(ValueState.reader(input), KEY).save(state, "");
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Values shown as percentages are stored as fractions. For example, a throttle of 0.5
        // reads as 50.
        out.accept(Component.translatable("message.differential.field_kit.engine",
                fmt(state.getDouble("thr", 1.0) * 100.0),
                fmt(state.getDouble("wear", 0.0) * 100.0),
                fmt(rating())));
        // Live temperatures and flows are shown only when attach succeeded. Wiring diagnostics are
        // always sent.
        if (engine != null && hot != null && cold != null) {
            SurveyReading h = SurveyReading.measure(hot.temperature(), grade, worldPosition.relative(hotFace()).asLong());
            SurveyReading c = SurveyReading.measure(cold.temperature(), grade, worldPosition.relative(hotFace().getOpposite()).asLong());
            out.accept(Component.translatable("message.differential.field_kit.engine_flow",
                    Readouts.est(h), Readouts.unc(h), Readouts.est(c), Readouts.unc(c),
                    fmt(engine.heatInRate()), fmt(engine.workRate()), fmt(engine.rejectRate())));
            sendDiagnostics(engine.diagnostics(), out);
        }
        sendDiagnostics(wiring, out);
    }
}
