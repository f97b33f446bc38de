/*
 * Registers the Crusher as the block-entity renderer for the crusher block entity when the
 * RegisterRenderers event fires. Crusher draws the roller model twice, using the inherited spin
 * and part helpers with the angle and light already held in KineticRenderState.
 */
package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.differential.mod.block.ProcessingMachineBlockEntity;
import dev.differential.mod.works.WorksMachines;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the working machines: block-entity renderer registration and the crusher's
 * rollers.
 */
public final class WorksRenderers {

    private WorksRenderers() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(WorksRenderers::onRenderers);
    }

    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(WorksMachines.CRUSHER_BLOCK_ENTITY.get(), Crusher::new);
    }

    /** The ore crusher's twin rollers, counter-rotating around the Z axis. */
    public static final class Crusher extends KineticRenderer<ProcessingMachineBlockEntity> {
        /**
         * Passed to spin as the Y of the rollers' pivot.
         */
        static final float ROLLER_Y = 9f;
        static final float LEFT_X = 5.5f;
        static final float RIGHT_X = 10.5f;

        public Crusher(BlockEntityRendererProvider.Context context) {}

        @Override
        public void submit(KineticRenderState s, PoseStack pose, SubmitNodeCollector c, CameraRenderState camera) {
            // side takes only -1 and 1, giving the left and right roller in turn.
            for (int side = -1; side <= 1; side += 2) {
                pose.pushPose();
                // Shift each roller 2.5 px off the centre line.
                pose.translate((side < 0 ? -2.5f : 2.5f) / 16f, 0f, 0f);
                // Multiplying by side makes the two rollers turn in opposite directions, each at
                // twice the state's angle.
                spin(pose, Direction.Axis.Z, side * s.angle * 2f, 8, ROLLER_Y, 8);
                part(pose, c, PartialModels.CRUSHER_ROLLER, s.lightCoords);
                pose.popPose();
            }
        }
    }
}
