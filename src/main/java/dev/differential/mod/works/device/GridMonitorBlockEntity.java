package dev.differential.mod.works.device;

import dev.differential.mod.block.Surveyable;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PowerGrids;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone meter of its local grid: the comparator signal is a 0-15 bucket of how full the grid's
 * storage is, and the block lights while the grid delivers power. Sampled once a second rather than
 * every tick; no grid or an empty grid reads 0.
 */
public final class GridMonitorBlockEntity extends BlockEntity implements Surveyable, DeviceBlock.Interactive, DeviceBlock.Ticking {

    /**
     * Last comparator strength sent; a new sample is compared against it so neighbours are only
     * notified when the bucket changes.
     */
    private int signal;

    public GridMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.MONITOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Comparator strength, 0-15: how full the attached grid is, with anything at all reading at least
     * 1; no grid or an empty grid reads 0.
     */
    public int signal() {
        return signal;
    }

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

    @Override
    public void tick() {
        // Samples only on game ticks divisible by 20, once a second at 20 ticks a second. Client
        // levels never sample and keep the last value.
        if (!(level instanceof ServerLevel sl) || (sl.getGameTime() % 20L) != 0L) {
            return;
        }
        PowerGrids.Grid g = PowerGrids.of(sl).gridAt(worldPosition);
        int s = 0;
        if (g != null && g.capacity() > 0L) {
            // Scales into 15 buckets and rounds up. For example, 1 of 1000 J gives ceil(0.015) =
            // 1, 500 of 1000 gives ceil(7.5) = 8, and a full grid gives 15. The double product
            // avoids long overflow.
            s = (int) Math.ceil(15.0 * g.stored() / g.capacity());
        }
        if (g != null && g.capacity() > 0L && g.stored() > 0L) {
            s = Math.max(1, s);
        }
        // Lit only when the grid delivered something in its last accounting; no grid reads dark.
        boolean lit = g != null && g.delivered > 0L;
        DeviceBlock.showLit(sl, worldPosition, lit);
        if (s != signal) {
            signal = s;
            // Comparators read signal(), so they must be told when it moves.
            sl.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public InteractionResult use(Player player, ItemStack held, InteractionHand hand) {
        if (level instanceof ServerLevel sl) {
            report(sl, player::sendSystemMessage, 0);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        GridReport.report(level, worldPosition, out);
    }
}
