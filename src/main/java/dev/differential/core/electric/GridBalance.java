package dev.differential.core.electric;

/**
 * Grid balance for integer energy settlement. Everything a plan takes from
 * sources and storage either reaches a sink, charges storage, or is reported
 * as loss. Losses come off the accepting side, so a plan can never deliver
 * more than it took.
 *
 *  1. sources feed sinks, net of the line loss;
 *  2. surplus source energy charges storage up to the storage's free room;
 *  3. if nothing could be charged, the sink deficit is drawn from storage.
 */
public final class GridBalance {

    private GridBalance() {
    }

    /**
     * The settlement decided by {@link #settle}.
     *
     * @param fromSources energy drawn from each source
     * @param toSinks     energy each sink receives
     * @param storeDelta  per store: {@code > 0} charged, {@code < 0} discharged
     * @param lost        what the line losses consumed
     */
    public record Plan(long[] fromSources, long[] toSinks, long[] storeDelta, long lost) {
        /** Everything drawn from sources and storage. */
        public long drawn() {
            // Discharges are negative deltas, so subtracting them adds the energy taken from
            // storage.
            long taken = 0;
            for (long draw : fromSources) taken += draw;
            for (long delta : storeDelta) if (delta < 0) taken -= delta;
            return taken;
        }

        /** Everything delivered to sinks and storage. */
        public long delivered() {
            long given = 0;
            for (long got : toSinks) given += got;
            for (long delta : storeDelta) if (delta > 0) given += delta;
            return given;
        }
    }

    /**
     * Settle one network tick.
     *
     * @param sourceAvail per-source energy extractable this tick
     * @param sinkRoom    per-sink free acceptance
     * @param storeAvail  per-store energy withdrawable this tick
     * @param storeRoom   per-store free acceptance
     * @param lossPerHop  fraction (clamped to 0–0.95, non-finite treated as 0) lost on the accepting side
     */
    public static Plan settle(long[] sourceAvail, long[] sinkRoom, long[] storeAvail, long[] storeRoom, double lossPerHop) {
        // keep is the delivered fraction, from 0.05 to 1. Capping the loss at 0.95 keeps the
        // divisions by keep below bounded.
        double keep = 1.0 - Math.max(0, Math.min(0.95, Double.isFinite(lossPerHop) ? lossPerHop : 0.0));

        long supply = sum(sourceAvail);
        long demand = sum(sinkRoom);

        // 1. Sources feed sinks first.
        long toMachines = Math.min(demand, (long) Math.floor(supply * keep));
        long usedOnMachines = Math.min(supply, (long) Math.ceil(toMachines / keep));
        long spare = supply - usedOnMachines;

        // 2. The spare charges storage.
        long charge = Math.min(sum(storeRoom), (long) Math.floor(spare * keep));
        // With 44 spare, charge = floor(39.6) = 39 and the draw is ceil(43.3) = 44. With no
        // charge, nothing extra is drawn.
        long fromSources = usedOnMachines + (charge == 0 ? 0 : Math.min(spare, (long) Math.ceil(charge / keep)));

        // 3. Nothing was charged: cover the sink deficit from storage.
        long deficit = demand - toMachines;
        long delivered = 0;
        long discharge = 0;
        // Storage discharges only when none was charged, so no store both charges and discharges
        // in one tick.
        if (charge == 0 && deficit > 0) {
            long held = sum(storeAvail);
            delivered = Math.min(deficit, (long) Math.floor(held * keep));
            discharge = delivered == 0 ? 0 : Math.min(held, (long) Math.ceil(delivered / keep));
        }

        long[] fromSourcesPer = split(fromSources, sourceAvail);
        // Sinks share both the source delivery and the storage delivery, in proportion to their
        // room.
        long[] toSinksPer = split(toMachines + delivered, sinkRoom);
        long[] delta = new long[storeAvail.length];
        if (charge > 0) {
            long[] into = split(charge, storeRoom);
            for (int index = 0; index < into.length; index++) delta[index] = into[index];
        } else if (discharge > 0) {
            long[] out = split(discharge, storeAvail);
            for (int index = 0; index < out.length; index++) delta[index] = -out[index];
        }
        // Loss is total drawn minus total handed on, so it includes the rounding from the ceil'd
        // draws.
        return new Plan(fromSourcesPer, toSinksPer, delta, fromSources + discharge - toMachines - delivered - charge);
    }

    private static long sum(long[] values) {
        long total = 0;
        // Negative entries count as zero.
        for (long value : values) total += Math.max(0, value);
        return total;
    }

    /**
     * Splits {@code total} (capped at the weight sum) proportionally to {@code weights}, rounding down,
     * then hands out the remaining units one at a time in order to entries below their weight.
     */
    static long[] split(long total, long[] weights) {
        long[] shares = new long[weights.length];
        long weight = sum(weights);
        // Empty weights, all non-positive weights, or a non-positive total give all zeros.
        if (total <= 0 || weight <= 0) return shares;
        total = Math.min(total, weight);
        long given = 0;
        for (int index = 0; index < weights.length; index++) {
            // Example: total 10 over weights 1, 1, 1 floors to 3, 3, 3. The loop below then gives
            // the leftover unit to the first entry, giving 4, 3, 3.
            shares[index] = (long) Math.floor((double) total * Math.max(0, weights[index]) / weight);
            given += shares[index];
        }
        boolean progress = true;
        // The progress flag ends the loop once no entry is below its weight. Entries with
        // non-positive weight never receive a unit.
        while (given < total && progress) {
            progress = false;
            for (int index = 0; index < weights.length && given < total; index++) {
                if (shares[index] < weights[index]) {
                    shares[index]++;
                    given++;
                    progress = true;
                }
            }
        }
        return shares;
    }
}
