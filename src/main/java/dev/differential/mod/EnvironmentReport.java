/*
 * Samples the environment inputs at a position, turns them into an ambient temperature and an
 * ambient conductance through EnvironmentModel, and sends both to the player as one translated
 * chat message.
 */
package dev.differential.mod;

import dev.differential.core.env.EnvironmentInputs;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.mod.sim.EnvironmentSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Sends a player the ambient temperature (kelvin and Celsius) and ambient
 * conductance sampled at a position.
 */
final class EnvironmentReport {
    private EnvironmentReport() {}

    static void send(Level level, BlockPos pos, Player player) {
        EnvironmentInputs in = EnvironmentSampler.sample(level, pos);
        double kelvin = EnvironmentModel.ambientKelvin(in);
        double shedding = EnvironmentModel.ambientConductance(in);
        // Arguments go in the order kelvin, Celsius, conductance. Celsius is kelvin less 273.15,
        // so a reading of 300.15 K gives a Celsius argument of 27.0, and conductance is rounded to
        // a whole number.
        player.sendSystemMessage(Component.translatable(
                "message.differential.environment",
                String.format("%.1f", kelvin),
                String.format("%.1f", kelvin - 273.15),
                String.format("%.0f", shedding)));
    }
}
