package dev.differential.core.env;

/**
 * A local heat emitter a machine can be exposed to: a temperature and a
 * conductance (how strongly its heat reaches an adjacent body).
 */
public record HeatSource(double kelvin, double conductance) {

    /**
     * Each pair is a temperature and a coupling. Fire is nearly as hot as lava but couples about a
     * seventh as strongly.
     */
    public static final HeatSource LAVA = new HeatSource(1100.0, 200.0);
    public static final HeatSource MAGMA_BLOCK = new HeatSource(900.0, 80.0);
    public static final HeatSource FIRE = new HeatSource(1050.0, 30.0);
    public static final HeatSource CAMPFIRE = new HeatSource(900.0, 25.0);
}
