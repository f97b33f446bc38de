/*
 * Block entity for an extractor that moves items from the container behind it to whatever is in
 * front. Every INTERVAL game ticks on the server it checks for ENERGY stored and no redstone
 * signal, then lets pull look for the first slot matching the filter. pull offers up to PULL items
 * from that slot through deliver and removes only what the destination accepted. Energy is drained
 * and LIT set only when something moved. The lifetime count in moved and the filter chosen through
 * use are saved and shown by report.
 */
package dev.differential.mod.works.device;

import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PoweredBlockEntity;
import dev.differential.mod.works.logistics.Belts;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Pulls items out of the container behind it and offers them to whatever
 * stands on its front: a container, a belt segment, or open air (item
 * entity). Moves up to {@code PULL} items every {@code INTERVAL} ticks; a
 * redstone signal pauses it.
 *
 * <p>Right-click with an item to set a filter (ghost item, not consumed);
 * sneak-click with an empty hand to clear it. No filter = anything.
 */
public final class ExtractorBlockEntity extends PoweredBlockEntity implements DeviceBlock.Interactive {
    /**
     * Items are taken from only one slot per operation, so this caps one operation's transfer.
     */
    public static final int PULL = 8; // items per operation
    public static final int INTERVAL = 10;
    /**
     * Energy drained per operation that moved at least one item.
     */
    public static final int ENERGY = 40;

    /**
     * A one-item copy used only for comparison; empty means any item passes.
     */
    private ItemStack filter = ItemStack.EMPTY;
    /**
     * Lifetime total of items moved, kept across saves.
     */
    private int moved;

    public ExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.EXTRACTOR_BLOCK_ENTITY.get(), pos, state, 4_000, 100, 0);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    private Direction facing() {
        return getBlockState().getValue(DeviceBlock.FACING);
    }

    @Override
    public void serverTick() {
        // Runs only on game ticks divisible by INTERVAL. Other ticks also skip showLit, so LIT
        // keeps its last value between operations.
        if (level == null || level.getGameTime() % INTERVAL != 0) return;
        // Short-circuit order: pull is reached only with enough energy and no redstone signal, so
        // no items move while unpowered or paused.
        boolean worked = power.stored() >= ENERGY
                && !level.hasNeighborSignal(worldPosition) // redstone pauses it
                && pull();
        if (worked) power.drain(ENERGY);
        DeviceBlock.showLit(level, worldPosition, worked);
    }

    private boolean pull() {
        Direction out = facing();
        // The source is the block behind the extractor, opposite FACING; with no container there
        // the operation fails.
        Container from = HopperBlockEntity.getContainerAt(level, worldPosition.relative(out.getOpposite()));
        if (from == null) return false;
        // A sided source lists the slots it exposes on its face toward the extractor, which from
        // the source's side is direction out; other containers offer every slot in order.
        int[] slots = from instanceof WorldlyContainer w
                ? w.getSlotsForFace(out) : range(from.getContainerSize());
        for (int slot : slots) {
            ItemStack s = from.getItem(slot);
            // Skips empty slots and, when a filter is set, any stack whose item or components
            // differ from it; count is ignored.
            if (s.isEmpty() || !filter.isEmpty() && !ItemStack.isSameItemSameComponents(s, filter)) continue;
            if (from instanceof WorldlyContainer w && !w.canTakeItemThroughFace(slot, s, out)) continue;
            // Works on a copy so the source is changed only after the destination's answer is
            // known. Example: a slot of 20 offers 8; if 5 are accepted, 3 come back and only 5 are
            // removed.
            ItemStack take = s.copyWithCount(Math.min(PULL, s.getCount()));
            // the destination may shrink the offered stack in place
            int offered = take.getCount();
            ItemStack left = deliver(take, out);
            int done = offered - left.getCount();
            if (done > 0) {
                // Returns after the first slot that moved anything; a slot where nothing was
                // accepted moves the scan on to the next slot.
                from.removeItem(slot, done);
                from.setChanged();
                moved += done;
                return true;
            }
        }
        return false;
    }

    /** Returns the leftover that the destination refused — nothing is lost. */
    private ItemStack deliver(ItemStack stack, Direction out) {
        BlockPos to = worldPosition.relative(out);
        Container c = HopperBlockEntity.getContainerAt(level, to);
        // Inserted as if coming through the destination's face that touches the extractor.
        if (c != null) return HopperBlockEntity.addItem(null, c, stack, out.getOpposite());
        // Belt positions get the stack through Belts.offer, whose return is taken as the leftover.
        if (Belts.isBelt(level, to)) return Belts.offer(level, to, stack);
        // Any other non-air block refuses the whole stack, so nothing is taken from the source.
        if (!level.getBlockState(to).isAir()) return stack;
        // open air in front: spit it out gently
        Vec3 at = Vec3.atCenterOf(to);
        // Spawned 0.3 below the centre of the front block with a small push along the horizontal
        // facing. For UP or DOWN facings the x and z steps are 0, so only the 0.05 upward push
        // remains.
        ItemEntity e = new ItemEntity(level, at.x, at.y - 0.3, at.z, stack,
                out.getStepX() * 0.1, 0.05, out.getStepZ() * 0.1);
        // Sets the standard pickup delay.
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
        return ItemStack.EMPTY;
    }

    /**
     * Slot indices 0 to n-1 for containers that are not sided.
     */
    private static int[] range(int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) r[i] = i;
        return r;
    }

    @Override
    public InteractionResult use(Player player, ItemStack held, InteractionHand hand) {
        // The client returns SUCCESS without changing anything; the server sets filters and sends
        // messages.
        if (level == null || level.isClientSide()) return InteractionResult.SUCCESS;
        if (!held.isEmpty()) {
            // Copies one item as the filter; the player's stack is not reduced.
            filter = held.copyWithCount(1);
            player.sendOverlayMessage(Component.translatable(
                    "message.differential.extractor.filter", held.getHoverName()));
        } else if (player.isShiftKeyDown()) {
            filter = ItemStack.EMPTY;
            player.sendOverlayMessage(Component.translatable("message.differential.extractor.cleared"));
        } else {
            // Plain empty-hand click only reports the current filter.
            player.sendOverlayMessage(filter.isEmpty()
                    ? Component.translatable("message.differential.extractor.any")
                    : Component.translatable("message.differential.extractor.filter", filter.getHoverName()));
        }
        // Marks dirty on every branch, including the one that only reports.
        setChanged();
        return InteractionResult.SUCCESS;
    }

    // ---- NBT ---------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An unset filter is not written; loading then falls back to an empty filter.
        if (!filter.isEmpty()) out.store("filter", ItemStack.OPTIONAL_CODEC, filter);
        out.putInt("moved", moved);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        filter = in.read("filter", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // Saves without the key load as zero items moved.
        moved = in.getIntOr("moved", 0);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        // Shows the lifetime count and the filter's name, or the "anything" text when no filter is
        // set, followed by the grid report.
        out.accept(Component.translatable("message.differential.field_kit.extractor",
                moved, filter.isEmpty() ? Component.translatable("message.differential.extractor.anything")
                        : filter.getHoverName()));
        GridReport.report(level, worldPosition, out);
    }
}
