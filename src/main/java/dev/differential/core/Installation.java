package dev.differential.core;

import dev.differential.core.fluid.FluidNetwork;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.mech.StrokePress;
import dev.differential.core.thermal.ThermalNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * A complete installation assembled from the primitives: a thermal network,
 * a fluid network, and the flywheels and presses added to it.
 */
public final class Installation {
    private final ThermalNetwork thermal;
    private final FluidNetwork fluid;
    private final List<Flywheel> flywheels = new ArrayList<>();
    private final List<StrokePress> presses = new ArrayList<>();
    private long steps;

    public Installation(int maxThermalSubsteps) {
        this.thermal = new ThermalNetwork(maxThermalSubsteps);
        // The fluid network gets the same substep limit as the thermal network.
        this.fluid = new FluidNetwork(maxThermalSubsteps);
    }

    public ThermalNetwork thermal() {
        return thermal;
    }

    public FluidNetwork fluid() {
        return fluid;
    }

    /**
     * There is no duplicate check. Adding the same flywheel twice makes it tick twice per step and
     * count twice in heldEnergy and unroutedFriction.
     */
    public Flywheel add(Flywheel f) {
        flywheels.add(f);
        return f;
    }

    public StrokePress add(StrokePress p) {
        presses.add(p);
        return p;
    }

    /**
     * One tick. Heat moves first, then the flywheels and presses tick, and
     * finally the fluid network steps if it has anything in it.
     */
    public void step(double dt) {
        thermal.step(dt);
        // The lists keep insertion order, so flywheels and then presses tick in the order they
        // were added.
        for (Flywheel f : flywheels) {
            f.tick(dt);
        }
        for (StrokePress p : presses) {
            p.tick(dt);
        }
        if (!fluid.isEmpty()) {
            fluid.step(dt);
        }
        steps++;
    }

    public long steps() {
        return steps;
    }

    /**
     * Energy held by the installation itself:
     * heat stored in cells + injections waiting to settle + fluid enthalpy +
     * flywheel kinetic energy.
     */
    public double heldEnergy() {
        // Press work and flywheel friction are not included here. productWork and unroutedFriction
        // report them separately.
        double e = thermal.storedEnergy() + thermal.pendingInjection() + fluid.storedEnthalpy();
        for (Flywheel f : flywheels) {
            e += f.energy();
        }
        return e;
    }

    /** Work consumed by presses so far (the product). */
    public double productWork() {
        double w = 0;
        for (StrokePress p : presses) {
            w += p.workConsumed();
        }
        return w;
    }

    /** Friction modeled by flywheels whose friction is not routed anywhere. */
    public double unroutedFriction() {
        double w = 0;
        for (Flywheel f : flywheels) {
            // Friction from flywheels with routed friction is left out of this total.
            if (!f.frictionRouted()) {
                w += f.frictionTotal();
            }
        }
        return w;
    }
}
