/*
 * Builds the whole progression tree once, in a static initializer that calls q() chapter by
 * chapter. q() splits comma-separated prerequisite ids and pairs the trailing arguments into
 * rewards. It then stores each quest in one insertion-ordered map that all(), get() and chapter()
 * read. Prerequisites are kept as plain strings, so a quest may name one defined later or in
 * another chapter. references() collects every item, entity and unknown prerequisite id for an
 * outside check. counts() tells whether an entity id is the target of any kill quest.
 */
package dev.differential.mod.quest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The whole tree. Each chapter is its own page; quests are placed on it by column and row.
 */
public final class QuestBook {
    private QuestBook() {
    }

    /**
     * Insertion order is kept, so all() and chapter() list quests in the order q() was called; a
     * repeated id would replace the earlier quest but keep its original position.
     */
    private static final Map<String, Quest> BY_ID = new LinkedHashMap<>();

    static {
        // c is reassigned at the start of each chapter block, and every q() call takes whatever
        // chapter it holds at that moment.
        Quest.Chapter c = Quest.Chapter.WORKSHOP;
        // An empty requires string makes this a root quest with no prerequisites; the trailing
        // arguments are reward pairs, here 8 bread and 8 copper ingots.
        q("engineering_log", c, 0, 2, "engineering_log", "", obtain("engineering_log"), 10,
                "minecraft:bread", 8, "minecraft:copper_ingot", 8);
        q("field_kit", c, 1, 0, "field_kit", "engineering_log", obtain("field_kit"), 20, "rough_lens", 1, "minecraft:iron_ingot", 6);
        q("engineers_wrench", c, 2, 0, "engineers_wrench", "field_kit", obtain("engineers_wrench"), 20, "minecraft:iron_ingot", 4);
        q("hot_plate", c, 1, 2, "hot_plate", "engineering_log", obtain("hot_plate"), 20, "minecraft:lava_bucket", 1, "minecraft:magma_block", 4);
        q("cold_plate", c, 2, 2, "cold_plate", "hot_plate", obtain("cold_plate"), 20, "minecraft:packed_ice", 8);
        q("gradient_engine", c, 3, 2, "gradient_engine", "cold_plate", obtain("gradient_engine"), 40, "seal_ring", 2, "iron_sheet", 4);
        q("flywheel", c, 4, 2, "flywheel", "gradient_engine", obtain("flywheel"), 40, "drive_shaft", 4, "gearbox", 1);
        q("stroke_press", c, 5, 1, "stroke_press", "flywheel", obtain("stroke_press"), 40, "iron_sheet", 8, "copper_sheet", 8);
        q("grinding_mill", c, 5, 3, "grinding_mill", "flywheel", obtain("grinding_mill"), 40, "raw_zinc", 8, "minecraft:raw_copper", 8);
        q("brass_ingot", c, 6, 3, "brass_ingot", "grinding_mill", obtain("brass_ingot"), 40, "brass_sheet", 4, "iron_gear", 4);
        q("kiln", c, 2, 4, "kiln", "hot_plate", obtain("kiln"), 40, "firebricks", 16);
        q("fine_steel", c, 3, 4, "fine_steel", "kiln", obtain("fine_steel"), 60, "calibrated_lens", 1, "sound_steel", 4);
        // "kiln,gradient_engine" splits into two prerequisite ids; nothing is trimmed, so ids must
        // follow the comma with no space.
        q("governor", c, 4, 4, "governor", "kiln,gradient_engine", obtain("governor"), 40, "thermal_resistor", 2);
        // The quest id differs from the item id: the quest id feeds translation keys and other
        // quests' requires, while the item id feeds the icon and the task.
        q("hardened_engine", c, 6, 1, "hardened_gradient_engine", "stroke_press,fine_steel", obtain("hardened_gradient_engine"), 80, "seal_ring", 4, "gearbox", 2);

        c = Quest.Chapter.WATER;
        // Prerequisites may cross chapters: this WATER quest waits on stroke_press from WORKSHOP.
        q("fluid_pipe", c, 0, 2, "fluid_pipe", "stroke_press", obtain("fluid_pipe"), 20, "fluid_pipe", 16);
        q("cistern", c, 1, 1, "cistern", "fluid_pipe", obtain("cistern"), 30, "minecraft:water_bucket", 2);
        q("water_intake", c, 1, 3, "water_intake", "fluid_pipe", obtain("water_intake"), 30, "fluid_pipe", 8);
        q("pump", c, 2, 2, "pump", "cistern", obtain("pump"), 40, "drive_shaft", 4);
        q("turbine", c, 3, 1, "turbine", "pump", obtain("turbine"), 40, "gearbox", 2);
        q("coolant_jacket", c, 3, 3, "coolant_jacket", "pump", obtain("coolant_jacket"), 40, "cold_plate", 2);
        q("salt", c, 4, 2, "salt", "cistern", obtain("salt"), 40, "minecraft:golden_carrot", 8);
        q("laboratory_kit", c, 5, 2, "laboratory_field_kit", "salt,fine_steel", obtain("laboratory_field_kit"), 80, "laboratory_lens", 1);

        c = Quest.Chapter.FOUNDRY;
        q("tin_ingot", c, 0, 1, "tin_ingot", "flywheel", obtain("tin_ingot"), 30, "tin_ingot", 8);
        q("bronze_ingot", c, 1, 1, "bronze_ingot", "tin_ingot", obtain("bronze_ingot"), 40, "bronze_sheet", 4);
        q("crusher", c, 2, 0, "crusher", "bronze_ingot", obtain("crusher"), 50, "minecraft:raw_iron", 16);
        q("sluice", c, 3, 0, "sluice", "crusher", obtain("sluice"), 50, "fluid_pipe", 8);
        q("alloy_furnace", c, 2, 2, "alloy_furnace", "bronze_ingot", obtain("alloy_furnace"), 50, "firebricks", 16);
        q("constantan_ingot", c, 3, 2, "constantan_ingot", "alloy_furnace", obtain("constantan_ingot"), 60, "constantan_ingot", 4);
        q("copper_cable", c, 0, 3, "copper_cable", "stroke_press", obtain("copper_cable"), 30, "copper_cable", 16);
        q("dynamo", c, 1, 4, "dynamo", "copper_cable,flywheel", obtain("dynamo"), 60, "drive_shaft", 4);
        q("battery_bank", c, 2, 4, "battery_bank", "copper_cable", obtain("battery_bank"), 60, "copper_cable", 16);
        q("thermocouple_array", c, 4, 2, "thermocouple_array", "constantan_ingot,copper_cable", obtain("thermocouple_array"), 80, "hot_plate", 1, "cold_plate", 1);
        q("electric_heater", c, 4, 4, "electric_heater", "battery_bank", obtain("electric_heater"), 80, "ceramic_insulator", 4);
        q("induction_furnace", c, 5, 4, "induction_furnace", "electric_heater", obtain("induction_furnace"), 100, "raw_tungsten", 8);
        q("aluminium_ingot", c, 6, 4, "aluminium_ingot", "induction_furnace", obtain("aluminium_ingot"), 120, "aluminium_ingot", 8);
        q("tungstensteel_ingot", c, 5, 2, "tungstensteel_ingot", "electric_heater,alloy_furnace", obtain("tungstensteel_ingot"), 120, "tungstensteel_ingot", 4);
        q("accumulator", c, 6, 2, "accumulator", "aluminium_ingot,tungstensteel_ingot", obtain("accumulator"), 200, "electrum_cable", 32);

        c = Quest.Chapter.FACTORY;
        q("machine_frame", c, 0, 2, "machine_frame", "bronze_ingot,copper_cable", obtain("machine_frame"), 60, "bronze_sheet", 8);
        q("circuit_board", c, 1, 1, "circuit_board", "machine_frame", obtain("circuit_board"), 60, "solder_ingot", 4, "minecraft:redstone", 8);
        q("electric_motor", c, 1, 3, "electric_motor", "machine_frame", obtain("electric_motor"), 60, "copper_coil", 2);
        q("assembler", c, 2, 2, "assembler", "circuit_board,electric_motor", obtain("assembler"), 120, "circuit_board", 4);
        q("pulverizer", c, 3, 0, "pulverizer", "electric_motor", obtain("pulverizer"), 100, "minecraft:raw_iron", 16, "raw_tin", 16);
        q("ore_washer", c, 4, 0, "ore_washer", "pulverizer", obtain("ore_washer"), 100, "minecraft:water_bucket", 1);
        q("metal_press", c, 3, 1, "metal_press", "electric_motor", obtain("metal_press"), 100, "bronze_ingot", 8);
        q("wire_mill", c, 4, 1, "wire_mill", "metal_press", obtain("wire_mill"), 100, "minecraft:copper_ingot", 16);
        q("centrifuge", c, 3, 2, "centrifuge", "assembler", obtain("centrifuge"), 120, "slag", 8);
        q("speed_upgrade", c, 4, 2, "speed_upgrade", "assembler", obtain("speed_upgrade"), 150, "efficiency_upgrade", 1);
        // Uses the count overload, giving Obtain(["conveyor_belt"], 8), so taskText() reads "8"
        // with the item's name.
        q("conveyor_belt", c, 3, 3, "conveyor_belt", "electric_motor", obtain(8, "conveyor_belt"), 80, "conveyor_belt", 16);
        q("belt_motor", c, 4, 3, "belt_motor", "conveyor_belt", obtain("belt_motor"), 80, "copper_cable", 16);
        q("extractor", c, 5, 3, "extractor", "belt_motor", obtain("extractor"), 80, "extractor", 1);
        q("sorting_belt", c, 6, 3, "sorting_belt", "extractor", obtain("sorting_belt"), 80, "sorting_belt", 2);
        q("charging_station", c, 5, 1, "charging_station", "circuit_board", obtain("charging_station"), 100, "battery_cell", 4);
        q("power_drill", c, 6, 1, "power_drill", "charging_station", obtain("power_drill"), 150, "battery_cell", 2);
        // A four-item obtain keeps count 1, and taskText() shows the obtain_all line with the
        // number 4.
        q("exoframe", c, 7, 1, "exoframe_chestplate", "power_drill,tungstensteel_ingot", obtain("exoframe_helmet", "exoframe_chestplate", "exoframe_leggings", "exoframe_boots"), 400, "speed_upgrade", 2);
        q("tesla_coil", c, 6, 2, "tesla_coil", "charging_station", obtain("tesla_coil"), 150, "aluminium_ingot", 8);
        q("grid_monitor", c, 5, 0, "grid_monitor", "circuit_board", obtain("grid_monitor"), 60, "industrial_lamp", 4);
        q("bronze_tools", c, 6, 4, "bronze_pickaxe", "bronze_ingot", obtain("bronze_pickaxe"), 40, "bronze_ingot", 4);
        q("tungstensteel_armor", c, 7, 4, "tungstensteel_chestplate", "tungstensteel_ingot",
                obtain("tungstensteel_helmet", "tungstensteel_chestplate", "tungstensteel_leggings", "tungstensteel_boots"), 400,
                "minecraft:golden_apple", 4);

        c = Quest.Chapter.ARCANA;
        q("alembic", c, 0, 2, "alembic", "hot_plate", obtain("alembic"), 30, "minecraft:glass_bottle", 16);
        q("ignis_essence", c, 1, 1, "ignis_essence", "alembic", obtain("ignis_essence"), 30, "lux_essence", 2, "vita_essence", 2);
        q("crucible", c, 2, 0, "crucible", "ignis_essence", obtain("crucible"), 40, "infusion_base", 4);
        q("vital_tonic", c, 3, 0, "vital_tonic", "crucible", obtain("vital_tonic"), 40, "vital_tonic", 2);
        // A Spells task with threshold 1; the "scroll:mend" reward is resolved through Spell.byId
        // and is left out of references().
        q("first_spell", c, 2, 2, "spell_scroll", "ignis_essence", new Quest.Spells(1), 50, "mana_draught", 2, "scroll:mend", 1);
        q("infused_string", c, 1, 3, "infused_string", "alembic", obtain("infused_string"), 40, "infused_leather", 2);
        q("arcane_robe", c, 2, 4, "arcane_robe", "infused_string", obtain("arcane_robe"), 60, "infused_string", 8);
        // A tag task: references() skips it, stack() shows it as a book, and itemName() reads it
        // as "quest.differential.tag.foci".
        q("first_focus", c, 3, 3, "arcane_wand", "first_spell,infused_string", obtain("#differential:foci"), 80, "infused_steel", 2);
        q("first_artifact", c, 4, 3, "aeronauts_band", "first_focus", obtain("#differential:artifacts"), 80, "mana_draught", 4);
        q("eight_spells", c, 4, 1, "arcane_staff", "first_spell", new Quest.Spells(8), 150, "hourglass_of_respite", 1, "scroll:aegis", 1);
        q("sixteen_spells", c, 5, 2, "arcane_greatstaff", "eight_spells", new Quest.Spells(16), 300, "pendant_of_the_wellspring", 1, "scroll:second_wind", 1);

        c = Quest.Chapter.BOSSES;
        q("ignition_core", c, 0, 0, "ignition_core", "field_kit", obtain("ignition_core"), 40, "fire_ward", 2);
        // kill() gives Kill("cinder_warden", 1); counts() matches it only against the namespaced
        // "differential:cinder_warden".
        q("cinder_warden", c, 1, 0, "molten_heart", "ignition_core", kill("cinder_warden"), 300, "minecraft:golden_apple", 3, "stoneskin", 2);
        q("rime_beacon", c, 0, 2, "rime_beacon", "field_kit", obtain("rime_beacon"), 40, "frostguard", 2);
        q("rime_sentinel", c, 1, 2, "everfrost_core", "rime_beacon", kill("rime_sentinel"), 300, "minecraft:golden_apple", 3, "windstep", 2);
        q("umbral_sigil", c, 0, 4, "umbral_sigil", "field_kit", obtain("umbral_sigil"), 40, "lumen_tonic", 2);
        q("hollow_arcanist", c, 1, 4, "umbral_core", "umbral_sigil", kill("hollow_arcanist"), 300, "minecraft:golden_apple", 3, "mana_draught", 4);
        q("heartfire_plate", c, 2, 0, "heartfire_plate", "cinder_warden", obtain("heartfire_plate"), 80, "hot_plate", 2);
        q("everfrost_plate", c, 2, 2, "everfrost_plate", "rime_sentinel", obtain("everfrost_plate"), 80, "cold_plate", 2);
        q("wardens_aegis", c, 3, 2, "wardens_aegis", "cinder_warden,rime_sentinel,hollow_arcanist", obtain("wardens_aegis"), 300, "minecraft:totem_of_undying", 1);
        q("three_statues", c, 4, 2, "cinder_warden_statue", "wardens_aegis", obtain("cinder_warden_statue", "rime_sentinel_statue", "hollow_arcanist_statue"), 400, "minecraft:enchanted_golden_apple", 1);

        c = Quest.Chapter.THERMOCLINE;
        q("rift_gate", c, 0, 2, "rift_gate", "gradient_engine", obtain("rift_gate"), 100, "coolweave_lining", 1, "warmweave_lining", 1);
        // A Visit task takes the full dimension id, which taskText() turns into a dimension
        // translation key.
        q("thermocline", c, 1, 2, "ignium_shard", "rift_gate", new Quest.Visit("differential:thermocline"), 200, "minecraft:golden_apple", 4);
        q("weatherweaving", c, 2, 1, "weatherweaving_station", "thermocline", obtain("weatherweaving_station"), 100, "thermoweave_lining", 1);
        q("gradite_ingot", c, 2, 3, "gradite_ingot", "thermocline", obtain("gradite_ingot"), 150, "gradite_ingot", 2);
        q("caldera_brand", c, 3, 0, "caldera_brand", "thermocline", obtain("caldera_brand"), 60, "fire_ward", 4);
        q("pyroclast", c, 4, 0, "pyroclast_heart", "caldera_brand", kill("pyroclast"), 500, "minecraft:totem_of_undying", 1, "scroll:second_wind", 1);
        q("pyre_signet", c, 5, 0, "pyre_signet", "pyroclast", obtain("pyre_signet"), 200, "minecraft:golden_apple", 4);
        q("rime_horn", c, 3, 2, "rime_horn", "thermocline", obtain("rime_horn"), 60, "frostguard", 4);
        q("frostfang_matriarch", c, 4, 2, "matriarch_fang", "rime_horn", kill("frostfang_matriarch"), 500, "minecraft:totem_of_undying", 1, "scroll:aegis", 1);
        q("fang_ring", c, 5, 2, "fang_of_the_matriarch", "frostfang_matriarch", obtain("fang_of_the_matriarch"), 200, "minecraft:golden_apple", 4);
        q("equilibrium_sigil", c, 3, 4, "equilibrium_sigil", "thermocline", obtain("equilibrium_sigil"), 60, "stoneskin", 4);
        q("thermarch", c, 4, 4, "thermarch_core", "equilibrium_sigil", kill("thermarch"), 600, "minecraft:totem_of_undying", 1, "mana_draught", 6);
        q("heart_of_equilibrium", c, 5, 4, "heart_of_equilibrium", "thermarch", obtain("heart_of_equilibrium"), 250, "minecraft:enchanted_golden_apple", 1);
        q("convergence_altar", c, 6, 2, "convergence_altar", "pyroclast,frostfang_matriarch,thermarch", obtain("convergence_altar"), 300, "minecraft:totem_of_undying", 2, "minecraft:enchanted_golden_apple", 2);
        q("sovereign", c, 7, 2, "sovereign_heart", "convergence_altar", kill("sovereign"), 2000, "minecraft:nether_star", 1, "gradite_block", 2);
        // Seven items under one obtain task, so the task line reads obtain_all with 7.
        q("hall_of_trophies", c, 7, 4, "sovereign_statue", "sovereign", obtain("cinder_warden_statue", "rime_sentinel_statue", "hollow_arcanist_statue", "pyroclast_statue", "frostfang_matriarch_statue", "thermarch_statue", "sovereign_statue"), 1000, "minecraft:enchanted_golden_apple", 3);
    }

