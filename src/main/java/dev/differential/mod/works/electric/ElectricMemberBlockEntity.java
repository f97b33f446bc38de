package dev.differential.mod.works.electric;

import dev.differential.core.thermal.ThermalNode;
import dev.differential.mod.block.MemberBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Base block entity for an electric power-grid member: a {@link MemberBlockEntity} that owns a
 * {@link PowerStore}, registers with the level's power grids while loaded, and persists its stored
 * energy.
 */
public abstract class ElectricMemberBlockEntity extends MemberBlockEntity implements GridMember {

    /** This machine's joule store. */
    protected final PowerStore power;

    protected ElectricMemberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                        int capacity, int maxInsert, int maxExtract) {
        super(type, pos, state);
        // Sinks pass an insert ceiling and sources an extract ceiling, leaving the other direction
        // at 0.
        power = new PowerStore(this, capacity, maxInsert, maxExtract);
    }

    @Override
    public PowerStore power() {
        return power;
    }

    /** Electric machines are grid members, not thermal elements: no node. */
    @Override
    public ThermalNode node() {
        // With no node and zero conductance, the thermal network sees no heat path through an
        // electric member.
        return null;
    }

    @Override
    public double contactConductance() {
        return 0;
    }

    // ---- grid registration lifecycle --------

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).add(this);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // A member in an unloaded chunk doesn't tick, so it leaves the grid.
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).remove(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            PowerGrids.of(sl).remove(this);
        }
    }

    // ---- stored energy persistence --

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The key must match the one read in loadAdditional.
        out.putInt("energy", power.stored());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Clamps to [0, capacity], so a negative or oversized saved value cannot overfill a store
        // whose capacity is smaller.
        power.set(Math.max(0, Math.min(power.capacity(), in.getIntOr("energy", 0))));
    }

    /** Flip the {@code LIT} blockstate so the model shows working (lit) vs idle, only on change. */
    protected void showWorking(boolean working) {
        BlockState s = getBlockState();
        // Skips the setBlock when LIT already matches, so no update is sent every step.
        if (level != null && s.getBlock() instanceof PowerMemberBlock
                && s.getValue(PowerMemberBlock.LIT) != working) {
            // UPDATE_CLIENTS sends the new state to clients without a neighbour update.
            level.setBlock(worldPosition, s.setValue(PowerMemberBlock.LIT, working), Block.UPDATE_CLIENTS);
        }
    }
}
