// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor (not the real class): sends payloads from the client to the server in this process.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    /** Each payload is encoded with its stream codec, decoded, and handed to its server handler (server player). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer();
        if (sender == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        PayloadRegistrar.deliverToServer(payload, sender, sender.level().registryAccess());
        for (CustomPacketPayload p : payloads) {
            PayloadRegistrar.deliverToServer(p, sender, sender.level().registryAccess());
        }
    }
}
