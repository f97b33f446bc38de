// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.EnergySwirlLayer (not the real class): a scrolling swirl over a separate model while powered.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public abstract class EnergySwirlLayer<S extends EntityRenderState, M extends EntityModel<S>>
        extends RenderLayer<S, M> {
    public EnergySwirlLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        if (!isPowered(state)) {
            return;
        }
        float t = state.ageInTicks;
        EntityModel<S> model = model();
        model.setupAnim(state);
        collector.submitModel(model, state, pose,
                RenderTypes.energySwirl(getTextureLocation(), xOffset(t) % 1f, t * 0.01f % 1f), light,
                OverlayTexture.NO_OVERLAY, 0xFF808080, null);
    }

    protected abstract boolean isPowered(S state);

    protected abstract float xOffset(float ticks);

    protected abstract Identifier getTextureLocation();

    protected abstract EntityModel<S> model();
}
