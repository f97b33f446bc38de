package dev.differential.mod.client;

import dev.differential.mod.client.boss.BossRenderers;
import dev.differential.mod.client.boss.SovereignRenderers;
import dev.differential.mod.client.boss.ThermoRenderers;
import dev.differential.mod.client.render.FactoryRenderers;
import dev.differential.mod.client.render.MachineRendering;
import dev.differential.mod.client.render.StatueRendering;
import dev.differential.mod.client.render.WorksRenderers;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client start, loaded by the host on the client only: it hooks every client
 * listener (renderers, layers, partial models, particle providers, menu screens, the
 * arcane keys and mana readout, and the tooltip lines).
 */
@Mod(value = "differential", dist = Dist.CLIENT)
public final class DifferentialClient {

    public DifferentialClient(IEventBus modBus) {
        MachineRendering.register(modBus);
        FactoryRenderers.register(modBus);
        WorksRenderers.register(modBus);
        StatueRendering.register(modBus);
        BossRenderers.register(modBus);
        ThermoRenderers.register(modBus);
        SovereignRenderers.register(modBus);
        ArcaneClient.register(modBus);
        NeoForge.EVENT_BUS.addListener(Tooltips::onTooltip);
    }
}
