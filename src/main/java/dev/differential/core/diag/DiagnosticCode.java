/*
 * Catalogue of diagnostic conditions, each fixed to a severity and an English cause and remedy
 * text. Every constant also derives two key strings from its own name, so renaming a constant
 * changes its keys. Diagnostic reads its severity from here, and DiagnosticSink keeps at most one
 * entry per constant.
 */
package dev.differential.core.diag;

/**
 * Declaration order sets each ordinal, and with it the iteration order of the EnumMap in
 * DiagnosticSink, so reordering constants reorders what view() returns.
 */
public enum DiagnosticCode {
    NO_GRADIENT(Severity.WARNING,
            "The hot and cold sides are at nearly the same temperature, so there is no difference to work across.",
            "Connect the hot plate to a heat source and the cold plate to something that stays cool, such as water."),
    /**
     * Unlike NO_GRADIENT, this covers a gradient that exists but is being flattened by heat
     * rejected into the cold side.
     */
    COLD_SIDE_SATURATING(Severity.WARNING,
            "Rejected heat is warming the cold side faster than it can shed it, flattening the gradient.",
            "Give the cold plate a better heat path: water contact, more radiator surface, or a separate heat sink."),
    OUTPUT_BLOCKED(Severity.INFO,
            "The flywheel is full, so the engine is idling to avoid wasting heat.",
            "Add a load, a larger flywheel, or throttle the engine down with a controller."),
    OVER_TEMPERATURE(Severity.WARNING,
            "The hot side is above the engine's rated temperature and the working seal is wearing quickly.",
            "Insert a thermal resistor between source and engine, or use a lower-temperature source."),
    /**
     * WORN_OUT is the only constant with FAULT severity; its remedy names sustained
     * over-temperature, tying it to OVER_TEMPERATURE above.
     */
    WORN_OUT(Severity.FAULT,
            "The engine's working seal has failed and the engine has stopped.",
            "Use a seal ring on the engine. The cause was sustained over-temperature: fix that first or it will fail again."),
    /**
     * The cause names the faces by colour, orange hot and blue cold, and the remedy repeats that
     * mapping, so both strings change together.
     */
    NOT_CONNECTED(Severity.WARNING,
            "The engine needs a plate against its hot face (orange) and another against its cold face (blue).",
            "Place a hot plate on the orange face and a cold plate on the blue face."),
    /**
     * NO_OUTPUT is INFO, while NO_FLYWHEEL, with a similar cause for pumps and turbines, is a
     * WARNING.
     */
    NO_OUTPUT(Severity.INFO, "The engine has no flywheel to drive, so it is idle.", "Place a flywheel against one of the engine's side faces."),

    // Strike cycle.
    NO_WORK_SOURCE(Severity.WARNING,
            "The press is not touching a flywheel, so it has no stored work to strike with.",
            "Place the press against a flywheel that an engine is charging."),
    /**
     * NO_WORK_SOURCE covers a press with no flywheel at all; this one covers a flywheel holding
     * too little energy.
     */
    INSUFFICIENT_WORK(Severity.WARNING,
            "The flywheel does not hold enough energy for one full stroke.",
            "Wait for the flywheel to charge, add engine capacity, or lower the press's stroke setting."),
    MISSING_INPUT(Severity.INFO, "There is nothing to process.", "Supply input material to the machine."),
    /**
     * A WARNING, while the empty-input case just above is only INFO.
     */
    OUTPUT_FULL(Severity.WARNING,
            "The output buffer is full, so the machine is holding its stroke.",
            "Empty the output or connect a conveyor or container."),

    // Pump / turbine.
    NO_FLYWHEEL(Severity.WARNING,
            "This pump or turbine is not touching a flywheel, so it cannot exchange work.",
            "Place a flywheel against one of its side faces."),
    /**
     * Covers a partial supply of work; NO_FLYWHEEL covers no flywheel contact.
     */
    PUMP_STARVED(Severity.WARNING,
            "The flywheel cannot supply all the work this pump needs, so it is delivering less head than rated.",
            "Give the flywheel more engine capacity, throttle the pump down, or lift water a shorter height."),

