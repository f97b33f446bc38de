/*
 * Puts the mod's processing recipes into JEI, one category per process block plus one per factory
 * kind, reading recipes from the mod's static recipe tables or building them inline. The
 * IRecipeType constants are the shared keys: the same constant names the category in
 * registerCategories, the recipe list in registerRecipes, and the station items in
 * registerRecipeCatalysts. Factory kinds get their types from the FACTORY map, which a static
 * block fills for every enum constant before any hook runs. Base gives every category a
 * 160-pixel-wide panel and helpers that format process windows, grades and wrapped note text.
 * registerRecipes also scans the item registry for language keys and builds an information page
 * for each mod item that has any.
 */
package dev.differential.mod.compat.jei;

import dev.differential.core.mfg.Evaporator;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.mfg.ProcessWindow;
import dev.differential.mod.Differential;
import dev.differential.mod.arcane.ArcaneLoomBlockEntity;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArcanistForgeBlockEntity;
import dev.differential.mod.arcane.ForgeParts;
import dev.differential.mod.block.PressBlockEntity;
import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.block.alchemy.AlchemyRecipes;
import dev.differential.mod.block.kinetic.MillBlockEntity;
import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.block.mfg.KilnRecipes;
import dev.differential.mod.boss.Bosses;
import dev.differential.mod.material.Materials;
import dev.differential.mod.world.Climate;
import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.Thermocline;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * JEI integration: one category per process block, reading the recipes straight from the mod's
 * recipe tables. Categories that run on a process window show it (fit low–high and dwell).
 * All text is lang-keyed, and item information pages are built from
 * {@code tooltip.differential.<id>(.N)} and {@code jei.differential.info.<id>} keys wherever the
 * loaded language has them.
 */
@JeiPlugin
public final class DifferentialJeiPlugin implements IModPlugin {
    /**
     * One stroke-press page: the input item and the stack it becomes, taken from one entry of the
     * PressRecipes map.
     */
    public record Pressing(Item input, ItemStack output) {
    }

    /**
     * Keeps the input item next to its kiln recipe because the category needs the item for its
     * input slot, while the graded products and the firing window come from the recipe.
     */
    public record Firing(Item input, KilnRecipes.Recipe recipe) {
    }

    /**
     * Holds no data. registerRecipes adds a single instance, and the pan category draws a fixed
     * layout, so the pan gets exactly one page.
     */
    public record Evaporating() {
    }

    /** A known encounter: the focus that holds it, the entity, and the spoils. */
    public record BossFight(Item focus, String entity, List<ItemStack> drops) {
    }

    /**
     * Each type lives in the "differential" namespace and is told apart by its path. A category,
     * its recipe list and its stations are linked only by passing the same constant.
     */
    static final IRecipeType<Pressing> PRESS = IRecipeType.create("differential", "stroke_press", Pressing.class);
    static final IRecipeType<Firing> KILN = IRecipeType.create("differential", "kiln", Firing.class);
    static final IRecipeType<Evaporating> PAN = IRecipeType.create("differential", "evaporation_pan", Evaporating.class);
    static final IRecipeType<AlchemyRecipes.Distillation> ALEMBIC =
            IRecipeType.create("differential", "alembic", AlchemyRecipes.Distillation.class);
    static final IRecipeType<AlchemyRecipes.Infusion> INFUSER =
            IRecipeType.create("differential", "essence_infuser", AlchemyRecipes.Infusion.class);
    static final IRecipeType<AlchemyRecipes.Brew> CRUCIBLE =
            IRecipeType.create("differential", "crucible", AlchemyRecipes.Brew.class);
    /**
     * MILL and CRUSHER share the Grinding record class but are two separate types, so
     * MillRecipes.all() and CrusherRecipes.all() fill different categories with their own layouts.
     */
    static final IRecipeType<MillRecipes.Grinding> MILL =
            IRecipeType.create("differential", "grinding_mill", MillRecipes.Grinding.class);
    static final IRecipeType<ArcanistForgeBlockEntity.Pattern> FORGE =
            IRecipeType.create("differential", "arcanist_forge", ArcanistForgeBlockEntity.Pattern.class);
    static final IRecipeType<BossFight> BOSS =
            IRecipeType.create("differential", "boss", BossFight.class);
    static final IRecipeType<ArcaneLoomBlockEntity.Pattern> LOOM =
            IRecipeType.create("differential", "arcane_loom", ArcaneLoomBlockEntity.Pattern.class);
    /**
     * Weave is the record declared further down in this class.
     */
    static final IRecipeType<Weave> WEAVE =
            IRecipeType.create("differential", "weatherweaving", Weave.class);
    static final IRecipeType<MillRecipes.Grinding> CRUSHER =
            IRecipeType.create("differential", "crusher", MillRecipes.Grinding.class);
    /**
     * Sluice and alloy types take their record classes from the works machine recipe tables, with
     * the fully qualified names written inline.
     */
    static final IRecipeType<dev.differential.mod.works.machine.SluiceRecipes.Washing> SLUICE =
            IRecipeType.create("differential", "sluice",
                    dev.differential.mod.works.machine.SluiceRecipes.Washing.class);
    static final IRecipeType<dev.differential.mod.works.machine.AlloyRecipes.Alloy> ALLOY =
            IRecipeType.create("differential", "alloy_furnace",
                    dev.differential.mod.works.machine.AlloyRecipes.Alloy.class);
    // One recipe type per factory kind.
    static final Map<dev.differential.mod.works.factory.FactoryKind, IRecipeType<dev.differential.mod.works.factory.FactoryRecipe>> FACTORY =
            new EnumMap<>(dev.differential.mod.works.factory.FactoryKind.class);

