package dev.differential.mod.works.factory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Draw-only access to an adjacent fluid handler: drains up to the requested amount of water
 * in one transaction and returns how much was drawn.
 */
final class WaterSource {
    private WaterSource() {
    }

    private static final FluidResource WATER = FluidResource.of(Fluids.WATER);

    static int drain(Level level, BlockPos pos, Direction side, int mb) {
        // A request of zero or less draws nothing and skips the capability lookup.
        if (mb <= 0) {
            return 0;
        }
        ResourceHandler<FluidResource> h = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
        // No fluid handler on that side means nothing is drawn.
        if (h == null) {
            return 0;
        }
        int got = 0;
        try (Transaction tx = Transaction.openRoot()) {
            // Walks the handler's slots, asking each only for the water still missing. Everything
            // extracted is committed together at the end.
            for (int i = 0; i < h.size() && got < mb; i++) {
                got += h.extract(i, WATER, mb - got, tx);
            }
            tx.commit();
        }
        return got;
    }
}
