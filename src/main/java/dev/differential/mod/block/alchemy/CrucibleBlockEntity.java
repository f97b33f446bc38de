/*
 * Brews a solution in a heated vessel. A water bucket, one essence and one catalyst pick a brew
 * recipe, and while no charges remain, afterStep advances a ProcessBatch against the node
 * temperature on each step. When the batch is done, its grade becomes one to three charges of the
 * recipe's solution and the water and ingredients are cleared, so use can then fill one glass
 * bottle per charge. The CONTENTS block-state property mirrors the current phase through
 * showContents. Batch state is saved under the crucible batch prefix and is rebuilt on load only
 * if the recipe still resolves.
 */
package dev.differential.mod.block.alchemy;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.state.MapState;
import dev.differential.mod.Differential;
import dev.differential.mod.block.HeatedMachineBlockEntity;
import dev.differential.mod.sim.ValueState;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The brewing vessel: water plus one essence and one catalyst brews a solution.
 * The batch grade sets how many charges of that solution a glass bottle can draw.
 */
public final class CrucibleBlockEntity extends HeatedMachineBlockEntity {
    /**
     * Prefix for the water, charges, solution and batch keys; the two ingredient stacks are stored
     * under plain keys.
     */
    private static final String KEY = "crucible.";

    /**
     * True once a water bucket is poured in; cleared when a batch finishes.
     */
    private boolean water;
    private ItemStack essence = ItemStack.EMPTY;
    private ItemStack catalyst = ItemStack.EMPTY;
    /**
     * Created lazily by afterStep with the recipe's window, and null again after finishing or
     * taking ingredients back.
     */
    private @Nullable ProcessBatch batch;
    /**
     * The item each bottle receives; load resets charges to 0 whenever this cannot be resolved.
     */
    private @Nullable Item solution;
    /**
     * Bottles left to draw, 0 to 3; while above 0 no new batch runs and no ingredients go in.
     */
    private int charges;

    public CrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.CRUCIBLE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected double heatCapacity() {
        return 1500.0;
    }

    @Override
    protected double insulation() {
        return 6.0;
    }

    /**
     * Null without water, otherwise whatever AlchemyRecipes.brew gives for the essence and
     * catalyst pair.
     */
    private AlchemyRecipes.@Nullable Brew recipe() {
        return water ? AlchemyRecipes.brew(essence, catalyst) : null;
    }

    @Override
    public void afterStep() {
        // Cleared on every step so the report only shows conditions from the latest step.
        diagnostics.clear();
        var r = recipe();
        // A ready solution blocks brewing: the batch only advances once every charge has been
        // bottled.
        if (r != null && charges == 0) {
            if (batch == null) batch = new ProcessBatch(r.window());
            double t = node().temperature();
            batch.tick(lastDt, t);
            // A temperature inside the window reports nothing; above it reports hot, below it
            // cold, with the measured value.
            if (t > r.window().high()) diagnostics.report(DiagnosticCode.BATCH_HOT, t);
            else if (t < r.window().low()) diagnostics.report(DiagnosticCode.BATCH_COLD, t);
            if (batch.done()) {
                // better brews last longer: charges scale with the grade, flawed ones drink
                // once. The ingredients are spent either way - a spoiled batch costs too.
                charges = switch (batch.grade()) {
                    case FINE -> 3;
                    case SOUND -> 2;
                    case FLAWED -> 1;
                };
                // The solution is resolved before the batch is dropped, so the next water and
                // ingredients start a fresh batch.
                solution = r.solution().get();
                essence = ItemStack.EMPTY;
                catalyst = ItemStack.EMPTY;
                water = false;
                batch = null;
            }
        }
        // Runs even with no recipe, so draining the last charge or taking ingredients back still
        // updates the block.
        showContents();
        setChanged();
    }