    static {
        // Runs once at class load, so every FactoryKind constant has an entry before
        // registerCategories, registerRecipes and registerRecipeCatalysts look it up with
        // FACTORY.get(k). The path is "factory_" plus the kind's id.
        for (var k : dev.differential.mod.works.factory.FactoryKind.values())
            FACTORY.put(k, IRecipeType.create("differential", "factory_" + k.id(),
                    dev.differential.mod.works.factory.FactoryRecipe.class));
    }

    @Override
    public Identifier getPluginUid() {
        // The identifier JEI uses for this plugin as a whole.
        return Identifier.fromNamespaceAndPath("differential", "jei_plugin");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Scrolls and foci are told apart by their data components
        registration.registerFromDataComponentTypes(ArcaneRegistry.SPELL_SCROLL.get(), ArcaneRegistry.SPELL.get());
        // Each of the five foci is split into subtypes by rank and gem. ForgeCategory shows one
        // forged stack per rank with a different gem, and without this registration JEI would
        // treat those stacks as a single ingredient.
        for (Item focus : List.of(ArcaneRegistry.ARCANE_WAND.get(), ArcaneRegistry.ARCANE_STAFF.get(),
                ArcaneRegistry.SPELLBLADE.get(), dev.differential.mod.arcane.Gear.ARCANE_SCEPTER.get(),
                dev.differential.mod.arcane.Gear.ARCANE_GREATSTAFF.get()))
            registration.registerFromDataComponentTypes(focus, ArcaneRegistry.RANK.get(),
                    ArcaneRegistry.GEM.get());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper is shared by every category; Base uses it to build each category's icon
        // from an item.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Fourteen fixed categories, each built on its own type constant. A type used by
        // registerRecipes or registerRecipeCatalysts needs its category registered here.
        registration.addRecipeCategories(
                new PressCategory(gui),
                new MillCategory(gui),
                new KilnCategory(gui),
                new PanCategory(gui),
                new AlembicCategory(gui),
                new InfuserCategory(gui),
                new CrucibleCategory(gui),
                new ForgeCategory(gui),
                new LoomCategory(gui),
                new WeaveCategory(gui),
                new BossCategory(gui),
                new CrusherCategory(gui),
                new SluiceCategory(gui),
                new AlloyCategory(gui));
        // Adds one FactoryCategory per enum constant. Each is bound to FACTORY.get(k) and keeps
        // its kind so the notes can show that kind's power and water need.
        for (var k : dev.differential.mod.works.factory.FactoryKind.values())
            registration.addRecipeCategories(new FactoryCategory(gui, k));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Builds one Pressing per map entry. Because the source is a map keyed by input item, each
        // input has at most one press output.
        List<Pressing> pressing = new ArrayList<>();
        for (Map.Entry<Item, ItemStack> e : PressRecipes.all().entrySet())
            pressing.add(new Pressing(e.getKey(), e.getValue()));
        registration.addRecipes(PRESS, pressing);

        // Sorted by the low end of each firing window, coolest first.
        List<Firing> firing = new ArrayList<>();
        KilnRecipes.all().forEach((in, r) -> firing.add(new Firing(in, r)));
        // Compares the low bound of each recipe's ProcessWindow. For example, recipes with lows of
        // 900 and 600 end up in the order 600, 900. List.sort is stable, so recipes with equal
        // lows keep the order the kiln map iterated them in.
        firing.sort((a, b) -> Double.compare(a.recipe().window().low(), b.recipe().window().low()));
        registration.addRecipes(KILN, firing);

        // One Evaporating instance, so the pan category has exactly one page.
        registration.addRecipes(PAN, List.of(new Evaporating()));
        // The alchemy, mill, crusher, sluice and alloy lists go to JEI as their tables return
        // them, with no sorting or filtering here.
        registration.addRecipes(ALEMBIC, AlchemyRecipes.allDistillations());
        registration.addRecipes(INFUSER, AlchemyRecipes.allInfusions());
        registration.addRecipes(CRUCIBLE, AlchemyRecipes.allBrews());
        registration.addRecipes(MILL, MillRecipes.all());
        registration.addRecipes(CRUSHER, dev.differential.mod.works.machine.CrusherRecipes.all());
        registration.addRecipes(SLUICE, dev.differential.mod.works.machine.SluiceRecipes.all());
        registration.addRecipes(ALLOY, dev.differential.mod.works.machine.AlloyRecipes.all());
        // Each kind's recipes, from FactoryRecipes.all(k), go under that kind's own type from the
        // FACTORY map.
        for (var k : dev.differential.mod.works.factory.FactoryKind.values())
            registration.addRecipes(FACTORY.get(k),
                    dev.differential.mod.works.factory.FactoryRecipes.all(k));
        // Every enum constant of the forge pattern becomes a page. The slot contents come from
        // ForgeParts and from the focus switch in ForgeCategory, not from data on the pattern.
        registration.addRecipes(FORGE, List.of(ArcanistForgeBlockEntity.Pattern.values()));
        // Every loom pattern constant becomes a page, and LoomCategory reads its string count,
        // optional trim and result.
        registration.addRecipes(LOOM, List.of(ArcaneLoomBlockEntity.Pattern.values()));
        // Weatherweaving: the station is the machine, the three weaves are its programs.
        registration.addRecipes(WEAVE, List.of(
                new Weave(Climate.Lining.COOLWEAVE, Thermocline.COOLWEAVE_LINING.get()),
                new Weave(Climate.Lining.WARMWEAVE, Thermocline.WARMWEAVE_LINING.get()),
                new Weave(Climate.Lining.THERMOWEAVE, Thermocline.THERMOWEAVE_LINING.get())));
        // The drop lists are fixed here, not read from loot data. Each focus item also appears in
        // the BOSS station list in registerRecipeCatalysts, and the entity string builds the
        // "entity.differential.<entity>" and "jei.differential.boss.<entity>" keys that
        // BossCategory looks up.
        registration.addRecipes(BOSS, List.of(
                new BossFight(Bosses.IGNITION_CORE.get(), "cinder_warden", List.of(
                        new ItemStack(Bosses.MOLTEN_HEART.get()),
                        new ItemStack(Materials.BRASS_INGOT.get(), 4),
                        new ItemStack(Materials.SULFUR.get(), 6),
                        new ItemStack(Items.BLAZE_ROD, 2))),
                new BossFight(Bosses.RIME_BEACON.get(), "rime_sentinel", List.of(
                        new ItemStack(Bosses.EVERFROST_CORE.get()),
                        new ItemStack(Bosses.FROST_SHARD.get(), 4),
                        new ItemStack(Items.BLUE_ICE, 3),
                        new ItemStack(Materials.RESONITE_SHARD.get(), 2))),
                new BossFight(Bosses.UMBRAL_SIGIL.get(), "hollow_arcanist", List.of(
                        new ItemStack(Bosses.UMBRAL_CORE.get()),
                        new ItemStack(Bosses.UMBRAL_SHARD.get(), 3),
                        new ItemStack(Materials.RESONITE_SHARD.get(), 3),
                        new ItemStack(Items.ENDER_PEARL, 2))),
                new BossFight(ThermoMobs.CALDERA_BRAND.get(), "pyroclast", List.of(
                        new ItemStack(ThermoMobs.PYROCLAST_HEART.get()),
                        new ItemStack(Thermocline.GRADITE_INGOT.get(), 3),
                        new ItemStack(Thermocline.IGNIUM_BLOCK.get(), 2),
                        new ItemStack(Items.MAGMA_CREAM, 6))),
                new BossFight(ThermoMobs.RIME_HORN.get(), "frostfang_matriarch", List.of(
                        new ItemStack(ThermoMobs.MATRIARCH_FANG.get()),
                        new ItemStack(ThermoMobs.RIMECLAW_PELT.get(), 6),
                        new ItemStack(Thermocline.GLACITE_BLOCK.get(), 2),
                        new ItemStack(Thermocline.GRADITE_INGOT.get(), 2))),
                new BossFight(ThermoMobs.EQUILIBRIUM_SIGIL.get(), "thermarch", List.of(
                        new ItemStack(ThermoMobs.THERMARCH_CORE.get()),
                        new ItemStack(Thermocline.GRADITE_BLOCK.get(), 2),
                        new ItemStack(Thermocline.THERMOWEAVE_LINING.get(), 3),
                        new ItemStack(Items.NETHER_STAR))),
                new BossFight(SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get(), "sovereign", List.of(
                        new ItemStack(SovereignRegistry.SOVEREIGN_HEART.get()),
                        new ItemStack(SovereignRegistry.STRINGBINDER.get()),
                        new ItemStack(SovereignRegistry.CROWN_OF_STRINGS.get()),
                        new ItemStack(Items.NETHER_STAR, 2)))));

        // Per-item information pages, read straight off the language file, so any key a
        // translator adds shows up without code changes.
        net.minecraft.locale.Language lang = net.minecraft.locale.Language.getInstance();
        // Walks every registered item, so mod items get pages whatever registry they were added
        // through. Items from other namespaces are skipped on the next check.
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (!"differential".equals(id.getNamespace())) continue;
            List<Component> lines = new ArrayList<>();
            // A hand-written rules tooltip, if the lang file carries one (up to three lines).
            for (int i = 1; i <= 3; i++) {
                // For i = 1 the key is "tooltip.differential.<path>", for i = 2 it is the same
                // with ".2" appended, and for i = 3 with ".3".
                String key = "tooltip.differential." + id.getPath()
                        + (i == 1 ? "" : "." + i);
                // Stops at the first missing key. If ".2" is missing, a ".3" key is never read
                // even when the language has it.
                if (!lang.has(key)) break;
                lines.add(Component.translatable(key));
            }
            // Optional extra information text.
            String infoKey = "jei.differential.info." + id.getPath();
            // The info text goes after any tooltip lines, so a page with both shows the rules
            // first.
            if (lang.has(infoKey)) lines.add(Component.translatable(infoKey));
            // Items with neither tooltip nor info keys get no page. Which pages exist depends on
            // the keys present in the language instance read at registration time.
            if (!lines.isEmpty())
                registration.addItemStackInfo(new ItemStack(item), lines.toArray(Component[]::new));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // A single type can list several stations. Here the stroke press and the METAL_PRESS
        // factory block both show the press category.
        registration.addCraftingStation(PRESS, Differential.STROKE_PRESS_ITEM.get(),
                dev.differential.mod.works.WorksFactory.of(
                        dev.differential.mod.works.factory.FactoryKind.METAL_PRESS).get());
        // The PULVERIZER factory block is a station for the crusher here and for the mill further
        // down, so it shows under both categories.
        registration.addCraftingStation(CRUSHER,
                dev.differential.mod.works.WorksMachines.CRUSHER.get(),
                dev.differential.mod.works.WorksFactory.of(
                        dev.differential.mod.works.factory.FactoryKind.PULVERIZER).get());
        // The sluice category lists the sluice machine and the ORE_WASHER factory block as
        // stations.
        registration.addCraftingStation(SLUICE,
                dev.differential.mod.works.WorksMachines.SLUICE.get(),
                dev.differential.mod.works.WorksFactory.of(
                        dev.differential.mod.works.factory.FactoryKind.ORE_WASHER).get());
        // The alloy furnace is the only station for alloy recipes.
        registration.addCraftingStation(ALLOY,
                dev.differential.mod.works.WorksMachines.ALLOY_FURNACE.get());
        // Each factory block is the station for its own kind's type, which matches the category
        // built for that kind in registerCategories.
        for (var k : dev.differential.mod.works.factory.FactoryKind.values())
            registration.addCraftingStation(FACTORY.get(k),
                    dev.differential.mod.works.WorksFactory.of(k).get());
        // The induction furnace is also listed as a station for vanilla smelting recipes.
        registration.addCraftingStation(RecipeTypes.SMELTING,
                dev.differential.mod.works.WorksFactory.of(
                        dev.differential.mod.works.factory.FactoryKind.INDUCTION_FURNACE).get());
        // The mill category lists the mill item and the same PULVERIZER block used for the
        // crusher.
        registration.addCraftingStation(MILL, Differential.MILL_ITEM.get(),
                dev.differential.mod.works.WorksFactory.of(
                        dev.differential.mod.works.factory.FactoryKind.PULVERIZER).get());
        // The forge, loom and weatherweaving categories each have one station item.
        registration.addCraftingStation(FORGE, ArcaneRegistry.ARCANIST_FORGE_ITEM.get());
        registration.addCraftingStation(LOOM, ArcaneRegistry.ARCANE_LOOM_ITEM.get());
        registration.addCraftingStation(WEAVE, Thermocline.WEATHERWEAVING_STATION.get());
        // The seven items are the seven focus items of the BossFight list, so looking up the uses
        // of any of them leads to the boss category.
        registration.addCraftingStation(BOSS,
                Bosses.IGNITION_CORE.get(),
                Bosses.RIME_BEACON.get(),
                Bosses.UMBRAL_SIGIL.get(),
                ThermoMobs.CALDERA_BRAND.get(),
                ThermoMobs.RIME_HORN.get(),
                ThermoMobs.EQUILIBRIUM_SIGIL.get(),
                SovereignRegistry.CONVERGENCE_ALTAR_ITEM.get());
        // The governor item is a station for the kiln, the infuser and the crucible categories
        // alike.
        registration.addCraftingStation(KILN, Differential.KILN_ITEM.get(), Differential.GOVERNOR_ITEM.get());
        registration.addCraftingStation(PAN, Differential.EVAPORATION_PAN_ITEM.get());
        registration.addCraftingStation(ALEMBIC, Differential.ALEMBIC_ITEM.get());
        registration.addCraftingStation(INFUSER, Differential.ESSENCE_INFUSER_ITEM.get(), Differential.GOVERNOR_ITEM.get());
        registration.addCraftingStation(CRUCIBLE, Differential.CRUCIBLE_ITEM.get(), Differential.GOVERNOR_ITEM.get());
    }

