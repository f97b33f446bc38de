// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent (not the real class): a boss bar with the
// players who see it (while it is visible).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    public void removeAllPlayers() {
        players.clear();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The players the bar is shown to (none while it is hidden). */
    public Collection<ServerPlayer> getPlayers() {
        return visible ? Collections.unmodifiableSet(players) : Set.of();
    }
}
