/*
 * Constants for fluid members and hydraulic machines; volumes are in cubic metres and jacket UA in
 * watts per kelvin.
 */
package dev.differential.mod.block.fluid;

/** Fluid member and machine specs. */
public final class FluidSpecs {

    private FluidSpecs() {}

    public static final double PIPE_CONDUCTANCE = 1.0;
    public static final double PIPE_VOLUME = 0.1; // m^3

    public static final double CISTERN_CONDUCTANCE = 1.0;

    public static final double INTAKE_CONDUCTANCE = 0.5;

    public static final double MACHINE_CONDUCTANCE = 0.1;
    public static final double MACHINE_VOLUME = 0.05;
    /**
     * attach picks the pump head and efficiency for pump-kind machines and the turbine pair for
     * every other kind.
     */
    public static final double PUMP_HEAD = 8.0;
    public static final double PUMP_EFFICIENCY = 0.6;
    public static final double TURBINE_HEAD = 6.0;
    public static final double TURBINE_EFFICIENCY = 0.7;

    public static final double JACKET_UA = 400.0; // W/K
    public static final double JACKET_VOLUME = 0.1; // m^3
}
