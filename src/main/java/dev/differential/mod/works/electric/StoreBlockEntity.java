/*
 * Storage block entity that acts as a STORE grid member, sized by its block's spec. Once every 20
 * game ticks it drains a leak and syncs the block's CHARGE to its fill.
 */
package dev.differential.mod.works.electric;

import dev.differential.mod.works.WorksPower;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Bulk storage that bleeds while it sits and shows its fill level in the block state. */
public final class StoreBlockEntity extends PoweredBlockEntity {
    private double leakCarry;

    public StoreBlockEntity(BlockPos pos, BlockState state) {
        super(WorksPower.STORE_BLOCK_ENTITY.get(), pos, state,
                spec(state).capacity(), spec(state).rate(), spec(state).rate());
    }

    private static StoreBlock.Spec spec(BlockState state) {
        // Falls back to battery sizing if the state belongs to another block.
        return state.getBlock() instanceof StoreBlock b ? b.spec() : StoreBlock.Spec.BATTERY;
    }

    @Override
    public GridMember.Role gridRole() { return GridMember.Role.STORE; }

    @Override
    public void serverTick() {
        if (level == null || level.getGameTime() % 20 != 0) return;
        StoreBlock.Spec spec = spec(getBlockState());
        // The leak accrues as a fraction: a battery holding 360000 adds 360000 × 0.01 / 3600 = 1
        // per run. Only whole units are drained, and whatever drain did not take carries over.
        leakCarry += power.stored() * spec.leakPerHour() / 3600.0;
        if (leakCarry >= 1.0) {
            leakCarry -= power.drain((long) leakCarry);
        }
        // Quarter steps, rounded: 60% full gives 2.4, so charge 2.
        int charge = (int) Math.round(power.fraction() * 4);
        var state = getBlockState();
        if (state.getBlock() instanceof StoreBlock && state.getValue(StoreBlock.CHARGE) != charge) {
            level.setBlock(worldPosition, state.setValue(StoreBlock.CHARGE, charge), Block.UPDATE_CLIENTS);
        }
    }
}