    private void showContents() {
        if (level == null) return;
        // Phase priority: charges ready gives 3, a started batch gives 2, water alone gives 1,
        // otherwise 0; a batch that exists but has not started still shows 1.
        int c = charges > 0 ? 3 : (batch != null && batch.started()) ? 2 : water ? 1 : 0;
        BlockState s = getBlockState();
        // Only writes the block when the phase changed, sending the new state to clients without a
        // neighbour update.
        if (s.getValue(CrucibleBlock.CONTENTS) != c) {
            level.setBlock(worldPosition, s.setValue(CrucibleBlock.CONTENTS, c),
                Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Tried in order: bottle, water bucket, essence, catalyst; any other held item returns
     * TRY_WITH_EMPTY_HAND.
     */
    InteractionResult use(ItemStack held, Player player, InteractionHand hand) {
        if (held.is(Items.GLASS_BOTTLE) && charges > 0 && solution != null) {
            // With 3 charges, three bottles fill; the third brings charges to 0 and clears the
            // solution.
            charges--;
            player.setItemInHand(hand,
                ItemUtils.createFilledResult(held, player, new ItemStack(solution)));
            if (charges == 0) solution = null;
            sound(SoundEvents.BOTTLE_FILL);
            return done();
        }
        // Refused while water is already in or charges remain.
        if (held.is(Items.WATER_BUCKET) && !water && charges == 0) {
            water = true;
            player.setItemInHand(hand,
                ItemUtils.createFilledResult(held, player, new ItemStack(Items.BUCKET)));
            sound(SoundEvents.BUCKET_EMPTY);
            return done();
        }
        // ingredients only go in while no batch has started and no charges are left
        boolean locked = batch != null && batch.started();
        if (AlchemyRecipes.isEssence(held)) {
            // FAIL when the slot is taken, a batch has started, or a solution still waits to be
            // bottled.
            if (!essence.isEmpty() || locked || charges > 0) return InteractionResult.FAIL;
            // Only one item goes in; the rest of the stack stays in the hand.
            essence = held.copyWithCount(1);
            held.consume(1, player);
            return done();
        }
        if (AlchemyRecipes.isCatalyst(held)) {
            if (!catalyst.isEmpty() || locked || charges > 0) return InteractionResult.FAIL;
            catalyst = held.copyWithCount(1);
            held.consume(1, player);
            return done();
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Shared tail of each successful interaction: refresh the shown phase and mark the entity for
     * saving.
     */
    private InteractionResult done() {
        showContents();
        setChanged();
        return InteractionResult.SUCCESS;
    }

    private void sound(SoundEvent e) {
        // A null player makes the sound play for every nearby player, the user included.
        if (level != null) level.playSound(null, worldPosition, e, SoundSource.BLOCKS, 1f, 1f);
    }

    /**
     * Back out ingredients: locked while a batch is running, and ingredients only, never
     * brewed solution (bottle that out instead).
     */
    void takeBack(Player player) {
        // Does nothing once a batch has started; water always stays in.
        if (batch != null && batch.started()) return;
        for (var s : new ItemStack[] { essence, catalyst }) {
            if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
        }
        essence = catalyst = ItemStack.EMPTY;
        // Dropping the batch lets the next step create one for whatever ingredients go in next.
        batch = null;
        done();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Only ingredients drop; water and any undrawn charges are lost with the block.
        drop(essence);
        drop(catalyst);
        essence = catalyst = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putBoolean(KEY + "water", water);
        out.store("essence", ItemStack.OPTIONAL_CODEC, essence);
        out.store("catalyst", ItemStack.OPTIONAL_CODEC, catalyst);
        out.putInt(KEY + "charges", charges);
        if (solution != null) {
            // Saved as the registry id string, and omitted when there is no solution.
            out.putString(KEY + "solution", BuiltInRegistries.ITEM.getKey(solution).toString());
        }
        if (batch != null) {
            var s = new MapState();
            batch.save(s, "");
            s.copyTo(ValueState.writer(out), KEY + "batch.");
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        water = in.getBooleanOr(KEY + "water", false);
        essence = in.read("essence", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        catalyst = in.read("catalyst", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Clamped to 0..3, so a stored 5 loads as 3 and -1 loads as 0.
        charges = Math.max(0, Math.min(3, in.getIntOr(KEY + "charges", 0)));
        // An id that fails to parse or names no registered item yields null.
        solution = in.getString(KEY + "solution")
            .map(Identifier::tryParse)
            .flatMap(id -> id == null ? Optional.empty()
                : BuiltInRegistries.ITEM.getOptional(id))
            .orElse(null);
        // Charges without a solution could never be bottled, so they are dropped.
        if (solution == null) charges = 0;
        var r = recipe();
        // A batch.in value of at least 0 marks a saved batch; the default -1 means none was
        // stored.
        double started = ValueState.reader(in).getDouble(KEY + "batch.in", -1);
        // The batch is restored only if water and ingredients still form a recipe; otherwise it is
        // discarded.
        if (r != null && started >= 0) {
            batch = new ProcessBatch(r.window());
            batch.load(ValueState.reader(in), KEY + "batch.");
        } else {
            batch = null;
        }
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        reportTemperature(out, grade, "message.differential.field_kit.crucible");
        var r = recipe();
        if (charges > 0 && solution != null) {
            out.accept(Component.translatable("message.differential.field_kit.crucible_ready",
                charges, Component.translatable(solution.getDescriptionId())));
        } else if (r != null) {
            out.accept(Component.translatable("message.differential.field_kit.crucible_brewing",
                Component.translatable(r.solution().get().getDescriptionId()),
                fmt(r.window().low()), fmt(r.window().high())));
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
            }
        } else {
            // what is missing, at a glance
            out.accept(Component.translatable("message.differential.field_kit.crucible_needs",
                water ? "✔" : "✘",
                essence.isEmpty() ? Component.literal("-") : essence.getHoverName(),
                catalyst.isEmpty() ? Component.literal("-") : catalyst.getHoverName()));
        }
        sendDiagnostics(diagnostics, out);
    }
}
