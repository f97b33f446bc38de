// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (not the real class): the block entity renderers by type; extracts and submits block entities.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

    public void createRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> providers,
            BlockEntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers() {
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityRenderer<T, ?> getRenderer(T blockEntity) {
        return (BlockEntityRenderer<T, ?>) renderers.get(blockEntity.getType());
    }

    /**
     * Extracts the block entity's render state and submits it, in block space (the pose is moved to the block's
     * corner, relative to the camera). Returns the state, or null when the type has no renderer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public @Nullable BlockEntityRenderState submit(BlockEntity blockEntity, float partialTicks,
            CameraRenderState camera, PoseStack pose, SubmitNodeCollector collector) {
        BlockEntityRenderer renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return null;
        }
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTicks, camera.pos, null);
        pose.pushPose();
        pose.translate(state.blockPos.getX() - camera.pos.x, state.blockPos.getY() - camera.pos.y,
                state.blockPos.getZ() - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
        return state;
    }
}
