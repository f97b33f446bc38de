/*
 * A heated machine with two ingredient slots and one result slot. On each afterStep it looks up
 * the alloy for the two ingredients, in either slot order. While a batch is ready and the
 * temperature sits in the alloy's low..high band, progress grows by lastDt / seconds; at 1 the
 * inputs are consumed and the result added. Above high, overheat builds up, and after
 * SPOIL_SECONDS the inputs turn into slag. Each step the result is passed through eject and the
 * GLOW state follows the temperature. Players use insert and take; hoppers see slots 0 and 1 as
 * inputs and slot 2 as output.
 */
package dev.differential.mod.works.machine;

import dev.differential.mod.block.HeatedMachineBlockEntity;
import dev.differential.mod.works.Works;
import dev.differential.mod.works.WorksMachines;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The alloy furnace: two ingredient slots, one result slot, and a
 * lumped-heat core. A batch progresses while the temperature sits
 * inside the alloy's band; held above the band too long, the batch
 * spoils into slag.
 *
 * <p>Item I/O is exposed to hoppers as a {@link WorldlyContainer}
 * (ingredients in, result out, from any face).
 */
public final class AlloyFurnaceBlockEntity extends HeatedMachineBlockEntity implements WorldlyContainer {
    /** Stack ceiling: both inputs and the output share Minecraft's
     *  stack-size convention. */
    public static final int CAPACITY = 64;

    /** Lumped-heat constants. */
    public static final double HEAT_CAPACITY = 2500;
    public static final double INSULATION = 6.0;

    /** Seconds above the band the batch tolerates before it spoils
     *  into slag. */
    public static final double SPOIL_SECONDS = 4.0;

    /** Slots exposed to hopper automation (both inputs + output). */
    private static final int[] SLOTS = {0, 1, 2};

    /**
     * Slot 0 for hopper access; ingredientB is slot 1 and out is slot 2.
     */
    private ItemStack ingredientA = ItemStack.EMPTY;
    private ItemStack ingredientB = ItemStack.EMPTY;
    private ItemStack out = ItemStack.EMPTY;
    /**
     * Reset to zero whenever no batch is ready, so taking inputs or a full output loses partial
     * progress.
     */
    private double progress;       // 0..1 smelt fraction
    /**
     * Grows while above the band and shrinks while at or below it, so short hot spells are
     * forgiven.
     */
    private double overheat;       // clock-seconds above the band ceiling

