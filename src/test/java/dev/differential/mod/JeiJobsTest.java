/*
 * Checks the mod's JEI plugin output against the mod's own recipe tables, catalysts, subtype rules
 * and translations. One recorder is loaded on first use and shared by every test through jei().
 * Layouts of single recipes are read back as slots and plain text. Expected text is built with
 * Play.text, so the tests compare translated strings rather than keys.
 */
package dev.differential.mod;

import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArcaneLoomBlockEntity;
import dev.differential.mod.arcane.ArcanistForgeBlockEntity;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.block.alchemy.AlchemyRecipes;
import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.block.mfg.KilnRecipes;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryRecipe;
import dev.differential.mod.works.factory.FactoryRecipes;
import dev.differential.mod.works.machine.AlloyRecipes;
import dev.differential.mod.works.machine.CrusherRecipes;
import dev.differential.mod.works.machine.SluiceRecipes;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.JeiRecorder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The JEI pages, as the JEI stand-in finds and runs the mod's plugin. */
class JeiJobsTest {
    /**
     * Null until the first jei() call; after that the same recorder serves every test, so plugins
     * load once per test run.
     */
    static JeiRecorder jei;

    static JeiRecorder jei() {
        // Runs before the lazy load on every call, so the host is up before the plugin is first
        // loaded.
        Play.host();
        if (jei == null) jei = JeiRecorder.loadPlugins();
        return jei;
    }

