package dev.differential.mod.block;

import dev.differential.core.Installation;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.mech.Flywheel;
import dev.differential.core.mech.StrokePress;
import dev.differential.core.state.MapState;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.block.kinetic.Drivetrain;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The live body of a work-path processing machine: a
 * {@link MemberBlockEntity} that joins the kinetic network as a consumer, holds one
 * input stack and one output stack, and runs its {@link StrokePress} against the
 * flywheel it is bound to. Each completed operation transforms the input on the spot:
 * one loaded item becomes its product, output accumulates for a hopper below.
 * <p>
 * The only sign an operation happened is the server event that drives the operate
 * animation. There is no heat here: the press drives work, not the thermal network.
 */
public abstract class ProcessingMachineBlockEntity extends MemberBlockEntity implements WorldlyContainer {

    /** Both stacks share one stack-size cap for every recipe. */
    public static final int CAPACITY = 64;

    /** Slots exposed on every face: input and output. */
    private static final int[] SLOTS = {0, 1};

    /** Save prefix for the press accumulator. */
    private static final String KEY = "press.";
    /** Live visual event: completed operations, data is the operation count. */
    public static final int EVENT_OPERATION = 1;

    protected ItemStack input = ItemStack.EMPTY;
    protected ItemStack output = ItemStack.EMPTY;
    private final MapState state = new MapState();
    private final DiagnosticSink wiring = new DiagnosticSink();
    private @Nullable StrokePress press;
    private @Nullable FlywheelBlockEntity source;
    /**
     * Stroke count sampled in beforeStep; afterStep subtracts it to get the operations completed
     * this step.
     */
    private long opsBefore;
    protected long opsTotal;
    /**
     * Halved so that subtracting it from a game time cannot overflow a long.
     */
    private long lastOperation = Long.MIN_VALUE / 2;

    protected ProcessingMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract double operationEnergy();

    protected abstract double cycleTime();

    /**
     * Whether this machine's recipe table maps {@code stack} to a product. The one
     * gate both slot automation ({@link #canPlaceItem}) and the player-insert input
     * ({@link #insert}) share.
     */
    public abstract boolean accepts(ItemStack stack);

    /** The product one operation yields from {@code input}. */
    protected abstract ItemStack rollProduct(ItemStack input);

    /** Upper bound of one operation's product count, for the press halt gate. */
    protected abstract int maxPerOperation(ItemStack input);

    /** The exemplar stack of this input's product kind; empty when nothing maps. */
    protected abstract ItemStack productKind(ItemStack input);

    /** The loaded input stack; on the client, the synced input kind. */
    public ItemStack displayedInput() {
        return input;
    }

    /** Game time of the most recent operation event, client mirror for render. */
    public long lastOperation() {
        return lastOperation;
    }

    /** Work-path machines carry no thermal presence. */
    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    /** No contact -- see {@link #node()}. */
    @Override
    public double contactConductance() {
        return 0.0;
    }

