/*
 * Declares the moving-part models and feeds them to the standalone-model event. Each constant is
 * made by partial, which creates the key and records it with its model path in ALL while the class
 * initialises. register then hands every recorded entry to the event, and get fetches a part from
 * the model manager by its key, so callers hold only keys.
 */
package dev.differential.mod.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/**
 * The parts that move, which the block model cannot carry because motion cannot be baked into one.
 *
 * <p>Each is a whole model under {@code models/block/partial/}: a flywheel's wheel, the engine's
 * crank. They are registered to a {@link StandaloneModelKey} as standalone models.
 */
public final class PartialModels {
    private PartialModels() {}

    /** A part's key and the model it is baked from. */
    private record Entry(StandaloneModelKey<BlockStateModelPart> key, Identifier model) {}

    /**
     * Must stay declared above every partial constant: static initialisers run in textual order
     * and partial adds to this list, so if it were declared later it would still be null and class
     * initialisation would fail.
     */
    private static final List<Entry> ALL = new ArrayList<>();

    private static StandaloneModelKey<BlockStateModelPart> partial(String name) {
        // Example: partial("pump_rotor") gives differential:block/partial/pump_rotor, the model
        // under models/block/partial/.
        Identifier id = Identifier.fromNamespaceAndPath("differential", "block/partial/" + name);
        // The key's name is the identifier's string; calling partial twice with one name would
        // make two distinct keys for the same model, both registered.
        var key = new StandaloneModelKey<BlockStateModelPart>(id::toString);
        ALL.add(new Entry(key, id));
        return key;
    }

    public static final StandaloneModelKey<BlockStateModelPart> SHAFT = partial("drive_shaft");

    /** A short shaft end, drawn on each connected face of a gearbox. */
    public static final StandaloneModelKey<BlockStateModelPart> SHAFT_STUB = partial("shaft_stub");

    public static final StandaloneModelKey<BlockStateModelPart> FLYWHEEL_WHEEL = partial("flywheel_wheel");
    public static final StandaloneModelKey<BlockStateModelPart> ENGINE_CRANK = partial("engine_crank");
    public static final StandaloneModelKey<BlockStateModelPart> ENGINE_PISTON = partial("engine_piston");

    public static final StandaloneModelKey<BlockStateModelPart> HARDENED_ENGINE_CRANK = partial("hardened_engine_crank");
    public static final StandaloneModelKey<BlockStateModelPart> HARDENED_ENGINE_PISTON = partial("hardened_engine_piston");
    public static final StandaloneModelKey<BlockStateModelPart> PRESS_HEAD = partial("stroke_press_head");
    public static final StandaloneModelKey<BlockStateModelPart> PRESS_CAM = partial("stroke_press_cam");
    public static final StandaloneModelKey<BlockStateModelPart> MILL_STONE = partial("grinding_mill_stone");
    public static final StandaloneModelKey<BlockStateModelPart> PUMP_ROTOR = partial("pump_rotor");
    public static final StandaloneModelKey<BlockStateModelPart> TURBINE_ROTOR = partial("turbine_rotor");
    public static final StandaloneModelKey<BlockStateModelPart> GOVERNOR_SPINDLE = partial("governor_spindle");
    public static final StandaloneModelKey<BlockStateModelPart> GOVERNOR_BALL = partial("governor_ball");

    public static final StandaloneModelKey<BlockStateModelPart> CRUSHER_ROLLER = partial("crusher_roller");
    public static final StandaloneModelKey<BlockStateModelPart> DYNAMO_ROTOR = partial("dynamo_rotor");
    public static final StandaloneModelKey<BlockStateModelPart> PULVERIZER_ROLLERS = partial("pulverizer_rollers");
    public static final StandaloneModelKey<BlockStateModelPart> CENTRIFUGE_DRUM = partial("centrifuge_drum");
    public static final StandaloneModelKey<BlockStateModelPart> WIRE_MILL_ROLLERS = partial("wire_mill_rollers");
    public static final StandaloneModelKey<BlockStateModelPart> ORE_WASHER_DRUM = partial("ore_washer_drum");
    public static final StandaloneModelKey<BlockStateModelPart> METAL_PRESS_RAM = partial("metal_press_ram");
    public static final StandaloneModelKey<BlockStateModelPart> ASSEMBLER_ARM = partial("assembler_arm");

    /**
     * Calling this initialises the class if nothing has yet, so ALL is already full when the loop
     * starts and every declared key is registered.
     */
    static void register(ModelEvent.RegisterStandalone event) {
        for (Entry e : ALL) {
            event.register(e.key(), SimpleUnbakedStandaloneModel.simpleModelWrapper(e.model()));
        }
    }

    /**
     * Goes through the running client's model manager, so it is only meaningful on the client once
     * the standalone models from register have been loaded.
     */
    static BlockStateModelPart get(StandaloneModelKey<BlockStateModelPart> key) {
        return Minecraft.getInstance().getModelManager().getStandaloneModel(key);
    }
}
