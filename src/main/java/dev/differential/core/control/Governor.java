package dev.differential.core.control;

import dev.differential.core.state.StateReader;
import dev.differential.core.state.StateWriter;

/**
 * The Governor: a PI controller that turns a measured temperature into a
 * resistor opening between 0 and 1, so that a persistent error accumulates
 * until it is answered.
 */
public final class Governor {
    public static final double KP = 0.01;
    public static final double KI = 0.0004;

    private double setpoint;
    private double integral;
    private double opening;

    public Governor(double setpoint) {
        setSetpoint(setpoint);
    }

    public void setSetpoint(double kelvin) {
        // A non-finite value keeps the previous setpoint. In the constructor, that previous value
        // is 0.
        this.setpoint = Double.isFinite(kelvin) ? Math.max(0, kelvin) : this.setpoint;
    }

    public double setpoint() {
        return setpoint;
    }

    public double opening() {
        return opening;
    }

    /**
     * Advance one tick and return the resistor opening.
     *
     * <p>Anti-windup by conditional integration: if the candidate output is
     * saturated and the error pushes further in the same direction, the
     * integral is held. Integrating back out of saturation is never blocked.
     */
    public double update(double dt, double measuredKelvin) {
        if (!(dt > 0) || !Double.isFinite(measuredKelvin)) {
            // An invalid step or reading leaves the integral alone and returns the last opening.
            return opening;
        }
        double error = setpoint - measuredKelvin;
        double candidate = KP * error + KI * (integral + error * dt);
        // Example: an error of 200 K gives a proportional term of 2 alone, so the integral is held
        // while the error stays positive.
        boolean saturatedHigh = candidate > 1.0 && error > 0;
        boolean saturatedLow = candidate < 0.0 && error < 0;
        if (!(saturatedHigh || saturatedLow)) {
            integral += error * dt;
        }
        opening = Math.max(0, Math.min(1, KP * error + KI * integral));
        return opening;
    }

    /**
     * The opening is not saved. The next update recomputes it from the setpoint and integral.
     */
    public void save(StateWriter w, String scope) {
        w.putDouble(scope + "set", setpoint);
        w.putDouble(scope + "int", integral);
    }

    public void load(StateReader r, String scope) {
        setSetpoint(r.getDouble(scope + "set", setpoint));
        // 2500 * KI = 1.0, so this clamp limits the integral term to the full opening range in
        // either direction.
        this.integral = Math.max(-2500, Math.min(2500, r.getDouble(scope + "int", 0.0)));
    }
}
