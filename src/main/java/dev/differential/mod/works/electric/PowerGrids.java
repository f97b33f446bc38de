package dev.differential.mod.works.electric;

import dev.differential.core.electric.GridBalance;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The live energy grids, one registry per level. Adjacent members and cables form a grid, and any energy handler
 * touching one of its cables from outside becomes an endpoint of it.
 *
 * <p>
 * Each grid is settled as one reservoir by {@link GridBalance}. Loss grows with the grid's cables (a cable is copper
 * or electrum, per {@link CableBlockEntity}), up to {@link #MAX_LOSS}.
 */
public final class PowerGrids {
    /**
     * Keyed weakly by level so an unloaded level's registry can be collected; forget drops it
     * eagerly.
     */
    private static final Map<ServerLevel, PowerGrids> BY_LEVEL = new WeakHashMap<>();

    /**
     * Creates the registry on first use; entities call this when they load, tick does not.
     */
    public static PowerGrids of(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, PowerGrids::new);
    }

    /** Ticks the level's grids if it has a registry; never creates one. */
    public static void tick(ServerLevel level) {
        PowerGrids g = BY_LEVEL.get(level);
        if (g != null) g.tick();
    }

    public static void forget(ServerLevel level) { BY_LEVEL.remove(level); }

    /** Per-unit conversion loss by transmission medium: the rate the energy pays to cross one cable block. */
    public static final double COPPER_LOSS = 0.004;
    public static final double ELECTRUM_LOSS = 0.001;
    /** No grid loses more than this in transit however long it sprawls. */
    public static final double MAX_LOSS = 0.400;

    /** Something touching a grid that the grid does not contain: the far side decides to send or receive at settle. */
    private record Foreign(BlockPos pos, Direction side) {}

    /** A connected group. Recomputed when the network changes. */
    public static final class Grid {
        final List<GridMember> members = new ArrayList<>();
        final List<Foreign> foreign = new ArrayList<>();
        int copper, electrum;
        /** This tick, in joules. */
        public long drawn, delivered, lost;

        public int members() { return members.size(); }
        public int foreign() { return foreign.size(); }
        /**
         * Loss, for example: 50 copper and 100 electrum give 0.2 + 0.1 = 0.3; 150 copper would
         * give 0.6, capped at 0.4.
         */
        public int cables() { return copper + electrum; }
        /** The fraction this grid loses in transit, from its own cables. */
        public double loss() { return Math.min(MAX_LOSS, copper * COPPER_LOSS + electrum * ELECTRUM_LOSS); }

        /** The energy standing in this grid's accumulators. */
        public long stored() {
            long s = 0;
            // Only members in the STORE role count; foreign handlers never add to these totals.
            for (GridMember m : members) if (m.gridRole() == GridMember.Role.STORE) s += m.power().stored();
            return s;
        }

        /** What this grid's accumulators can hold between them. */
        public long capacity() {
            long s = 0;
            for (GridMember m : members) if (m.gridRole() == GridMember.Role.STORE) s += m.power().capacity();
            return s;
        }
    }

    private final ServerLevel level;
    private final Map<Long, BlockEntity> nodes = new HashMap<>();
    private final Map<Long, Grid> byPos = new HashMap<>();
    private List<Grid> grids = List.of();
    private boolean dirty = true;

    private PowerGrids(ServerLevel level) { this.level = level; }

    /**
     * Keyed by packed position, so a second entity at the same position replaces the first.
     */
    public void add(BlockEntity be) { nodes.put(be.getBlockPos().asLong(), be); dirty = true; }

    /**
     * Marks dirty only when something was actually registered there.
     */
    public void remove(BlockEntity be) { if (nodes.remove(be.getBlockPos().asLong()) != null) dirty = true; }

    public void markDirty() { dirty = true; }

    /** The grid this position belongs to, for the report path. Rebuilds first if anything changed. */
    public @Nullable Grid gridAt(BlockPos pos) {
        // Grids are rebuilt lazily, so the report sees the current layout even between ticks.
        if (dirty) rebuild();
        return byPos.get(pos.asLong());
    }

    /**
     * Flood-fills breadth-first from each unvisited node, so every node lands in exactly one grid
     * and one byPos entry.
     */
    private void rebuild() {
        dirty = false;
        // Cleared so removed positions stop mapping to an old grid.
        byPos.clear();
        List<Grid> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (long start : nodes.keySet()) {
            if (seen.contains(start)) continue;
            Grid g = new Grid();
            // Keyed by position so a handler touching several cables of this grid is an endpoint
            // once; putIfAbsent keeps the first side found.
            Map<Long, Foreign> foreign = new HashMap<>();
            ArrayDeque<Long> queue = new ArrayDeque<>();
            queue.add(start);
            seen.add(start);
            while (!queue.isEmpty()) {
                long p = queue.poll();
                BlockEntity be = nodes.get(p);
                byPos.put(p, g);
                if (be instanceof GridMember m) g.members.add(m);
                if (be instanceof CableBlockEntity c) {
                    if (c.electrum()) g.electrum++; else g.copper++;
                }
                BlockPos pos = BlockPos.of(p);
                for (Direction d : Direction.values()) {
                    BlockPos q = pos.relative(d);
                    long qk = q.asLong();
                    // Only cables probe outward, so a handler touching only a machine is not an
                    // endpoint; unloaded positions are never queried.
                    if (nodes.containsKey(qk)) {
                        // seen.add is false for anything already queued, so each node is visited
                        // once.
                        if (seen.add(qk)) queue.add(qk);
                    } else if (be instanceof CableBlockEntity && level.isLoaded(q)) {
                        // The hull of the grid: whatever exposes the energy capability next to a cable is an endpoint.
                        var h = level.getCapability(Capabilities.Energy.BLOCK, q, d.getOpposite());
                        if (h != null) foreign.putIfAbsent(qk, new Foreign(q.immutable(), d.getOpposite()));
                    }
                }
            }
            g.foreign.addAll(foreign.values());
            out.add(g);
        }
        grids = out;
    }

    private void tick() {
        if (dirty) rebuild();
        for (Grid g : grids) {
            // Fewer than two parties cannot exchange anything; counters are zeroed so reports show
            // no stale figures.
            if (g.members.size() + g.foreign.size() < 2) {
                g.lost = 0; g.delivered = 0; g.drawn = 0;
                continue;
            }
            settle(g);
        }
    }

    /** One party to the settlement: what it can supply, what it can accept, this tick, with no side effects. */
    private record Party(EnergyHandler handler, long give, long take) {}

    /**
     * A root transaction closed without commit rolls back, so this only measures how much would
     * move.
     */
    private static long simulate(EnergyHandler h, boolean extract) {
        try (Transaction tx = Transaction.openRoot()) {
            return extract ? h.extract(Integer.MAX_VALUE, tx) : h.insert(Integer.MAX_VALUE, tx);
        }
    }

    private void settle(Grid g) {
        // Our members act by role, foreign handlers are asked whether they send, receive or both
        List<Party> sources = new ArrayList<>(), sinks = new ArrayList<>(), stores = new ArrayList<>();
        for (GridMember m : g.members) {
            PowerStore p = m.power();
            switch (m.gridRole()) {
                case SOURCE -> sources.add(new Party(p, p.simulateExtract(), 0));
                case SINK -> sinks.add(new Party(p, 0, p.simulateInsert()));
                case STORE -> stores.add(new Party(p, p.simulateExtract(), p.simulateInsert()));
            }
        }
        for (Foreign f : g.foreign) {
            EnergyHandler h = level.getCapability(Capabilities.Energy.BLOCK, f.pos(), f.side());
            // The handler vanished since the rebuild: skip it and rebuild before the next tick.
            if (h == null) { dirty = true; continue; }
            long give = simulate(h, true), take = simulate(h, false);
            // A handler that both gives and takes settles as a store; one that does neither is
            // left out.
            if (give > 0 && take > 0) stores.add(new Party(h, give, take));
            else if (give > 0) sources.add(new Party(h, give, 0));
            else if (take > 0) sinks.add(new Party(h, 0, take));
        }
        // Each array is parallel by index to its party list, and the plan's arrays come back in
        // the same order.
        GridBalance.Plan plan = GridBalance.settle(
                sources.stream().mapToLong(Party::give).toArray(),
                sinks.stream().mapToLong(Party::take).toArray(),
                stores.stream().mapToLong(Party::give).toArray(),
                stores.stream().mapToLong(Party::take).toArray(),
                g.loss());
        // Draw from sources and draining stores first, then deliver to sinks and filling stores, in one transaction.
        long drawn = 0, delivered = 0;
        // All moves share one transaction and commit together.
        try (Transaction tx = Transaction.openRoot()) {
            for (int i = 0; i < sources.size(); i++)
                drawn += move(sources.get(i).handler(), plan.fromSources()[i], true, tx);
            for (int i = 0; i < stores.size(); i++)
                if (plan.storeDelta()[i] < 0) drawn += move(stores.get(i).handler(), -plan.storeDelta()[i], true, tx);
            for (int i = 0; i < sinks.size(); i++)
                delivered += move(sinks.get(i).handler(), plan.toSinks()[i], false, tx);
            for (int i = 0; i < stores.size(); i++)
                if (plan.storeDelta()[i] > 0) delivered += move(stores.get(i).handler(), plan.storeDelta()[i], false, tx);
            tx.commit();
        }
        g.drawn = drawn;
        g.delivered = delivered;
        // Measured from what handlers actually moved, e.g. drawn 1000 and delivered 900 gives 100;
        // never negative.
        g.lost = Math.max(0, drawn - delivered);
    }

    private static long move(EnergyHandler h, long amount, boolean extract, Transaction tx) {
        if (amount <= 0) return 0;
        // The handler API takes int, so larger amounts are capped at Integer.MAX_VALUE.
        int clamped = (int) Math.min(Integer.MAX_VALUE, amount);
        return extract ? h.extract(clamped, tx) : h.insert(clamped, tx);
    }
}
