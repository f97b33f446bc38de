/*
 * Checks the mod's data as the running host loads it: translations, creative tabs, block and ore
 * drops, damage types, a boss's loot, and item ids named by the recipe tables and loot table
 * files. Each test first starts the host with Play.host() or takes a world spot from Play.site(),
 * then reads registries, language and world state from Play. Most checks gather every failure into
 * a list and compare it with an empty list, so one failing run reports all the bad keys or ids
 * together. The drops and lootItems helpers are shared by several tests.
 */
package dev.differential.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import dev.differential.mod.arcane.Spell;
import dev.differential.mod.block.PressRecipes;
import dev.differential.mod.block.alchemy.AlchemyRecipes;
import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.block.mfg.KilnRecipes;
import dev.differential.mod.quest.Quest;
import dev.differential.mod.quest.QuestBook;
import dev.differential.mod.statue.Statues;
import dev.differential.mod.world.Climate;
import dev.differential.mod.world.Thermocline;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.factory.FactoryRecipe;
import dev.differential.mod.works.factory.FactoryRecipes;
import dev.differential.mod.works.machine.AlloyRecipes;
import dev.differential.mod.works.machine.CrusherRecipes;
import dev.differential.mod.works.machine.SluiceRecipes;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The mod's own data files (translations, tags, loot tables, damage types, the Thermocline) as the host reads them. */
class DataTest {

    /**
     * The last character class has no dot, so a quoted key must end in a letter, digit or
     * underscore. "message.differential.rift.closed" matches whole, and group 1 is the key without
     * its quotes. A prefix such as "message.differential.rift." that code finishes by
     * concatenation does not match, so keys built at run time are checked by the loops further
     * down instead.
     */
    private static final Pattern LITERAL_KEY = Pattern.compile(
            "\"((?:message|quest|jei|block|item|screen|log|grade|focus|tooltip|spell|set|container|artifact|hud|key)"
                    + "\\.differential\\.[a-z0-9_.]*[a-z0-9_])\"");

