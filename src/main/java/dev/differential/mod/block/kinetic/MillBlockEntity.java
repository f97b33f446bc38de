/*
 * A grinding machine built on the shared processing-machine base, which it feeds a fixed energy
 * per operation and a fixed cycle time. Each recipe hook looks its input up again in MillRecipes.
 * When nothing matches, a hook falls back to an empty product or to a count of one.
 */
package dev.differential.mod.block.kinetic;

import dev.differential.mod.Differential;
import dev.differential.mod.block.ProcessingMachineBlockEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Processing machine that grinds inputs according to {@link MillRecipes}. */
public final class MillBlockEntity extends ProcessingMachineBlockEntity {
    public static final double GRIND_ENERGY = 1500.0;
    public static final double CYCLE_TIME = 1.5;

    public MillBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.MILL_BLOCK_ENTITY.get(), pos, state);
    }

    @Override protected double operationEnergy() { return GRIND_ENERGY; }
    @Override protected double cycleTime() { return CYCLE_TIME; }

    @Override
    public boolean accepts(ItemStack stack) {
        return MillRecipes.forInput(stack) != null;
    }

    @Override
    protected ItemStack rollProduct(ItemStack input) {
        var g = MillRecipes.forInput(input);
        // Uses the level's random source once placed; before a level is set a fresh RandomSource
        // lets rolling still work.
        var random = level != null ? level.getRandom() : RandomSource.create();
        return g == null ? ItemStack.EMPTY : g.roll(random);
    }

    @Override
    protected int maxPerOperation(ItemStack input) {
        var g = MillRecipes.forInput(input);
        // maxCount counts the possible bonus item, e.g. raw iron gives 1 + 1 = 2.
        return g == null ? 1 : g.maxCount();
    }

    @Override
    protected ItemStack productKind(ItemStack input) {
        var g = MillRecipes.forInput(input);
        // kind is always a single item, whatever the recipe's count.
        return g == null ? ItemStack.EMPTY : g.kind();
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Cycle time is formatted to one decimal place, so 1.5 shows as "1.5".
        out.accept(Component.translatable("message.differential.field_kit.mill",
            String.format("%.1f", CYCLE_TIME), opsTotal));
        reportItems(out);
    }
}
