/*
 * Holds two distinct endpoints and a conductance that ThermalNetwork reads each substep to move
 * conductance*(T_a - T_b)*h joules from a to b; change it through the network's setConductance so
 * the stable substep is recomputed.
 */
package dev.differential.core.thermal;

/** A Fourier conductive link between two thermal nodes: <code>G_link * (T_a - T_b)</code> &rarr; Watts.*/
public final class ThermalLink {
    final ThermalNode a;
    final ThermalNode b;
    private double conductance;

    ThermalLink(ThermalNode a, ThermalNode b, double conductance) {
        if (a == b) throw new IllegalArgumentException("self link");
        this.a = a;
        this.b = b;
        setConductanceUnchecked(conductance);
    }

    /**
     * NaN, infinite or negative values become 0, so a link never drives heat up the gradient.
     */
    void setConductanceUnchecked(double g) { this.conductance = Double.isFinite(g) ? Math.max(0, g) : 0; }
    public double conductance() { return conductance; }
    public ThermalNode a() { return a; }
    public ThermalNode b() { return b; }
}
