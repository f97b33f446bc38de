// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (not the real class): keeps
// each payload's codec and handler, and delivers a payload to its server handler within this process (encoded and
// decoded on the way, as over a connection).
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    /** One registered payload: its type, version, codec and handler. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<Identifier, Registration<?>> SERVERBOUND = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        synchronized (SERVERBOUND) {
            if (SERVERBOUND.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
            SERVERBOUND.put(type.id(), new Registration<>(type, version, codec, handler));
        }
        return this;
    }

    /** The payloads a client may send to the server, by id. */
    public static Map<Identifier, Registration<?>> serverbound() {
        synchronized (SERVERBOUND) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(SERVERBOUND));
        }
    }

    /**
     * Delivers a payload sent by a client to the server handler: encodes it with its codec, decodes a copy and hands
     * that to the handler, with the sending (server-side) player. Work the handler queues runs right away.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliverToServer(T payload, Player sender, RegistryAccess access) {
        Registration<T> reg;
        synchronized (SERVERBOUND) {
            reg = (Registration<T>) SERVERBOUND.get(payload.type().id());
        }
        if (reg == null) throw new IllegalStateException("No server handler for payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        reg.codec().encode(buf, payload);
        T copy = reg.codec().decode(buf);
        reg.handler().handle(copy, new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
