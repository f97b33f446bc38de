/*
 * Builds three fixed recipe tables on first use and answers lookups against them. Distillation and
 * infusion recipes are keyed by the input item, while brewing is a list searched in order for a
 * matching essence and catalyst pair. Every public method calls ensure() first, so the tables are
 * filled once, from item suppliers that must already resolve when the first lookup happens. The
 * helpers distill, infuse and brew differ only in the third ProcessWindow argument they fix: 40,
 * 45 and 30.
 */
package dev.differential.mod.block.alchemy;

import dev.differential.core.mfg.ProcessWindow;
import dev.differential.mod.Differential;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.material.Materials;
import dev.differential.mod.world.Thermocline;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.FlowerBlock;

import org.jspecify.annotations.Nullable;

/**
 * The alchemy tables. <b>Distillation</b>: base item → essence, gated by the
 * {@code pot − condenser} temperature difference and a minimum pot temperature.
 * <b>Infusion</b>: {@code essence + base → infused item}. <b>Brewing</b>:
 * {@code essence + catalyst → solution}. Each recipe carries a {@code ProcessWindow}.
 */
public final class AlchemyRecipes {
    /**
     * Holds only static tables; no instances are made.
     */
    private AlchemyRecipes() {}

    public record Distillation(Item input, ProcessWindow differenceWindow,
                               double potMinimum, Supplier<? extends Item> essence) {}

    public record Infusion(Item base, Supplier<? extends Item> essence, ProcessWindow window,
                           Supplier<? extends Item> result) {}

    public record Brew(Supplier<? extends Item> essence, Item catalyst, ProcessWindow window,
                       Supplier<? extends Item> solution) {}

    /**
     * Null until ensure() runs, and ensure() fills all three tables together, so DISTILLATIONS
     * alone serves as the filled flag.
     */
    private static Map<Item, Distillation> DISTILLATIONS;
    private static Map<Item, Infusion> INFUSIONS;
    private static List<Brew> BREWS;

    private static void ensure() {
        if (DISTILLATIONS != null) return;
        DISTILLATIONS = new LinkedHashMap<>();
        // Entries go into a LinkedHashMap keyed by item, so a later entry for the same item
        // replaces the earlier value but keeps its position. Several inputs may share one essence;
        // blaze powder and sulfur both give IGNIS.
        distill(Items.KELP, 50, 150, 373, Differential.AQUA_ESSENCE);
        distill(Items.OAK_SAPLING, 60, 140, 373, Differential.VITA_ESSENCE);
        distill(Items.FEATHER, 100, 200, 400, Differential.VENTUS_ESSENCE);
        distill(Items.CLAY_BALL, 150, 260, 450, Differential.TERRA_ESSENCE);
        distill(Items.INK_SAC, 200, 340, 500, Differential.UMBRA_ESSENCE);
        distill(Items.GLOWSTONE_DUST, 250, 400, 560, Differential.LUX_ESSENCE);
        distill(Items.PACKED_ICE, 350, 550, 640, Differential.GLACIES_ESSENCE);
        distill(Items.BLAZE_POWDER, 450, 700, 800, Differential.IGNIS_ESSENCE);
        distill(Materials.SULFUR.get(), 380, 620, 720, Differential.IGNIS_ESSENCE);

        // Thermocline materials
        distill(Thermocline.DUSK_RESIN.get(), 180, 320, 480, Differential.UMBRA_ESSENCE);
        distill(Thermocline.GLACITE_SHARD.get(), 300, 500, 600, Differential.GLACIES_ESSENCE);
        distill(Thermocline.IGNIUM_SHARD.get(), 400, 650, 760, Differential.IGNIS_ESSENCE);
        // Flower blocks are stored in their item form, because lookups compare the stack's item.
        distill(Thermocline.EMBER_BLOOM.get().asItem(), 250, 420, 560, Differential.IGNIS_ESSENCE);
        distill(Thermocline.FROSTBELL.get().asItem(), 200, 380, 500, Differential.GLACIES_ESSENCE);
        distill(Thermocline.DUSKLILY.get().asItem(), 150, 300, 450, Differential.UMBRA_ESSENCE);

        INFUSIONS = new LinkedHashMap<>();
        infuse(Items.STRING, Differential.VENTUS_ESSENCE, 500, 600, Differential.INFUSED_STRING);
        infuse(Items.LEATHER, Differential.VITA_ESSENCE, 400, 500, Differential.INFUSED_LEATHER);
        infuse(Items.QUARTZ, Differential.GLACIES_ESSENCE, 450, 550, Differential.INFUSED_QUARTZ);
        infuse(Items.COPPER_INGOT, Differential.AQUA_ESSENCE, 550, 650, Differential.INFUSED_COPPER);
        infuse(Items.GOLD_INGOT, Differential.LUX_ESSENCE, 600, 700, Differential.INFUSED_GOLD);
        infuse(Items.IRON_INGOT, Differential.TERRA_ESSENCE, 650, 750, Differential.INFUSED_IRON);
        infuse(Items.AMETHYST_SHARD, Differential.UMBRA_ESSENCE, 700, 800, Differential.INFUSED_AMETHYST);
        // These are added with put directly, using a third window argument of 60 rather than
        // infuse()'s 45. Both steels produce the same INFUSED_STEEL.
        INFUSIONS.put(Differential.SOUND_STEEL.get(), new Infusion(
            Differential.SOUND_STEEL.get(), Differential.IGNIS_ESSENCE, new ProcessWindow(800, 900, 60), Differential.INFUSED_STEEL));
        INFUSIONS.put(Differential.FINE_STEEL.get(), new Infusion(
            Differential.FINE_STEEL.get(), Differential.IGNIS_ESSENCE, new ProcessWindow(800, 900, 60), Differential.INFUSED_STEEL));

        // Order matters, because brew(ItemStack, ItemStack) returns the first pair that matches.
        // TERRA and LUX essences each appear with two catalysts, told apart only by the catalyst.
        BREWS = List.of(
            brew(Differential.TERRA_ESSENCE, Differential.SALT.get(), 340, 360, Differential.INFUSION_BASE),
            brew(Differential.IGNIS_ESSENCE, Items.MAGMA_CREAM, 350, 370, Differential.FIRE_WARD),
            brew(Differential.AQUA_ESSENCE, Items.PRISMARINE_CRYSTALS, 330, 350, Differential.TIDEBREATH),
            brew(Differential.TERRA_ESSENCE, Items.IRON_NUGGET, 345, 365, Differential.STONESKIN),
            brew(Differential.VENTUS_ESSENCE, Items.SUGAR, 335, 355, Differential.WINDSTEP),
            brew(Differential.VITA_ESSENCE, Items.GLISTERING_MELON_SLICE, 340, 360, Differential.VITAL_TONIC),
            brew(Differential.UMBRA_ESSENCE, Items.FERMENTED_SPIDER_EYE, 330, 350, Differential.SHADE_DRAUGHT),
            brew(Differential.LUX_ESSENCE, Items.GOLDEN_CARROT, 350, 370, Differential.LUMEN_TONIC),
            brew(Differential.GLACIES_ESSENCE, Items.SNOWBALL, 330, 345, Differential.FROSTGUARD),
            brew(Differential.LUX_ESSENCE, Items.GLOW_BERRIES, 340, 360, ArcaneRegistry.MANA_DRAUGHT)
        );
    }

