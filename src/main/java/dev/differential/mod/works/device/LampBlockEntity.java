package dev.differential.mod.works.device;

import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.PoweredBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A lamp: glows while the grid feeds it and draws a trickle of power; a redstone signal turns it off.
 * The simplest possible sink.
 */
public final class LampBlockEntity extends PoweredBlockEntity {

    /** Power drawn per tick while lit. */
    public static final int DRAW = 5;

    public LampBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.LAMP_BLOCK_ENTITY.get(), pos, state, 400, 20, 0);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    @Override
    public void serverTick() {
        if (level == null) {
            return;
        }
        // Lit while it has enough for a whole tick AND no redstone signal forces it dark - draining
        // on a dark tick would steal power it never used.
        boolean on = !level.hasNeighborSignal(worldPosition) && power.drain(DRAW) == DRAW;
        // The blockstate is refreshed only every fifth tick, so the light can lag the drain by up
        // to four ticks. Power is still drawn every tick.
        if ((level.getGameTime() % 5L) == 0L) {
            DeviceBlock.showLit(level, worldPosition, on);
        }
    }
}