    @Test
    void theLangFileHasEveryLiteralKeyTheCodeUsesAndEveryComputedName() throws IOException {
        Play.host();
        Language lang = Language.getInstance();
        List<String> missing = new ArrayList<>();
        // The walk starts from a relative path, so it assumes the working directory is the project
        // root. Try-with-resources closes the directory stream. Each missing key is recorded with
        // its file name so the report shows where the key is used.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = LITERAL_KEY.matcher(Files.readString(f));
                while (m.find()) if (!lang.has(m.group(1))) missing.add(m.group(1) + " (" + f.getFileName() + ")");
            }
        }
        // The item registry also holds vanilla items, so only ids in the differential namespace
        // need a translated description id. The entity type loop below applies the same filter.
        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("differential") && !lang.has(item.getDescriptionId())) missing.add(item.getDescriptionId());
        }
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("differential") && !lang.has(type.getDescriptionId())) missing.add(type.getDescriptionId());
        }
        // Quest and spell keys are built by code, so the source scan above cannot see them and
        // they are checked here one by one.
        for (Quest q : QuestBook.all()) {
            for (String k : List.of(q.titleKey(), q.descKey(), q.chapter().key())) if (!lang.has(k)) missing.add(k);
        }
        for (Spell s : Spell.values()) {
            // A spell's school key is computed from the lower-cased name of its school, so each
            // school needs its own lang entry.
            for (String k : List.of(s.nameKey(), s.descriptionKey(), "school.differential." + s.school.name().toLowerCase())) if (!lang.has(k)) missing.add(k);
        }
        // Comparing with an empty list, rather than asserting inside the loops, makes a failure
        // print every missing key at once.
        assertEquals(List.of(), missing);
        // Text, not keys: a message with its arguments, an item's name, a quest's task.
        assertEquals("The rift stays closed: 120 K of the 250 K difference it needs", Play.text("message.differential.rift.closed", "120", "250"));
        assertEquals("Gradient Engine", new ItemStack(Differential.GRADIENT_ENGINE_ITEM.get()).getHoverName().getString());
        assertEquals("Get 8 × Conveyor Belt.", Play.text(QuestBook.get("conveyor_belt").descKey()));
    }

    @Test
    void aLoadedTagSortsACataloguedItemIntoItsCreativeTab() {
        Play.host();
        // kindOf picks the tab from a loaded tag, so these results depend on the tag files having
        // been read.
        assertEquals(DifferentialTabs.Kind.ENGINEERING, DifferentialTabs.kindOf(new ItemStack(Differential.GRADIENT_ENGINE_ITEM.get())));
        assertEquals(DifferentialTabs.Kind.BESTIARY, DifferentialTabs.kindOf(Statues.icon()));
        CreativeModeTab engineering = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("differential", "engineering"));
        // A tab's display items are only filled by buildContents, so it has to run before
        // getDisplayItems is read.
        engineering.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals("Differential: Engineering", engineering.getDisplayName().getString());
        assertTrue(engineering.getDisplayItems().stream().anyMatch(s -> s.is(Differential.GRADIENT_ENGINE_ITEM.get())));
        assertTrue(engineering.getDisplayItems().stream().noneMatch(s -> s.is(Thermocline.GRADITE_SWORD.get())), "a sword sorts to the Armory");
        // Every mod item shows in a tab (creative spell scrolls also in the Armory).
        java.util.Set<Item> shown = new java.util.HashSet<>();
        // The set collapses items shown in more than one tab, such as the spell scrolls that also
        // appear in the Armory, so each item counts once.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (!BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getNamespace().equals("differential")) continue;
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            tab.getDisplayItems().forEach(s -> shown.add(s.getItem()));
        }
        // The number of registered differential ids must equal the number of distinct items across
        // the mod's tabs. Any mod item left out of every tab makes the right side smaller and
        // fails the check.
        assertEquals(BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("differential")).count(), shown.size());
    }

    @Test
    void aMinedModBlockDropsItselfWithTheRightToolAndNothingWithoutIt() {
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        // The two blocks are six blocks apart on both x and z, so the one-block-inflated boxes
        // that drops() searches cannot pick up each other's items.
        BlockPos a = at.east(2), b = at.offset(-6, 0, -6);
        Play.place(p, a, Differential.HOT_PLATE_ITEM.get());
        Play.place(p, b, Differential.HOT_PLATE_ITEM.get());
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Thermocline.STEEL_PICKAXE.get()));
        // destroyBlock returns true when the block was actually broken, so the drop checks below
        // cover a real break and not a refused one.
        assertTrue(p.gameMode.destroyBlock(a));
        assertEquals(List.of("1 hot_plate"), drops(a));
        // With an empty hand the block still breaks (the assertion below requires it), but it must
        // drop nothing.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(p.gameMode.destroyBlock(b));
        assertEquals(List.of(), drops(b), "a pickaxe block broken by hand drops nothing");
    }

    /**
     * Gathers item entities in the block's box grown by one in every direction and formats each as
     * count and path. One hot plate gives "1 hot_plate". The namespace is dropped, so two items
     * with the same path in different namespaces would read alike.
     */
    private static List<String> drops(BlockPos pos) {
        return Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .map(e -> e.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()).toList();
    }

    @Test
    void theClimateDamageTypesResolveToTheirDeathMessages() {
        var host = Play.host();
        // The damage types come from the host's registry data, so this checks the data files and
        // the lang entries together: the msgId is looked up, then "death.attack." plus that id is
        // translated with "Dev" as the victim.
        var types = host.registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE);
        assertEquals("Dev succumbed to heatstroke", Play.text("death.attack." + types.getOrThrow(Climate.HEATSTROKE).value().msgId(), "Dev"));
        assertEquals("Dev froze to death", Play.text("death.attack." + types.getOrThrow(Climate.FROSTBITE).value().msgId(), "Dev"));
    }

    @Test
    void aSlainBossDropsWhatItsJeiPageLists() {
        BlockPos at = Play.site();
        var boss = dev.differential.mod.boss.Bosses.CINDER_WARDEN.get().create(Play.level(), net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        // The boss is placed at the block's center so its drops land inside the three-block search
        // box used below.
        boss.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        Play.level().addFreshEntity(boss);
        // A single hit of 100000 magic damage is meant to kill it outright.
        boss.hurtServer(Play.level(), Play.level().damageSources().magic(), 100000f);
        // The death gets 25 ticks to play out before the items are gathered.
        Play.tick(25);
        List<String> drops = new ArrayList<>(Play.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3)).stream()
                .map(e -> e.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()).toList());
        // Sorting removes any dependence on spawn order. The strings are sorted as text, so "2
        // blaze_rod" comes before "4 brass_ingot"; a count of 10 or more would sort before 2.
        java.util.Collections.sort(drops);
        assertEquals(List.of("1 cinder_warden_statue", "1 molten_heart", "2 blaze_rod", "4 brass_ingot", "6 sulfur"), drops);
    }

    @Test
    void everyItemTheRecipeTablesAndLootTablesNameIsARegisteredItem() {
        Play.host();
        List<String> unknown = new ArrayList<>();
        // An id that names no registered item comes back from the item registry as AIR, so AIR
        // marks an unknown item. The row is recorded as text so the report shows which recipe or
        // table named it.
        BiConsumer<Object, Item> item = (row, i) -> { if (i == Items.AIR) unknown.add(String.valueOf(row)); };
        for (FactoryKind kind : FactoryKind.values()) {
            for (FactoryRecipe r : FactoryRecipes.all(kind)) {
                for (FactoryRecipe.Input in : r.inputs()) {
                    // An input that resolves to no example stacks names nothing usable, so its id
                    // is reported directly.
                    if (in.examples().isEmpty()) unknown.add(in.id());
                    in.examples().forEach(s -> item.accept(in.id(), s.getItem()));
                }
                // the pulverizer's slag row gives dust only on its bonus roll: its count-0 first output is meant
                boolean slag = kind == FactoryKind.PULVERIZER && r.inputs().getFirst().item() == Works.SLAG.get();
                r.outputs().stream().skip(slag ? 1 : 0).forEach(o -> item.accept(kind + " " + r.inputs(), o.stack().getItem()));
            }
        }
        // Mill and crusher rows are the same Grinding record, so one loop checks both tables'
        // inputs and outputs.
        for (MillRecipes.Grinding g : Stream.concat(MillRecipes.all().stream(), CrusherRecipes.all().stream()).toList()) {
            item.accept(g, g.input());
            item.accept(g, g.output().get());
        }
        // Every sluice row must name a real input, product and byproduct.
        SluiceRecipes.all().forEach(w -> List.of(w.input(), w.product().get(), w.byproduct().get()).forEach(i -> item.accept(w, i)));
        for (AlloyRecipes.Alloy a : AlloyRecipes.all()) {
            // Both input sides of an alloy can list several items, so all of them and the result
            // are resolved and checked under the alloy's id.
            List<Supplier<? extends Item>> parts = new ArrayList<>(a.a().items());
            parts.addAll(a.b().items());
            parts.add(a.result());
            parts.forEach(s -> item.accept(a.id(), s.get()));
        }
        // Each kiln input and all three of its graded results must be registered items.
        KilnRecipes.all().forEach((in, r) -> List.of(in, r.flawed().get(), r.sound().get(), r.fine().get()).forEach(i -> item.accept(r, i)));
        PressRecipes.all().forEach((in, out) -> List.of(in, out.getItem()).forEach(i -> item.accept(in, i)));
        AlchemyRecipes.allDistillations().forEach(d -> List.of(d.input(), d.essence().get()).forEach(i -> item.accept(d, i)));
        AlchemyRecipes.allInfusions().forEach(f -> List.of(f.base(), f.essence().get(), f.result().get()).forEach(i -> item.accept(f, i)));
        // Distillations, infusions and brews each check every item they name, with the row itself
        // as the label.
        AlchemyRecipes.allBrews().forEach(b -> List.of(b.essence().get(), b.catalyst(), b.solution().get()).forEach(i -> item.accept(b, i)));
        // (the quest book's items are checked by its own reference check, in QuestJobsTest)
        Launcher.dataFiles("loot_table").forEach((id, json) ->
                lootItems(json, name -> item.accept(id + " " + name, BuiltInRegistries.ITEM.getValue(Identifier.parse(name)))));
        // Loot table entries are looked up by their parsed id through the same AIR test, so a
        // misspelt name in any loot table file shows up in this list.
        assertEquals(List.of(), unknown);
    }

    /** The names of a loot table's item entries, at any depth. */
    static void lootItems(JsonElement e, Consumer<String> names) {
        // Arrays are walked element by element, and anything that is neither an array nor an
        // object ends the walk.
        if (e.isJsonArray()) e.getAsJsonArray().forEach(c -> lootItems(c, names));
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        // An object counts as an item entry when it has a name and a type ending in "item", as
        // with the "minecraft:item" entry type.
        if (o.has("name") && o.has("type") && o.get("type").getAsString().endsWith("item")) names.accept(o.get("name").getAsString());
        // Every value is walked, including those of an entry that was just matched, so pools,
        // alternatives and children are all reached at any depth.
        o.entrySet().forEach(x -> lootItems(x.getValue(), names));
    }

    @Test
    void aMinedOreDropsTheRawResourceOfItsMaterial() {
        // The two ores stand four blocks apart along x, so the one-block-inflated boxes that
        // drops() searches do not overlap.
        BlockPos at = Play.site();
        ServerPlayer p = Play.player(at);
        BlockPos nickel = at.east(2), gradite = at.offset(-2, 0, 0);
        Play.place(p, nickel, dev.differential.mod.works.Works.of(dev.differential.mod.works.Metal.NICKEL).ore().get());
        Play.place(p, gradite, Thermocline.GRADITE_ORE.get());
        // The same pickaxe breaks both ores, so the nickel ore is checked with a tool other than a
        // plain pickaxe.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Thermocline.GRADITE_PICKAXE.get()));
        assertTrue(p.gameMode.destroyBlock(nickel));
        assertTrue(p.gameMode.destroyBlock(gradite));
        assertEquals(List.of("1 raw_nickel"), drops(nickel));
        assertEquals(List.of("1 raw_gradite"), drops(gradite));
    }
}
