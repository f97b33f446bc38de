/*
 * Fills in the processing machine's hooks for the stroke press. The stroke energy and cycle time
 * feed the base class's press. Every item hook looks up the input in PressRecipes.result, so the
 * recipe table alone decides what loads, what comes out and how much. The survey report adds a
 * press line in front of the shared buffer and diagnostics lines.
 */
package dev.differential.mod.block;

import dev.differential.mod.Differential;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The stroke press: a stroke press driven by the incoming kinetic drive,
 * transforming one loaded item per stroke into its recipe result.
 * Work-path only; it carries no thermal state.
 */
public final class PressBlockEntity extends ProcessingMachineBlockEntity {

    /**
     * Handed through operationEnergy to the StrokePress built when the machine attaches to a
     * flywheel.
     */
    public static final double STROKE_ENERGY = 2_000.0;
    public static final double CYCLE_TIME = 2.0;

    public PressBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.PRESS_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected double operationEnergy() {
        return STROKE_ENERGY;
    }

    @Override
    protected double cycleTime() {
        return CYCLE_TIME;
    }

    @Override
    public boolean accepts(ItemStack stack) {
        return !PressRecipes.result(stack).isEmpty();
    }

    @Override
    protected ItemStack rollProduct(ItemStack input) {
        return PressRecipes.result(input);
    }

    @Override
    protected int maxPerOperation(ItemStack input) {
        // An unmapped input gives an empty result of count 0, so the floor of one keeps the base
        // class's room-in-operations division defined; an iron ingot maps to one sheet, so per is
        // 1.
        return Math.max(1, PressRecipes.result(input).getCount());
    }

    @Override
    protected ItemStack productKind(ItemStack input) {
        return PressRecipes.result(input);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // The cycle time prints with one decimal, as "2.0", next to the lifetime count of
        // productive operations.
        out.accept(Component.translatable("message.differential.field_kit.press",
                String.format("%.1f", CYCLE_TIME), opsTotal));
        reportItems(out);
    }
}
