/*
 * Defines the cold plate, a plate whose face node is tied to the local ambient conditions. When it
 * joins a thermal network, it samples the environment at its own position once. It adds a
 * fixed-temperature reservoir from that sample and links the face node to it. Its heat capacity is
 * the largest of the plates in these files.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import dev.differential.core.env.EnvironmentInputs;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.mod.sim.EnvironmentSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Couples its face to the sampled ambient environment; heavy and slow to change temperature. */
public final class ColdPlateBlock extends PlateBlock {

    public static final MapCodec<ColdPlateBlock> CODEC = simpleCodec(ColdPlateBlock::new);

    public ColdPlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<ColdPlateBlock> codec() {
        return CODEC;
    }

    @Override
    public double heatCapacity() {
        return 20000.0;
    }

    @Override
    public void coupleSurroundings(Level level, BlockPos pos, ThermalNode node, ThermalNetwork network) {
        EnvironmentInputs env = EnvironmentSampler.sample(level, pos);
        // Temperature and conductance both come from the same single sample, so they always
        // describe the same conditions. The reservoir key is the low 32 bits of the packed
        // position, which the cast to int keeps.
        ThermalNode ambient = network.add(ThermalNode.reservoir(
                (int) pos.asLong(), EnvironmentModel.ambientKelvin(env)));
        network.link(node, ambient, EnvironmentModel.ambientConductance(env));
    }
}
