// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer (not the real class): only its crumbling overlay record.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    /** Block-breaking progress drawn over a model (0..9). */
    public record CrumblingOverlay(int progress) {
    }
}
