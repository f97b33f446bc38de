// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (not the real class): extract a state from an entity, then submit it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Fills the state from the entity's current position, without the game's interpolation from the
 * previous tick, and with light that ignores the world: block light is 15 on fire and 0 otherwise,
 * and sky light is always 15.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRendererProvider.Context context;
    protected float shadowRadius;
    protected float shadowStrength = 1;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.context = context;
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.entityType = entity.getType();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTicks;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.displayFireAnimation = entity.isOnFire();
        BlockPos pos = entity.blockPosition();
        state.lightCoords = getBlockLightLevel(entity, pos) << 4 | getSkyLightLevel(entity, pos) << 20;
        state.shadowPieces.clear();
        if (shadowRadius > 0) {
            state.shadowPieces.add(new EntityRenderState.ShadowPiece(0, 0, 0, shadowStrength));
        }
        state.nameTag = null;
    }

    /** Submits nothing of its own (labels and shadows are dropped). */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : 0;
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        return 15;
    }
}
