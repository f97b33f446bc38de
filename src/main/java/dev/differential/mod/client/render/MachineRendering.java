/*
 * Hooks client rendering setup onto the mod event bus. One listener hands the standalone part
 * models to the model event, and the other binds each animated block entity type to its renderer's
 * constructor. register must be given the mod bus before those events fire, otherwise neither
 * listener runs.
 */
package dev.differential.mod.client.render;

import dev.differential.mod.Differential;
import dev.differential.mod.world.Thermocline;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Wires the animated machines to their renderers and their models to their paths.
 */
public final class MachineRendering {
    private MachineRendering() {}

    public static void register(IEventBus modBus) {
        // The model listener is what first uses PartialModels, so its keys are registered during
        // model loading.
        modBus.addListener(PartialModels::register);
        modBus.addListener(MachineRendering::onRenderers);
    }

    /**
     * Each renderer constructor takes the provider context, so a constructor reference serves as
     * the provider; the weatherweaving station is the only type here not drawn by a
     * MachineRenderers class.
     */
    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(Differential.FLYWHEEL_BLOCK_ENTITY.get(), MachineRenderers.Flywheel::new);
        event.registerBlockEntityRenderer(Differential.SHAFT_BLOCK_ENTITY.get(), MachineRenderers.Shaft::new);
        event.registerBlockEntityRenderer(Differential.GEARBOX_BLOCK_ENTITY.get(), MachineRenderers.Gearbox::new);
        event.registerBlockEntityRenderer(Differential.ENGINE_BLOCK_ENTITY.get(), MachineRenderers.Engine::new);
        event.registerBlockEntityRenderer(Differential.HYDRAULIC_MACHINE_BLOCK_ENTITY.get(), MachineRenderers.Hydraulic::new);
        event.registerBlockEntityRenderer(Differential.GOVERNOR_BLOCK_ENTITY.get(), MachineRenderers.Governor::new);
        event.registerBlockEntityRenderer(Differential.PRESS_BLOCK_ENTITY.get(), MachineRenderers.Press::new);
        event.registerBlockEntityRenderer(Differential.MILL_BLOCK_ENTITY.get(), MachineRenderers.Mill::new);
        event.registerBlockEntityRenderer(
                Thermocline.WEATHERWEAVING_STATION_BLOCK_ENTITY.get(), WeatherweavingRenderer::new);
    }
}
