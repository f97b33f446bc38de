/*
 * Washes items with water: a turbine joins two fluid junctions, and the volume passing through it
 * each simulation step is banked and spent in fixed portions, each turning one input item into a
 * rolled product and byproduct. Setup runs in order: initialise creates both junctions at ambient
 * temperature, attach builds the turbine only once both exist, beforeStep records the step length
 * and afterStep uses it to turn flow into volume. The three stacks are shared by the washing loop,
 * hand interaction, container access, saving and client sync.
 */
package dev.differential.mod.works.machine;

import dev.differential.core.Installation;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.fluid.FluidMachine;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.state.StateReader;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.ValueState;
import dev.differential.mod.works.WorksMachines;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The sluice: a member machine with its own fluid nodes, an inlet and an outlet water junction
 * ({@link Member#fluidNode(long)}), joined by a fluid turbine. The water flowing through washes
 * the input one item per {@link #WASH_VOLUME}, producing a product and a byproduct.
 *
 * <p>Items go in through slot 0 (container or player) and the outputs are pushed into the
 * container below; products accumulate until something takes them.
 */
public final class SluiceBlockEntity extends MemberBlockEntity implements WorldlyContainer {
    /** Volume of water that washes one input item. */
    public static final double WASH_VOLUME = 0.250;
    /** Height offset of the water junctions above the block. */
    public static final double JUNCTION_HEIGHT = 0.3;
    /** Maximum number of input items held. */
    public static final int CAPACITY = 64;

    /**
     * Every face exposes all three slots; which way items may move is decided per slot by the
     * canPlace and canTake checks.
     */
    private static final int[] SLOTS = {0, 1, 2};

    @Nullable private FluidNode inlet;
    @Nullable private FluidNode outlet;
    /**
     * Turbine linking inlet to outlet; stays null until attach runs with both nodes present, and
     * flow then reads as zero.
     */
    @Nullable private FluidMachine run;

    /** slot 0 = input, 1 = product, 2 = byproduct. */
    private ItemStack input = ItemStack.EMPTY;
    private ItemStack product = ItemStack.EMPTY;
    private ItemStack byproduct = ItemStack.EMPTY;

    /**
     * Water volume banked towards the next wash; spent in WASH_VOLUME portions and reset when the
     * input runs out.
     */
    private double washed;
    /**
     * Length of the current step, stored by beforeStep so afterStep can turn flow rate into
     * volume.
     */
    private double lastDt;
    private long total;

    public SluiceBlockEntity(BlockPos pos, BlockState state) {
        super(WorksMachines.SLUICE_BLOCK_ENTITY.get(), pos, state);
    }

    private Direction front() {
        return getBlockState().getValue(SluiceBlock.FACING);
    }

    private FluidNode newWater(double kelvin) {
        // Both junctions sit at the same height above the block and start at the temperature
        // passed in: ambient when first created, the saved value on load.
        return FluidNode.junction((int) worldPosition.asLong(),
                worldPosition.getY() + JUNCTION_HEIGHT, 0.05, kelvin);
    }

    @Override
    protected void initialise(ServerLevel level) {
        double ambient = EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition));
        if (inlet == null) { inlet = newWater(ambient); }
        if (outlet == null) { outlet = newWater(ambient); }
    }

    @Override @Nullable
    public ThermalNode node() {
        // No thermal node and zero contact conductance, so the sluice exchanges no heat through
        // this member.
        return null;
    }

    @Override
    public double contactConductance() {
        return 0;
    }

    @Override @Nullable
    public FluidNode fluidNode(long towards) {
        // The outlet faces the neighbour in front of the block and the inlet the one behind it;
        // the four other sides have no fluid connection.
        if (towards == worldPosition.relative(front()).asLong()) { return outlet; }
        if (towards == worldPosition.relative(front().getOpposite()).asLong()) { return inlet; }
        return null;
    }

    @Override
    public double fluidConductance(long towards) {
        return 0.1;
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // Without both junctions no turbine is made and run stays null, which afterStep treats as
        // zero flow.
        if (inlet == null || outlet == null) { return; }
        run = inst.fluid().machine(FluidMachine.Kind.TURBINE, inlet, outlet, 0.1, 0.30, 0.50);
    }

    @Override
    public void beforeStep(double dt) {
        lastDt = dt;
    }

    @Override
    public void afterStep() {
        double flow = run == null ? 0 : Math.abs(run.flowRate());
        // An empty input banks nothing, so water that passes with no input does not count towards
        // a later wash.
        if (!input.isEmpty()) {
            SluiceRecipes.Washing w = SluiceRecipes.forInput(input);
            // An input with no washing recipe ends the step here, before ejection and setChanged,
            // with the animation at rest.
            if (w == null) {
                setAnimation(0);
                return;
            }
            // Example: a flow rate of 0.2 over a step of 5 adds 1.0 to the bank, enough for four
            // washes at 0.25 each if the outputs have room.
            washed += flow * lastDt;
            RandomSource random = level != null ? level.getRandom() : RandomSource.create();
            // Each pass spends one portion, adds both rolled outputs to their stacks and consumes
            // one input item; it stops when the bank is short, the input is gone or an output has
            // no room.
            while (washed >= WASH_VOLUME && !input.isEmpty() && room(w)) {
                washed -= WASH_VOLUME;
                product = merge(product, w.rollProduct(random));
                byproduct = merge(byproduct, w.rollByproduct(random));
                input.shrink(1);
                ++total;
                // The client displays the input item, so it must be told the moment the input runs
                // out.
                if (input.isEmpty()) { syncToClient(); }
            }
            if (input.isEmpty()) { washed = 0; } // no partial wash carries over to the next input
        }
        eject();
        // A flow of 0.2 or more shows full animation; 0.1 shows half.
        setAnimation((float) Math.min(1, flow * 5)); // animation follows the water flow
        setChanged();
    }

    private boolean room(SluiceRecipes.Washing w) {
        // The product stack takes more only while it holds the same item and at most 62, the
        // byproduct only while it holds the same item and fewer than 64; an empty stack always
        // accepts.
        boolean p = product.isEmpty() || (product.is(w.product().get())
                && product.getCount() <= 62);
        boolean b = byproduct.isEmpty() || (byproduct.is(w.byproduct().get())
                && byproduct.getCount() < 64);
        return p && b;
    }

    private static ItemStack merge(ItemStack into, ItemStack add) {
        // Returns the stack to store, which is add itself when into is empty, so callers must
        // assign the result.
        if (add.isEmpty()) { return into; }
        if (into.isEmpty()) { return add; }
        into.grow(add.getCount());
        return into;
    }

    private void eject() {
        if (level == null) { return; }
        // Pushes outputs into the container directly below, entering through its top face;
        // whatever does not fit stays in the sluice.
        Container below = HopperBlockEntity.getContainerAt(level, worldPosition.below());
        if (below == null) { return; }
        if (!product.isEmpty()) { product = HopperBlockEntity.addItem(null, below, product, Direction.UP); }
        if (!byproduct.isEmpty()) { byproduct = HopperBlockEntity.addItem(null, below, byproduct, Direction.UP); }
    }

    // Player interaction; automation uses the WorldlyContainer methods below.
    boolean insert(ItemStack held, Player player) {
        if (SluiceRecipes.forInput(held) == null) { return false; }
        // Only one kind of input is held at a time, matched on item and components.
        if (!input.isEmpty() && !ItemStack.isSameItemSameComponents(input, held)) { return false; }
        // Moves as much as fits under CAPACITY: with 60 inside and 10 in hand, 4 move and 6 stay
        // in the hand.
        int moved = Math.min(CAPACITY - input.getCount(), held.getCount());
        if (moved <= 0) { return false; }
        boolean wasEmpty = input.isEmpty();
        if (wasEmpty) { input = held.copyWithCount(moved); } else { input.grow(moved); }
        held.consume(moved, player);
        setChanged();
        if (wasEmpty) { syncToClient(); }
        return true;
    }

    void takeAll(Player player) {
        // Outputs come first: the input is handed back only when both outputs are empty, so a
        // click with outputs present leaves the input in place.
        if (product.isEmpty() && byproduct.isEmpty()) {
            if (!input.isEmpty()) {
                player.getInventory().placeItemBackInInventory(input);
                input = ItemStack.EMPTY;
                syncToClient();
            }
        }
        else {
            player.getInventory().placeItemBackInInventory(product);
            player.getInventory().placeItemBackInInventory(byproduct);
            product = ItemStack.EMPTY;
            byproduct = ItemStack.EMPTY;
        }
        setChanged();
    }

    public ItemStack displayedInput() {
        return input;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) { return; }
        for (ItemStack s : new ItemStack[]{input, product, byproduct}) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
        }
        byproduct = product = input = ItemStack.EMPTY;
    }

    // ---- WorldlyContainer ----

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
        return slot != 0; // only the outputs can be extracted
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Automation may fill only the input slot, with an item that has a washing recipe and
        // matches what is already there.
        return slot == 0 && SluiceRecipes.forInput(stack) != null
                && (input.isEmpty() || ItemStack.isSameItemSameComponents(input, stack));
    }

    @Override
    public int getContainerSize() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return input.isEmpty() && product.isEmpty() && byproduct.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? input : slot == 1 ? product : slot == 2 ? byproduct : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || count <= 0) { return ItemStack.EMPTY; }
        // split takes from the stored stack itself, so the slot shrinks by the amount returned.
        ItemStack taken = s.split(count);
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
            // Only a change of item kind needs a client sync, since the client sees just one copy
            // of the input.
            boolean kindChanged = !ItemStack.isSameItemSameComponents(input, stack);
            input = stack;
            if (kindChanged) { syncToClient(); }
        }
        else if (slot == 1) { product = stack; }
        else if (slot == 2) { byproduct = stack; }
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        byproduct = product = input = ItemStack.EMPTY;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("input", ItemStack.OPTIONAL_CODEC, input);
        out.store("product", ItemStack.OPTIONAL_CODEC, product);
        out.store("byproduct", ItemStack.OPTIONAL_CODEC, byproduct);
        out.putDouble("washed", washed);
        out.putLong("total", total);
        // Node state goes under the prefixes in. and out., which loadAdditional reads back as in.t
        // and out.t.
        if (inlet != null) { inlet.save(ValueState.writer(out), "in."); }
        if (outlet != null) { outlet.save(ValueState.writer(out), "out."); }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        input = in.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        product = in.read("product", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        byproduct = in.read("byproduct", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        washed = Math.max(0, in.getDoubleOr("washed", 0));
        total = Math.max(0, in.getLongOr("total", 0));
        StateReader r = ValueState.reader(in);
        double ti = r.getDouble("in.t", Double.NaN);
        double to = r.getDouble("out.t", Double.NaN);
        // A node is rebuilt from its saved temperature only when that key exists; otherwise the
        // field keeps its value, and initialise makes a fresh ambient node if it is still null.
        if (!Double.isNaN(ti)) { inlet = newWater(ti); }
        if (!Double.isNaN(to)) { outlet = newWater(to); }
    }

    @Override
    protected void writeClientData(ValueOutput out) {
        // Clients get a single item of the input for display; counts and outputs stay on the
        // server.
        out.store("shown", ItemStack.OPTIONAL_CODEC,
                input.isEmpty() ? ItemStack.EMPTY : input.copyWithCount(1));
    }

    @Override
    protected void readClientData(ValueInput in) {
        input = in.read("shown", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Flow is scaled by a thousand for display, as is WASH_VOLUME, which prints as 250.
        double flow = run == null ? 0 : Math.abs(run.flowRate()) * 1e3;
        out.accept(Component.translatable("message.differential.field_kit.sluice",
                String.format("%.1f", flow), String.format("%.0f", WASH_VOLUME * 1e3), total));
        out.accept(Component.translatable("message.differential.field_kit.sluice_items",
                input.getCount(), input.isEmpty() ? Component.literal("-") : input.getHoverName(),
                product.getCount(), product.isEmpty() ? Component.literal("-") : product.getHoverName(),
                byproduct.getCount(), byproduct.isEmpty() ? Component.literal("-") : byproduct.getHoverName()));
        // Reported as dry when the scaled flow is under 1, that is a raw flow below 0.001.
        if (flow < 1) { out.accept(Component.translatable("message.differential.field_kit.sluice_dry")); }
    }
}
