package dev.differential.mod.works.factory;

import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.works.Metal;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.machine.CrusherRecipes;
import dev.differential.mod.works.machine.SluiceRecipes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.jspecify.annotations.Nullable;

/**
 * The factory's recipe tables, built once on first use. The induction furnace falls back to
 * vanilla smelting in {@link #find} for anything its table doesn't cover. The pulverizer and ore
 * washer tables are generated from the crusher, mill and sluice recipe tables.
 */
public final class FactoryRecipes {

    /** Default energy cost of one smelt. */
    public static final int SMELT_ENERGY = 1_600;
    /** Double cost for the refractory metals' furnace recipes. */
    public static final int REFRACTORY_ENERGY = 3_200;

    /**
     * Built into a local map and assigned only once complete. If building throws, this stays null
     * and the next call builds again.
     */
    private static @Nullable Map<FactoryKind, List<FactoryRecipe>> tables;

    private FactoryRecipes() {}

    /**
     * A kind with no table gets an empty list.
     */
    public static List<FactoryRecipe> all(FactoryKind kind) {
        return ensure().getOrDefault(kind, List.of());
    }

    /**
     * The recipe for the given inputs - explicit table first, then (induction furnace only)
     * vanilla smelting over the input slot for anything the table doesn't cover.
     */
    public static @Nullable FactoryRecipe find(FactoryKind kind, List<ItemStack> inputs, @Nullable ServerLevel level) {
        // The first matching recipe wins, so table order is priority.
        for (FactoryRecipe r : all(kind)) {
            if (r.matches(inputs)) {
                return r;
            }
        }
        // The smelting fallback needs a level and a non-empty first slot. The inputs list must
        // have at least one entry.
        if (kind == FactoryKind.INDUCTION_FURNACE && level != null && !inputs.get(0).isEmpty()) {
            return smelting(inputs.get(0), level);
        }
        return null;
    }

    /** Does any recipe for the kind accept the stack as an input (for slot filtering)? */
    public static boolean accepts(FactoryKind kind, ItemStack stack) {
        for (FactoryRecipe r : all(kind)) {
            if (r.uses(stack)) {
                return true;
            }
        }
        return false;
    }

    public static @Nullable FactoryRecipe smelting(ItemStack input, ServerLevel level) {
        // Only one item is looked up. The resulting recipe consumes one of that exact item and
        // gives the assembled result at SMELT_ENERGY.
        SingleRecipeInput ri = new SingleRecipeInput(input.copyWithCount(1));
        return level.recipeAccess().getRecipeFor(RecipeType.SMELTING, ri, level)
                .map(h -> new FactoryRecipe(List.of(new FactoryRecipe.Input(
                        BuiltInRegistries.ITEM.getKey(input.getItem()).toString(), 1)),
                        List.of(FactoryRecipe.out(h.value().assemble(ri))),
                        SMELT_ENERGY))
                .orElse(null);
    }