    // ---- categories ----

    abstract static class Base<T> extends AbstractRecipeCategory<T> {
        /**
         * Every category is 160 pixels wide and uses the height each subclass passes in. The icon
         * is drawn from the given item, and the title is a translatable key rather than fixed
         * text.
         */
        Base(IGuiHelper gui, IRecipeType<T> type, String titleKey, ItemLike icon, int height) {
            super(type, Component.translatable(titleKey), gui.createDrawableItemLike(icon), 160, height);
        }

        /**
         * All three numbers go through fmt, so the window is shown in whole numbers. For example,
         * a low of 850.4, a high of 1120.6 and 12.5 seconds become "850", "1121" and "13", because
         * %.0f rounds half up.
         */
        static Component window(double lo, double hi, double seconds) {
            return Component.translatable("jei.differential.window",
                    fmt(lo), fmt(hi), fmt(seconds));
        }

        /**
         * Rounds to a whole number with no decimal point and returns it as a string, ready to pass
         * as a translation argument.
         */
        static String fmt(double v) {
            return String.format("%.0f", v);
        }

        /** Wrapped notes text below the slots. */
        static void notes(IRecipeExtrasBuilder builder, int y, Component... lines) {
            // Copies the varargs into the List<FormattedText> that addText takes; Component
            // implements FormattedText. With no lines the text block is empty.
            List<FormattedText> text = new ArrayList<>(List.of(lines));
            // The text box is 160 pixels wide to match the category and 30 pixels high, starting
            // at the given y. Every caller passes y = 26, just below the slot row.
            builder.addText(text, 160, 30).setPosition(0, y).setColor(0xFF404040);
        }

