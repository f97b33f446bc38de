package dev.differential.core.topology;

import dev.differential.core.Installation;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.thermal.ThermalNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongFunction;

/**
 * Automatic multiblock assembly: group touching installation members into
 * connected components and assemble each component into one
 * {@link Installation}.
 *
 * <p>One uniform rule, no per-machine wiring: every pair of touching
 * members that both carry thermal nodes conducts —
 * {@code g = min(contactConductance of each side)}, each side's value
 * possibly facing the specific neighbour ({@code towards}). Members handle
 * their own exchange with the world through
 * {@link Member#coupleSurroundings}.
 *
 * <p>Fluid members: touching members' fluid nodes link when each side's
 * conductance toward the neighbour is positive.
 */
public final class InstallationBuilder {

    private InstallationBuilder() {}

    /**
     * One assembled component: the running network, its members and the
     * neighbouring positions that are not members.
     */
    public record Built(Installation installation, List<Member> members,
            long[] boundary) {}

    /**
     * Assemble all components among {@code members}.
     *
     * @param neighbours positions an installation position can touch
     */
    public static List<Built> build(Collection<? extends Member> members,
            LongFunction<long[]> neighbours, int maxSubsteps) {
        Map<Long, Member> byPos = new LinkedHashMap<>();
        // On a repeated position the first member wins; later members at that position are left
        // out of every component.
        for (Member m : members) byPos.putIfAbsent(m.position(), m);

        List<Built> out = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (Member start : byPos.values()) {
            // Positions are marked when queued, so a member already reached by an earlier flood is
            // never the start of a second component.
            if (!seen.add(start.position())) continue;
            // Flood-fill the component over touching positions, noting the
            // non-member boundary positions on the way.
            List<Member> group = new ArrayList<>();
            Set<Long> boundary = new LinkedHashSet<>();
            ArrayDeque<Member> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                Member m = queue.poll();
                group.add(m);
                for (long n : neighbours.apply(m.position())) {
                    Member other = byPos.get(n);
                    if (other == null) {
                        // A set, so a non-member touching several members is listed once, in
                        // first-seen order.
                        boundary.add(n);
                    } else if (seen.add(n)) {
                        queue.add(other);
                    }
                }
            }
            out.add(new Built(
                    assemble(group, byPos, neighbours, maxSubsteps),
                    List.copyOf(group),
                    boundary.stream().mapToLong(Long::longValue).toArray()));
        }
        return out;
    }

    /**
     * Steps run in a fixed order: nodes must be in the network before any link names them, and
     * attach sees a fully wired installation.
     */
    private static Installation assemble(List<Member> group,
            Map<Long, Member> byPos, LongFunction<long[]> neighbours,
            int maxSubsteps) {
        Installation inst = new Installation(maxSubsteps);
        ThermalNetwork net = inst.thermal();
        // 1. Members prepare against the member lookup.
        for (Member m : group) m.prepare(byPos::get);
        // 2. Nodes first, so peers resolve within the assembly.
        for (Member m : group) {
            if (m.node() != null) {
                net.add(m.node());
            }
        }
        // 3. Thermal adjacency: one link per touching node pair, at the
        //    min of each side's value toward the other.
        for (Member m : group) {
            if (m.node() == null) continue;
            for (long n : neighbours.apply(m.position())) {
                Member other = byPos.get(n);
                if (other == null || other.node() == null) continue;
                // Only the lower position of a pair wires it, so a pair links only when the lower
                // side lists the higher one as a neighbour.
                if (m.position() >= n) continue; // each pair once
                // Either side can veto: faces of 40 and 10 give a link of 10, and 40 and 0 give
                // none.
                double g = Math.min(
                        m.contactConductance(n),
                        other.contactConductance(m.position()));
                // Zero, negative or NaN conductance fails this test, so the pair stays unlinked.
                if (g > 0) net.link(m.node(), other.node(), g);
            }
        }
        // 4. Surroundings: member-declared exchange with the world.
        for (Member m : group) {
            m.coupleSurroundings(net);
        }
        // 5. Fluid adjacency: touching members with distinct fluid nodes
        //    toward each other link them. The same conductance rule as heat.
        for (Member m : group) {
            for (long n : neighbours.apply(m.position())) {
                Member other = byPos.get(n);
                if (other == null || m.position() >= n) continue;
                FluidNode a = m.fluidNode(n);
                FluidNode b = other.fluidNode(m.position());
                // A member offering one shared node on both sides would otherwise link the node to
                // itself.
                if (a == null || b == null || a == b) continue;
                double g = Math.min(m.fluidConductance(n),
                        other.fluidConductance(m.position()));
                if (g > 0) inst.fluid().link(a, b, g);
            }
        }
        // 6. Members acquire the installation handle.
        for (Member m : group) m.attach(inst, byPos::get);
        return inst;
    }
}
