// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (not the real class): the data kept at a
// block position; saved and loaded through ValueOutput/ValueInput, with NeoForge's onLoad / onChunkUnloaded /
// onDataPacket / handleUpdateTag hooks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() { return type; }

    public @Nullable Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }

    public void clearRemoved() { this.remove = false; }

    /** NeoForge: called once the block entity is in a level (at the start of the next block-entity tick pass). */
    public void onLoad() {
    }

    /** NeoForge: called when the chunk holding it unloads (the level's unload). */
    public void onChunkUnloaded() {
    }

    /** Marks the block entity as changed (the level's data must be saved). */
    public void setChanged() {
        if (level != null) level.blockEntityChanged(worldPosition);
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Loads what saveAdditional wrote. */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** Saves the block entity's own data (no id, no position). */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector reporter =
                     new ProblemReporter.ScopedCollector(problemPath(), org.slf4j.LoggerFactory.getLogger(BlockEntity.class))) {
            TagValueOutput out = TagValueOutput.createWithContext(reporter, registries);
            saveAdditional(out);
            return out.buildResult();
        }
    }

    public ProblemReporter.PathElement problemPath() {
        return () -> type + "@" + worldPosition;
    }

    /** The data sent to a client when the chunk is sent; nothing by default. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet sent on sendBlockUpdated; none by default. */
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    /** NeoForge: a client receives the update packet's data. */
    public void onDataPacket(Connection connection, ValueInput input) {
        loadWithComponents(input);
    }

    /** NeoForge: a client receives the update tag. */
    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    /** Runs a block event; false when nothing handled it. */
    public boolean triggerEvent(int id, int param) {
        return false;
    }

    /** Before the block goes: a container drops its contents. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this instanceof Container container && level != null) {
            Containers.dropContents(level, pos, container);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + worldPosition;
    }
}
