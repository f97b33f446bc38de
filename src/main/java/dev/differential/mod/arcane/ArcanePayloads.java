/*
 * Defines two client-to-server payloads and registers their handlers under network version "1".
 * CycleSpell carries a varint direction. Its handler cycles the player's arcana attachment by the
 * sign of that direction, shows the newly selected spell's name on the overlay if one is selected,
 * and then syncs the attachment. OpenArtifacts carries no data, and its handler opens an
 * ArtifactMenu backed by the player's artifact attachment. Both handlers defer their work to the
 * main server thread with enqueueWork.
 */
package dev.differential.mod.arcane;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Client → server packets: spell cycling and artifact inventory opening. */
public final class ArcanePayloads {
    private ArcanePayloads() {}

    /** direction: only its sign is used to pick the cycling direction. */
    public record CycleSpell(int direction) implements CustomPacketPayload {
        /**
         * The "differential:cycle_spell" id is what routes incoming bytes to this codec, so client
         * and server must use the same id.
         */
        public static final Type<CycleSpell> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("differential", "cycle_spell"));
        /**
         * VAR_INT encodes small values such as 1 or -1 compactly, and map converts between the int
         * and the record in both directions.
         */
        public static final StreamCodec<ByteBuf, CycleSpell> CODEC =
                ByteBufCodecs.VAR_INT.map(CycleSpell::new, CycleSpell::direction);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenArtifacts() implements CustomPacketPayload {
        public static final OpenArtifacts INSTANCE = new OpenArtifacts();
        /**
         * The "differential:open_artifacts" id identifies this payload on the wire.
         */
        public static final Type<OpenArtifacts> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("differential", "open_artifacts"));
        /**
         * A unit codec writes no bytes and always decodes to the shared INSTANCE, because the
         * packet's arrival is the whole message.
         */
        public static final StreamCodec<ByteBuf, OpenArtifacts> CODEC =
                StreamCodec.unit(INSTANCE);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides of a connection must register the same version string for these payloads to
        // be accepted.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(CycleSpell.TYPE, CycleSpell.CODEC, ArcanePayloads::onCycle);
        r.playToServer(OpenArtifacts.TYPE, OpenArtifacts.CODEC, ArcanePayloads::onOpen);
    }

    private static void onCycle(CycleSpell msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The pattern check means the handler does nothing unless the sender resolves to a
            // ServerPlayer.
            if (ctx.player() instanceof ServerPlayer p) {
                ArcanaData data = p.getData(ArcaneRegistry.ARCANA.get());
                // signum collapses any magnitude to one step, so a direction of -5 becomes -1 and
                // 3 becomes 1.
                data.cycle(Integer.signum(msg.direction()));
                Spell s = data.selectedSpell();
                if (s != null) {
                    p.sendOverlayMessage(
                            Component.translatable("message.differential.spell.selected",
                                    Component.translatable(s.nameKey())));
                }
                // This runs after the cycle and even when no spell is selected, so the client
                // always receives the updated selection.
                ArcaneEvents.sync(p, data, true);
            }
        });
    }

    private static void onOpen(OpenArtifacts msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) {
                // The factory reads the artifact attachment from the player it is given, so the
                // server-side menu edits that player's saved inventory.
                p.openMenu(new SimpleMenuProvider(
                        (id, inv, player) -> new ArtifactMenu(id, inv,
                                player.getData(ArcaneRegistry.ARTIFACTS.get())),
                        Component.translatable("container.differential.artifacts")));
            }
        });
    }
}