    // Transport / storage.
    COOLANT_BOILING(Severity.WARNING,
            "Coolant has reached 100 °C and heat above that is escaping as steam instead of being carried away.",
            "Increase coolant flow, shorten the loop, or give it a colder heat sink."),
    /**
     * The only transport or storage code at INFO; boiling coolant is a WARNING.
     */
    VESSEL_SPILLING(Severity.INFO,
            "A cistern is full and water arriving at it is spilling over the top.",
            "Add more cisterns, lower the inflow, or route the overflow back to a lower reservoir."),

    // Kiln firing window.
    KILN_COLD(Severity.INFO,
            "The kiln is below this batch's firing window, so the batch is not progressing.",
            "Give the kiln a hotter path: fewer or higher-setting thermal resistors, or a hotter source on its hot plate."),
    /**
     * The window codes split severity: below the window only stalls progress (INFO), above it
     * costs quality (WARNING); the BATCH pair and DISTILL_WEAK with DISTILL_HARSH follow the same
     * split.
     */
    KILN_HOT(Severity.WARNING,
            "The kiln is above this batch's firing window and the batch's quality is dropping.",
            "Put a thermal resistor between the hot plate and the kiln, or lower its setting."),
    // Generic batch machinery. The kiln's codes above remain for the kiln;
    // these two speak for other batch machines, each naming the batch's
    // temperature window.
    BATCH_COLD(Severity.INFO,
            "This machine is below its batch's temperature window, so the batch is not progressing.",
            "Give it a hotter heat path, or raise the setpoint of the governor feeding it."),
    /**
     * Its remedy points at a governor setpoint, whereas KILN_HOT's remedy points at a thermal
     * resistor.
     */
    BATCH_HOT(Severity.WARNING,
            "This machine is above its batch's temperature window and the batch's quality is dropping.",
            "Feed it through a governor or a thermal resistor, or lower the governor's setpoint."),

    // The alembic.
    DISTILL_UNPLUMBED(Severity.WARNING,
            "The alembic needs a heated block under it (the pot) and a cooled block on top (the condenser).",
            "Put a plate or kiln under the alembic and a cold plate or coolant jacket on top."),
    /**
     * Judges the pot alone against the boiling temperature; the next two codes judge the
     * pot-to-condenser difference.
     */
    DISTILL_NOT_BOILING(Severity.INFO,
            "The pot under the alembic is below this recipe's boiling temperature.",
            "Heat the block under the alembic more."),
    DISTILL_WEAK(Severity.INFO,
            "The difference between pot and condenser is too small for this recipe.",
            "Heat the pot more or cool the condenser better (water against it, or a coolant jacket)."),
    DISTILL_HARSH(Severity.WARNING,
            "The difference between pot and condenser is too large for this recipe, and the distillate is suffering.",
            "Feed the pot through a governor and lower its setpoint, or let the condenser run warmer."),

    /**
     * A network's heat paths were too fast for the configured simulation
     * interval and were slowed for stability.
     */
    NUMERIC_CLAMP(Severity.WARNING,
            "This network's heat paths are too fast for the configured simulation interval and were slowed for stability.",
            "Lower the simulation interval in the config, or use fewer high-conductance links on one small node.");

    /**
     * Assigned once per constant, so each code's severity and texts are fixed.
     */
    private final Severity severity;
    private final String defaultCause;
    private final String defaultRemedy;

    DiagnosticCode(Severity severity, String defaultCause, String defaultRemedy) {
        this.severity = severity;
        this.defaultCause = defaultCause;
        this.defaultRemedy = defaultRemedy;
    }

    /**
     * Diagnostic.severity() returns this, so every reported diagnostic carries its code's
     * severity.
     */
    public Severity severity() {
        return severity;
    }

    public String defaultCause() {
        return defaultCause;
    }

    public String defaultRemedy() {
        return defaultRemedy;
    }

    /**
     * Lower-cases the constant name, keeping underscores: OUTPUT_FULL yields
     * differential.diag.output_full.cause.
     */
    public String causeKey() {
        return "differential.diag." + name().toLowerCase() + ".cause";
    }

    /**
     * Same pattern with a remedy suffix: NO_GRADIENT yields differential.diag.no_gradient.remedy.
     */
    public String remedyKey() {
        return "differential.diag." + name().toLowerCase() + ".remedy";
    }
}