    public static List<Quest> all() {
        // Returns an unmodifiable snapshot in insertion order; later changes to the map would not
        // show in it.
        return List.copyOf(BY_ID.values());
    }

    public static @Nullable Quest get(String id) {
        // Returns null for an id that was never registered.
        return BY_ID.get(id);
    }

    public static List<Quest> chapter(Quest.Chapter c) {
        // Scans every quest on each call and returns a new mutable list, empty when no quest is in
        // that chapter.
        List<Quest> out = new ArrayList<>();
        for (Quest q : BY_ID.values()) {
            if (q.chapter() == c) {
                out.add(q);
            }
        }
        return out;
    }

    // ---- tasks ----

    private static Quest.Task obtain(String... items) {
        // Each varargs item must be held, with count 1; List.of rejects null elements.
        return new Quest.Obtain(List.of(items), 1);
    }

    private static Quest.Task obtain(int count, String item) {
        return new Quest.Obtain(List.of(item), count);
    }

    private static Quest.Task kill(String entity) {
        return new Quest.Kill(entity, 1);
    }

    /** {@code requires} is a comma-separated list of quest ids; {@code rewards} are item id / count pairs. */
    private static void q(String id, Quest.Chapter chapter, int col, int row, String icon, String requires,
            Quest.Task task, int xp, Object... rewards) {
        List<Quest.Reward> r = new ArrayList<>();
        // Requires i + 1 to be in range, so an odd trailing argument is dropped: with 5 arguments,
        // pairs start at 0 and 2 and index 4 is ignored. The casts throw ClassCastException when a
        // pair is not String then Integer.
        for (int i = 0; i + 1 < rewards.length; i += 2) {
            r.add(new Quest.Reward((String) rewards[i], (int) rewards[i + 1]));
        }
        // The isEmpty check matters because "".split(",") gives [""], which would make a root
        // quest require a quest with an empty id.
        List<String> req = requires.isEmpty() ? Collections.emptyList() : Arrays.asList(requires.split(","));
        // Rewards are copied into an immutable list; the requirements are a fixed-size view over
        // the split array.
        BY_ID.put(id, new Quest(id, chapter, col, row, icon, req, task, List.copyOf(r), xp));
    }

