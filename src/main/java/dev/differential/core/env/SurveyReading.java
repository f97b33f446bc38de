package dev.differential.core.env;

/**
 * A survey result: an estimate of a value at a coordinate, bounded by an
 * uncertainty that depends on the instrument grade. Readings are deterministic
 * in the position seed, so the same spot surveyed twice agrees.
 */
public record SurveyReading(double estimate, double uncertainty) {

    /** Grade → uncertainty (value units): grade 0 ±8, grade 1 ±2, grade 2 ±0.25. */
    public static final double[] GRADE_UNCERTAINTY = {8.0, 2.0, 0.25};

    /**
     * One reading at {@code trueValue}: the grade's uncertainty, with an error
     * hashed from the position and bounded by ±{@code uncertainty × 0.8}, so the
     * true value is always inside the reported band.
     */
    public static SurveyReading measure(double trueValue, int grade, long positionSeed) {
        // Grades outside the table read as the nearest valid grade.
        int g = Math.max(0, Math.min(GRADE_UNCERTAINTY.length - 1, grade));
        double uncertainty = GRADE_UNCERTAINTY[g];
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        double unit = (mix(positionSeed) >>> 11) * 0x1.0p-53;   // 0..1, deterministic in position
        // The error stays within ±0.8 of the band. At grade 1 it is within ±1.6 while the band is
        // ±2, so contains() holds with margin.
        double error = (unit * 2 - 1) * uncertainty * 0.8;
        return new SurveyReading(trueValue + error, uncertainty);
    }

    /** True iff the estimate's band covers {@code trueValue}; a reading from {@link #measure} always does. */
    public boolean contains(double trueValue) {
        // Inclusive, so a value exactly on the band edge counts as covered.
        return Math.abs(trueValue - estimate) <= uncertainty;
    }

    /** splitmix64 finalizer — a deterministic hash. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }
}
