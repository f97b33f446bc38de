package dev.differential.mod.works.gear;

import dev.differential.mod.works.WorksGear;
import dev.differential.mod.works.electric.GridReport;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The stored energy of the electric gear, kept on the stack in {@link WorksGear#ENERGY} and filled at the charging
 * station. Each piece spends it on what it is for and does nothing extra when it runs dry.
 */
public final class Charge {
    private Charge() {}

    /** An item that holds a charge. */
    public interface Powered {
        /** Joules the item holds when full. */
        int capacity();
    }

    /** Joules stored on the stack. */
    public static int stored(ItemStack stack) {
        return stack.getOrDefault(WorksGear.ENERGY.get(), 0);
    }

    /** Whether the stack holds at least {@code joules}. */
    public static boolean has(ItemStack stack, int joules) {
        return stored(stack) >= joules;
    }

    /** Takes {@code joules} from the stack if it holds that much; returns whether it did. */
    public static boolean spend(ItemStack stack, int joules) {
        int s = stored(stack);
        if (s < joules) return false;
        stack.set(WorksGear.ENERGY.get(), s - joules);
        return true;
    }

    /** Width of the item bar, 0 to 13. */
    public static int barWidth(ItemStack stack, int capacity) {
        return Math.round(13f * Mth.clamp(stored(stack) / (float) capacity, 0f, 1f));
    }

    /** Colour of the item bar: an electric blue. */
    public static int barColor() {
        return 0x3FA9F5;
    }

    /** The tooltip line: stored and full charge, in kJ. */
    public static void tooltip(ItemStack stack, int capacity, Consumer<Component> out) {
        out.accept(Component.translatable("tooltip.differential.energy",
                GridReport.kj(stored(stack)), GridReport.kj(capacity)).withStyle(ChatFormatting.GRAY));
    }
}
