package dev.differential.mod.works.electric;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.topology.Member;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.kinetic.Drivetrain;
import dev.differential.mod.works.WorksPower;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Mechanical input for the power grid: turns kinetic energy from a drivetrain flywheel into grid
 * power.
 *
 * <p>Each step it extracts up to {@link #MAX_POWER} watts from the flywheel through
 * {@link FlywheelBlockEntity#flywheel()}, converts it at {@link #EFFICIENCY} and fills its store with
 * the whole joules, carrying the fraction to the next step.
 */
public final class DynamoBlockEntity extends ElectricMemberBlockEntity {

    /** Peak conversion rate in watts. */
    public static final double MAX_POWER = 4_000;
    /** Kinetic-to-electric conversion efficiency. */
    public static final double EFFICIENCY = 0.9;
    /** Internal energy store in joules. */
    public static final int STORE = 10_000;
    /** Per-tick grid export ceiling in joules. */
    public static final int RATE = 400;

    private final DiagnosticSink wiring = new DiagnosticSink();
    /** The drivetrain flywheel found on attach, or null when none. */
    private @Nullable FlywheelBlockEntity source;
    /** Converted energy not yet whole in the store (fractional joules). */
    private double carry;
    /**
     * Rates from the last step in watts, reset at the start of every step. They feed the report
     * and the animation.
     */
    private double drawRate;
    private double outputRate;

    public DynamoBlockEntity(BlockPos pos, BlockState state) {
        super(WorksPower.DYNAMO_BLOCK_ENTITY.get(), pos, state, STORE, 0, RATE);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SOURCE;
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Each attach resolves the flywheel afresh; with none found the dynamo stays idle and
        // reports NOT_CONNECTED.
        wiring.clear();
        source = Drivetrain.findAny(worldPosition, members);
        if (source == null) {
            wiring.report(DiagnosticCode.NOT_CONNECTED, 0);
        }
    }

    @Override
    public void beforeStep(double dt) {
        outputRate = 0;
        drawRate = 0;
        if (source == null || dt <= 0) {
            return;
        }
        // Draw only as much from the wheel as the store can still take after conversion.
        double want = Math.min(MAX_POWER * dt, (power.room() - carry) / EFFICIENCY);
        double drawn = want > 0 ? source.flywheel().extract(want) : 0;
        carry += drawn * EFFICIENCY;
        int whole = (int) Math.floor(carry);
        // Only whole joules enter the store. Whatever the store accepts is subtracted, and the
        // fraction waits in carry for the next step.
        carry -= power.fill(whole);
        drawRate = drawn / dt;
        outputRate = drawn * EFFICIENCY / dt;
    }

    @Override
    public void afterStep() {
        // Spins at no less than 0.35 rps while producing, so a slow wheel still shows motion.
        setAnimation(outputRate > 1 && source != null ? (float) Math.max(0.35, source.rps()) : 0);
        showWorking(outputRate > 1);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.dynamo",
                fmt(drawRate), fmt(outputRate), GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        sendDiagnostics(wiring, out);
        GridReport.report(level, worldPosition, out);
    }
}
