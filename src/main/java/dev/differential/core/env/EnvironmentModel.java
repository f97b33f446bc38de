package dev.differential.core.env;

/**
 * Ambient thermal model: each column has an ambient temperature plus a
 * conductance coupling bodies to it.
 *
 * <ul>
 *   <li><b>Temperature</b> derives from the biome's climate value: hot biomes
 *       run warmer, cold ones colder.</li>
 *   <li><b>Altitude</b> cools with height above sea level (lapse rate).</li>
 *   <li><b>Depth</b> warms below Y = 0 (geothermal gradient).</li>
 *   <li><b>Coupling</b> grows with water contact and sky exposure; an enclosed
 *       spot couples only weakly.</li>
 * </ul>
 */
public final class EnvironmentModel {

    private EnvironmentModel() {
    }

    /** K per block above sea level. */
    public static final double LAPSE_PER_BLOCK = 0.06;
    /** K per block below Y = 0 (geothermal). */
    public static final double GEOTHERMAL_PER_BLOCK = 0.35;

    /** Ambient temperature for a column, clamped to 200..1200 K. */
    public static double ambientKelvin(EnvironmentInputs in) {
        // A non-finite climate falls back to 0.8, which is 293 K.
        double climate = Double.isFinite(in.biomeTemperature()) ? in.biomeTemperature() : 0.8;
        double t = 275.15 + climate * 22.0;          // 0 → 275, 0.8 → 293, 1.5 → 308, -0.6 → 262
        int aboveSea = in.y() - in.seaLevel();
        // Only height above sea level cools. Example: 100 blocks above sea level is 6 K colder.
        if (aboveSea > 0) t -= aboveSea * LAPSE_PER_BLOCK;
        // Depth warms only below Y = 0. Y = -64 adds 22.4 K.
        if (in.y() < 0) t += -in.y() * GEOTHERMAL_PER_BLOCK;
        return Math.max(200.0, Math.min(1200.0, t));
    }

    /**
     * Coupling to ambient: water contact and open sky conduct well; a sealed
     * spot conducts barely at all.
     */
    public static double ambientConductance(EnvironmentInputs in) {
        // Water faces are clamped to 0..6 and sky exposure to 0..1, so conductance stays within
        // 10..388.
        int water = Math.max(0, Math.min(6, in.waterContacts()));
        double sky = Math.max(0.0, Math.min(1.0, in.skyExposure()));
        return 10.0 + 60.0 * water + 18.0 * sky;     // sealed 10, open sky 28, +60 per water face
    }
}