        /**
         * The arguments are Objects, so callers can pass plain strings ("1", "2", "3" in the
         * alembic and crucible) or translated components (gradeNames). All three go into the
         * "jei.differential.grades" key in dark grey.
         */
        static Component grades(Object flawed, Object sound, Object fine) {
            return Component.translatable("jei.differential.grades", flawed, sound, fine)
                    .withStyle(ChatFormatting.DARK_GRAY);
        }

        /**
         * Fills the grade key with the translated names flawed, sound and fine, matching the order
         * of the kiln's output slots.
         */
        static Component gradeNames() {
            return grades(
                    Component.translatable("grade.differential.flawed"),
                    Component.translatable("grade.differential.sound"),
                    Component.translatable("grade.differential.fine"));
        }
    }

    static final class PressCategory extends Base<Pressing> {
        PressCategory(IGuiHelper gui) {
            super(gui, PRESS, "block.differential.stroke_press", Differential.STROKE_PRESS_ITEM.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Pressing r, IFocusGroup f) {
            // Input at x 30 and output at x 110, with the arrow at x 62 between them. The mill,
            // crusher and pan categories use the same single-row layout.
            b.addInputSlot(30, 4).setStandardSlotBackground().add(r.input());
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(r.output());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, Pressing r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(62, 5);
            // The press cycle time comes from PressBlockEntity, rounded by fmt, so the note
            // follows changes to that constant.
            notes(builder, 26, Component.translatable("jei.differential.press", fmt(PressBlockEntity.CYCLE_TIME)));
        }
    }

