// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the real class): the entity renderers by type; extracts and submits entities.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Keeps one renderer per entity type and draws a state by translating the pose and calling its
 * renderer; unlike the game, no shadows or flames are added here.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

    /** Builds every renderer from its provider. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers,
            EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException e) {
                throw new IllegalStateException("Failed to create renderer for " + type, e);
            }
        });
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return renderers;
    }

    /** The renderer of the entity's type; as in the game, a type without one cannot be drawn. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer == null) {
            // Players are looked up by type like any entity, where the game picks their renderer
            // by skin model.
            throw new IllegalStateException("No entity renderer registered for " + entity.getType());
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTicks) {
        EntityRenderer renderer = getRenderer(entity);
        return renderer.createRenderState(entity, partialTicks);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack pose, SubmitNodeCollector collector) {
        EntityRenderer renderer = renderers.get(state.entityType);
        if (renderer == null) {
            throw new IllegalStateException("No entity renderer registered for " + state.entityType);
        }
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
    }
}
