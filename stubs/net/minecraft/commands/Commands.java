// Stand-in for Minecraft's net.minecraft.commands.Commands (not the real class): runs the few vanilla commands the mod
// issues ("time set|add ..." and "weather clear|rain|thunder") against the source's level. Others are refused.
package net.minecraft.commands;

import com.mojang.logging.LogUtils;
import java.util.Locale;
import net.minecraft.server.level.ServerLevel;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Runs the command (a leading '/' is allowed); answers the result, 0 when it failed. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String[] w = (command.startsWith("/") ? command.substring(1) : command).trim().toLowerCase(Locale.ROOT).split("\\s+");
        ServerLevel level = source.getLevel();
        try {
            if (w.length == 3 && w[0].equals("time") && (w[1].equals("set") || w[1].equals("add"))) {
                long t = switch (w[2]) {
                    case "day" -> 1000L;
                    case "noon" -> 6000L;
                    case "night" -> 13000L;
                    case "midnight" -> 18000L;
                    default -> Long.parseLong(w[2]);
                };
                long now = w[1].equals("add") ? level.getDayTime() + t : t;
                level.setDayTime(now);
                return (int) (now % 24000L);
            }
            if (w.length == 2 && w[0].equals("weather")) {
                switch (w[1]) {
                    case "clear" -> level.setWeatherParameters(6000, 0, false, false);
                    case "rain" -> level.setWeatherParameters(0, 6000, true, false);
                    case "thunder" -> level.setWeatherParameters(0, 6000, true, true);
                    default -> throw new IllegalArgumentException(w[1]);
                }
                return 1;
            }
        } catch (IllegalArgumentException e) {
            // falls through to the refusal below
        }
        LOGGER.warn("Unknown or unsupported command: {}", command);
        return 0;
    }
}