    static final class KilnCategory extends Base<Firing> {
        KilnCategory(IGuiHelper gui) {
            super(gui, KILN, "block.differential.kiln", Differential.KILN_ITEM.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Firing r, IFocusGroup f) {
            // The input sits at x 8, leaving room for a 60-tick arrow at x 40 before the three
            // output slots.
            b.addInputSlot(8, 4).setStandardSlotBackground().add(r.input());
            // One output per grade.
            b.addOutputSlot(84, 4).setOutputSlotBackground()
                    .add(r.recipe().product(ProcessBatch.Grade.FLAWED, 1));
            b.addOutputSlot(108, 4).setOutputSlotBackground()
                    .add(r.recipe().product(ProcessBatch.Grade.SOUND, 1));
            b.addOutputSlot(132, 4).setOutputSlotBackground()
                    .add(r.recipe().product(ProcessBatch.Grade.FINE, 1));
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, Firing r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(60).setPosition(40, 5);
            ProcessWindow w = r.recipe().window();
            // Two note lines: the firing window from the recipe, then the grade names.
            notes(builder, 26, window(w.low(), w.high(), w.dwellSeconds()), gradeNames());
        }
    }

    static final class PanCategory extends Base<Evaporating> {
        PanCategory(IGuiHelper gui) {
            super(gui, PAN, "block.differential.evaporation_pan", Differential.EVAPORATION_PAN_ITEM.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Evaporating r, IFocusGroup f) {
            // Ignores the record and always shows a water bucket turning into salt.
            b.addInputSlot(30, 4).setStandardSlotBackground().add(Items.WATER_BUCKET);
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(Differential.SALT.get());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, Evaporating r, IFocusGroup f) {
            builder.addAnimatedRecipeFlameWidget(200).setPosition(64, 4);
            // The pan note takes Evaporator.BOILING and a fixed 20.0, both rounded by fmt.
            notes(builder, 26, Component.translatable("jei.differential.pan",
                    fmt(Evaporator.BOILING),
                    fmt(20.0)));
        }
    }

    static final class AlembicCategory extends Base<AlchemyRecipes.Distillation> {
        AlembicCategory(IGuiHelper gui) {
            super(gui, ALEMBIC, "block.differential.alembic", Differential.ALEMBIC_ITEM.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, AlchemyRecipes.Distillation r, IFocusGroup f) {
            b.addInputSlot(30, 4).setStandardSlotBackground().add(r.input());
            // The output count is fixed at 3 in the display, whatever the recipe's essence is.
            b.addOutputSlot(110, 4).setOutputSlotBackground()
                    .add(new ItemStack(r.essence().get(), 3));
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, AlchemyRecipes.Distillation r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(60).setPosition(62, 5);
            // The alembic uses the recipe's difference window. Its key gets low, high, the pot
            // minimum and the dwell seconds in that order, followed by a numbered grade line.
            ProcessWindow w = r.differenceWindow();
            notes(builder, 26,
                    Component.translatable("jei.differential.alembic",
                            fmt(w.low()), fmt(w.high()), fmt(r.potMinimum()), fmt(w.dwellSeconds())),
                    grades("1", "2", "3"));
        }
    }

