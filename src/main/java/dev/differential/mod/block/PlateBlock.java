package dev.differential.mod.block;

import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A member block with a single lumped thermal node.
 *
 * <p>Every plate uses the same {@link PlateBlockEntity}, so adding another
 * plate is a new block, not another BlockEntity type.
 */
public abstract class PlateBlock extends MemberBlock {

    /** Default conductance across a contact face, W/K. */
    public static final double CONTACT_CONDUCTANCE = 50.0;

    protected PlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Heat capacity of the lumped node, J/K. */
    public abstract double heatCapacity();

    /** Conductance across a contact face, W/K. Subclasses may override the default. */
    public double contactConductance(BlockState state) {
        // The state is passed so a subclass can vary conductance with its block state.
        return CONTACT_CONDUCTANCE;
    }

    /**
     * Link the node to whatever sits against the contact faces. Default is
     * nothing; the hot plate overrides this to link itself to its heat sources.
     */
    public void coupleSurroundings(Level level, BlockPos pos, ThermalNode node,
                                   ThermalNetwork net) {
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every plate block returns this one entity type, which reads its numbers back from the
        // block.
        return new PlateBlockEntity(pos, state);
    }
}
