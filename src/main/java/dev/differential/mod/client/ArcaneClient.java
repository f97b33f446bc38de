/*
 * Wires the arcane features into the client: two key bindings whose presses become requests to the
 * server, the screen for the artifact menu, and a HUD layer that draws the player's mana. register
 * must be called once with the mod bus. It attaches three startup registration listeners there,
 * and the per-tick key check to the game bus. Nothing here changes spells or opens menus itself;
 * it only sends payloads for the server to act on.
 */
package dev.differential.mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.differential.mod.arcane.ArcanaData;
import dev.differential.mod.arcane.ArcanePayloads;
import dev.differential.mod.arcane.ArcaneRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client half of the arcane: a key that cycles the selected spell and one that
 * opens the artifact inventory (both ask the server), the artifact screen, and the
 * mana readout on the HUD.
 */
final class ArcaneClient {

    /**
     * Defaults to R and sits in the gameplay category. It takes effect only once onKeys registers
     * it.
     */
    static final KeyMapping CYCLE_SPELL =
            new KeyMapping("key.differential.cycle_spell", InputConstants.KEY_R, KeyMapping.Category.GAMEPLAY);
    static final KeyMapping OPEN_ARTIFACTS =
            new KeyMapping("key.differential.open_artifacts", InputConstants.KEY_K, KeyMapping.Category.GAMEPLAY);

    /** The mana readout's place on the HUD. */
    private static final int HUD_X = 4;
    private static final int HUD_Y = 4;
    /**
     * Opaque ARGB colour of the readout text.
     */
    private static final int MANA_INK = 0xFF9FC8FF;

    private ArcaneClient() {
    }

    /**
     * Key, screen and layer registration fire on the mod bus at startup. ClientTickEvent is a game
     * event, so its listener goes on NeoForge.EVENT_BUS instead.
     */
    static void register(IEventBus modBus) {
        modBus.addListener(ArcaneClient::onKeys);
        modBus.addListener(ArcaneClient::onScreens);
        modBus.addListener(ArcaneClient::onGuiLayers);
        NeoForge.EVENT_BUS.addListener(ArcaneClient::onClientTick);
    }

    private static void onKeys(RegisterKeyMappingsEvent event) {
        event.register(CYCLE_SPELL);
        event.register(OPEN_ARTIFACTS);
    }

    private static void onScreens(RegisterMenuScreensEvent event) {
        // Ties the artifact menu type to ArtifactScreen, so a menu of that type opened by the
        // server shows this screen.
        event.register(ArcaneRegistry.ARTIFACT_MENU.get(), ArtifactScreen::new);
    }

    private static void onGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above all other HUD layers, under the id differential:mana.
        event.registerAboveAll(Identifier.fromNamespaceAndPath("differential", "mana"), (graphics, delta) -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Skips drawing when no player is loaded or the HUD is hidden.
            if (minecraft.player == null || minecraft.options.hideGui) {
                return;
            }
            ArcanaData data = minecraft.player.getData(ArcaneRegistry.ARCANA.get());
            // %.0f rounds to a whole number, so a mana of 12.6 out of 40.0 reads as 13 and 40 in
            // the translated line. The trailing true draws the text with a shadow.
            graphics.text(minecraft.font, Component.translatable("hud.differential.mana",
                    String.format("%.0f", data.displayMana()), String.format("%.0f", data.displayCapacity())),
                    HUD_X, HUD_Y, MANA_INK, true);
        });
    }

    /** Each press asks the server once. */
    private static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().player == null) {
            return;
        }
        // Each consumeClick call uses up one queued press. The loop therefore sends one payload
        // per press, even when two presses land in the same tick.
        while (CYCLE_SPELL.consumeClick()) {
            ClientPacketDistributor.sendToServer(new ArcanePayloads.CycleSpell(1));
        }
        while (OPEN_ARTIFACTS.consumeClick()) {
            ClientPacketDistributor.sendToServer(ArcanePayloads.OpenArtifacts.INSTANCE);
        }
    }
}
