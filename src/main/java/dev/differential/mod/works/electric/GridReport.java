package dev.differential.mod.works.electric;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** Shared rendering + grid-context lines so the survey reports agree on units. */
public final class GridReport {

    private GridReport() {}

    /** Emit the local-grid lines (members, flow, storage) for {@code pos}, or a "no grid" note. */
    public static void report(ServerLevel level, BlockPos pos, Consumer<Component> out) {
        PowerGrids.Grid g = PowerGrids.of(level).gridAt(pos);
        if (g == null) {
            out.accept(Component.translatable("message.differential.field_kit.grid_none"));
            return;
        }
        out.accept(Component.translatable("message.differential.field_kit.grid",
                g.members(), g.foreign(), g.cables(), String.format("%.1f", g.loss() * 100)));
        out.accept(Component.translatable("message.differential.field_kit.grid_flow",
                watts(g.drawn), watts(g.delivered), watts(g.lost)));
        // Grids without storage capacity omit the storage line instead of printing 0 of 0.
        if (g.capacity() > 0) {
            out.accept(Component.translatable("message.differential.field_kit.grid_stored",
                    kj(g.stored()), kj(g.capacity())));
        }
    }

    /** Per-tick joules as watts, at 20 ticks a second. */
    public static String watts(long joulesPerTick) {
        // For example, 150 J per tick gives "3000". String.format uses the default locale.
        return String.format("%.0f", joulesPerTick * 20.0);
    }

    /** Stored joules as kJ, one decimal. */
    public static String kj(long joules) {
        // For example, 6000 J gives "6.0"; the decimal separator follows the default locale.
        return String.format("%.1f", joules / 1000.0);
    }
}
