package dev.differential.mod.block.kinetic;

import dev.differential.core.topology.Member;
import dev.differential.mod.block.FlywheelBlockEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.LongFunction;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** Follows the line of shafts and gearboxes from a position out to the flywheel that feeds it.
 *  A shaft only passes the line on along its own axis, a gearbox passes it on to every side but
 *  the one it was entered from, and anything else ends that branch. The search gives up after
 *  {@link #MAX_LINKS} shafts and gearboxes. */
public final class Drivetrain {
    public static final int MAX_LINKS = 64;

    private Drivetrain() {}

    private record Step(BlockPos pos, Direction travel) {}

    /** The flywheel the line from {@code from} leads to, starting out through the {@code faces}, or null. */
    public static @Nullable FlywheelBlockEntity find(BlockPos from, Predicate<Direction> faces, LongFunction<Member> members) {
        ArrayDeque<Step> queue = new ArrayDeque<>();
        Set<Long> seen = new HashSet<>();
        // The start position is marked seen first, so a loop of gearboxes can never lead the
        // search back through the block that asked.
        seen.add(from.asLong());
        for (Direction d : Direction.values()) {
            if (faces.test(d)) queue.add(new Step(from.relative(d), d));
        }
        int links = 0;
        // Only shafts and gearboxes count towards MAX_LINKS; a flywheel found before the limit is
        // hit is still returned, but one that lies further along the line is not found.
        while (!queue.isEmpty() && links < MAX_LINKS) {
            Step s = queue.poll();
            // The same position can be queued twice, for example next to two gearboxes. Only the
            // first visit counts, which also breaks cycles.
            if (!seen.add(s.pos().asLong())) continue;
            Member m = members.apply(s.pos().asLong());
            if (m instanceof FlywheelBlockEntity f) return f;
            if (m instanceof ShaftBlockEntity shaft) {
                // A shaft entered across its axis ends this branch and is not counted as a link.
                if (shaft.axis() != s.travel().getAxis()) continue;
                links++;
                queue.add(new Step(s.pos().relative(s.travel()), s.travel()));
            } else if (m instanceof GearboxBlockEntity) {
                links++;
                for (Direction d : Direction.values()) {
                    // Not back the way the line came in, so a gearbox never sends the search
                    // straight back into the block that reached it.
                    if (d != s.travel().getOpposite()) queue.add(new Step(s.pos().relative(d), d));
                }
            }
        }
        return null;
    }

    /** The flywheel reached through any face (a gearbox's view of the source). */
    public static @Nullable FlywheelBlockEntity findAny(BlockPos from, LongFunction<Member> members) {
        return find(from, d -> true, members);
    }
}
