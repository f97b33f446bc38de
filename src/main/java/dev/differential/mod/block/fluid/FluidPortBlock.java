package dev.differential.mod.block.fluid;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** A block with an exposed fluid surface for pipe-face sampling. */
public interface FluidPortBlock {

    /**
     * Whether this face of a block in this state exposes fluid.
     */
    boolean hasFluidPort(BlockState state, Direction face);
}
