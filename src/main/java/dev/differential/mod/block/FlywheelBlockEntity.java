/*
 * Holds a kinetic-energy store in a block entity that registers itself with the installation on
 * each attach. Friction heat is sent into an adjacent plate's node if there is one. The wheel's
 * fill fraction drives both the spin animation and the report. The wheel's energy is saved and
 * loaded under the "flywheel." prefix. The entity is marked changed after every step so the stored
 * energy is saved.
 */
package dev.differential.mod.block;

import dev.differential.core.Installation;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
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

/** Flywheel storing kinetic energy; its spin speed follows how full it is. */
public final class FlywheelBlockEntity extends MemberBlockEntity {

    /** Energy capacity of the wheel. */
    public static final double CAPACITY = 200_000.0;

    /** Bearing friction rate. */
    public static final double FRICTION_RATE = 0.02;

    /** Animation cap: a full bank draws this many rotations per second. */
    public static final double MAX_RPS = 1.6;

    private static final String KEY = "flywheel.";

    /**
     * One wheel for the entity's lifetime. It is re-added to the installation on every attach, not
     * rebuilt.
     */
    private final Flywheel flywheel = new Flywheel(CAPACITY, FRICTION_RATE);

    /**
     * Set by the most recent attach. It only chooses which friction message report shows.
     */
    private boolean frictionRouted;

    public FlywheelBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.FLYWHEEL_BLOCK_ENTITY.get(), pos, state);
    }

    public Flywheel flywheel() {
        return flywheel;
    }

    /** Per-second animation spin; speed reads through the bank's (square-rooted) fill. */
    public double rps() {
        // The square root makes speed grow fastest near empty. For example, a fill of 0.25 gives
        // 1.6 × 0.5 = 0.8 rps. The max guard keeps a negative fill from producing NaN.
        return MAX_RPS * Math.sqrt(Math.max(0.0, flywheel.fillFraction()));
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
        inst.add(flywheel);
        // Friction heat goes to a neighbouring plate, preferring a cold plate.
        PlateBlockEntity target = null;
        // Scans faces in Direction.values() order. The first plate found is kept unless a later
        // cold plate replaces it, so the last cold plate seen wins.
        for (Direction d : Direction.values()) {
            if (members.apply(worldPosition.relative(d).asLong()) instanceof PlateBlockEntity p
                    && (target == null || p.plate() instanceof ColdPlateBlock)) {
                target = p;
            }
        }
        if (target != null) {
            flywheel.dumpFrictionInto(inst.thermal(), target.node());
        } else {
            // With no neighbouring plate, the friction target is explicitly cleared, so a plate
            // removed since the last attach is no longer fed.
            flywheel.dumpFrictionInto(null, null);
        }
        frictionRouted = target != null;
    }

    @Override
    public void afterStep() {
        setAnimation((float) rps());
        // Marks the entity changed every step, so the changing energy is saved.
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        flywheel.save(ValueState.writer(output), KEY);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        flywheel.load(ValueState.reader(input), KEY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.flywheel",
                fmt(flywheel.energy() / 1000.0), fmt(CAPACITY / 1000.0), fmt(flywheel.fillFraction() * 100.0)));
        out.accept(Component.translatable(frictionRouted
                ? "message.differential.field_kit.friction_routed"
                : "message.differential.field_kit.friction_lost"));
    }
}
