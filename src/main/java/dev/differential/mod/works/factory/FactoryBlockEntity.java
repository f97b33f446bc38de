/*
 * Runs one machine of a FactoryKind whose slots are laid out as inputs, then outputs, then upgrade
 * slots. Each server tick picks a recipe from the inputs, drains up to rating()/20 energy from the
 * power store into a progress counter, and once progress reaches cost() consumes the inputs and
 * merges the rolled outputs into the output slots. Every 10 ticks outputs are pushed into
 * neighbouring containers or onto belts, and every 20 ticks water kinds refill their tank.
 * Progress, the current recipe's key, water, redstone mode and eject are saved, so work can resume
 * after a reload, and the ContainerData view feeds the menu.
 */
package dev.differential.mod.works.factory;

import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PoweredBlockEntity;
import dev.differential.mod.works.logistics.Belts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Base logic for every Works machine: a powered consumer that runs
 * {@link FactoryRecipe}s from its input slots, ejects its outputs, and takes
 * SPEED/EFFICIENCY upgrades.
 */
public class FactoryBlockEntity extends PoweredBlockEntity implements WorldlyContainer, MenuProvider {

    /** Max upgrades of one type counted per machine. */
    public static final int MAX_UPGRADES = 4;
    public static final int WATER_CAPACITY = 8_000;
    /**
     * An operation may only run while at least this much is buffered, and each finished operation
     * subtracts it.
     */
    public static final int WATER_PER_OP = 250;

    public enum Redstone { IGNORE, LOW, HIGH }

    private final FactoryKind kind;
    private final NonNullList<ItemStack> items;
    /**
     * Energy put toward the current recipe so far; zeroed when the recipe changes or an operation
     * completes.
     */
    private double progress;
    private int water;
    private Redstone redstone = Redstone.IGNORE;
    private boolean eject = true;
    /**
     * working and lastRate are recomputed every tick; lastRate is the energy drained this tick
     * times 20, a per-second figure.
     */
    private boolean working;
    private double lastRate;
    private @Nullable FactoryRecipe current;
    /** The recipe the loaded progress belongs to, until the first tick picks it up again. */
    private String resumed = "";
    /** One-element smelt cache for the furnace: re-derive only when input changes. */
    private ItemStack cachedSmeltKey = ItemStack.EMPTY;
    /**
     * A null result is cached as well, so an unsmeltable item is not looked up again until the
     * input changes.
     */
    private @Nullable FactoryRecipe cachedSmelt;
    /** Client-only render state. */
    public float clientAngle;
    public double clientTime = Double.NaN;

