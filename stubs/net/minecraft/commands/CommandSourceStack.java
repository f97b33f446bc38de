// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (not the real class): who runs a command, where.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Holds only server, level and silence, whereas the game's source also carries position, rotation,
 * entity and permission level.
 */
public final class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, boolean silent) {
        this.server = server;
        this.level = level;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, true);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, level, silent);
    }

    public ServerLevel getLevel() { return level; }
}
