/*
 * Infuses up to BATCH base items with their matching essence through a ProcessBatch. insert fills
 * three slots (base, essence and infusion base), ready decides whether a batch may run, and
 * afterStep ticks the batch with the node temperature until finish turns the bases into output.
 * Because ready needs an empty output, the output has to be ejected or taken by takeAll before
 * another batch runs. The block's WORKING property shows whether the temperature was inside the
 * window on the latest step. Batch state is saved under the infuser prefix and rebuilt on load
 * only while the base still maps to a recipe.
 */
package dev.differential.mod.block.alchemy;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.state.MapState;
import dev.differential.mod.Differential;
import dev.differential.mod.block.HeatedMachineBlockEntity;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Infuses a batch of bases with their matching essence while the temperature is held inside
 * the recipe's window. One essence is spent per base, and one infusion base per batch.
 */
public final class EssenceInfuserBlockEntity extends HeatedMachineBlockEntity {
    /**
     * Cap for the base and essence slots; the infusion base slot is capped at 4 in insert.
     */
    public static final int BATCH = 8;
    private static final String KEY = "infuser.";

    /** Outcome of offering a held stack; the block maps it to an interaction result. */
    enum Insert { ACCEPTED, REJECTED, NOT_AN_INPUT }

    private ItemStack base = ItemStack.EMPTY;
    private ItemStack essence = ItemStack.EMPTY;
    private ItemStack infusionBase = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    private @Nullable ProcessBatch batch;

    public EssenceInfuserBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.ESSENCE_INFUSER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected double heatCapacity() {
        return 1200.0;
    }

    @Override
    protected double insulation() {
        return 8.0;
    }

    /**
     * The recipe is chosen by the base stack alone.
     */
    private AlchemyRecipes.@Nullable Infusion recipe() {
        return AlchemyRecipes.infusion(base);
    }

    /**
     * For example, 6 bases need at least 6 of the recipe's essence, at least one infusion base and
     * an empty output.
     */
    private boolean ready() {
        var r = recipe();
        return r != null && output.isEmpty() && !infusionBase.isEmpty()
            && essence.is(r.essence().get()) && essence.getCount() >= base.getCount();
    }

    @Override
    public void afterStep() {
        diagnostics.clear();
        var r = recipe();
        boolean working = false;
        // When not ready, an existing batch is kept but not advanced.
        if (r != null && ready()) {
            if (batch == null) batch = new ProcessBatch(r.window());
            double t = node().temperature();
            batch.tick(lastDt, t);
            // WORKING is true only while the temperature sits inside the window; outside it, hot
            // or cold is reported instead.
            working = r.window().contains(t);
            if (t > r.window().high()) diagnostics.report(DiagnosticCode.BATCH_HOT, t);
            else if (t < r.window().low()) diagnostics.report(DiagnosticCode.BATCH_COLD, t);
            if (batch.done()) finish(r);
        }
        // Runs every step; the stack eject returns replaces the output.
        output = eject(output);
        showWorking(working);
        setChanged();
    }

    /**
     * For 5 bases, a FLAWED batch yields (5 + 1) / 2 = 3 results and SOUND or FINE yields 5;
     * essence drops by 5 either way, FINE then adds one back, and one infusion base is used up.
     */
    private void finish(AlchemyRecipes.Infusion r) {
        int n = base.getCount();
        // Without a batch the result is graded as FLAWED.
        var g = batch == null ? ProcessBatch.Grade.FLAWED : batch.grade();
        int infused = g == ProcessBatch.Grade.FLAWED ? (n + 1) / 2 : n;
        output = new ItemStack(r.result().get(), infused);
        essence.shrink(n); // the essence is spent either way
        // a FINE batch gives one essence back
        if (g == ProcessBatch.Grade.FINE) {
            // A new stack is made when the essence ran out, since growing an empty stack would not
            // restore it.
            if (essence.isEmpty()) essence = new ItemStack(r.essence().get(), 1);
            else essence.grow(1);
        }
        infusionBase.shrink(1);
        base = ItemStack.EMPTY;
        batch = null;
    }