    static final class InfuserCategory extends Base<AlchemyRecipes.Infusion> {
        InfuserCategory(IGuiHelper gui) {
            super(gui, INFUSER, "block.differential.essence_infuser", Differential.ESSENCE_INFUSER_ITEM.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, AlchemyRecipes.Infusion r, IFocusGroup f) {
            // Three inputs at x 4, 24 and 44: the recipe's base, its essence, and the
            // INFUSION_BASE item, which is the same for every infusion. The arrow moves to x 78 to
            // clear the third slot.
            b.addInputSlot(4, 4).setStandardSlotBackground().add(r.base());
            b.addInputSlot(24, 4).setStandardSlotBackground().add(r.essence().get());
            b.addInputSlot(44, 4).setStandardSlotBackground().add(Differential.INFUSION_BASE.get());
            b.addOutputSlot(120, 4).setOutputSlotBackground().add(r.result().get());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, AlchemyRecipes.Infusion r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(60).setPosition(78, 5);
            ProcessWindow w = r.window();
            notes(builder, 26, window(w.low(), w.high(), w.dwellSeconds()),
                    Component.translatable("jei.differential.infuser").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    static final class CrucibleCategory extends Base<AlchemyRecipes.Brew> {
        CrucibleCategory(IGuiHelper gui) {
            super(gui, CRUCIBLE, "block.differential.crucible", Differential.CRUCIBLE_ITEM.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, AlchemyRecipes.Brew r, IFocusGroup f) {
            // The crucible always shows a water bucket first, then the recipe's essence and
            // catalyst. The output is drawn as three of the solution.
            b.addInputSlot(4, 4).setStandardSlotBackground().add(Items.WATER_BUCKET);
            b.addInputSlot(24, 4).setStandardSlotBackground().add(r.essence().get());
            b.addInputSlot(44, 4).setStandardSlotBackground().add(r.catalyst());
            b.addOutputSlot(120, 4).setOutputSlotBackground()
                    .add(new ItemStack(r.solution().get(), 3));
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, AlchemyRecipes.Brew r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(60).setPosition(78, 5);
            ProcessWindow w = r.window();
            // The window comes from the recipe, and the grades are labelled numerically as "1",
            // "2", "3".
            notes(builder, 26, window(w.low(), w.high(), w.dwellSeconds()), grades("1", "2", "3"));
        }
    }

    static final class MillCategory extends Base<MillRecipes.Grinding> {
        MillCategory(IGuiHelper gui) {
            super(gui, MILL, "block.differential.grinding_mill", Differential.MILL_ITEM.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, MillRecipes.Grinding r, IFocusGroup f) {
            b.addInputSlot(30, 4).setStandardSlotBackground().add(r.input());
            // Only the guaranteed output gets a slot. The bonus output appears only as a chance
            // line in the notes.
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(r.guaranteed());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, MillRecipes.Grinding r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(30).setPosition(62, 5);
            // The mill cycle time is shown to one decimal, unlike fmt's whole numbers.
            Component energy = Component.translatable("jei.differential.mill",
                    String.format("%.1f", MillBlockEntity.CYCLE_TIME));
            // The chance line is added only when bonusChance is above zero. For example, 0.125
            // becomes 12.5, which fmt rounds to "13".
            if (r.bonusChance() > 0) {
                notes(builder, 26, energy, Component.translatable("jei.differential.chance",
                        fmt(r.bonusChance() * 100)).withStyle(ChatFormatting.DARK_GRAY));
            } else {
                notes(builder, 26, energy);
            }
        }
    }

    static final class ForgeCategory extends Base<ArcanistForgeBlockEntity.Pattern> {
        ForgeCategory(IGuiHelper gui) {
            super(gui, FORGE, "jei.differential.forge.title",
                    ArcaneRegistry.ARCANIST_FORGE_ITEM.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, ArcanistForgeBlockEntity.Pattern p, IFocusGroup f) {
            // Inputs are lists: every matching part might be in the slot. The output cycles
            // through the focus at each rank.
            b.addInputSlot(4, 4).setStandardSlotBackground()
                    .addItemStacks(parts(ForgeParts.Slot.HAFT));
            b.addInputSlot(24, 4).setStandardSlotBackground()
                    .addItemStacks(parts(ForgeParts.Slot.METAL));
            b.addInputSlot(44, 4).setStandardSlotBackground()
                    .addItemStacks(parts(ForgeParts.Slot.GEM));
            // The switch expression has no default, so a new Pattern constant will not compile
            // until it gets a focus item here.
            Item focus = switch (p) {
                case WAND -> ArcaneRegistry.ARCANE_WAND.get();
                case STAFF -> ArcaneRegistry.ARCANE_STAFF.get();
                case SPELLBLADE -> ArcaneRegistry.SPELLBLADE.get();
                case SCEPTER -> dev.differential.mod.arcane.Gear.ARCANE_SCEPTER.get();
                case GREATSTAFF -> dev.differential.mod.arcane.Gear.ARCANE_GREATSTAFF.get();
            };
            // One output per rank, each paired with a gem.
            List<ItemStack> ranks = new ArrayList<>();
            // The array index is the rank passed to ArcaneRegistry.forged. Rank 0 pairs with
            // "none" and rank 4 with "aether", which gives five stacks that JEI cycles in the one
            // output slot.
            String[] gems = {"none", "vita", "glacies", "umbra", "aether"};
            for (int r = 0; r < gems.length; r++) ranks.add(ArcaneRegistry.forged(focus, r, gems[r]));
            b.addOutputSlot(120, 4).setOutputSlotBackground().addItemStacks(ranks);
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, ArcanistForgeBlockEntity.Pattern p,
                                       IFocusGroup f) {
            builder.addAnimatedRecipeFlameWidget(200).setPosition(84, 4);
            notes(builder, 26,
                    Component.translatable("forge.differential.pattern."
                            + p.name().toLowerCase(java.util.Locale.ROOT)).withStyle(ChatFormatting.DARK_PURPLE),
                    Component.translatable("jei.differential.forge.notes",
                            fmt(ArcanistForgeBlockEntity.FORGING_HEAT),
                            fmt(ArcanistForgeBlockEntity.FORGING_TIME))
                            .withStyle(ChatFormatting.DARK_GRAY));
        }

        /**
         * Loops over the whole ForgeParts map and keeps a one-item stack for each item whose part
         * is in the requested slot. If no part matches, the slot is empty.
         */
        private static List<ItemStack> parts(ForgeParts.Slot slot) {
            List<ItemStack> out = new ArrayList<>();
            ForgeParts.all().forEach((item, part) -> {
                if (part.slot() == slot) out.add(new ItemStack(item));
            });
            return out;
        }
    }

    static final class LoomCategory extends Base<ArcaneLoomBlockEntity.Pattern> {
        LoomCategory(IGuiHelper gui) {
            super(gui, LOOM, "block.differential.arcane_loom", ArcaneRegistry.ARCANE_LOOM_ITEM.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, ArcaneLoomBlockEntity.Pattern p, IFocusGroup f) {
            // The string slot shows the pattern's required count as the stack size.
            b.addInputSlot(14, 4).setStandardSlotBackground()
                    .add(new ItemStack(Differential.INFUSED_STRING.get(), p.string));
            // Patterns with a null trim get only the string slot, so the layout has one input
            // instead of two.
            if (p.trim != null) b.addInputSlot(34, 4).setStandardSlotBackground().add(p.trim.get());
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(p.result.get());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, ArcaneLoomBlockEntity.Pattern p,
                                       IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(62, 5);
            // The note is the pattern's translated name, with the key built from the lower-cased
            // enum name the same way as for the forge.
            notes(builder, 26, Component.translatable("loom.differential.pattern."
                    + p.name().toLowerCase(java.util.Locale.ROOT)).withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /** One weatherweaving program: the lining it applies and the lining item it takes. */
    record Weave(Climate.Lining lining, Item item) {
    }

    static final class WeaveCategory extends Base<Weave> {
        WeaveCategory(IGuiHelper gui) {
            super(gui, WEAVE, "block.differential.weatherweaving_station",
                    Thermocline.WEATHERWEAVING_STATION.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Weave w, IFocusGroup f) {
            // Rescans the whole item registry each time a weave page is laid out. Only items that
            // Climate.isArmor accepts are kept.
            List<ItemStack> plain = new ArrayList<>();
            List<ItemStack> lined = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack s = new ItemStack(item);
                if (!Climate.isArmor(s)) continue;
                plain.add(s);
                // Works on a copy so that the plain stack in the input list keeps no lining.
                // Setting the component on s itself would put the lining on both slots.
                ItemStack l = s.copy();
                l.set(Climate.LINING.get(), w.lining());
                lined.add(l);
            }
            // The plain and lined lists are built in the same loop, so position i in each refers
            // to the same armour item.
            b.addInputSlot(14, 4).setStandardSlotBackground().addItemStacks(plain);
            b.addInputSlot(34, 4).setStandardSlotBackground().add(w.item());
            b.addOutputSlot(110, 4).setOutputSlotBackground().addItemStacks(lined);
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, Weave w, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(62, 5);
            // The first line reads the lining's own tooltip key through its serialized name, and
            // the second is a shared note for all weaves.
            notes(builder, 26,
                    Component.translatable("tooltip.differential.lining."
                            + w.lining().getSerializedName()).withStyle(ChatFormatting.DARK_AQUA),
                    Component.translatable("jei.differential.weave.notes")
                            .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    static final class BossCategory extends Base<BossFight> {
        BossCategory(IGuiHelper gui) {
            // The icon is the Molten Heart, and the panel is 88 pixels tall to fit the longer text
            // block below the slots.
            super(gui, BOSS, "jei.differential.boss.title", Bosses.MOLTEN_HEART.get(), 88);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, BossFight r, IFocusGroup f) {
            b.addInputSlot(4, 4).setStandardSlotBackground().add(r.focus());
            // Output slots step 19 pixels from x 80. With the four drops every fight lists, they
            // sit at 80, 99, 118 and 137, and the last one ends inside the 160-pixel width.
            for (int i = 0; i < r.drops().size(); i++)
                b.addOutputSlot(80 + 19 * i, 4).setOutputSlotBackground().add(r.drops().get(i));
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, BossFight r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(40, 5);
            // A boss-specific note key is used if the current language has it. Otherwise every
            // boss falls back to the shared "jei.differential.boss.notes" text.
            String own = "jei.differential.boss." + r.entity();
            List<FormattedText> text = new ArrayList<>(List.of(
                    Component.translatable("entity.differential." + r.entity())
                            .withStyle(ChatFormatting.DARK_RED),
                    Component.translatable(net.minecraft.locale.Language.getInstance().has(own)
                            ? own : "jei.differential.boss.notes").withStyle(ChatFormatting.DARK_GRAY)));
            // Taller text area than the other categories: boss notes run to several lines.
            builder.addText(text, 160, 60).setPosition(0, 26).setColor(0xFF404040);
        }
    }

    static final class CrusherCategory extends Base<MillRecipes.Grinding> {
        CrusherCategory(IGuiHelper gui) {
            super(gui, CRUSHER, "block.differential.crusher",
                    dev.differential.mod.works.WorksMachines.CRUSHER.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, MillRecipes.Grinding r, IFocusGroup f) {
            b.addInputSlot(30, 4).setStandardSlotBackground().add(r.input());
            // Same single-row layout as the mill, with only the guaranteed output in a slot.
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(r.guaranteed());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, MillRecipes.Grinding r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(62, 5);
            // Unlike the mill, the crusher's value is the fixed 3.0 written here, shown as "3.0",
            // not read from a machine constant.
            var energy = Component.translatable("jei.differential.crusher",
                    String.format("%.1f", 3.0));
            // As in the mill, the chance line appears only for a positive bonusChance, scaled to a
            // percent and rounded.
            if (r.bonusChance() > 0) {
                notes(builder, 26, energy, Component.translatable("jei.differential.chance",
                        fmt(r.bonusChance() * 100)).withStyle(ChatFormatting.DARK_GRAY));
            } else {
                notes(builder, 26, energy);
            }
        }
    }

    static final class SluiceCategory extends Base<dev.differential.mod.works.machine.SluiceRecipes.Washing> {
        SluiceCategory(IGuiHelper gui) {
            super(gui, SLUICE, "block.differential.sluice",
                    dev.differential.mod.works.WorksMachines.SLUICE.get(), 44);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b,
                              dev.differential.mod.works.machine.SluiceRecipes.Washing r, IFocusGroup f) {
            b.addInputSlot(30, 4).setStandardSlotBackground().add(r.input());
            // The product and byproduct get separate slots at x 100 and 124. Their probabilities
            // appear only in the note.
            b.addOutputSlot(100, 4).setOutputSlotBackground().add(r.product().get());
            b.addOutputSlot(124, 4).setOutputSlotBackground().add(r.byproduct().get());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder,
                                       dev.differential.mod.works.machine.SluiceRecipes.Washing r, IFocusGroup f) {
            builder.addAnimatedRecipeArrowWidget(40).setPosition(62, 5);
            // Both chances are scaled to percent and rounded. For example, 0.25 and 0.1 become
            // "25" and "10".
            notes(builder, 26, Component.translatable("jei.differential.sluice",
                    fmt(r.extraChance() * 100), fmt(r.byproductChance() * 100)));
        }
    }

    static final class AlloyCategory extends Base<dev.differential.mod.works.machine.AlloyRecipes.Alloy> {
        AlloyCategory(IGuiHelper gui) {
            super(gui, ALLOY, "block.differential.alloy_furnace",
                    dev.differential.mod.works.WorksMachines.ALLOY_FURNACE.get(), 54);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b,
                              dev.differential.mod.works.machine.AlloyRecipes.Alloy r, IFocusGroup f) {
            // The second list is named c because b is already the layout builder.
            List<ItemStack> a = new ArrayList<>();
            List<ItemStack> c = new ArrayList<>();
            // Each candidate item of the recipe's first input becomes a stack of countA, and the
            // second input's candidates become stacks of countB. JEI cycles through each list in
            // its slot.
            r.a().items().forEach(s -> a.add(new ItemStack(s.get(), r.countA())));
            r.b().items().forEach(s -> c.add(new ItemStack(s.get(), r.countB())));
            b.addInputSlot(14, 4).setStandardSlotBackground().addItemStacks(a);
            b.addInputSlot(34, 4).setStandardSlotBackground().addItemStacks(c);
            b.addOutputSlot(110, 4).setOutputSlotBackground().add(r.output());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder,
                                       dev.differential.mod.works.machine.AlloyRecipes.Alloy r, IFocusGroup f) {
            builder.addAnimatedRecipeFlameWidget(200).setPosition(64, 4);
            // The alloy window comes from the recipe's own low, high and seconds, not from a
            // ProcessWindow.
            notes(builder, 26, window(r.low(), r.high(), r.seconds()),
                    Component.translatable("jei.differential.alloy").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** One category per factory kind. */
    static final class FactoryCategory
            extends Base<dev.differential.mod.works.factory.FactoryRecipe> {
        /**
         * Kept for createRecipeExtras, which reads the kind's power and water flag.
         */
        private final dev.differential.mod.works.factory.FactoryKind kind;

        FactoryCategory(IGuiHelper gui, dev.differential.mod.works.factory.FactoryKind kind) {
            // Type, title key and icon all come from the kind, so adding a FactoryKind needs a
            // "block.differential.<id>" language key and a WorksFactory block for it.
            super(gui, FACTORY.get(kind), "block.differential." + kind.id(),
                    dev.differential.mod.works.WorksFactory.of(kind).get(), 50);
            this.kind = kind;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b,
                              dev.differential.mod.works.factory.FactoryRecipe r, IFocusGroup f) {
            // Input slots step 19 pixels from x 4, one per recipe input, and each shows the full
            // list of that input's examples.
            for (int i = 0; i < r.inputs().size(); i++)
                b.addInputSlot(4 + 19 * i, 4).setStandardSlotBackground()
                        .addItemStacks(r.inputs().get(i).examples());
            for (int i = 0; i < r.outputs().size(); i++) {
                var o = r.outputs().get(i);
                var slot = b.addOutputSlot(100 + 19 * i, 4).setOutputSlotBackground().add(o.stack());
                // Outputs below 100% get an extra gold tooltip line. For example, a chance of
                // 0.35f is shown as "35".
                if (o.chance() < 1f) {
                    slot.addRichTooltipCallback((view, tip) ->
                            tip.add(Component.translatable("jei.differential.chance", fmt(o.chance() * 100))
                                    .withStyle(ChatFormatting.GOLD)));
                }
            }
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder,
                                       dev.differential.mod.works.factory.FactoryRecipe r, IFocusGroup f) {
            // Arrow duration scales with the recipe's energy, with a floor of 20 ticks.
            builder.addAnimatedRecipeArrowWidget(Math.max(20, r.energy() / 100)).setPosition(64, 5);
            List<Component> lines = new ArrayList<>();
            // Energy is divided by 1000 and shown to one decimal, so 4000 reads "4.0". The kind's
            // power is rounded to a whole number.
            lines.add(Component.translatable("jei.differential.factory",
                    String.format("%.1f", r.energy() / 1000.0), fmt(kind.power)));
            StringBuilder chances = new StringBuilder();
            for (var o : r.outputs()) {
                // Only outputs below 1 are listed, and the separator goes before every entry but
                // the first. For outputs of 1.0, 0.5 and 0.25, the text is "50%, 25%".
                if (o.chance() < 1f) chances.append(chances.length() > 0 ? ", " : "")
                        .append(fmt(o.chance() * 100)).append('%');
            }
            // The chances line is omitted when every output is certain.
            if (chances.length() > 0)
                lines.add(Component.translatable("jei.differential.factory.chances", chances.toString())
                        .withStyle(ChatFormatting.DARK_GRAY));
            // The water line is added only for kinds whose water flag is set.
            if (kind.water)
                lines.add(Component.translatable("jei.differential.factory.water")
                        .withStyle(ChatFormatting.DARK_AQUA));
            // Passes one to three lines to notes, depending on which optional lines were added.
            notes(builder, 26, lines.toArray(Component[]::new));
        }
    }
}
