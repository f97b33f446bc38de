// Stand-in helper for JEI's runtime (not a real JEI class): finds the @JeiPlugin classes and runs their register methods in JEI's order with
// registrations that keep what they are given, and lays recipes out into readable slots and text.
package mezz.jei.api.runtime;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRecorder {
    /** An item drawn as an icon. */
    public record ItemIcon(ItemLike item) implements IDrawable {
    }

    /** An item information page. */
    public record Info(ItemStack stack, List<Component> lines) {
    }

    /** One laid-out slot of a recipe. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final boolean output;
        public final int x;
        public final int y;
        public final List<ItemStack> stacks = new ArrayList<>();
        public final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(boolean output, int x, int y) {
            this.output = output;
            this.x = x;
            this.y = y;
        }

        /**
         * Both background setters only return the slot and record nothing. In JEI they give the
         * slot a drawn background.
         */
        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemLike item) {
            stacks.add(new ItemStack(item));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> more) {
            stacks.addAll(more);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        /** The extra tooltip lines the callbacks add. */
        public List<FormattedText> tooltipLines() {
            List<FormattedText> lines = new ArrayList<>();
            for (IRecipeSlotRichTooltipCallback c : tooltips) c.onRichTooltip(() -> stacks, lines::add);
            return lines;
        }
    }

    /** A widget with a position (arrow, flame or text). */
    public static class Widget implements IPlaceable<Widget> {
        public final String kind;
        public final int ticks;
        public int x;
        public int y;

        Widget(String kind, int ticks) {
            this.kind = kind;
            this.ticks = ticks;
        }

        @Override
        public Widget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    /** A block of text. */
    public static final class Text implements ITextWidget {
        public final List<FormattedText> lines;
        public final int maxWidth;
        public final int maxHeight;
        public int x;
        public int y;
        public int color;

        Text(List<FormattedText> lines, int maxWidth, int maxHeight) {
            this.lines = List.copyOf(lines);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public ITextWidget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public ITextWidget setColor(int color) {
            this.color = color;
            return this;
        }
    }

    /** A recipe as its category lays it out. */
    public record Layout(List<Slot> slots, List<Widget> widgets, List<Text> texts) {
    }

    private final Map<Identifier, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Identifier, List<Item>> catalysts = new LinkedHashMap<>();
    private final Map<Item, List<DataComponentType<?>>> subtypes = new LinkedHashMap<>();
    private final List<Info> info = new ArrayList<>();

    private final IGuiHelper guiHelper = ItemIcon::new;
    private final IJeiHelpers helpers = () -> guiHelper;

    /**
     * JEI's start: finds every class marked {@link JeiPlugin} in the roots that hold a mod (a
     * META-INF/neoforge.mods.toml), constructs each and runs it.
     */
    public static JeiRecorder loadPlugins() {
        List<String> names = new ArrayList<>();
        try {
            for (URL toml : Collections.list(JeiRecorder.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                URI uri = toml.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        classNames(fs.getPath("/"), names);
                    }
                } else {
                    classNames(Path.of(uri).getParent().getParent(), names);
                }
            }
            JeiRecorder recorder = new JeiRecorder();
            for (String name : names) {
                Class<?> c;
                try {
                    c = Class.forName(name, false, JeiRecorder.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                if (c.isAnnotationPresent(JeiPlugin.class)) {
                    recorder.run((IModPlugin) c.getDeclaredConstructor().newInstance());
                }
            }
            return recorder;
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("JEI plugin loading failed", e);
        }
    }

    private static void classNames(Path root, List<String> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                if (!name.startsWith("META-INF") && !name.endsWith("module-info.class")) {
                    out.add(name.substring(0, name.length() - ".class".length()));
                }
            }
        }
    }

    /** Calls the plugin's register methods in JEI's order. */
    public void run(IModPlugin plugin) {
        // Only four register methods are called here. JEI also calls others on each plugin, such
        // as registerRecipeTransferHandlers and registerGuiHandlers.
        plugin.registerItemSubtypes(new ISubtypeRegistration() {
            @Override
            public void registerFromDataComponentTypes(Item item, DataComponentType<?>... types) {
                subtypes.computeIfAbsent(item, k -> new ArrayList<>()).addAll(List.of(types));
            }
        });
        plugin.registerCategories(new IRecipeCategoryRegistration() {
            @Override
            public IJeiHelpers getJeiHelpers() {
                return helpers;
            }

            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> c : added) {
                    Identifier uid = c.getRecipeType().getUid();
                    if (categories.containsKey(uid)) throw new IllegalArgumentException("Duplicate category " + uid);
                    categories.put(uid, c);
                }
            }
        });
        plugin.registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(IRecipeType<T> type, List<T> added) {
                recipes.computeIfAbsent(type.getUid(), k -> new ArrayList<>()).addAll(added);
            }

            @Override
            public void addItemStackInfo(ItemStack stack, Component... lines) {
                info.add(new Info(stack, List.of(lines)));
            }
        });
        plugin.registerRecipeCatalysts(new IRecipeCatalystRegistration() {
            @Override
            public void addCraftingStation(IRecipeType<?> type, ItemLike... stations) {
                List<Item> list = catalysts.computeIfAbsent(type.getUid(), k -> new ArrayList<>());
                for (ItemLike s : stations) list.add(s.asItem());
            }
        });
    }

    public Map<Identifier, IRecipeCategory<?>> categories() {
        return Collections.unmodifiableMap(categories);
    }

    public List<Object> recipes(Identifier type) {
        return Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public Map<Identifier, List<Item>> catalysts() {
        return Collections.unmodifiableMap(catalysts);
    }

    public Map<Item, List<DataComponentType<?>>> subtypes() {
        return Collections.unmodifiableMap(subtypes);
    }

    public List<Info> info() {
        return Collections.unmodifiableList(info);
    }

    /** Lays one recipe out with its category: slots, then widgets and text. */
    @SuppressWarnings("unchecked")
    public static <T> Layout layout(IRecipeCategory<T> category, Object recipe) {
        List<Slot> slots = new ArrayList<>();
        List<Widget> widgets = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        category.setRecipe(new IRecipeLayoutBuilder() {
            @Override
            public IRecipeSlotBuilder addInputSlot(int x, int y) {
                Slot s = new Slot(false, x, y);
                slots.add(s);
                return s;
            }

            @Override
            public IRecipeSlotBuilder addOutputSlot(int x, int y) {
                Slot s = new Slot(true, x, y);
                slots.add(s);
                return s;
            }
        }, (T) recipe, IFocusGroup.EMPTY);
        category.createRecipeExtras(new IRecipeExtrasBuilder() {
            @Override
            public IPlaceable<?> addAnimatedRecipeArrowWidget(int ticksPerCycle) {
                Widget w = new Widget("arrow", ticksPerCycle);
                widgets.add(w);
                return w;
            }

            @Override
            public IPlaceable<?> addAnimatedRecipeFlameWidget(int cookTime) {
                Widget w = new Widget("flame", cookTime);
                widgets.add(w);
                return w;
            }

            @Override
            public ITextWidget addText(List<FormattedText> text, int maxWidth, int maxHeight) {
                Text t = new Text(text, maxWidth, maxHeight);
                texts.add(t);
                return t;
            }
        }, (T) recipe, IFocusGroup.EMPTY);
        return new Layout(slots, widgets, texts);
    }
}