    /**
     * Only writes the block when WORKING changes, sending it to clients without a neighbour
     * update.
     */
    private void showWorking(boolean working) {
        if (level == null) return;
        var s = getBlockState();
        if (s.getValue(EssenceInfuserBlock.WORKING) != working) {
            level.setBlock(worldPosition, s.setValue(EssenceInfuserBlock.WORKING, working),
                Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Checked in order: infusion base, essence, then base items; anything else is NOT_AN_INPUT.
     */
    Insert insert(ItemStack held, Player player) {
        // no new base goes in once the batch has started
        boolean locked = batch != null && batch.started();
        if (held.is(Differential.INFUSION_BASE.get())) {
            return move(held, player, Slot.INFUSION_BASE, 4);
        }
        if (AlchemyRecipes.isEssence(held)) {
            var r = recipe();
            // Essence must be the current recipe's essence and match any essence already loaded.
            if (r != null && !held.is(r.essence().get())) return Insert.REJECTED;
            if (!essence.isEmpty() && !ItemStack.isSameItemSameComponents(essence, held)) {
                return Insert.REJECTED;
            }
            return move(held, player, Slot.ESSENCE, BATCH);
        }
        var r = AlchemyRecipes.infusion(held);
        if (r == null) return Insert.NOT_AN_INPUT;
        // No base goes in while a batch has started or while output still waits.
        if (locked || !output.isEmpty()) return Insert.REJECTED;
        if (!base.isEmpty() && !ItemStack.isSameItemSameComponents(base, held)) {
            return Insert.REJECTED;
        }
        // one kind at a time: the essence matches the base being fed
        if (!essence.isEmpty() && !essence.is(r.essence().get())) return Insert.REJECTED;
        return move(held, player, Slot.BASE, BATCH);
    }

    private enum Slot { BASE, ESSENCE, INFUSION_BASE }

    /**
     * Moves as much as fits: with 5 of 8 loaded and 10 held, 3 move; a full slot returns REJECTED.
     */
    private Insert move(ItemStack held, Player player, Slot slot, int max) {
        ItemStack target = switch (slot) {
            case BASE -> base;
            case ESSENCE -> essence;
            case INFUSION_BASE -> infusionBase;
        };
        int moved = Math.min(max - target.getCount(), held.getCount());
        if (moved <= 0) return Insert.REJECTED;
        // The slot gets a new stack, built from the held one when empty, and the held stack loses
        // exactly what moved.
        ItemStack next = target.isEmpty()
            ? held.copyWithCount(moved)
            : target.copyWithCount(target.getCount() + moved);
        switch (slot) {
            case BASE -> base = next;
            case ESSENCE -> essence = next;
            case INFUSION_BASE -> infusionBase = next;
        }
        held.consume(moved, player);
        setChanged();
        return Insert.ACCEPTED;
    }

    /**
     * Output comes back first on its own; a later click returns every input and cancels any batch.
     */
    void takeAll(Player player) {
        if (!output.isEmpty()) {
            player.getInventory().placeItemBackInInventory(output);
            output = ItemStack.EMPTY;
        } else {
            for (var s : new ItemStack[] { base, essence, infusionBase }) {
                if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
            }
            base = essence = infusionBase = ItemStack.EMPTY;
            batch = null;
        }
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // All four slots drop, including undelivered output.
        for (var s : new ItemStack[] { base, essence, infusionBase, output }) drop(s);
        base = essence = infusionBase = output = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("base", ItemStack.OPTIONAL_CODEC, base);
        out.store("essence", ItemStack.OPTIONAL_CODEC, essence);
        out.store("infusion_base", ItemStack.OPTIONAL_CODEC, infusionBase);
        out.store("output", ItemStack.OPTIONAL_CODEC, output);
        if (batch != null) {
            var s = new MapState();
            batch.save(s, "");
            // Batch keys go right under the prefix, so the start marker is read back as
            // infuser.in.
            s.copyTo(ValueState.writer(out), KEY);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        base = in.read("base", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        essence = in.read("essence", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        infusionBase = in.read("infusion_base", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        var r = recipe();
        // A value of at least 0 marks a saved batch; the default -1 means none.
        double started = ValueState.reader(in).getDouble(KEY + "in", -1);
        if (r != null && started >= 0) {
            batch = new ProcessBatch(r.window());
            batch.load(ValueState.reader(in), KEY);
        } else {
            batch = null;
        }
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        reportTemperature(out, grade, "message.differential.field_kit.infuser");
        var r = recipe();
        if (!output.isEmpty()) {
            out.accept(Component.translatable("message.differential.field_kit.machine_done",
                output.getCount(), output.getHoverName()));
        } else if (r == null) {
            out.accept(Component.translatable("message.differential.field_kit.infuser_empty"));
        } else {
            out.accept(Component.translatable("message.differential.field_kit.infuser_load",
                base.getCount(), base.getHoverName(), essence.getCount(),
                Component.translatable(r.essence().get().getDescriptionId()),
                infusionBase.getCount(), fmt(r.window().low()), fmt(r.window().high())));
            if (batch != null) {
                out.accept(Component.translatable(
                    "message.differential.field_kit.batch_progress",
                    fmt(batch.progress() * 100),
                    Component.translatable("grade.differential."
                            + batch.grade().name().toLowerCase())
                        .withStyle(batch.grade() == ProcessBatch.Grade.FINE
                            ? ChatFormatting.AQUA
                            : batch.grade() == ProcessBatch.Grade.SOUND
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED)));
            } else if (!ready()) {
                out.accept(Component.translatable("message.differential.field_kit.infuser_needs")
                    .withStyle(ChatFormatting.GOLD));
            }
        }
        sendDiagnostics(diagnostics, out);
    }
}
