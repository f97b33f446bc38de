// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (not the real class): draws an int.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
