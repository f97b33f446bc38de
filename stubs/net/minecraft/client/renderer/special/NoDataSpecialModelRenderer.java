// Stand-in for Minecraft's net.minecraft.client.renderer.special.NoDataSpecialModelRenderer (not the real interface): a special model that reads nothing from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.jspecify.annotations.Nullable;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline);

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        @Nullable NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
