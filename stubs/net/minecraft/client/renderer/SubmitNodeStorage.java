// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage (not the real class): a recorder that keeps every submission in a list.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * One submission: its kind ("block_model", "custom_geometry", "model", "item"), the render type, what was drawn
     * (model ids, model class, item), the pose at submission, the light, the vertices of custom geometry and the
     * part poses of an entity model (path to pose).
     */
    public record Submitted(String kind, @Nullable RenderType type, List<String> what, Matrix4f pose, int light,
            List<Vector3f> vertices, Map<String, PartPose> parts) {
    }

    private final List<Submitted> submitted = new ArrayList<>();

    public List<Submitted> submitted() {
        return submitted;
    }

    @Override
    public void submitBlockModel(PoseStack pose, RenderType type, List<BlockStateModelPart> parts, int[] tints,
            int light, int overlay, int outline) {
        // Only the model ids are kept; the tints, overlay and outline are ignored.
        List<String> ids = parts.stream().map(p -> p.modelId().toString()).toList();
        submitted.add(new Submitted("block_model", type, ids, new Matrix4f(pose.last().pose()), light, List.of(),
                Map.of()));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        List<Vector3f> vertices = new ArrayList<>();
        VertexConsumer sink = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vector3f(x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(float r, float g, float b, float a) {
                return this;
            }
        };
        // The geometry runs at once into the list, where Minecraft's storage keeps the renderer to
        // run when the frame is drawn.
        renderer.render(pose.last().copy(), sink);
        submitted.add(new Submitted("custom_geometry", type, List.of(), new Matrix4f(pose.last().pose()), 0,
                vertices, Map.of()));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light,
            int overlay, int tint, ModelFeatureRenderer.@Nullable CrumblingOverlay crumbling) {
        Map<String, PartPose> parts = new LinkedHashMap<>();
        snapshot("", model.root(), parts);
        submitted.add(new Submitted("model", type, List.of(model.getClass().getName()),
                new Matrix4f(pose.last().pose()), light, List.of(), parts));
    }

    private static void snapshot(String path, ModelPart part, Map<String, PartPose> out) {
        if (!part.visible) {
            return;
        }
        out.put(path, part.storePose());
        part.children().forEach((name, child) -> snapshot(path.isEmpty() ? name : path + "/" + name, child, out));
    }

    @Override
    public void submitItem(PoseStack pose, ItemStack stack, int light, int overlay, int outline) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        submitted.add(new Submitted("item", null, List.of(id), new Matrix4f(pose.last().pose()),
                light, List.of(), Map.of()));
    }
}
