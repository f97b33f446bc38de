package dev.differential.core.mfg;

/**
 * A thermal recipe: a temperature window that must be held for a dwell.
 *
 * @param low          the window's cold edge, kelvin (inclusive)
 * @param high         the window's hot edge, kelvin (inclusive)
 * @param dwellSeconds how long the work must stay inside it
 */
public record ProcessWindow(double low, double high, double dwellSeconds) {
    public ProcessWindow {
        // The negated comparisons also reject NaN bounds or dwell, as well as inverted or empty
        // windows.
        if (!(high > low) || !(dwellSeconds > 0))
            throw new IllegalArgumentException("window needs high > low and a positive dwell");
    }

    /**
     * Both edges are inclusive; NaN is never contained.
     */
    public boolean contains(double kelvin) { return kelvin >= low && kelvin <= high; }
}