    /**
     * Every mod id here lives in the "differential" namespace, e.g. id("kiln") gives
     * differential:kiln.
     */
    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("differential", path);
    }

    static JeiRecorder.Layout layout(String category, Object recipe) {
        return JeiRecorder.layout(jei().categories().get(id(category)), recipe);
    }

    /**
     * Flattens the lines of every text widget into strings in layout order, so one list holds all
     * of a page's text.
     */
    static List<String> text(JeiRecorder.Layout layout) {
        List<String> out = new ArrayList<>();
        layout.texts().forEach(t -> t.lines.forEach(l -> out.add(l.getString())));
        return out;
    }

    @Test
    void theCategoriesHoldTheCodesRecipeTables() {
        jei();
        // A LinkedHashMap keeps insertion order, which the category-list check compares as an
        // ordered list, so these puts must follow the plugin's registration order. Evaporation
        // pan, weatherweaving and boss use fixed counts (1, 3, 7), not a table size.
        Map<String, Integer> sizes = new LinkedHashMap<>();
        sizes.put("stroke_press", PressRecipes.all().size());
        sizes.put("grinding_mill", MillRecipes.all().size());
        sizes.put("kiln", KilnRecipes.all().size());
        sizes.put("evaporation_pan", 1);
        sizes.put("alembic", AlchemyRecipes.allDistillations().size());
        sizes.put("essence_infuser", AlchemyRecipes.allInfusions().size());
        sizes.put("crucible", AlchemyRecipes.allBrews().size());
        sizes.put("arcanist_forge", ArcanistForgeBlockEntity.Pattern.values().length);
        sizes.put("arcane_loom", ArcaneLoomBlockEntity.Pattern.values().length);
        sizes.put("weatherweaving", 3);
        sizes.put("boss", 7);
        sizes.put("crusher", CrusherRecipes.all().size());
        sizes.put("sluice", SluiceRecipes.all().size());
        sizes.put("alloy_furnace", AlloyRecipes.all().size());
        // One category per factory kind in enum order, named factory_ plus the kind's id.
        for (FactoryKind k : FactoryKind.values()) sizes.put("factory_" + k.id(), FactoryRecipes.all(k).size());
        // An extra, missing or reordered category fails this list comparison.
        assertEquals(sizes.keySet().stream().map(JeiJobsTest::id).toList(), List.copyOf(jei().categories().keySet()));
        sizes.forEach((c, n) -> {
            // The category id is passed as the failure message, so a wrong count names its page.
            assertEquals(n, jei().recipes(id(c)).size(), c);
            IRecipeCategory<?> category = jei().categories().get(id(c));
            for (Object r : jei().recipes(id(c))) {
                JeiRecorder.Layout l = JeiRecorder.layout(category, r);
                assertFalse(l.slots().isEmpty() || l.texts().isEmpty(), c + " lays out " + r);
            }
        });
        assertEquals(Play.text("block.differential.stroke_press"), jei().categories().get(id("stroke_press")).getTitle().getString());

        // The press: each table entry, input to output, with its energy note
        List<Object> pressing = jei().recipes(id("stroke_press"));
        // i walks the JEI press list in step with the PressRecipes map, so this relies on the
        // plugin listing press recipes in the map's iteration order.
        int i = 0;
        for (var e : PressRecipes.all().entrySet()) {
            JeiRecorder.Layout l = layout("stroke_press", pressing.get(i++));
            // Slot 0 holds the input item (the map key). Slot 1 holds the output, which
            // ItemStack.matches compares by item, count and components.
            assertTrue(l.slots().get(0).stacks.getFirst().is(e.getKey()));
            assertTrue(ItemStack.matches(e.getValue(), l.slots().get(1).stacks.getFirst()));
            // A press page holds exactly one text line, the press note with argument "2".
            assertEquals(List.of(Play.text("jei.differential.press", "2")), text(l));
        }
        // The kiln: coolest window first, one output per grade
        double low = -1;
        for (Object r : jei().recipes(id("kiln"))) {
            JeiRecorder.Layout l = layout("kiln", r);
            assertEquals(3, l.slots().stream().filter(s -> s.output).count());
            // The regex keeps the first run of digits in the first text line. For example, "Window
            // 800-950" gives 800.
            double w = Double.parseDouble(text(l).getFirst().replaceAll("^\\D*(\\d+).*$", "$1"));
            assertTrue(w >= low, "sorted by the window's low end");
            low = w;
        }
    }

    @Test
    void aFactoryPageShowsChancesAndWater() {
        jei();
        for (FactoryKind k : FactoryKind.values()) {
            for (FactoryRecipe r : FactoryRecipes.all(k)) {
                JeiRecorder.Layout l = layout("factory_" + k.id(), r);
                // Output slots are paired with r.outputs() by position.
                List<JeiRecorder.Slot> outs = l.slots().stream().filter(s -> s.output).toList();
                assertEquals(r.outputs().size(), outs.size());
                for (int o = 0; o < outs.size(); o++) {
                    var out = r.outputs().get(o);
                    List<String> tip = outs.get(o).tooltipLines().stream().map(FormattedText::getString).toList();
                    // An output with chance below 1 gets one tooltip line with a whole-number
                    // percent (0.25 gives "25"). A certain output gets no tooltip.
                    assertEquals(out.chance() < 1f ? List.of(Play.text("jei.differential.chance", String.format("%.0f", out.chance() * 100))) : List.of(), tip);
                }
                List<String> notes = text(l);
                // The first note shows energy divided by 1000 to one decimal (2500 gives "2.5")
                // and the kind's power with no decimals.
                assertEquals(Play.text("jei.differential.factory", String.format("%.1f", r.energy() / 1000.0), String.format("%.0f", k.power)), notes.getFirst());
                // The water note is present exactly when the kind needs water.
                assertEquals(k.water, notes.contains(Play.text("jei.differential.factory.water")), k.toString());
            }
        }
    }

    @Test
    void catalystsSubtypesAndInfoPages() {
        // Catalysts per category are compared as ordered item lists.
        Map<Identifier, List<Item>> cat = jei().catalysts();
        assertEquals(List.of(Differential.STROKE_PRESS_ITEM.get(), WorksFactory.of(FactoryKind.METAL_PRESS).get().asItem()), cat.get(id("stroke_press")));
        // Vanilla smelting also lists the induction furnace as a station.
        assertEquals(List.of(WorksFactory.of(FactoryKind.INDUCTION_FURNACE).get().asItem()), cat.get(Identifier.parse("minecraft:smelting")));
        assertEquals(List.of(Differential.KILN_ITEM.get(), Differential.GOVERNOR_ITEM.get()), cat.get(id("kiln")));
        assertEquals(7, cat.get(id("boss")).size());
        for (FactoryKind k : FactoryKind.values()) assertTrue(cat.get(id("factory_" + k.id())).contains(WorksFactory.of(k).get().asItem()), k.toString());
        // Every registered category must have a catalyst entry.
        assertTrue(jei().categories().keySet().stream().allMatch(cat::containsKey), "every category has a station");

        assertEquals(List.of(ArcaneRegistry.SPELL.get()), jei().subtypes().get(ArcaneRegistry.SPELL_SCROLL.get()));
        for (Item focus : List.of(ArcaneRegistry.ARCANE_WAND.get(), ArcaneRegistry.ARCANE_STAFF.get(), ArcaneRegistry.SPELLBLADE.get(),
                Gear.ARCANE_SCEPTER.get(), Gear.ARCANE_GREATSTAFF.get())) {
            assertEquals(List.of(ArcaneRegistry.RANK.get(), ArcaneRegistry.GEM.get()), jei().subtypes().get(focus));
        }
        // Six entries means the scroll and the five focuses above, and no other item has subtypes.
        assertEquals(6, jei().subtypes().size());

        Language lang = Language.getInstance();
        List<String> expected = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier key = BuiltInRegistries.ITEM.getKey(item);
            if (!key.getNamespace().equals("differential")) continue;
            List<String> lines = new ArrayList<>();
            // Tooltip keys are tried as the bare key, then .2 and .3. The loop stops at the first
            // missing key, so at most three lines are taken and a gap hides the later ones.
            for (int n = 1; n <= 3 && lang.has("tooltip.differential." + key.getPath() + (n == 1 ? "" : "." + n)); n++) {
                lines.add(Play.text("tooltip.differential." + key.getPath() + (n == 1 ? "" : "." + n)));
            }
            // The JEI-only info line comes after the tooltip lines.
            if (lang.has("jei.differential.info." + key.getPath())) lines.add(Play.text("jei.differential.info." + key.getPath()));
            // An item with no lines gets no page. Order follows the item registry's iteration.
            if (!lines.isEmpty()) expected.add(key + " " + lines);
        }
        // Each page is rendered as "<item id> [lines]" and compared in order with the expected
        // list.
        assertEquals(expected, jei().info().stream().map(p -> BuiltInRegistries.ITEM.getKey(p.stack().getItem()) + " "
                + p.lines().stream().map(Component::getString).toList()).toList());
        // Guards against both lists being empty, since an empty list would pass the equality
        // check.
        assertFalse(expected.isEmpty(), "some item has an information page");
    }
}