    private static void distill(Item input, double lo, double hi, double potMin, Supplier<? extends Item> essence) {
        DISTILLATIONS.put(input, new Distillation(input, new ProcessWindow(lo, hi, 40), potMin, essence));
    }

    private static void infuse(Item base, Supplier<? extends Item> essence, double lo, double hi,
                               Supplier<? extends Item> result) {
        INFUSIONS.put(base, new Infusion(base, essence, new ProcessWindow(lo, hi, 45), result));
    }

    private static Brew brew(Supplier<? extends Item> essence, Item catalyst, double lo, double hi,
                             Supplier<? extends Item> solution) {
        return new Brew(essence, catalyst, new ProcessWindow(lo, hi, 30), solution);
    }

    public static @Nullable Distillation distillation(ItemStack input) {
        ensure();
        // An empty stack gives null, as does any item with no entry; count and components play no
        // part in the lookup.
        return input.isEmpty() ? null : DISTILLATIONS.get(input.getItem());
    }

    public static @Nullable Infusion infusion(ItemStack base) {
        ensure();
        return base.isEmpty() ? null : INFUSIONS.get(base.getItem());
    }

    public static @Nullable Brew brew(ItemStack essence, ItemStack catalyst) {
        ensure();
        // Scans the list in order. For example, TERRA essence with salt returns the INFUSION_BASE
        // brew, with an iron nugget the STONESKIN brew, and with any other catalyst null.
        for (Brew b : BREWS) if (essence.is(b.essence().get()) && catalyst.is(b.catalyst())) return b;
        return null;
    }

    public static boolean isEssence(ItemStack s) {
        ensure();
        // Only essences produced by some distillation count; brew solutions and infusion results
        // do not.
        for (Distillation d : DISTILLATIONS.values()) if (s.is(d.essence().get())) return true;
        return false;
    }

    public static boolean isCatalyst(ItemStack s) {
        ensure();
        for (Brew b : BREWS) if (s.is(b.catalyst())) return true;
        return false;
    }

    /**
     * List.copyOf gives a fixed snapshot in insertion order.
     */
    public static List<Distillation> allDistillations() { ensure(); return List.copyOf(DISTILLATIONS.values()); }
    public static List<Infusion> allInfusions() {
        ensure();
        // Leaves out the FINE_STEEL entry, so the shared INFUSED_STEEL recipe is listed once,
        // under SOUND_STEEL. infusion(ItemStack) still finds the FINE_STEEL recipe.
        return INFUSIONS.values().stream().filter(i -> i.base() != Differential.FINE_STEEL.get()).toList();
    }
    /**
     * Returns the list built by List.of itself, which is unmodifiable, so callers cannot change
     * it.
     */
    public static List<Brew> allBrews() { ensure(); return BREWS; }
}