    /**
     * Binds to a flywheel found through the drivetrain and registers the press on it,
     * carrying the accumulator forward via the daemon state slot.
     */
    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Cleared before the lookup so that a failed rebind leaves no stale press. Both step hooks
        // treat a null press as idle.
        press = null;
        source = Drivetrain.findAny(worldPosition, members);
        // Reset on every attach, so a missing-source report disappears once a source is found.
        wiring.clear();
        if (source == null) {
            wiring.report(DiagnosticCode.NO_WORK_SOURCE, 0.0);
            return;
        }
        press = inst.add(new StrokePress(source.flywheel(), operationEnergy(), cycleTime(), CAPACITY));
        // The state slot holds the accumulator with no prefix, written by afterStep or
        // loadAdditional, so stroke progress survives a re-attach.
        press.load(state, "");
    }

    /**
     * Pre-release: open the press's input bound only when its product has room for
     * the worst-case operation. Output of a different kind halts it outright.
     */
    @Override
    public void beforeStep(double dt) {
        if (press == null) {
            return;
        }
        ItemStack kind = productKind(input);
        // An unmapped input gives no kind and never counts as a mismatch.
        boolean mismatch = !output.isEmpty() && !kind.isEmpty()
                && !ItemStack.isSameItemSameComponents(output, kind);
        int per = Math.max(1, maxPerOperation(input));
        // Worst-case operations that still fit. Example: output 60, kind max stack 64, per 1 gives
        // (64 - 60) / 1 = 4. A mismatch gives 0.
        int roomInOps = mismatch ? 0
                : (Math.min(CAPACITY, kind.isEmpty() ? CAPACITY : kind.getMaxStackSize()) - output.getCount()) / per;
        // The free room is translated onto the 64-item scale: room 4 is reported as 60. An
        // unmapped input is reported as 0 items, so the press has nothing to work. The floor of 0
        // covers output above the kind's max stack.
        press.setInventory(kind.isEmpty() ? 0 : input.getCount(), CAPACITY - Math.max(0, roomInOps));
        opsBefore = press.strokes();
    }

    /**
     * Post-release: every completed operation yields its product immediately --
     * one loaded item leaves the input for the output stack the hopper drains below,
     * and a block event is sent for the animation.
     */
    @Override
    public void afterStep() {
        if (press == null) {
            setAnimation(0.0f);
            return;
        }
        // Operations the press completed during this step.
        int ops = (int) (press.strokes() - opsBefore);
        // Stops when the input runs out, even if the press reports more operations.
        for (int i = 0; i < ops && !input.isEmpty(); i++) {
            // The product is read before shrinking. Shrinking the last item first would empty the
            // input and yield an empty product.
            ItemStack product = rollProduct(input);
            input.shrink(1);
            if (!product.isEmpty()) {
                if (output.isEmpty()) {
                    output = product;
                } else {
                    // Growing assumes the same kind. beforeStep gives zero room when the output
                    // holds a different kind.
                    output.grow(product.getCount());
                }
                // Counts only operations that produced something.
                opsTotal++;
            }
        }
        // Written after the consumption so that saveAdditional persists the accumulator for this
        // step.
        press.save(state, "");
        // Runs on every step, not only after operations, so a remainder from a partial push drains
        // once the container below has room.
        eject();
        if (ops > 0 && level != null) {
            // The event data is the operation count. On the client, triggerEvent only records the
            // time.
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPERATION, ops);
            // The client sees only the input kind, so a sync is needed only when the input becomes
            // empty.
            if (input.isEmpty()) {
                syncToClient();
            }
        }
        setAnimation(source == null ? 0.0f : (float) source.rps());
        setChanged();
    }

    /**
     * Pushes the output stack into a container directly below -- the automation
     * path. Presses with manual-only output (no container below) keep it buffered
     * for the player to take. Partial pushes leave the remainder in place.
     */
    private void eject() {
        if (output.isEmpty() || level == null) {
            return;
        }
        Container below = HopperBlockEntity.getContainerAt(level, worldPosition.below());
        if (below != null) {
            // addItem returns whatever did not fit, which stays buffered.
            output = HopperBlockEntity.addItem(null, below, output, Direction.UP);
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == EVENT_OPERATION) {
            if (level != null) {
                // Client-side timestamp read by lastOperation() for rendering. Returning true
                // marks the event handled.
                lastOperation = level.getGameTime();
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    /**
     * Starts processing one stack from {@code held}: accepted when the recipe table
     * maps it and the input slot is empty or already holds the same kind. Consumes
     * from the held stack up to the shared cap. The input is synced to the client
     * when it becomes occupied.
     */
    public boolean insert(ItemStack held, Player player) {
        if (!accepts(held)) {
            return false;
        }
        if (!input.isEmpty() && !ItemStack.isSameItemSameComponents(input, held)) {
            return false;
        }
        // Room under the tighter cap. Example: held max stack 16 with 10 loaded gives 6.
        int room = Math.min(CAPACITY, held.getMaxStackSize()) - input.getCount();
        int moved = Math.min(room, held.getCount());
        if (moved <= 0) {
            return false;
        }
        boolean wasEmpty = input.isEmpty();
        if (wasEmpty) {
            // Copied so that consuming from the held stack afterwards does not alter the loaded
            // input.
            input = held.copyWithCount(moved);
        } else {
            input.grow(moved);
        }
        held.consume(moved, player);
        setChanged();
        if (wasEmpty) {
            // A sync is needed only when the input goes from empty to occupied; count changes stay
            // server-side.
            syncToClient();
        }
        return true;
    }

    /**
     * Hands the player the finished output or, when nothing is finished yet, the
     * loaded input back. Both go back to the inventory or, full, the ground.
     */
    public void takeAll(Player player) {
        if (!output.isEmpty()) {
            // Output takes priority. The input comes back only when no output is waiting.
            player.getInventory().placeItemBackInInventory(output);
            output = ItemStack.EMPTY;
        } else if (!input.isEmpty()) {
            player.getInventory().placeItemBackInInventory(input);
            input = ItemStack.EMPTY;
            // Only the input is mirrored to the client, so clearing the output needs no sync.
            syncToClient();
        }
        setChanged();
    }

    /** Clears both stacks after the shared member teardown. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        input = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
    }

    // WorldlyContainer: every face exposes both slots.

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Only the output slot can be pulled through a face; the input cannot be extracted by
        // automation.
        return slot == 1;
    }

    // Container: slot 0 is the input, slot 1 the output; output is pull-only.

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // The same gate as insert. The stack-size limit comes from getMaxStackSize.
        return slot == 0 && accepts(stack)
                && (input.isEmpty() || ItemStack.isSameItemSameComponents(input, stack));
    }

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty() && output.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? input : slot == 1 ? output : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        // split shrinks the slot's own stack in place, so the input or output field reflects the
        // removal without being reassigned.
        ItemStack taken = s.split(count);
        // A sync is needed only when the input slot was emptied.
        if (slot == 0 && input.isEmpty()) {
            syncToClient();
        }
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            // Only a change of kind is synced; changes to the count alone are not.
            boolean changedKind = !ItemStack.isSameItemSameComponents(input, stack);
            input = stack;
            if (changedKind) {
                syncToClient();
            }
        } else if (slot == 1) {
            output = stack;
        }
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return CAPACITY;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        input = ItemStack.EMPTY;
        output = ItemStack.EMPTY;
        setChanged();
    }

    /**
     * Buffers persist as codec items alongside the press accumulator written through
     * the daemon slot. The total operation count is the live readout.
     */
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("input", ItemStack.OPTIONAL_CODEC, input);
        out.store("output", ItemStack.OPTIONAL_CODEC, output);
        out.putLong("strokes", opsTotal);
        // Saved under the "press." prefix. Live state uses no prefix, and loadAdditional converts
        // between the two.
        state.copyTo(ValueState.writer(out), KEY);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        input = in.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // A negative saved count is clamped to zero.
        opsTotal = Math.max(0L, in.getLongOr("strokes", 0L));
        // Load the accumulator into a throwaway daemon and keep it flat until the next attach.
        StrokePress detached = new StrokePress(new Flywheel(1.0, 0.0), operationEnergy(), cycleTime(), CAPACITY);
        detached.load(ValueState.reader(in), KEY);
        detached.save(state, "");
    }

    /**
     * The synced client variant is the input kind at count one -- enough for
     * rendering; counts stay server-side.
     */
    @Override
    protected void writeClientData(ValueOutput out) {
        // Count one is enough: the client receives only the kind.
        out.store("shown", ItemStack.OPTIONAL_CODEC, input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1));
    }

    @Override
    protected void readClientData(ValueInput in) {
        // On the client the input holds just this single-item kind, which displayedInput()
        // returns.
        input = in.read("shown", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    /**
     * The buffer half of the survey: what is loaded, what is waiting for a hopper,
     * the press diagnostics, and the wiring diagnostics -- so a clogged output, a
     * stalled stroke, or a missing source is checkable without prying the machine open.
     *
     * @param out the survey chat sink
     */
    protected void reportItems(Consumer<Component> out) {
        out.accept(Component.translatable("message.differential.field_kit.press_items", input.getCount(),
                input.isEmpty() ? Component.literal("-") : input.getHoverName(), output.getCount(),
                output.isEmpty() ? Component.literal("-") : output.getHoverName()));
        if (press != null) {
            sendDiagnostics(press.diagnostics(), out);
        }
        sendDiagnostics(wiring, out);
    }

    @Override
    public abstract void report(ServerLevel level, java.util.function.Consumer<Component> out, int grade);
}
