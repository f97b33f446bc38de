/*
 * A belt segment moves the entities on top of it while its POWERED state is set. A motor's drive
 * call sets POWERED and pushes the deadline poweredUntil forward; the server tick clears POWERED
 * once game time passes that deadline. On each powered tick it pushes item entities and grounded,
 * non-sneaking, non-spectator entities along the facing direction. Sorting belts turn items that
 * match the filter clockwise. On the server, an item past the far edge is put into a container
 * ahead, unless another belt is there. The filter is saved and sent to clients.
 */
package dev.differential.mod.works.logistics;

import dev.differential.mod.works.WorksLogistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ConveyorBeltBlockEntity extends BlockEntity {
    /**
     * Speed set along the travel axis on every powered tick, as the entity's per-tick motion.
     */
    public static final double SPEED = 0.08;

    /** Poweredness lapses this long after the last driven pulse, so a
     *  running belt stays mounted across the motor-pulse gaps. */
    private static final int POWER_HOLD = 25;

    /** Sorting belts divert items matching this filter clockwise. */
    private ItemStack filter = ItemStack.EMPTY;
    /**
     * Game time after which the server clears POWERED. It is not saved, so after a load it is zero
     * and the first server tick clears POWERED until a motor drives the belt again.
     */
    private long poweredUntil;

    public ConveyorBeltBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.BELT_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack filter() { return filter; }

    void setFilter(ItemStack stack) {
        // Stores a one-item copy; the block update makes clients fetch the new filter through
        // getUpdateTag.
        filter = stack.copyWithCount(1);
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** A driven motor pulse reached this belt. */
    void drive(long now) {
        // With motor pulses at ticks 100 and 110, the deadline moves from 125 to 135, so a belt
        // that is still driven never lapses between pulses; it stops about 25 ticks after the last
        // one.
        poweredUntil = now + POWER_HOLD;
        BlockState s = getBlockState();
        // The block is set only when the state changes, so repeated pulses cause no further block
        // updates.
        if (level != null && !s.getValue(ConveyorBeltBlock.POWERED)) {
            level.setBlock(worldPosition, s.setValue(ConveyorBeltBlock.POWERED, true), Block.UPDATE_CLIENTS);
        }
    }

    void tick() {
        if (level == null) return;
        BlockState state = getBlockState();
        // Expiry is decided only on the server. After clearing it returns, so nothing is pushed
        // that tick; clients only see the synced POWERED value.
        if (!level.isClientSide() && state.getValue(ConveyorBeltBlock.POWERED)
                && level.getGameTime() > poweredUntil) {
            level.setBlock(worldPosition, state.setValue(ConveyorBeltBlock.POWERED, false),
                    Block.UPDATE_CLIENTS);
            return;
        }
        if (!state.getValue(ConveyorBeltBlock.POWERED)) return;
        Direction facing = state.getValue(ConveyorBeltBlock.FACING);
        boolean sorting = state.getBlock() instanceof ConveyorBeltBlock b && b.sorting();
        // Box from 0.1 to 0.9 above the block's base over its full footprint, which is where
        // things riding the belt are found.
        AABB above = new AABB(worldPosition.getX(), worldPosition.getY() + 0.1,
                worldPosition.getZ(), worldPosition.getX() + 1,
                worldPosition.getY() + 0.9, worldPosition.getZ() + 1);
        // Items are always taken; any other entity only while on the ground, not sneaking and not
        // a spectator.
        for (Entity e : level.getEntities((Entity) null, above,
                c -> c instanceof ItemEntity
                        || (c.onGround() && !c.isShiftKeyDown() && !c.isSpectator()))) {
            // The client moves only its own local player and skips everything else. The server
            // skips every player and moves items and other entities, so each entity is pushed on
            // exactly one side.
            if (level.isClientSide() ? !(e instanceof Player p && p.isLocalPlayer()) : e instanceof Player) continue;
            Direction dir = facing;
            // Diversion needs a sorting belt, a set filter and a match on both item and
            // components; with an empty filter nothing is ever turned.
            if (sorting && e instanceof ItemEntity item
                    && !filter.isEmpty() && ItemStack.isSameItemSameComponents(item.getItem(), filter)) {
                dir = facing.getClockWise();
            }
            push(e, dir);
            if (e instanceof ItemEntity item && !level.isClientSide()) deliver(item, dir);
        }
    }

    private void push(Entity e, Direction dir) {
        Vec3 v = e.getDeltaMovement();
        double cx = worldPosition.getX() + 0.5, cz = worldPosition.getZ() + 0.5;
        // The travel axis gets a fixed SPEED, and the cross axis is pulled toward the centre by
        // 20% of the offset, e.g. 0.3 off-centre gives 0.06 back. Vertical motion is kept.
        double vx = dir.getStepX() != 0 ? dir.getStepX() * SPEED : (cx - e.getX()) * 0.2;
        double vz = dir.getStepZ() != 0 ? dir.getStepZ() * SPEED : (cz - e.getZ()) * 0.2;
        if (e instanceof Player) {
            // Players blend with their own input so controls stay usable.
            vx = v.x * 0.5 + vx;
            vz = v.z * 0.5 + vz;
        }
        e.setDeltaMovement(vx, v.y, vz);
        // Marks non-players so the server sends the new velocity to clients.
        if (!(e instanceof Player)) e.hurtMarked = true;
    }

    private void deliver(ItemEntity item, Direction dir) {
        // Only unload past the segment's far edge.
        double along = (item.getX() - (worldPosition.getX() + 0.5)) * dir.getStepX()
                + (item.getZ() - (worldPosition.getZ() + 0.5)) * dir.getStepZ();
        if (along < 0.3) return;
        BlockPos ahead = worldPosition.relative(dir);
        // Another belt ahead takes the item by pushing it instead, so nothing is inserted here.
        if (Belts.isBelt(level, ahead)) return;
        Container c = HopperBlockEntity.getContainerAt(level, ahead);
        if (c == null) return;
        // Inserts a copy as a hopper would, entering through the face toward this belt. A full
        // insert removes the entity; any remainder stays on the belt and is tried again next tick.
        ItemStack left = HopperBlockEntity.addItem(null, c, item.getItem().copy(), dir.getOpposite());
        if (left.isEmpty()) item.discard();
        else item.setItem(left);
    }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Written only when set; loading falls back to empty when the key is absent.
        if (!filter.isEmpty()) output.store("filter", ItemStack.OPTIONAL_CODEC, filter);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        filter = input.read("filter", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    /**
     * The sync tag carries only this entity's custom data, which is the filter.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider r) { return saveCustomOnly(r); }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
