/*
 * Base for electrical block entities. Each holds one PowerStore, joins its server level's grid
 * registry on load, and leaves it on chunk unload or removal so the grids rebuild around it. The
 * stored amount is saved under one key and clamped into capacity on load. The survey report prints
 * the tank, then the grid's report.
 */
package dev.differential.mod.works.electric;

import dev.differential.mod.block.Surveyable;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Any electrical machine: it owns a tank and registers itself with its level's grids while loaded. */
public abstract class PoweredBlockEntity extends BlockEntity implements GridMember, Surveyable {
    protected final PowerStore power;

    protected PoweredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                 int capacity, int maxInsert, int maxExtract) {
        super(type, pos, state);
        this.power = new PowerStore(this, capacity, maxInsert, maxExtract);
    }

    @Override
    public PowerStore power() { return power; }

    /**
     * Does nothing by default; subclasses override it, and the store block's ticker calls it on
     * the server.
     */
    public void serverTick() { }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server levels get a registry; client copies never register.
        if (level instanceof ServerLevel server) PowerGrids.of(server).add(this);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Both unload and removal deregister, so the registry does not keep an entity that has
        // left the world. remove flags a rebuild only if the position was registered.
        if (level instanceof ServerLevel server) PowerGrids.of(server).remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) PowerGrids.of(server).remove(this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("energy", power.stored());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key reads as 0, and out-of-range values are clamped: 500 saved into a 400 tank
        // loads as 400.
        power.set(Math.max(0, Math.min(power.capacity(), in.getIntOr("energy", 0))));
    }

    /**
     * The client receives only this entity's custom data, which includes the energy amount.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveCustomOnly(registries); }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.store",
                getBlockState().getBlock().getName(),
                GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        GridReport.report(level, worldPosition, out);
    }
}