    // ---- reference checking ----

    /** Every item, entity and missing quest id the book refers to; checking them is the caller's job. */
    static List<String> references() {
        // Each entry is "<kind> <id>", where the kind is item, entity or quest.
        List<String> out = new ArrayList<>();
        for (Quest q : BY_ID.values()) {
            // Every icon is listed as an item, with no tag or scroll check.
            out.add("item " + q.icon());
            for (Quest.Reward r : q.rewards()) {
                if (!r.item().startsWith("scroll:")) { // scrolls resolve through Spell.byId
                    out.add("item " + r.item());
                }
            }
            // Visit and Spells tasks add nothing, since they refer to no item or entity.
            switch (q.task()) {
                case Quest.Obtain o -> o.items().forEach(i -> {
                    if (!Quest.isTag(i)) {
                        out.add("item " + i); // tags are not item ids
                    }
                });
                case Quest.Kill k -> out.add("entity " + k.entity());
                default -> {
                }
            }
            // Only prerequisites with no registered quest are listed, while item and entity ids
            // are listed whether or not they resolve.
            for (String r : q.requires()) {
                if (!BY_ID.containsKey(r)) {
                    out.add("quest " + r);
                }
            }
        }
        return out;
    }

    /** Whether any quest asks for a kill of the given entity id. */
    static boolean counts(String entity) {
        for (Quest q : BY_ID.values()) {
            // Only the quest's side is namespaced through rl(), so the caller must pass a full id
            // such as "differential:sovereign"; a bare "sovereign" never matches. Returns at the
            // first match.
            if (q.task() instanceof Quest.Kill k && Quest.rl(k.entity()).toString().equals(entity)) {
                return true;
            }
        }
        return false;
    }
}
