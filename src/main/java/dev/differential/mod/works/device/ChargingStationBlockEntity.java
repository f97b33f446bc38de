/*
 * Block entity for a charging dock with one slot. It holds a single energy-capable item and tops
 * it up from its own energy buffer every server tick. On every fifth game tick it also charges the
 * equipment of players standing on it. serverTick adds up what each charge call inserted, drains
 * that total from the buffer once, and sets the block's LIT state through DeviceBlock.showLit. The
 * slot is filled or emptied by right-click through use and by automation through the
 * WorldlyContainer methods, and it is saved under the "held" key. use, removeItem and setItem end
 * with sync, so clients get a block update.
 */
package dev.differential.mod.works.device;

import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PoweredBlockEntity;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Charging dock with one item slot: an energy item placed here is topped up
 * every tick, and players standing on the dock have their equipped items
 * charged every 5 ticks.
 */
public final class ChargingStationBlockEntity extends PoweredBlockEntity implements DeviceBlock.Interactive, WorldlyContainer {
    /**
     * Most energy offered to the docked item in one tick; the player pass allows five times this.
     * Example: with 1000 stored, the tick budget is min(200, 1000) = 200.
     */
    public static final int RATE = 200;

    /**
     * The dock's only slot. use splits exactly one item off the player's stack, and
     * getMaxStackSize reports 1.
     */
    private ItemStack held = ItemStack.EMPTY;

    public ChargingStationBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.CHARGER_BLOCK_ENTITY.get(), pos, state, 40_000, 400, 0);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    public ItemStack held() {
        return held;
    }

    /** The NeoForge energy handler an item exposes, or {@code null}. */
    public static @Nullable EnergyHandler energyOf(ItemStack stack) {
        // Empty stacks and stacks of more than one item report no handler. charge, full, use,
        // canPlaceItemThroughFace and report then treat them as not chargeable.
        if (stack.isEmpty() || stack.getCount() != 1) return null;
        return Capabilities.Energy.ITEM.getCapability(stack, ItemAccess.forStack(stack));
    }

    static int charge(ItemStack stack, int budget) {
        EnergyHandler h = energyOf(stack);
        // A missing handler or a budget of zero or less returns 0 before any transaction is
        // opened, so an exhausted shared budget simply inserts nothing.
        if (h == null || budget <= 0) return 0;
        // The insert runs in a root transaction that is committed at once. The result is what the
        // item actually accepted, which can be less than the budget when the item is nearly full.
        try (Transaction tx = Transaction.openRoot()) {
            int in = h.insert(budget, tx);
            tx.commit();
            return in;
        }
    }

    @Override
    public void serverTick() {
        if (level == null) return;
        // Capped by stored energy so the total drained at the end never starts above what the
        // buffer holds. Example: 150 stored gives a budget of 150, not 200.
        int budget = Math.min(RATE, power.stored());
        int used = 0;
        used += charge(held, budget);
        // Players standing on the dock are scanned every 5 ticks, with a
        // five-tick budget shared between the docked item and their equipment.
        if (level.getGameTime() % 5 == 0) {
            for (Player p : level.getEntitiesOfClass(Player.class,
                    new AABB(worldPosition).expandTowards(0, 1.5, 0))) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    // Each slot gets what is left of a shared cap after everything inserted so
                    // far. The cap is read from power.stored(), which the drain below has not yet
                    // lowered. Example: 1000 stored, budget 200, docked item takes 200; the cap is
                    // min(1000, 1000) = 1000, leaving 800 for all equipment of all players on the
                    // dock.
                    used += charge(p.getItemBySlot(slot), Math.min(budget * 5, power.stored()) - used);
                }
            }
        }
        // One drain for the whole tick covers the docked item and any equipment charged.
        if (used > 0) power.drain(used);
        boolean charging = used > 0;
        DeviceBlock.showLit(level, worldPosition, charging);
        if (charging) setChanged(); // persist the charged item
    }

    public boolean full() {
        EnergyHandler h = energyOf(held);
        // True only when an item is docked and its stored amount has reached its capacity. With an
        // empty slot this is false, so automation cannot take from below.
        return h != null && h.getAmountAsLong() >= h.getCapacityAsLong();
    }

    // ---- Interaction -----------------------------------------------------

    @Override
    public InteractionResult use(Player player, ItemStack stack, InteractionHand hand) {
        // The client returns SUCCESS without changing anything; only the server moves items.
        if (level == null || level.isClientSide()) return InteractionResult.SUCCESS;
        // Docking: the hand must hold a chargeable item and the slot must be empty. split(1)
        // removes one item from the player's stack and keeps it here.
        if (!stack.isEmpty() && held.isEmpty() && energyOf(stack) != null) {
            held = stack.split(1);
            level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_ADD_ITEM,
                    SoundSource.BLOCKS, 1f, 1f);
        } else if (stack.isEmpty() && !held.isEmpty()) {
            // Empty-hand click with an item docked returns the item to the player's inventory and
            // clears the slot.
            player.getInventory().placeItemBackInInventory(held);
            held = ItemStack.EMPTY;
            level.playSound(null, worldPosition, SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.BLOCKS, 1f, 1f);
        } else {
            // Any other case, such as holding an item while the dock is occupied or holding a
            // non-chargeable item, returns PASS with no sync.
            return InteractionResult.PASS;
        }
        sync();
        return InteractionResult.SUCCESS;
    }

    private void sync() {
        setChanged();
        // Marks the entity dirty and sends a block update so clients are told the slot changed.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops the docked item at the block's position when the block is removed; an empty slot
        // passes an empty stack.
        if (level != null) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), held);
    }

    // ---- WorldlyContainer (automation can insert, and take from below once full) ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Every face exposes the same single slot 0.
        return new int[]{0};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Automation may insert only into an empty slot and only a chargeable single item; the
        // face is not checked.
        return held.isEmpty() && energyOf(stack) != null;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Automation may take the item only through the bottom face and only once it is fully
        // charged.
        return side == Direction.DOWN && full();
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return held.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return held;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        // Ignores slot and count and hands back the whole stack, then syncs.
        ItemStack s = held;
        held = ItemStack.EMPTY;
        sync();
        return s;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Same as removeItem but without setChanged or a block update.
        ItemStack s = held;
        held = ItemStack.EMPTY;
        return s;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        held = stack;
        sync();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Clears the slot without sync.
        held = ItemStack.EMPTY;
    }

    // ---- NBT ---------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // OPTIONAL_CODEC accepts an empty stack, so an empty slot is written and read back as
        // empty.
        out.store("held", ItemStack.OPTIONAL_CODEC, held);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing or unreadable entry loads as an empty slot.
        held = in.read("held", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Reports the docked item's stored and maximum energy through GridReport.kj, or the
        // empty-dock message when nothing chargeable is docked, followed by the grid report.
        EnergyHandler h = energyOf(held);
        out.accept(h == null
                ? Component.translatable("message.differential.field_kit.charger_empty")
                : Component.translatable("message.differential.field_kit.charger",
                held.getHoverName(), GridReport.kj(h.getAmountAsLong()), GridReport.kj(h.getCapacityAsLong())));
        GridReport.report(level, worldPosition, out);
    }
}
