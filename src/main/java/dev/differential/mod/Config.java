/*
 * Declares the mod's tunable settings on one shared ModConfigSpec builder and exposes the finished
 * spec, which holds the simulation interval, the thermal sub-step cap and the first-join
 * Engineering Log switch.
 */
package dev.differential.mod;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private Config() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue SIMULATION_INTERVAL = BUILDER
            .comment("Game ticks between simulation steps. Lower is smoother but costs more server time.")
            .defineInRange("simulationIntervalTicks", 4, 1, 20);

    public static final ModConfigSpec.IntValue MAX_THERMAL_SUBSTEPS = BUILDER
            .comment("Cap on thermal sub-steps per simulation step. If a network needs more, its heat paths",
                    "are slowed for stability and the Field Kit reports it (NUMERIC_CLAMP).")
            .defineInRange("maxThermalSubsteps", 256, 1, 4096);

    public static final ModConfigSpec.BooleanValue GIVE_LOG_ON_JOIN = BUILDER
            .comment("Give each player the Engineering Log (the quest book) the first time they join a world.")
            .define("giveEngineeringLogOnFirstJoin", true);

    /**
     * Built after the three defines because static fields initialise in textual order, so a value
     * declared below this line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
