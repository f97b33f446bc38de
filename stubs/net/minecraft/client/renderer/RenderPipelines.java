// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (not the real class): named pipelines only.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
