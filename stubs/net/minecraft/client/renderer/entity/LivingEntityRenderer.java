// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (not the real class): poses the model, submits it, then its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * Turns the pose by body yaw, tips a dying entity over, then submits the model and each layer in
 * order; the sleeping pose and invisibility are not handled as in the game.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState,
        M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.bodyRot = entity.yBodyRot;
        // Head yaw is neither interpolated nor wrapped here, so a head at 350 and a body at -10
        // give 360, which the game would wrap to 0.
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTicks : 0;
        state.hasRedOverlay = entity.hurtTime > 0;
    }

    protected void scale(S state, PoseStack pose) {
    }

    protected boolean isShaking(S state) {
        return false;
    }

    protected float getFlipDegrees() {
        return 90;
    }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        float yaw = 180 - state.bodyRot;
        if (isShaking(state)) {
            yaw += (float) (Math.cos(Math.floor(state.ageInTicks) * 3.25) * Math.PI * 0.4);
        }
        pose.mulPose(new Quaternionf().rotationY((float) Math.toRadians(yaw)));
        if (state.deathTime > 0) {
            float t = Math.min(1, (float) Math.sqrt((state.deathTime - 1) / 20f * 1.6f));
            pose.mulPose(new Quaternionf().rotationZ((float) Math.toRadians(t * getFlipDegrees())));
        }
        pose.scale(-1, -1, 1);
        scale(state, pose);
        pose.translate(0, -1.501f, 0);
        model.setupAnim(state);
        int overlay = state.hasRedOverlay ? OverlayTexture.pack(0, 3) : OverlayTexture.NO_OVERLAY;
        collector.submitModel(model, state, pose, RenderTypes.entityCutoutNoCull(getTextureLocation(state)),
                state.lightCoords, overlay, -1, null);
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}
