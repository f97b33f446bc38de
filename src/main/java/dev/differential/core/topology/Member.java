package dev.differential.core.topology;

import dev.differential.core.Installation;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

import java.util.function.LongFunction;

/**
 * One member of a machine's installation graph: enough for
 * {@link InstallationBuilder} to wire the uniform rule — every touching
 * pair conducts, at {@code min(contactConductance)} — plus world exchange
 * and fluid-face links where declared.
 */
public interface Member {

    /**
     * Used as the builder's map key; members sharing a position are not both assembled.
     */
    long position();

    /**
     * The member's thermal node, or {@code null} for members with no
     * thermal presence of their own.
     */
    ThermalNode node();

    /** Conductance of this member's contact with touching members. */
    double contactConductance();

    /**
     * Conductance of this member's face toward a specific neighbour
     * position. Default: the plain contact value in every direction.
     */
    default double contactConductance(long towards) {
        // Direction-independent unless overridden; the builder still takes the min with the
        // neighbour's value.
        return contactConductance();
    }

    /**
     * Declare this member's exchange with its surroundings into the
     * network. Default: none.
     */
    default void coupleSurroundings(ThermalNetwork net) {}

    /**
     * Fluid node this member offers toward a neighbour position.
     * Default: no fluid faces.
     */
    default FluidNode fluidNode(long towards) {
        // A null on either side means no fluid link across that face.
        return null;
    }

    /** Conductance of that face. */
    default double fluidConductance(long towards) {
        // Overriding fluidNode alone links nothing: the builder takes the min of both faces and
        // needs it above zero.
        return 0;
    }

    /**
     * Adopt the new installation. Called after every physics link is
     * wired; default no-op.
     */
    default void attach(Installation installation,
                        LongFunction<Member> members) {}

    /**
     * Called before any link is wired, with the component's member
     * lookup. Default: nothing.
     */
    default void prepare(LongFunction<Member> members) {}
}
