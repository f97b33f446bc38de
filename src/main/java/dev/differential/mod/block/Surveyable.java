package dev.differential.mod.block;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** A machine the survey tool can report on. */
public interface Surveyable {
    /**
     * Sends this machine's survey lines.
     *
     * @param level the server level
     * @param out   the survey chat sink
     * @param grade the tool grade
     */
    void report(ServerLevel level, Consumer<Component> out, int grade);
}
