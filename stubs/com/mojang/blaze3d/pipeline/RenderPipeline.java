// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderPipeline (not the real class): only a name; nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