    public AlloyFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(WorksMachines.ALLOY_FURNACE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override protected double heatCapacity() { return HEAT_CAPACITY; }
    @Override protected double insulation() { return INSULATION; }

    /** The alloy this furnace is set up for, orientation-agnostic. */
    private AlloyRecipes.@Nullable Alloy alloy() {
        return AlloyRecipes.match(ingredientA, ingredientB);
    }

    /** Whether the batch runs in the registered ingredient order (A→a)
     *  or mirrored (A→b). Only meaningful when {@link #alloy()} matched. */
    private boolean swapped(AlloyRecipes.Alloy alloy) {
        // True when either slot fails its registered test, which means the ingredients sit
        // mirrored, e.g. a recipe with a = copper and b = tin, with tin in slot A.
        return !alloy.a().test(ingredientA) || !alloy.b().test(ingredientB);
    }

    /** True when the two inputs can run a batch and the result fits. */
    private boolean ready(AlloyRecipes.Alloy alloy) {
        boolean sw = swapped(alloy);
        // Required counts follow the slot roles: a recipe needing 3 of a and 1 of b, when swapped,
        // needs 1 in slot A and 3 in slot B.
        int needA = sw ? alloy.countB() : alloy.countA();
        int needB = sw ? alloy.countA() : alloy.countB();
        if (ingredientA.getCount() < needA || ingredientB.getCount() < needB) return false;
        // The output must be empty or hold the same result with room, e.g. 62 held plus a yield of
        // 4 makes 66 > 64, so the batch is not ready.
        return out.isEmpty()
                || (out.is(alloy.result().get())
                    && out.getCount() + alloy.count() <= CAPACITY);
    }

    /** Take the batch's inputs (in their actual slot roles). */
    private void consume(AlloyRecipes.Alloy alloy) {
        boolean sw = swapped(alloy);
        ingredientA.shrink(sw ? alloy.countB() : alloy.countA());
        ingredientB.shrink(sw ? alloy.countA() : alloy.countB());
    }

    @Override public void afterStep() {
        double t = node().temperature();
        AlloyRecipes.Alloy alloy = alloy();
        // No match or no ready batch clears both progress and overheat.
        if (alloy == null || !ready(alloy)) {
            progress = 0;
            overheat = 0;
        } else if (t > alloy.high()) {
            // Overheated batch: tick out the spoil window, then ruin
            // it to slag.
            overheat += lastDt;
            // With lastDt = 0.05 seconds, spoiling takes 80 steps in a row above the band; spoil
            // resets both counters.
            if (overheat >= SPOIL_SECONDS) spoil(alloy);
        } else {
            overheat = Math.max(0, overheat - lastDt);
            // Below the low bound progress holds but does not advance, e.g. seconds = 10 at lastDt
            // = 0.05 needs 200 steps in the band.
            if (t >= alloy.low()) progress += lastDt / alloy.seconds();
            if (progress >= 1) {
                consume(alloy);
                // ready checked that the yield fits, so the grow cannot pass CAPACITY. Progress
                // that overshoots 1 is dropped when it resets to 0.
                out = out.isEmpty() ? alloy.output()
                        : out.copyWithCount(out.getCount() + alloy.count());
                progress = 0;
            }
        }
        // out is replaced by whatever eject hands back.
        out = eject(out);
        showGlow(t);
        setChanged();
    }

    /** Burn the batch into the spoil slag, consuming its inputs. */
    private void spoil(AlloyRecipes.Alloy alloy) {
        consume(alloy);
        var slag = new ItemStack(
                Works.SLAG.get(), Math.max(1, (alloy.countA() + alloy.countB()) / 2));
        if (out.isEmpty()) out = slag;
        else if (out.is(Works.SLAG.get())) out.grow(slag.getCount());
        else drop(slag);
        progress = 0;
        overheat = 0;
    }

    private void showGlow(double kelvin) {
        if (level == null) return;
        int glow = AlloyFurnaceBlock.glowFor(kelvin);
        var state = getBlockState();
        // The block is set only when the glow level changes, avoiding an update on every step.
        if (state.getValue(AlloyFurnaceBlock.GLOW) != glow) {
            level.setBlock(worldPosition, state.setValue(AlloyFurnaceBlock.GLOW, glow), Block.UPDATE_CLIENTS);
        }
    }

    /** Load a held ingredient into slot A or B, whichever fits.
     *  Returns {@code false} if it doesn't belong or fit. */
    boolean insert(ItemStack held, Player player) {
        if (!AlloyRecipes.isIngredient(held)) return false;
        // Slot A takes the item if it already holds it, or if A is empty and B does not hold it;
        // otherwise B takes it if B is empty or matches. So one item never fills both slots, e.g.
        // with A empty and B holding tin, held tin goes to B.
        boolean intoA = ItemStack.isSameItemSameComponents(ingredientA, held)
                || (ingredientA.isEmpty() && !ItemStack.isSameItemSameComponents(ingredientB, held));
        boolean intoB = !intoA && (ingredientB.isEmpty()
                || ItemStack.isSameItemSameComponents(ingredientB, held));
        if (!intoA && !intoB) return false;
        ItemStack slot = intoA ? ingredientA : ingredientB;
        // Limited to the room left in the slot; a full slot makes insert return false.
        int moved = Math.min(CAPACITY - slot.getCount(), held.getCount());
        if (moved <= 0) return false;
        ItemStack next = slot.isEmpty() ? held.copyWithCount(moved)
                : slot.copyWithCount(slot.getCount() + moved);
        if (intoA) ingredientA = next; else ingredientB = next;
        // Takes the moved amount from the player's stack, after the slot has been set.
        held.consume(moved, player);
        setChanged();
        return true;
    }

    /** Hand the result, or both inputs, back to the player. */
    void take(Player player, boolean inputs) {
        // With an empty output, take returns the inputs even when inputs is false, and clears
        // progress; the next afterStep then finds no alloy and clears overheat.
        if (inputs || out.isEmpty()) {
            player.getInventory().placeItemBackInInventory(ingredientA);
            player.getInventory().placeItemBackInInventory(ingredientB);
            ingredientA = ingredientB = ItemStack.EMPTY;
            progress = 0;
        } else {
            player.getInventory().placeItemBackInInventory(out);
            out = ItemStack.EMPTY;
        }
        setChanged();
    }

    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) return;
        // Drops all three slots at the block, then clears the fields so the block entity no longer
        // holds them.
        for (ItemStack s : new ItemStack[] {ingredientA, ingredientB, out}) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
        }
        ingredientA = ingredientB = out = ItemStack.EMPTY;
    }

    // --- hoppers / pipes / automation ------------------------------------

    @Override public int[] getSlotsForFace(Direction side) { return SLOTS; }
    /**
     * Hopper placement uses the same rule as canPlaceItem, from every face.
     */
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return canPlaceItem(slot, stack); }

    /**
     * Only the result slot can be pulled out by automation.
     */
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == 2; }

    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        // Slot 2 and non-ingredients are refused. An empty slot accepts an item unless the other
        // slot holds it; a filled slot accepts only its own item, as in insert.
        if (slot > 1 || !AlloyRecipes.isIngredient(stack)) return false;
        ItemStack s = slot == 0 ? ingredientA : ingredientB;
        ItemStack other = slot == 0 ? ingredientB : ingredientA;
        return s.isEmpty() ? !ItemStack.isSameItemSameComponents(other, stack)
                : ItemStack.isSameItemSameComponents(s, stack);
    }

    @Override public int getContainerSize() { return 3; }
    @Override public boolean isEmpty() { return ingredientA.isEmpty() && ingredientB.isEmpty() && out.isEmpty(); }

    @Override public ItemStack getItem(int slot) {
        return slot == 0 ? ingredientA : slot == 1 ? ingredientB
                : slot == 2 ? out : ItemStack.EMPTY;
    }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        // getItem returns the field's own stack, so split shrinks the slot in place; an empty slot
        // or a count of zero or less takes nothing.
        if (s.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = s.split(count);
        setChanged();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        // Returns the old stack itself while setItem empties the slot and marks the entity
        // changed.
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot == 0) ingredientA = stack;
        else if (slot == 1) ingredientB = stack;
        else if (slot == 2) out = stack;
        setChanged();
    }

    @Override public int getMaxStackSize() { return CAPACITY; }

    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override public void clearContent() { ingredientA = ingredientB = out = ItemStack.EMPTY; setChanged(); }

    // --- persistence ------------------------------------------------------

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("a", ItemStack.OPTIONAL_CODEC, ingredientA);
        output.store("b", ItemStack.OPTIONAL_CODEC, ingredientB);
        output.store("out", ItemStack.OPTIONAL_CODEC, out);
        output.putDouble("progress", progress);
        output.putDouble("overheat", overheat);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ingredientA = input.read("a", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        ingredientB = input.read("b", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        out = input.read("out", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Loaded progress is clamped to 0..1 and overheat to at least 0, so stored values cannot
        // skip a batch or start it already spoiling.
        progress = Math.max(0, Math.min(1, input.getDoubleOr("progress", 0)));
        overheat = Math.max(0, input.getDoubleOr("overheat", 0));
    }

    // --- instrument -------------------------------------------------------

    @Override public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // After the temperature lines it reports one of three things: an empty furnace, inputs
        // with no recipe, or the batch with its band and percent done. A batch can add a hot or
        // cold warning, and a shortage notice when ready fails because inputs are short or the
        // output is full.
        reportTemperature(out, grade, "message.differential.field_kit.alloy_furnace");
        AlloyRecipes.Alloy alloy = alloy();
        if (alloy == null) {
            out.accept(Component.translatable(ingredientA.isEmpty() && ingredientB.isEmpty()
                    ? "message.differential.field_kit.alloy_empty"
                    : "message.differential.field_kit.alloy_no_match"));
        } else {
            double t = node().temperature();
            out.accept(Component.translatable(
                    "message.differential.field_kit.alloy_batch",
                    alloy.output().getHoverName(), fmt(alloy.low()), fmt(alloy.high()), fmt(progress * 100)));
            if (t > alloy.high()) out.accept(Component.translatable(
                    "message.differential.field_kit.alloy_hot").withStyle(ChatFormatting.RED));
            else if (t < alloy.low()) out.accept(Component.translatable(
                    "message.differential.field_kit.alloy_cold").withStyle(ChatFormatting.GOLD));
            if (!ready(alloy)) out.accept(Component.translatable(
                    "message.differential.field_kit.alloy_short"));
        }
    }
}
