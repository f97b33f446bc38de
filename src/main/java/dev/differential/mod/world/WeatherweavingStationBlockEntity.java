/*
 * Holds one armour piece and one lining item for a crafting block, and on request gives back a
 * copy of the armour tagged with that lining's type. Callers are expected to check accepts before
 * insert, which moves a single item from the hand into the first free slot that fits it;
 * weaveOrTake then makes the lined garment, hands the slot contents back, or shows a help message.
 * Whenever insert or weaveOrTake alters the slots, it ends with changed, which marks the entity
 * for saving and sends its saved fields to clients. The two slots and the last weave time are
 * stored under fixed keys, and removing the block drops whatever the slots hold.
 */
package dev.differential.mod.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The Weatherweaving Station's storage.
 *
 * <p>The loom holds at most one garment and one lining.  With both in place,
 * pulling the thread hands the player a copy of the garment carrying the
 * lining.</p>
 */
public final class WeatherweavingStationBlockEntity extends BlockEntity {

    /**
     * Each slot holds either ItemStack.EMPTY or a stack of exactly one item, because insert only
     * stores copyWithCount(1) copies.
     */
    private ItemStack garment = ItemStack.EMPTY;
    private ItemStack lining = ItemStack.EMPTY;
    /** Game time of the last completed weave. */
    private long wovenAt = -1000L;

    public WeatherweavingStationBlockEntity(BlockPos pos, BlockState state) {
        super(Thermocline.WEATHERWEAVING_STATION_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack garment() { return garment; }

    public ItemStack lining() { return lining; }

    public long wovenAt() { return wovenAt; }

    /** The lining an item names, or null if it names none. */
    public static Climate.@Nullable Lining liningOf(ItemStack stack) {
        // The checks run in order and stop at the first match, so an item type maps to at most one
        // lining.
        if (stack.is(Thermocline.COOLWEAVE_LINING.get())) return Climate.Lining.COOLWEAVE;
        if (stack.is(Thermocline.WARMWEAVE_LINING.get())) return Climate.Lining.WARMWEAVE;
        if (stack.is(Thermocline.THERMOWEAVE_LINING.get())) return Climate.Lining.THERMOWEAVE;
        return null;
    }

    /** Will this item be taken for {@link #insert}? */
    boolean accepts(ItemStack held) {
        // Uses the same two conditions as insert, so a true result here means insert will store
        // the item and take it from the hand.
        return (Climate.isArmor(held) && garment.isEmpty())
            || (liningOf(held) != null && lining.isEmpty());
    }

    /** Take one item from the player's hand. */
    void insert(ItemStack held, Player player) {
        // The garment test comes first, so an item that passes both tests fills the garment slot
        // while it is empty.
        if (Climate.isArmor(held) && garment.isEmpty()) {
            garment = held.copyWithCount(1);
        } else if (liningOf(held) != null && lining.isEmpty()) {
            lining = held.copyWithCount(1);
        } else {
            return;
        }
        // The hand is reduced only after one slot has taken its copy; the early return above
        // leaves the hand untouched.
        held.consume(1, player);
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8F, 1.1F);
        }
        player.sendOverlayMessage(status());
        changed();
    }

    private Component status() {
        Component g = garment.isEmpty()
            ? Component.translatable("message.differential.weave.no_garment") : garment.getHoverName();
        Component l = lining.isEmpty()
            ? Component.translatable("message.differential.weave.no_lining")
            : lining.getHoverName();
        return Component.translatable("message.differential.weave.status", g, l);
    }

    /**
     * Pull the thread.  With both slots full: the woven garment is placed in
     * the player's inventory.  With only one slot full, or a garment that
     * already carries the lining: the contents go back to the player.
     */
    void weaveOrTake(Player player) {
        // Derived from the stored lining stack, so kind is null both when the slot is empty and
        // when it holds a non-lining item.
        Climate.Lining kind = liningOf(lining);
        if (!garment.isEmpty() && kind != null) {
            // A garment already carrying this same lining would come out unchanged, so both stored
            // items go back and no weave time is recorded.
            if (garment.get(Climate.LINING.get()) == kind) {
                player.sendOverlayMessage(Component.translatable("message.differential.weave.already", garment.getHoverName()));
                // nothing to weave: give both back
                player.getInventory().placeItemBackInInventory(garment);
                player.getInventory().placeItemBackInInventory(lining);
                garment = ItemStack.EMPTY;
                lining = ItemStack.EMPTY;
                changed();
                return;
            }

            // The lining item itself is not returned: after both slots are cleared, the only thing
            // the player gets is the lined garment copy.
            ItemStack done = garment.copy();
            done.set(Climate.LINING.get(), kind);
            garment = ItemStack.EMPTY;
            lining = ItemStack.EMPTY;
            // Falls back to 0 when there is no level, which can never be the -1000 default.
            wovenAt = level == null ? 0L : level.getGameTime();
            player.getInventory().placeItemBackInInventory(done.copy());
            if (level instanceof ServerLevel server) {
                server.playSound(null, worldPosition, SoundEvents.UI_LOOM_TAKE_RESULT, SoundSource.BLOCKS, 1.0F, 1.0F);
                // WARMWEAVE shows flames, COOLWEAVE shows snowflakes, and any other lining shows
                // end-rod particles: 12 of them, centred one block above the block's centre,
                // spread 0.3 on each horizontal axis and 0.1 vertically.
                server.sendParticles(kind == Climate.Lining.WARMWEAVE ? ParticleTypes.FLAME
                                : kind == Climate.Lining.COOLWEAVE ? ParticleTypes.SNOWFLAKE : ParticleTypes.END_ROD,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5,
                        12, 0.3, 0.1, 0.3, 0.02);
            }

            player.sendOverlayMessage(Component.translatable("message.differential.weave.done",
                    done.getHoverName(), Component.translatable("lining.differential." + kind.getSerializedName())));
        } else if (garment.isEmpty() && lining.isEmpty()) {
            // Nothing is stored here, so the method returns before changed and no save or client
            // update happens.
            player.sendOverlayMessage(Component.translatable("message.differential.weave.help"));
            return;
        } else {
            // a half-weave being pulled: give everything back
            if (!garment.isEmpty()) player.getInventory().placeItemBackInInventory(garment);
            if (!lining.isEmpty()) player.getInventory().placeItemBackInInventory(lining);
            garment = ItemStack.EMPTY;
            lining = ItemStack.EMPTY;
        }
        changed();
    }

    private void changed() {
        setChanged();
        // UPDATE_CLIENTS makes the server send getUpdatePacket to clients, so they see the new
        // slot contents.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // --------------------------------------------------------------- persist

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level == null) return;
        // Both slots are dropped even when they are empty; clearing them afterwards leaves the
        // entity with nothing still stored once the items are in the world.
        net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), garment);
        net.minecraft.world.Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), lining);
        garment = ItemStack.EMPTY;
        lining = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput out) {
        super.saveAdditional(out);
        // OPTIONAL_CODEC also encodes empty stacks, so an empty slot saves and loads without
        // error.
        out.store("garment", ItemStack.OPTIONAL_CODEC, garment);
        out.store("lining", ItemStack.OPTIONAL_CODEC, lining);
        out.putLong("woven_at", wovenAt);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput in) {
        super.loadAdditional(in);
        garment = in.read("garment", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        lining = in.read("lining", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        wovenAt = in.getLongOr("woven_at", -1000L);
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider p) {
        // Only the fields from saveAdditional are sent, so the client receives the garment, the
        // lining and the weave time.
        return saveCustomOnly(p);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
    getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }
}
