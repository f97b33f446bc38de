// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (not the real class): draws an int.
package net.minecraft.util.valueproviders;

public abstract class IntProvider {
}
