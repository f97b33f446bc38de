/*
 * Runs one batch of distillation between the thermal nodes of the members directly below and
 * above. attach() wires the vapour link, and beforeStep() opens or closes it and records the step
 * length. afterStep() then reads both temperatures, advances the batch, reports at most one
 * diagnostic, and turns the input into essence once the batch is done. The input, output and batch
 * are shared between these steps and the player actions insert() and takeAll(), and new input is
 * refused while output is waiting. Any output is offered to horizontal containers after every
 * step, and all three pieces of state are saved with the block.
 */
package dev.differential.mod.block.alchemy;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.state.MapState;
import dev.differential.core.thermal.ThermalLink;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The alembic. It sits between two members: the node of the member below is the
 * <i>pot</i>, the node of the member above is the <i>condenser</i>, and the alembic
 * joins them with a vapour link.
 *
 * <pre>
 *   pot ── vapour ── condenser
 * </pre>
 *
 * Every step the vapour conductance is set to {@link #VAPOUR_CONDUCTANCE} while a batch
 * is loaded and to zero otherwise. A {@link ProcessBatch} is ticked with the
 * {@code pot − condenser} difference while the pot is at or above the recipe's minimum.
 *
 * <p>A batch is one stack (up to {@link #BATCH}) of a base material. Drop the base in
 * ({@link #insert}), let it run, take the grade-multiplied essence ({@link #takeAll});
 * finished essence is also pushed into adjacent horizontal containers.
 */
public final class AlembicBlockEntity extends MemberBlockEntity {
    /** The vapour conductance used while a batch is loaded. */
    public static final double VAPOUR_CONDUCTANCE = 20.0;
    /**
     * The most items one batch holds; insert() tops the input up to this count and no further.
     */
    public static final int BATCH = 8;

    /**
     * Prefix for the batch's saved keys, written next to the "input" and "output" entries.
     */
    private static final String KEY = "alembic.";

    /**
     * Base material of the current batch; cleared when the batch finishes or is taken back.
     */
    private ItemStack input = ItemStack.EMPTY;
    /**
     * Finished essence waiting to be pushed out or taken; insert() refuses new input until it is
     * empty.
     */
    private ItemStack output = ItemStack.EMPTY;
    /**
     * Null when nothing is loaded; whether it is set decides if beforeStep() opens the vapour
     * link.
     */
    private @Nullable ProcessBatch batch;
    private final DiagnosticSink diagnostics = new DiagnosticSink();

    // the nodes of the members below (pot) and above (condenser) and the vapour link
    // between them; attach() wires them, beforeStep() sets the vapour conductance.
    private @Nullable ThermalNetwork network;
    private @Nullable ThermalLink vapour;
    private @Nullable ThermalNode pot;
    private @Nullable ThermalNode condenser;
    /**
     * Step length saved by beforeStep(), because afterStep() receives none.
     */
    private double lastDt;

    public AlembicBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.ALEMBIC_BLOCK_ENTITY.get(), pos, state);
    }

    /** The alembic has no node of its own; it links the nodes of its neighbours. */
    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    /** No contact conductance; heat passes only through the vapour link. */
    @Override
    public double contactConductance() {
        return 0.0;
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Cleared first, so a re-attach with a missing neighbour leaves no link from an earlier
        // wiring.
        this.network = null;
        this.vapour = null;
        this.pot = null;
        this.condenser = null;
        Member below = members.apply(worldPosition.below().asLong());
        Member above = members.apply(worldPosition.above().asLong());
        if (below == null || above == null || below.node() == null || above.node() == null) {
            return; // not plumbed — left unlinked (diagnosed in afterStep)
        }
        this.pot = below.node();
        this.condenser = above.node();
        this.network = inst.thermal();
        // Created with zero conductance; beforeStep() sets the working value on every step.
        this.vapour = network.link(pot, condenser, 0.0);
    }

    /** Open the vapour link while a batch is loaded, close it otherwise. */
    @Override
    public void beforeStep(double dt) {
        lastDt = dt;
        if (network != null && vapour != null) {
            network.setConductance(vapour, batch != null ? VAPOUR_CONDUCTANCE : 0.0);
        }
    }

    @Override
    public void afterStep() {
        // Cleared on each step, so only the current step's problem is shown.
        diagnostics.clear();
        boolean working = false;
        // The recipe is looked up from the input rather than stored, so it always matches what is
        // loaded.
        AlchemyRecipes.Distillation recipe = AlchemyRecipes.distillation(input);
        if (batch != null && recipe != null) {
            if (pot == null || condenser == null) {
                // not plumbed: report it instead of distilling
                diagnostics.report(DiagnosticCode.DISTILL_UNPLUMBED, 0.0);
            } else {
                double difference = pot.temperature() - condenser.temperature();
                boolean boiling = pot.temperature() >= recipe.potMinimum();
                // When the pot is below its minimum, -1.0 is passed instead of the real
                // difference. Every distillation window starts at 50 or more, so this value lies
                // outside all of them.
                batch.tick(lastDt, boiling ? difference : -1.0);
                // Example with kelp (window 50 to 150, pot minimum 373): a pot at 400 and a
                // condenser at 300 give a difference of 100, boiling and inside the window, so the
                // alembic is working. With the condenser at 200 the difference is 200, and
                // DISTILL_HARSH is reported.
                working = boiling && recipe.differenceWindow().contains(difference);
                // The checks are chained, so at most one code is reported per step, and not
                // boiling outranks a difference outside the window.
                if (!boiling) {
                    diagnostics.report(DiagnosticCode.DISTILL_NOT_BOILING, pot.temperature());
                } else if (difference > recipe.differenceWindow().high()) {
                    diagnostics.report(DiagnosticCode.DISTILL_HARSH, difference);
                } else if (difference < recipe.differenceWindow().low()) {
                    diagnostics.report(DiagnosticCode.DISTILL_WEAK, difference);
                }
                if (batch.done()) {
                    int perItem = switch (batch.grade()) {
                        case FLAWED -> 1;
                        case SOUND -> 2;
                        case FINE -> 3;
                    };
                    // Yield is the input count times the grade's factor; 8 items at SOUND give 16
                    // essence.
                    output = new ItemStack(recipe.essence().get(), input.getCount() * perItem);
                    input = ItemStack.EMPTY;
                    batch = null;
                    // Cleared so the block shows as idle in the same step the batch ends.
                    working = false;
                }
            }
        }
        // Runs on every step, with or without a batch, so output that did not fit is retried until
        // the containers take it.
        output = eject(output);
        showWorking(working);
        setChanged();
    }

    private ItemStack eject(ItemStack stack) {
        if (stack.isEmpty() || level == null) return stack;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            @Nullable Container target = HopperBlockEntity.getContainerAt(level, worldPosition.relative(d));
            if (target != null) {
                // Inserted through the face that points back toward the alembic; the returned
                // stack is the remainder that did not fit.
                stack = HopperBlockEntity.addItem(null, target, stack, d.getOpposite());
            }
            if (stack.isEmpty()) break;
        }
        return stack;
    }

    private void showWorking(boolean working) {
        if (level == null) return;
        BlockState s = getBlockState();
        // The block state is changed only when the flag differs, so steady running sends no client
        // updates.
        if (s.getValue(AlembicBlock.WORKING) != working) {
            level.setBlock(worldPosition, s.setValue(AlembicBlock.WORKING, working), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Accepts held only if it is a distillation input, no output is waiting, and any loaded input
     * is the same item with the same components and a batch that has not started. Example: with 5
     * loaded and 10 held, 3 move, leaving 8 in the alembic and 7 in hand; a full alembic moves 0
     * and returns false.
     */
    boolean insert(ItemStack held, Player player) {
        AlchemyRecipes.Distillation recipe = AlchemyRecipes.distillation(held);
        if (recipe == null || !output.isEmpty()) return false;
        if (!input.isEmpty() && (!ItemStack.isSameItemSameComponents(input, held) || batch == null || batch.started())) return false;
        int moved = Math.min(BATCH - input.getCount(), held.getCount());
        if (moved <= 0) return false;
        if (input.isEmpty()) {
            input = held.copyWithCount(moved);
            // The batch takes the recipe's difference window only on the first insert; later
            // top-ups just grow the stack.
            batch = new ProcessBatch(recipe.differenceWindow());
        } else {
            input.grow(moved);
        }
        held.consume(moved, player);
        setChanged();
        return true;
    }

    /**
     * Output is taken first. Only when there is none is the unfinished input handed back, and its
     * batch progress is thrown away.
     */
    void takeAll(Player player) {
        if (!output.isEmpty()) {
            player.getInventory().placeItemBackInInventory(output);
            output = ItemStack.EMPTY;
        } else if (!input.isEmpty()) {
            player.getInventory().placeItemBackInInventory(input);
            input = ItemStack.EMPTY;
            batch = null;
        }
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) return;
        // Both stacks are dropped at the block's position and then emptied.
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), input);
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), output);
        input = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("input", ItemStack.OPTIONAL_CODEC, input);
        out.store("output", ItemStack.OPTIONAL_CODEC, output);
        // With no batch, nothing is written under the prefix.
        if (batch != null) {
            MapState s = new MapState();
            batch.save(s, "");
            s.copyTo(ValueState.writer(out), KEY);
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        this.input = in.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        this.output = in.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        AlchemyRecipes.Distillation recipe = AlchemyRecipes.distillation(input);
        // The batch is rebuilt from the loaded input's recipe and then given its saved state; an
        // empty or unknown input leaves no batch.
        this.batch = recipe == null ? null : new ProcessBatch(recipe.differenceWindow());
        if (batch != null) batch.load(ValueState.reader(in), KEY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Temperatures are reported only when both nodes are wired. The difference is taken
        // between the two estimates at the given grade, not between the true temperatures.
        if (pot != null && condenser != null) {
            SurveyReading p = SurveyReading.measure(pot.temperature(), grade, worldPosition.below().asLong());
            SurveyReading c = SurveyReading.measure(condenser.temperature(), grade, worldPosition.above().asLong());
            out.accept(Component.translatable("message.differential.field_kit.alembic",
                Readouts.est(p), Readouts.unc(p), Readouts.est(c), Readouts.unc(c),
                fmt(p.estimate() - c.estimate())));
        }
        AlchemyRecipes.Distillation recipe = AlchemyRecipes.distillation(input);
        // The grade is coloured aqua for FINE, green for SOUND and red for any other grade.
        if (batch != null && recipe != null) {
            out.accept(Component.translatable("message.differential.field_kit.alembic_batch",
                input.getCount(), input.getHoverName(),
                fmt(recipe.differenceWindow().low()), fmt(recipe.differenceWindow().high()),
                fmt(recipe.potMinimum()), fmt(batch.progress() * 100.0),
                Component.translatable("grade.differential." + batch.grade().name().toLowerCase())
                    .withStyle(batch.grade() == ProcessBatch.Grade.FINE ? ChatFormatting.AQUA
                        : batch.grade() == ProcessBatch.Grade.SOUND ? ChatFormatting.GREEN : ChatFormatting.RED)));
        } else if (!output.isEmpty()) {
            out.accept(Component.translatable("message.differential.field_kit.machine_done", output.getCount(), output.getHoverName()));
        } else {
            out.accept(Component.translatable("message.differential.field_kit.alembic_empty"));
        }
        // Shows the codes recorded by the most recent afterStep().
        sendDiagnostics(diagnostics, out);
    }
}
