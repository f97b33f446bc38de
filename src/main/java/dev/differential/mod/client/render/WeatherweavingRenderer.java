/*
 * Each frame, extractRenderState copies the station's garment and lining into reusable item render
 * states and records the facing, the interpolated game time and how long ago the last weave
 * happened. submit then reads only that State: it turns the whole display to the facing about the
 * block centre, lays the garment flat, and spins the lining, shifting it sideways while a weave is
 * recent. The State object is reused between frames, so every field is overwritten on each
 * extraction.
 */
package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.differential.mod.world.WeatherweavingStationBlock;
import dev.differential.mod.world.WeatherweavingStationBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Weatherweaving Station's display, driven by block-entity render state: the current garment
 * lies flat on top, and the lining spins above it, sweeping across the top for a second after each
 * weave.
 */
public final class WeatherweavingRenderer
        implements BlockEntityRenderer<WeatherweavingStationBlockEntity, WeatherweavingRenderer.State> {

    private final ItemModelResolver items;

    public WeatherweavingRenderer(BlockEntityRendererProvider.Context ctx) {
        this.items = ctx.itemModelResolver();
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(WeatherweavingStationBlockEntity be, State s, float partialTicks,
                                   Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, s, partialTicks, camera, breakProgress);
        // The block position packed into a long and cut to int gives each station its own seed;
        // the lining uses seed + 1 so its seed differs from the garment's.
        int seed = (int) be.getBlockPos().asLong();
        items.updateForTopItem(s.garment, be.garment(), ItemDisplayContext.FIXED, be.getLevel(), null, seed);
        items.updateForTopItem(s.lining, be.lining(), ItemDisplayContext.FIXED, be.getLevel(), null, seed + 1);
        s.facing = be.getBlockState().getValue(WeatherweavingStationBlock.FACING);
        // partialTicks is added to the game time so the spin and the sweep move smoothly between
        // ticks.
        s.time = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + partialTicks;
        // Example: woven at tick 100 and now at 110.5 gives sinceWeave 10.5, so run = sin(pi *
        // 0.525) ≈ 0.996 and the lining sits near x = +0.36.
        s.sinceWeave = (float) (s.time - be.wovenAt());
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector c, CameraRenderState camera) {
        pose.pushPose();
        pose.translate(0.5f, 0.0f, 0.5f);
        // The rotation is negated, so EAST turns the pose -90 degrees about Y; NORTH, UP and DOWN
        // all fall to 0. Centring first makes the turn pivot on the block's middle.
        pose.mulPose(Axis.YP.rotationDegrees(-(switch (s.facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        })));
        // The garment: laid flat on top of the station.
        if (!s.garment.isEmpty()) {
            pose.pushPose();
            // Offsets are in block units from the centred, turned origin; the X rotation then tips
            // the item flat.
            pose.translate(0.0f, 0.88125f, 0.05f);
            pose.mulPose(Axis.XP.rotationDegrees(90));
            pose.scale(0.60f, 0.60f, 0.60f);
            s.garment.submit(pose, c, s.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
        // For 20 ticks after a weave the lining sweeps across and back along a half sine.
        float run = s.sinceWeave < 20.0f
                ? (float) Math.sin(Math.PI * s.sinceWeave / 20.0) : 0.0f;
        if (!s.lining.isEmpty() || run > 0) {
            pose.pushPose();
            // run 0 puts the lining at x = -0.36 and run 1 at +0.36, so a weave carries it across
            // the top and back.
            pose.translate(-0.36f + 0.72f * run, 0.9125f, -0.36f);
            // Two degrees per tick, one turn every 180 ticks; taking the modulo in double before
            // the float cast keeps the angle small and precise as game time grows.
            pose.mulPose(Axis.YP.rotationDegrees((float) ((s.time * 2.0) % 360)));
            pose.scale(0.30f, 0.30f, 0.30f);
            if (!s.lining.isEmpty()) {
                s.lining.submit(pose, c, s.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            }
            pose.popPose();
        }
        pose.popPose();
    }

    public static final class State extends BlockEntityRenderState {
        final ItemStackRenderState garment = new ItemStackRenderState();
        final ItemStackRenderState lining = new ItemStackRenderState();
        Direction facing = Direction.NORTH;
        /**
         * Starting well past 20 keeps run at 0 until a real weave time is extracted.
         */
        float sinceWeave = 1000f;
        double time;
    }
}
