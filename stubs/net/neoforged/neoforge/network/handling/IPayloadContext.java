// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (not the real interface): what a
// payload handler knows about the delivery: the player it came from, and a way to run work on the game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
