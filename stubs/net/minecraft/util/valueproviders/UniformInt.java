// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt (not the real class): an int drawn evenly
// from [min, max].
package net.minecraft.util.valueproviders;

public final class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

    @Override public String toString() { return "[" + min + "-" + max + "]"; }
}
