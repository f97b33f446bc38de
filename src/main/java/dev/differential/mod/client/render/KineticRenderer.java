package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.differential.mod.block.MemberBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/** Shared plumbing for every moving renderer: partial models looked up by key, submitted as block-model parts,
 * spun about an axis through a pivot, and oriented by facing. Subclasses extract their own fields and pick a
 * part + transform. */
public abstract class KineticRenderer<T extends MemberBlockEntity> implements BlockEntityRenderer<T, KineticRenderState> {
    @Override
    public KineticRenderState createRenderState() {
        return new KineticRenderState();
    }

    @Override
    public void extractRenderState(T be, KineticRenderState state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, breakProgress);
        state.angle = be.advanceAngle(partialTicks);
        state.speed = be.animation();
        state.time = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + partialTicks;
        // Runs after the shared fields are filled, so a hook may read or overwrite them.
        extract(be, state, partialTicks);
    }

    /** Subclass hook for the extra fields this renderer needs (default none). */
    protected void extract(T be, KineticRenderState state, float partialTicks) {
    }

    protected static void part(PoseStack pose, SubmitNodeCollector collector, StandaloneModelKey<BlockStateModelPart> key,
            int light) {
        BlockStateModelPart model = PartialModels.get(key);
        // A part whose model is not loaded is skipped instead of drawn.
        if (model == null) {
            return;
        }
        collector.submitBlockModel(pose, Sheets.cutoutBlockSheet(), List.of(model),
                BlockModelRenderState.EMPTY_TINTS, light,
                OverlayTexture.NO_OVERLAY, 0);
    }

    /** Rotates the pose to an axis-oriented pillar: model is authored +Y, so Y is identity. */
    protected static void orientAxis(PoseStack pose, Direction.Axis axis) {
        if (axis == Direction.Axis.Y) {
            return;
        }
        // Translating to the centre and back makes the turn happen about the block centre. Turning
        // 90 degrees about Z carries +Y onto -X. Turning 90 degrees about X carries +Y onto +Z.
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(axis == Direction.Axis.X
                ? Axis.ZP.rotationDegrees(90)
                : Axis.XP.rotationDegrees(90));
        pose.translate(-0.5f, -0.5f, -0.5f);
    }

    /** Turns the pose about the block centre to face the given direction: Y applied first, then X. */
    protected static void orientFacing(PoseStack pose, Direction facing) {
        // Models face north. The negative angles carry the north front to the facing: EAST turns
        // -90 degrees about Y, which takes -Z to +X. Vertices tilt about X first and then turn
        // about Y. UP and DOWN only tilt.
        int x = switch (facing) {
            case DOWN -> 90;
            case UP -> 270;
            default -> 0;
        };
        int y = switch (facing) {
            case EAST -> 90;
            case WEST -> 270;
            case SOUTH -> 180;
            default -> 0;
        };
        pose.translate(0.5f, 0.5f, 0.5f);
        if (y != 0) {
            pose.mulPose(Axis.YP.rotationDegrees(-y));
        }
        if (x != 0) {
            pose.mulPose(Axis.XP.rotationDegrees(-x));
        }
        pose.translate(-0.5f, -0.5f, -0.5f);
    }

    /** Spins about an axis passing through (px,py,pz) in 1/16 model units. */
    protected static void spin(PoseStack pose, Direction.Axis axis, float degrees, float px, float py, float pz) {
        // Translating, rotating and translating back turns the part about the pivot. For example,
        // (8, 9, 8) becomes (0.5, 0.5625, 0.5) of a block.
        pose.translate(px / 16f, py / 16f, pz / 16f);
        pose.mulPose(switch (axis) {
            case X -> Axis.XP.rotationDegrees(degrees);
            case Y -> Axis.YP.rotationDegrees(degrees);
            case Z -> Axis.ZP.rotationDegrees(degrees);
        });
        pose.translate(-px / 16f, -py / 16f, -pz / 16f);
    }
}
