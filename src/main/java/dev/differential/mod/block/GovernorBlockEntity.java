/*
 * Regulates a valve that carries heat between the node behind the block and the node in front of
 * it. A Governor steers the front node's temperature towards a setpoint. The attach step creates
 * the link at the governor's current opening. Each beforeStep then resets the link's conductance
 * to MAX_CONDUCTANCE times the governor's output for the front node's temperature. The opening
 * also drives the animation and the heat-flow estimate in the report. Only the governor's state is
 * saved, while the network, link and nodes are rebuilt on every attach.
 */
package dev.differential.mod.block;

import dev.differential.core.Installation;
import dev.differential.core.control.Governor;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.state.MapState;
import dev.differential.core.thermal.ThermalLink;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A valve linking the node behind it to the node ahead of it, opened by a governor that steers the front node
 * towards a setpoint.
 */
public final class GovernorBlockEntity extends MemberBlockEntity {

    /** Conductance of the fully open valve. */
    public static final double MAX_CONDUCTANCE = 60.0;

    /**
     * Compared with target.temperature(), so it shares the units of node temperatures.
     */
    public static final double DEFAULT_SETPOINT = 750.0;

    private static final String KEY = "governor.";

    private final Governor governor = new Governor(DEFAULT_SETPOINT);

    private @Nullable ThermalNetwork network;

    /**
     * The link whose conductance beforeStep rewrites. It is null whenever attach could not link
     * two distinct nodes.
     */
    private @Nullable ThermalLink valve;

    private @Nullable ThermalNode source;

    private @Nullable ThermalNode target;

    public GovernorBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.GOVERNOR_BLOCK_ENTITY.get(), pos, state);
    }

    private Direction front() {
        return getBlockState().getValue(GovernorBlock.FACING);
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
    public void attach(Installation inst, LongFunction<Member> members) {
        // Clears the old references so a failed attach leaves the valve inert, and beforeStep and
        // report see an unlinked governor.
        network = null;
        valve = null;
        source = null;
        target = null;
        Member back = members.apply(worldPosition.relative(front().getOpposite()).asLong());
        Member ahead = members.apply(worldPosition.relative(front()).asLong());
        // Both neighbours need nodes and must not share the same node, because a link from a node
        // to itself would carry no heat.
        if (back == null || ahead == null || back.node() == null || ahead.node() == null
                || back.node() == ahead.node()) {
            return;
        }
        source = back.node();
        target = ahead.node();
        network = inst.thermal();
        // Starts at the opening restored by loadAdditional, so a reload does not jump the valve
        // back to a default.
        valve = network.link(source, target, MAX_CONDUCTANCE * governor.opening());
    }

    @Override
    public void beforeStep(double dt) {
        if (network == null || valve == null || target == null) {
            return;
        }
        // Runs before each step, so that step uses a conductance computed from the front node's
        // temperature before the step starts.
        network.setConductance(valve, MAX_CONDUCTANCE * governor.update(dt, target.temperature()));
    }

    @Override
    public void afterStep() {
        // An opening of 0 gives 0.3, and full opening gives 2.0. An unlinked valve stays still.
        setAnimation(valve == null ? 0.0f : (float) (0.3 + 1.7 * governor.opening()));
        setChanged();
    }

    /** Nudges the setpoint, clamped to [300, 1500]; returns the new value. */
    double adjustSetpoint(double delta) {
        // For example, a setpoint of 1450 nudged by +100 is clamped to 1500.
        governor.setSetpoint(Math.max(300.0, Math.min(1500.0, governor.setpoint() + delta)));
        setChanged();
        return governor.setpoint();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Saves through a scratch map with no prefix, then copies it across with the "governor."
        // prefix. loadAdditional reads that prefix directly.
        MapState s = new MapState();
        governor.save(s, "");
        s.copyTo(ValueState.writer(output), KEY);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        governor.load(ValueState.reader(input), KEY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.governor",
                fmt(governor.setpoint()), fmt(governor.opening() * 100)));
        if (target == null || source == null) {
            out.accept(Component.translatable("message.differential.field_kit.governor_unlinked")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        SurveyReading r = SurveyReading.measure(target.temperature(), grade,
                worldPosition.relative(front()).asLong());
        // Heat flow through the valve at its current opening.
        double flow = MAX_CONDUCTANCE * governor.opening() * (source.temperature() - target.temperature());
        out.accept(Component.translatable("message.differential.field_kit.governor_flow",
                Readouts.est(r), Readouts.unc(r), fmt(flow)));
    }
}
