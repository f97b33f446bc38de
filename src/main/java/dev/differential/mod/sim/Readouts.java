package dev.differential.mod.sim;

import dev.differential.core.env.SurveyReading;

/** Formats live readings to a precision chosen from their own uncertainty. */
public final class Readouts {
    private Readouts() {}

    private static int decimals(SurveyReading reading) {
        // Uncertainty below 1.0 gives two decimals, below 5.0 one, and otherwise none. For
        // example, 3.2 prints with one decimal.
        return reading.uncertainty() < 1.0 ? 2 : reading.uncertainty() < 5.0 ? 1 : 0;
    }

    /** Estimate to the precision its uncertainty justifies. */
    public static String est(SurveyReading reading) {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%." + decimals(reading) + "f", reading.estimate());
    }

    /** Uncertainty in the same units and precision. */
    public static String unc(SurveyReading reading) {
        return String.format("%." + decimals(reading) + "f", reading.uncertainty());
    }

    /** Estimate converted from kelvin to degrees Celsius. */
    public static String celsius(SurveyReading reading) {
        // The precision comes from the kelvin uncertainty; the 273.15 offset shifts the value but
        // not its uncertainty.
        return String.format("%." + decimals(reading) + "f", reading.estimate() - 273.15);
    }
}
