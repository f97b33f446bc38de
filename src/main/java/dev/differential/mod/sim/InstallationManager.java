/*
 * Keeps one manager per server level. Each manager holds member block entities by packed position
 * and groups them into installations that are stepped on a fixed tick interval. add, remove and
 * markDirty only set a dirty flag. The next installationAt call or simulation tick regroups
 * everything, first flushing pending engine state out of the old installations. Each simulation
 * tick skips installations whose boundary is not fully loaded and steps the rest, bracketing the
 * engine step with per-member hooks.
 */
package dev.differential.mod.sim;

import dev.differential.core.topology.InstallationBuilder;
import dev.differential.core.topology.InstallationBuilder.Built;
import dev.differential.core.topology.Member;
import dev.differential.mod.Config;
import dev.differential.mod.block.MemberBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/** Per-ServerLevel state: discovers, groups, freezes, and ticks installations. */
public final class InstallationManager {
    /**
     * Weak keys let an entry go once its ServerLevel is no longer strongly referenced elsewhere,
     * and forget removes it explicitly.
     */
    private static final Map<ServerLevel, InstallationManager> BY_LEVEL = new WeakHashMap<>();

    public static InstallationManager of(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, InstallationManager::new);
    }

    public static void tick(ServerLevel level) {
        // tick never creates a manager, so a level whose manager was never obtained through of
        // does nothing here.
        InstallationManager m = BY_LEVEL.get(level);
        if (m != null) m.tick();
    }

    public static void forget(ServerLevel level) {
        BY_LEVEL.remove(level);
    }

    private final ServerLevel level;
    private final Map<Long, MemberBlockEntity> members = new HashMap<>();
    private final Map<Long, Built> byPosition = new HashMap<>();
    private List<Built> installations = List.of();
    private boolean dirty;
    private long ticks;
    private double lastDt;

    private InstallationManager(ServerLevel level) {
        this.level = level;
    }

    public void add(MemberBlockEntity entity) {
        members.put(entity.position(), entity);
        dirty = true;
    }

    public void remove(MemberBlockEntity entity) {
        // The two-argument remove drops the entry only while it still maps to this exact entity. A
        // stale entity cannot evict a newer one that was registered at the same position.
        if (members.remove(entity.position(), entity)) dirty = true;
    }

    public void markDirty() {
        dirty = true;
    }

    /** The installation a position belongs to, freshening the grouping if topology changed. */
    public Optional<Built> installationAt(BlockPos pos) {
        if (dirty) rebuild();
        return Optional.ofNullable(byPosition.get(pos.asLong()));
    }

    /** An installation is frozen while any of its boundary positions is not loaded. */
    public boolean isFrozen(Built built) {
        for (long packed : built.boundary()) {
            if (!level.isLoaded(BlockPos.of(packed))) return true;
        }
        return false;
    }

    /** Total simulated seconds for an installation: its step count times the last step size. */
    public double simulatedSeconds(Built built) {
        // lastDt is 0 before the first simulation tick, so this returns 0 until then.
        return built.installation().steps() * lastDt;
    }

    private void tick() {
        int interval = Config.SIMULATION_INTERVAL.getAsInt();
        // The counter is pre-incremented, so with an interval of 4 the body runs on ticks 4, 8, 12
        // and so on.
        if (++ticks % interval != 0) return;
        if (dirty) rebuild();
        // For example, an interval of 10 game ticks gives dt = 0.5 seconds at 20 ticks per second.
        double dt = interval / 20.0;
        lastDt = dt;
        for (Built built : installations) {
            // A frozen installation is skipped whole: it is neither stepped nor notified until
            // every boundary position is loaded again.
            if (isFrozen(built)) continue;
            // Every member gets beforeStep before the shared engine step and afterStep after it,
            // and setChanged flags each entity so the new state is saved.
            for (Member member : built.members()) ((MemberBlockEntity) member).beforeStep(dt);
            built.installation().step(dt);
            for (Member member : built.members()) {
                MemberBlockEntity entity = (MemberBlockEntity) member;
                entity.afterStep();
                entity.setChanged();
            }
        }
    }

    private void rebuild() {
        // flush pending engine state and sync it into the members before regrouping
        for (Built old : installations) {
            old.installation().thermal().flushPendingInjection();
            old.installation().fluid().flushPending();
            for (Member member : old.members()) ((MemberBlockEntity) member).syncBeforeRebuild();
        }
        List<MemberBlockEntity> all = new ArrayList<>(members.values());
        // Sorting by packed position hands the builder the same order regardless of HashMap
        // iteration order.
        all.sort(Comparator.comparingLong(MemberBlockEntity::position));
        installations = InstallationBuilder.build(all, InstallationManager::neighbours,
                Config.MAX_THERMAL_SUBSTEPS.getAsInt());
        // The map is cleared before refilling so that positions of removed members no longer
        // resolve to an installation.
        byPosition.clear();
        for (Built built : installations) {
            for (Member member : built.members()) byPosition.put(member.position(), built);
        }
        dirty = false;
    }

    private static long[] neighbours(long packed) {
        BlockPos pos = BlockPos.of(packed);
        long[] out = new long[6];
        // Each slot of the result matches a Direction ordinal, giving one neighbour per face.
        for (Direction dir : Direction.values()) out[dir.ordinal()] = pos.relative(dir).asLong();
        return out;
    }
}
