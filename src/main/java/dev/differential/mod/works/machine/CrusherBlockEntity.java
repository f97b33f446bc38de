/*
 * Adapts the generic processing machine to crushing: each per-input hook looks the stack up in
 * CrusherRecipes and answers from that recipe, while energy per operation and cycle time are fixed
 * constants. Inputs with no recipe are refused by accepts, and the other hooks fall back to an
 * empty product or a limit of one.
 */
package dev.differential.mod.works.machine;

import dev.differential.mod.block.ProcessingMachineBlockEntity;
import dev.differential.mod.block.kinetic.MillRecipes;
import dev.differential.mod.works.WorksMachines;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The crusher: a processing machine that grinds ores and stone according to
 * {@link CrusherRecipes}.
 */
public final class CrusherBlockEntity extends ProcessingMachineBlockEntity {
    /** Energy per crushing operation. */
    public static final double CRUSH_ENERGY = 3.0e3;
    /** Duration of one operation. */
    public static final double CYCLE_TIME = 2;

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(WorksMachines.CRUSHER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected double operationEnergy() {
        return CRUSH_ENERGY;
    }

    @Override
    protected double cycleTime() {
        return CYCLE_TIME;
    }

    @Override
    public boolean accepts(ItemStack stack) {
        return CrusherRecipes.forInput(stack) != null;
    }

    @Override
    protected ItemStack rollProduct(ItemStack input) {
        MillRecipes.Grinding g = CrusherRecipes.forInput(input);
        // Uses the level's random source once the entity is in a level and a fresh one otherwise,
        // so rolling still works before a level is set.
        RandomSource random = level != null ? level.getRandom() : RandomSource.create();

        return g == null ? ItemStack.EMPTY : g.roll(random);
    }

    @Override
    protected int maxPerOperation(ItemStack input) {
        MillRecipes.Grinding g = CrusherRecipes.forInput(input);
        // An input without a recipe caps at one per operation rather than zero.
        return g == null ? 1 : g.maxCount();
    }

    @Override
    protected ItemStack productKind(ItemStack input) {
        MillRecipes.Grinding g = CrusherRecipes.forInput(input);
        return g == null ? ItemStack.EMPTY : g.kind();
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Energy is shown in thousands with one decimal, so 3.0e3 prints as 3.0, followed by the
        // count of operations done so far.
        out.accept(Component.translatable("message.differential.field_kit.crusher",
                String.format("%.1f", CRUSH_ENERGY / 1.0e3), opsTotal));
        reportItems(out);
    }
}
