// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (not the real class): the packed overlay constants.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