    private static Map<FactoryKind, List<FactoryRecipe>> ensure() {
        if (tables != null) {
            return tables;
        }

        Map<FactoryKind, List<FactoryRecipe>> t = new EnumMap<>(FactoryKind.class);

        // Induction furnace: tungsten's raw, crushed, dust and ore forms, plus aluminium and
        // tungstensteel dust, each melt to one ingot.
        List<FactoryRecipe> furnace = new ArrayList<>();
        Works.Parts w = Works.of(Metal.TUNGSTEN);
        Works.Parts al = Works.of(Metal.ALUMINIUM);
        Works.Parts ts = Works.of(Metal.TUNGSTENSTEEL);
        // Ore blocks enter as their block items so the slot stack can match them.
        for (Item i : new Item[]{w.raw().get(), w.crushed().get(), w.dust().get(),
                w.ore().get().asItem(), w.deepslateOre().get().asItem()}) {
            furnace.add(one(i, new ItemStack(w.ingot().get()), REFRACTORY_ENERGY));
        }
        furnace.add(one(al.dust().get(), new ItemStack(al.ingot().get()), REFRACTORY_ENERGY));
        furnace.add(one(ts.dust().get(), new ItemStack(ts.ingot().get()), REFRACTORY_ENERGY));
        t.put(FactoryKind.INDUCTION_FURNACE, furnace);

        // Electrolyzer: crushed ores -> dust, some with a bonus roll.
        t.put(FactoryKind.ELECTROLYZER, List.of(
                r(8_000, List.of(FactoryRecipe.in("crushed_bauxite")),
                        FactoryRecipe.out(FactoryRecipe.stack("aluminium_dust", 1)),
                        FactoryRecipe.out(FactoryRecipe.stack("aluminium_dust", 1), 0.25f)),
                r(4_000, List.of(FactoryRecipe.in("crushed_copper")),
                        FactoryRecipe.out(FactoryRecipe.stack("copper_dust", 2))),
                r(4_000, List.of(FactoryRecipe.in("crushed_silver")),
                        FactoryRecipe.out(FactoryRecipe.stack("silver_dust", 2))),
                r(4_000, List.of(FactoryRecipe.in("crushed_gold")),
                        FactoryRecipe.out(FactoryRecipe.stack("gold_dust", 2))),
                r(4_000, List.of(FactoryRecipe.in("crushed_nickel")),
                        FactoryRecipe.out(FactoryRecipe.stack("nickel_dust", 2)),
                        FactoryRecipe.out(FactoryRecipe.stack("iron_dust", 1), 0.2f))));

        // Pulverizer: the crusher recipes first (they win on shared inputs), then the mill's
        // grinding table for any input not yet covered.
        List<FactoryRecipe> pulverize = new ArrayList<>();
        // Records inputs already covered, so a crusher recipe shadows a mill recipe for the same
        // input.
        Set<Item> seen = new HashSet<>();
        for (MillRecipes.Grinding g : CrusherRecipes.all()) {
            if (seen.add(g.input())) {
                pulverize.add(grinding(g));
            }
        }
        for (MillRecipes.Grinding g : MillRecipes.all()) {
            if (seen.add(g.input())) {
                pulverize.add(grinding(g));
            }
        }
        t.put(FactoryKind.PULVERIZER, pulverize);

        // Metal press: the press recipe table.
        List<FactoryRecipe> press = new ArrayList<>();
        // The output is copied so each recipe holds its own stack rather than the press table's.
        PressRecipes.all().forEach((input, output) ->
                press.add(one(input, output.copy(), 1_500)));
        t.put(FactoryKind.METAL_PRESS, press);

        // Wire mill: ingots drawn into cable, iron into bars, wool into string.
        t.put(FactoryKind.WIRE_MILL, List.of(
                r(1_000, List.of(FactoryRecipe.in("minecraft:copper_ingot")),
                        FactoryRecipe.out(FactoryRecipe.stack("copper_cable", 4))),
                r(1_200, List.of(FactoryRecipe.in("electrum_ingot")),
                        FactoryRecipe.out(FactoryRecipe.stack("electrum_cable", 4))),
                r(1_000, List.of(FactoryRecipe.in("minecraft:iron_ingot")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:iron_bars", 4))),
                r(600, List.of(FactoryRecipe.in("#minecraft:wool")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:string", 4)))));

        // Ore washer: the sluice's washing table - product, bonus product and byproduct.
        List<FactoryRecipe> wash = new ArrayList<>();
        for (SluiceRecipes.Washing s : SluiceRecipes.all()) {
            // Three outputs: a guaranteed product, an extra product at extraChance, and the
            // byproduct at byproductChance. A chance of 1 or more always yields.
            wash.add(new FactoryRecipe(List.of(new FactoryRecipe.Input(
                    BuiltInRegistries.ITEM.getKey(s.input()).toString(), 1)),
                    List.of(FactoryRecipe.out(new ItemStack(s.product().get())),
                            FactoryRecipe.out(new ItemStack(s.product().get()), s.extraChance()),
                            FactoryRecipe.out(new ItemStack(s.byproduct().get()), s.byproductChance())),
                    1_500));
        }
        t.put(FactoryKind.ORE_WASHER, wash);

        // Centrifuge: byproduct and material separation.
        t.put(FactoryKind.CENTRIFUGE, List.of(
                // Slag yields iron nuggets and a chance of nickel.
                r(3_000, List.of(FactoryRecipe.in("slag")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:iron_nugget", 4)),
                        FactoryRecipe.out(FactoryRecipe.stack("nickel_nugget", 1), 0.3f)),
                // Gravel sheds its flint; sand yields a trace of gold or tin nuggets.
                r(2_000, List.of(FactoryRecipe.in("minecraft:gravel")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:flint", 1)),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:iron_nugget", 1), 0.15f)),
                r(2_000, List.of(FactoryRecipe.in("minecraft:sand")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:gold_nugget", 1), 0.15f),
                        FactoryRecipe.out(FactoryRecipe.stack("tin_nugget", 1), 0.1f)),
                // Brass blend separates back into zinc and copper.
                r(3_000, List.of(FactoryRecipe.in("brass_blend")),
                        FactoryRecipe.out(FactoryRecipe.stack("zinc_dust", 1)),
                        FactoryRecipe.out(FactoryRecipe.stack("copper_dust", 1))),
                // Magma cream splits into a slime ball and a chance of blaze powder.
                r(3_000, List.of(FactoryRecipe.in("minecraft:magma_cream")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:slime_ball", 1)),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:blaze_powder", 1), 0.5f)),
                // Soul sand gives sand and a chance of quartz.
                r(4_000, List.of(FactoryRecipe.in("minecraft:soul_sand")),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:sand", 1)),
                        FactoryRecipe.out(FactoryRecipe.stack("minecraft:quartz", 1), 0.25f))));

        // Assembler: machine components from sheets, cable and ingots.
        t.put(FactoryKind.ASSEMBLER, List.of(
                r(4_000, List.of(FactoryRecipe.in("copper_sheet"), FactoryRecipe.in("#c:ingots/solder"),
                        FactoryRecipe.in("minecraft:redstone")),
                        FactoryRecipe.out(FactoryRecipe.stack("circuit_board", 2))),
                r(2_000, List.of(FactoryRecipe.in("copper_cable", 8), FactoryRecipe.in("minecraft:iron_ingot")),
                        FactoryRecipe.out(FactoryRecipe.stack("copper_coil", 2))),
                r(5_000, List.of(FactoryRecipe.in("copper_coil", 2), FactoryRecipe.in("iron_sheet", 2),
                        FactoryRecipe.in("iron_gear")),
                        FactoryRecipe.out(FactoryRecipe.stack("electric_motor", 1))),
                r(3_000, List.of(FactoryRecipe.in("#c:ingots/nickel", 2), FactoryRecipe.in("ceramic_insulator")),
                        FactoryRecipe.out(FactoryRecipe.stack("heating_coil", 2))),
                r(3_000, List.of(FactoryRecipe.in("bronze_sheet", 4), FactoryRecipe.in("iron_gear", 2)),
                        FactoryRecipe.out(FactoryRecipe.stack("machine_frame", 1))),
                r(3_000, List.of(FactoryRecipe.in("lead_sheet", 2), FactoryRecipe.in("sulfur"),
                        FactoryRecipe.in("copper_sheet")),
                        FactoryRecipe.out(FactoryRecipe.stack("battery_cell", 2))),
                // upgrades
                r(8_000, List.of(FactoryRecipe.in("circuit_board", 2), FactoryRecipe.in("electric_motor"),
                        FactoryRecipe.in("#c:ingots/electrum", 2)),
                        FactoryRecipe.out(FactoryRecipe.stack("speed_upgrade", 1))),
                r(8_000, List.of(FactoryRecipe.in("circuit_board", 2), FactoryRecipe.in("copper_coil", 2),
                        FactoryRecipe.in("#c:ingots/silver", 2)),
                        FactoryRecipe.out(FactoryRecipe.stack("efficiency_upgrade", 1)))));

        // Published only after every kind's table has been added.
        tables = t;
        return t;
    }

    /**
     * Energy comes first so the varargs can collect the outputs.
     */
    private static FactoryRecipe r(int energy, List<FactoryRecipe.Input> in, FactoryRecipe.Output... out) {
        return new FactoryRecipe(in, List.of(out), energy);
    }

    /**
     * Single-input recipe consuming one of the exact item, with a guaranteed output.
     */
    private static FactoryRecipe one(Item input, ItemStack output, int energy) {
        return new FactoryRecipe(List.of(new FactoryRecipe.Input(BuiltInRegistries.ITEM.getKey(input).toString(), 1)),
                List.of(FactoryRecipe.out(output)), energy);
    }

    private static FactoryRecipe grinding(MillRecipes.Grinding g) {
        List<FactoryRecipe.Output> outs = new ArrayList<>();
        outs.add(FactoryRecipe.out(g.guaranteed()));
        // The bonus roll is added only for a positive chance, and it yields g.kind(). Every
        // pulverizer recipe costs 2000.
        if (g.bonusChance() > 0f) {
            outs.add(FactoryRecipe.out(g.kind(), g.bonusChance()));
        }
        return new FactoryRecipe(List.of(new FactoryRecipe.Input(BuiltInRegistries.ITEM.getKey(g.input()).toString(), 1)),
                outs, 2_000);
    }
}
