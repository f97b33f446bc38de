// Stand-in for Minecraft's net.minecraft.util.Mth (not the real class): the maths helpers the mod calls.
package net.minecraft.util;

import java.util.UUID;

/**
 * In this stub, sin, cos and atan2 call java.lang.Math directly and so give exact results.
 * Minecraft's Mth instead reads sin and cos from a lookup table and computes atan2 by an
 * approximation.
 */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    public static float sin(double a) { return (float) Math.sin(a); }

    public static float cos(double a) { return (float) Math.cos(a); }

    public static int floor(double v) { return (int) Math.floor(v); }

    public static int ceil(double v) { return (int) Math.ceil(v); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }

    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    /** The angle in degrees brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** Interpolates between two angles the short way round. */
    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    public static UUID createInsecureUUID(RandomSource random) {
        long hi = random.nextLong() & ~0xF000L | 0x4000L;
        long lo = random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L;
        return new UUID(hi, lo);
    }
}