    /**
     * Two-arg form for the registry: derives the kind from the placed block,
     * defaulting to the furnace when the block is not a {@link FactoryBlock}.
     */
    public FactoryBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, kindOf(state));
    }

    private FactoryBlockEntity(BlockPos pos, BlockState state, FactoryKind kind) {
        // The second sizing argument is five ticks of base intake, rounded up: the furnace's 1280
        // per second gives ceil(1280 * 5 / 20) = 320.
        super(WorksFactory.FACTORY_BLOCK_ENTITY.get(), pos, state, kind.capacity,
                (int) Math.ceil(kind.power * 5 / 20.0), 0);
        this.kind = kind;
        // One slot for each input, output and upgrade: 4 for the furnace (1+1+2), 6 for the
        // assembler (3+1+2).
        this.items = NonNullList.withSize(kind.slotCount(), ItemStack.EMPTY);
    }

    static FactoryKind kindOf(BlockState state) {
        return state.getBlock() instanceof FactoryBlock b ? b.kind()
                : FactoryKind.INDUCTION_FURNACE;
    }

    public FactoryKind kind() {
        return kind;
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    int upgrades(UpgradeItem.Type type) {
        int n = 0;
        // Sums stack counts over both upgrade slots and caps the total, so 3 SPEED in each slot
        // still counts as 4.
        for (int i = kind.firstUpgrade(); i < kind.slotCount(); i++)
            if (items.get(i).getItem() instanceof UpgradeItem u && u.type() == type)
                n += items.get(i).getCount();
        return Math.min(MAX_UPGRADES, n);
    }

    /** Intake rate per second: the kind's power, raised by SPEED upgrades. */
    public double rating() {
        // The furnace at 1280 with 2 SPEED upgrades takes 3840 per second, or 192 per tick.
        return kind.power * (1 + upgrades(UpgradeItem.Type.SPEED));
    }

    /** Energy per operation: each SPEED adds 25%, each EFFICIENCY cuts 20%. */
    public double cost(FactoryRecipe r) {
        // A 2000-energy recipe with 2 SPEED and 1 EFFICIENCY costs 2000 * 1.5 * 0.8 = 2400.
        return r.energy() * (1.0 + 0.25 * upgrades(UpgradeItem.Type.SPEED))
                * Math.pow(0.8, upgrades(UpgradeItem.Type.EFFICIENCY));
    }

    private List<ItemStack> inputs() {
        return items.subList(0, kind.inputs);
    }

    private @Nullable FactoryRecipe recipe() {
        var server = level instanceof ServerLevel s ? s : null;
        // Listed recipes are tried first and the first match wins; the smelting fallback is used
        // only when none match.
        for (var r : FactoryRecipes.all(kind)) if (r.matches(inputs())) return r;
        // The induction furnace smelts anything: look the smelting recipe up
        // on the server only, and only again when the input item changes.
        if (kind != FactoryKind.INDUCTION_FURNACE || server == null
                || items.get(0).isEmpty()) return null;
        if (!ItemStack.isSameItemSameComponents(cachedSmeltKey, items.get(0))) {
            // A one-count copy is stored so later shrinking or replacing of the slot's stack
            // cannot change the key.
            cachedSmeltKey = items.get(0).copyWithCount(1);
            cachedSmelt = FactoryRecipes.smelting(items.get(0), server);
        }
        return cachedSmelt;
    }

    private boolean redstoneAllows() {
        if (redstone == Redstone.IGNORE || level == null) return true;
        boolean powered = level.hasNeighborSignal(worldPosition);
        // HIGH runs only with a neighbour signal, LOW only without one.
        return (redstone == Redstone.HIGH) == powered;
    }

    @Override
    public void serverTick() {
        if (level == null) return;
        if (kind.water && level.getGameTime() % 20 == 0) drawWater();
        var r = recipe();
        if (r != current) {
            // Progress survives only when there was no current recipe and the new one's key equals
            // the saved key, which is the first tick after a load; every other change restarts it.
            // resumed is cleared so later changes never reuse it.
            if (current != null || r == null || !key(r).equals(resumed)) progress = 0; // A new recipe starts the clock
            current = r;
            resumed = "";
        }
        working = false;
        lastRate = 0;
        // fits checks that the full outputs have room before any energy is spent, and water kinds
        // also need a full operation's water in the tank.
        if (r != null && redstoneAllows() && fits(r)
                && (!kind.water || water >= WATER_PER_OP)) {
            double need = cost(r);
            // Draws the smaller of one tick's intake and what the recipe still needs, rounded up;
            // the store may give less. With rating 1280 (64 a tick), need 2400 and progress 2380,
            // it asks for 20.
            int got = power.drain((long) Math.ceil(Math.min(rating() / 20.0, need - progress)));
            progress += got;
            working = got > 0;
            lastRate = got * 20.0;
            if (progress >= need) {
                finish(r);
                progress = 0; // Overshoot is discarded
            }
        }
        if (eject && level.getGameTime() % 10 == 0) eject();
        // LIT exists only on FactoryBlock, and the state is rewritten only when it differs, so
        // clients get an update only when the machine starts or stops.
        if (getBlockState().getBlock() instanceof FactoryBlock)
            if (getBlockState().getValue(FactoryBlock.LIT) != working) {
                level.setBlock(worldPosition,
                        getBlockState().setValue(FactoryBlock.LIT, working), Block.UPDATE_CLIENTS);
            }
        setChanged();
    }

    /** Names a recipe by its inputs, which pick it out among its kind's recipes. */
    private static String key(FactoryRecipe r) {
        return r.inputs().toString();
    }

    private void finish(FactoryRecipe r) {
        // Each input slot can satisfy at most one ingredient; an ingredient takes the first unused
        // slot that matches and holds enough items.
        boolean[] used = new boolean[kind.inputs];
        for (var in : r.inputs())
            for (int i = 0; i < kind.inputs; i++)
                if (!used[i] && in.test(items.get(i)) && items.get(i).getCount() >= in.count()) {
                    items.get(i).shrink(in.count());
                    used[i] = true;
                    break;
                }
        for (var o : r.outputs()) {
            // Rolled outputs can come out empty; those are skipped.
            var made = o.roll(level.getRandom());
            if (!made.isEmpty()) insertOutput(made, false);
        }
        if (kind.water) water -= WATER_PER_OP;
    }

    /** Whether every output, at its full count, fits the output slots. */
    private boolean fits(FactoryRecipe r) {
        // Copies of the output slots, so the test merge never touches the real stacks.
        List<ItemStack> sim = new ArrayList<>();
        for (int i = kind.firstOutput(); i < kind.firstUpgrade(); i++)
            sim.add(items.get(i).copy());
        // Tests each output's full stack, not a rolled amount, so a finished operation is sure to
        // fit.
        for (var o : r.outputs()) if (!merge(sim, o.stack().copy())) return false;
        return true;
    }

    /**
     * Tops up matching non-empty stacks to their max size, then puts any rest into the first empty
     * slot. With [60 of X, empty] and 10 X at max 64: 4 move over, and the empty slot gets 6.
     * Stacks that are topped up are grown in place.
     */
    private static boolean merge(List<ItemStack> slots, ItemStack stack) {
        for (var s : slots)
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) return true;
            }
        for (int i = 0; i < slots.size(); i++)
            if (slots.get(i).isEmpty()) {
                slots.set(i, stack.copy());
                return true;
            }
        return stack.isEmpty();
    }

    private void insertOutput(ItemStack stack, boolean simulate) {
        // The list holds the output slots' own stack objects, so top-ups land directly; the
        // copy-back stores stacks placed into empty slots.
        List<ItemStack> outs = new ArrayList<>(
                items.subList(kind.firstOutput(), kind.firstUpgrade()));
        merge(outs, stack);
        if (!simulate)
            for (int i = 0; i < outs.size(); i++)
                items.set(kind.firstOutput() + i, outs.get(i));
    }

    /** Push outputs into adjacent containers or onto belts. */
    private void eject() {
        for (int i = kind.firstOutput(); i < kind.firstUpgrade(); i++) {
            var out = items.get(i);
            if (out.isEmpty()) continue;
            // Tries down first, then the four horizontal sides, then up, moving to the next side
            // with whatever is left over.
            for (var d : new Direction[] {Direction.DOWN, Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST, Direction.UP}) {
                var to = worldPosition.relative(d);
                // Never push straight into another factory.
                if (level.getBlockEntity(to) instanceof FactoryBlockEntity) continue;
                // A container is filled from the side facing this machine; without one the stack
                // is offered to a belt, and what remains comes back.
                var c = HopperBlockEntity.getContainerAt(level, to);
                if (c != null)
                    out = HopperBlockEntity.addItem(null, c, out, d.getOpposite());
                else out = Belts.offer(level, to, out);
                if (out.isEmpty()) break;
            }
            // Writes the remainder back, emptying the slot when everything moved.
            items.set(i, out);
        }
    }

    private void drawWater() {
        if (water >= WATER_CAPACITY || level == null) return;
        // An adjacent water source block fills the tank; otherwise drain
        // water sources on the neighbouring sides.
        for (var d : Direction.values()) {
            var f = level.getFluidState(worldPosition.relative(d));
            if (f.isSource() && f.is(net.minecraft.world.level.material.Fluids.WATER)) {
                water = WATER_CAPACITY;
                return;
            }
        }
        for (var d : Direction.values()) {
            // Asks each side for only the room left and stops once the tank is full.
            water += WaterSource.drain(level, worldPosition.relative(d), d.getOpposite(),
                    WATER_CAPACITY - water);
            if (water >= WATER_CAPACITY) return;
        }
    }

    public boolean addWater(int mb) {
        // All-or-nothing: non-water kinds and any amount that would overflow the tank are refused
        // with no partial fill.
        if (!kind.water || water + mb > WATER_CAPACITY) return false;
        water += mb;
        setChanged();
        return true;
    }

    public int water() {
        return water;
    }

    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                // Progress in thousandths of the cost, with the cost held to at least 1: 1200 of
                // 2400 gives 500.
                case 0 -> current == null ? 0
                        : (int) Math.min(1000, progress * 1000 / Math.max(1.0, cost(current)));
                // Stored energy is split into its low 16 bits and the rest; 70000 is sent as 4464
                // and 1, and the menu must recombine them.
                case 1 -> power.stored() & 0xFFFF;
                case 2 -> power.stored() >>> 16;
                // The rate and rating are capped at 32000 for display.
                case 3 -> (int) Math.min(32000.0, lastRate);
                case 4 -> redstone.ordinal();
                case 5 -> eject ? 1 : 0;
                case 6 -> water;
                case 7 -> (int) Math.min(32000.0, rating());
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
        }

        @Override
        public int getCount() {
            // Must match the indices 0 to 7 handled in get.
            return 8;
        }
    };

    public void cycleRedstone() {
        // Steps IGNORE, LOW, HIGH and back to IGNORE.
        redstone = Redstone.values()[(redstone.ordinal() + 1) % 3];
        setChanged();
    }

    public void toggleEject() {
        eject = !eject;
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new FactoryMenu(id, inventory, this, data, kind);
    }

    // Worldly faces: every side exposes the input and output slots; only the
    // outputs can be taken back out.
    @Override
    public int[] getSlotsForFace(Direction side) {
        // Exposes slots 0 up to firstUpgrade(), so automation never sees the upgrade slots.
        int[] s = new int[kind.firstUpgrade()];
        for (int i = 0; i < s.length; i++) s[i] = i;
        return s;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Placing through a face follows canPlaceItem, so output slots refuse insertion from any
        // side.
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot >= kind.firstOutput() && slot < kind.firstUpgrade();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Upgrade slots accept any UpgradeItem; output slots accept nothing.
        if (slot >= kind.firstUpgrade()) return stack.getItem() instanceof UpgradeItem;
        if (slot >= kind.inputs) return false;
        if (!isInput(stack)) return false;
        // Each item type may occupy only one input slot.
        var here = items.get(slot);
        // An occupied input slot accepts only more of the same item and components.
        if (!here.isEmpty()) return ItemStack.isSameItemSameComponents(here, stack);
        for (int i = 0; i < kind.inputs; i++)
            if (i != slot && ItemStack.isSameItemSameComponents(items.get(i), stack))
                return false;
        return true;
    }

    public boolean isInput(ItemStack stack) {
        // Off the server the furnace accepts any item, since the smelting lookup needs a
        // ServerLevel.
        if (FactoryRecipes.accepts(kind, stack)) return true;
        // The furnace eats anything vanilla can smelt.
        return kind == FactoryKind.INDUCTION_FURNACE && level instanceof ServerLevel s
                ? FactoryRecipes.smelting(stack, s) != null
                : kind == FactoryKind.INDUCTION_FURNACE;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (var s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        var s = net.minecraft.world.ContainerHelper.removeItem(items, slot, count);
        setChanged();
        return s;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return net.minecraft.world.ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops every slot, upgrades included, where the block stood.
        if (level != null) Containers.dropContents(level, pos, items);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        ContainerHelper.saveAllItems(out, items);
        out.putDouble("progress", progress);
        // The key is saved only while a recipe is active; on load it becomes resumed and is
        // matched on the first tick.
        if (current != null) out.putString("recipe", key(current));
        out.putInt("water", water);
        out.putInt("redstone", redstone.ordinal());
        out.putBoolean("eject", eject);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        items.clear();
        ContainerHelper.loadAllItems(in, items);
        // Saved values are clamped to their valid ranges, and water is capped at the tank size.
        progress = Math.max(0, in.getDoubleOr("progress", 0));
        resumed = in.getStringOr("recipe", "");
        water = Math.max(0, Math.min(WATER_CAPACITY, in.getIntOr("water", 0)));
        // floorMod maps any saved number onto the three modes: 5 and -1 both become HIGH.
        redstone = Redstone.values()[Math.floorMod(in.getIntOr("redstone", 0), 3)];
        eject = in.getBooleanOr("eject", true);
    }

    @Override
    public void report(ServerLevel level, java.util.function.Consumer<Component> out, int grade) {
        super.report(level, out, grade);
        out.accept(Component.translatable("message.differential.field_kit.factory",
                GridReport.watts((long) (lastRate / 20.0)), String.format("%.0f", rating()),
                current == null ? "0"
                        : String.format("%.0f", progress * 100 / Math.max(1.0, cost(current)))));
        if (kind.water) out.accept(Component.translatable(
                "message.differential.field_kit.factory_water", water, WATER_CAPACITY));
    }
}
