// Stand-in for Minecraft's net.minecraft.util.RandomSource (not the real interface): a random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    static RandomSource create() {
        return create(new Random().nextLong());
    }

    /**
     * Minecraft returns its own LegacyRandomSource here; this stub wraps java.util.Random instead.
     */
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return r.nextInt(); }

            @Override public int nextInt(int bound) { return r.nextInt(bound); }

            @Override public long nextLong() { return r.nextLong(); }

            @Override public boolean nextBoolean() { return r.nextBoolean(); }

            @Override public float nextFloat() { return r.nextFloat(); }

            @Override public double nextDouble() { return r.nextDouble(); }

            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }
}
