package dev.differential.core.fluid;

/**
 * One node-to-node edge. Flow convention: positive is {@code a → b},
 * in m³/s. State is two numbers: the source head and the flow.
 */
public final class FluidLink {

    final FluidNode a;
    final FluidNode b;
    private final double conductance;

    /**
     * Package-private so FluidMachine can impose its head on this edge and read the flow.
     */
    double sourceHead;
    double flow;

    FluidLink(FluidNode a, FluidNode b, double conductance) {
        this.a = a;
        this.b = b;
        // NaN, infinite or negative conductance becomes 0, so the edge never conducts negatively.
        this.conductance = Double.isFinite(conductance) ? Math.max(0, conductance) : 0;
    }

    public FluidNode a() {
        return a;
    }

    public FluidNode b() {
        return b;
    }

    public double conductance() {
        return conductance;
    }

    /** Last solved flow, positive {@code a → b}, m³/s. */
    public double flow() {
        return flow;
    }
}
