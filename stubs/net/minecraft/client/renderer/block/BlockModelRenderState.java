// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelRenderState (not the real class): only the empty tint list.
package net.minecraft.client.renderer.block;

public final class BlockModelRenderState {
    public static final int[] EMPTY_TINTS = new int[0];
}
