/*
 * Every ten game ticks the motor searches outward from its six neighbours for up to 64 connected
 * belt blocks and charges 20 stored energy per belt found. If it can pay the whole cost and has no
 * redstone signal, it calls drive on each belt's block entity with the current game time. The
 * number of belts run is kept in driven for the field report, and the block's lit state follows
 * whether that pulse ran. On the grid it acts as a sink.
 */
package dev.differential.mod.works.logistics;

import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.device.DeviceBlock;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PoweredBlockEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** The electric driver of a contiguous belt line. */
public final class BeltMotorBlockEntity extends PoweredBlockEntity {
    /**
     * Upper bound on the search in line(), and so on both the belts one motor can run and the most
     * one pulse can cost (64 * 20 = 1280).
     */
    public static final int MAX_BELTS = 64;
    private static final int PULSE = 10; // ticks
    /**
     * Energy drained for each belt on every pulse that runs.
     */
    private static final int PER_BELT = 20;

    /**
     * Set on each pulse; zero when the motor was idle, underpowered or signalled.
     */
    private int driven; // belts run this pulse

    public BeltMotorBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.MOTOR_BLOCK_ENTITY.get(), pos, state,
                8000, 400, 0);
    }

    @Override public GridMember.Role gridRole() { return GridMember.Role.SINK; }
    public int driven() { return driven; }

    @Override public void serverTick() {
        // Work is done only when game time is a multiple of PULSE, e.g. at ticks 100, 110, 120;
        // all other ticks return at once.
        if (level == null || level.getGameTime() % PULSE != 0) return;
        Set<BlockPos> line = line();
        int cost = line.size() * PER_BELT;
        // All or nothing: if the stored energy cannot cover every belt, nothing is drained and no
        // belt is driven, and any redstone signal on the motor also stops it.
        boolean running = !line.isEmpty() && power.stored() >= cost
                && !level.hasNeighborSignal(worldPosition);
        driven = running ? line.size() : 0;
        if (running) {
            power.drain(cost);
            long now = level.getGameTime();
            for (BlockPos p : line)
                if (level.getBlockEntity(p) instanceof ConveyorBeltBlockEntity belt) belt.drive(now);
        }
        // Runs on every pulse, so the lamp goes dark on the first pulse that fails.
        DeviceBlock.showLit(level, worldPosition, running);
    }

    /** The belt segments connected to this motor, found breadth-first
     *  from its neighbours and capped at {@link #MAX_BELTS}. */
    private Set<BlockPos> line() {
        Set<BlockPos> out = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (Direction d : Direction.values()) {
            BlockPos q = worldPosition.relative(d);
            if (Belts.isBelt(level, q) && out.add(q)) queue.add(q);
        }
        // Both the loop test and the inner test stop at MAX_BELTS, so the set never exceeds it;
        // the set's add also drops belts reached twice, so loops in the line do not requeue.
        while (!queue.isEmpty() && out.size() < MAX_BELTS) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos q = p.relative(d);
                if (out.size() < MAX_BELTS && Belts.isBelt(level, q) && out.add(q)) queue.add(q);
            }
        }
        return out;
    }

    @Override public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.belt_motor",
                driven, GridReport.watts(driven * (long) PER_BELT / PULSE),
                GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        GridReport.report(level, worldPosition, out);
    }
}
