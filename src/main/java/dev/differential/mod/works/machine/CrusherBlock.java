/*
 * Registers the crusher as a processing-machine block whose codec rebuilds it from block
 * properties alone and whose block entity is a CrusherBlockEntity; any other behaviour comes from
 * the parent class.
 */
package dev.differential.mod.works.machine;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.ProcessingMachineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The crusher block; its entity is a {@link CrusherBlockEntity}, driven through shafts from any face. */
public final class CrusherBlock extends ProcessingMachineBlock {

    public static final MapCodec<CrusherBlock> CODEC = simpleCodec(CrusherBlock::new);

    public CrusherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<CrusherBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed crusher gets its own entity at its position, and the state is passed through
        // unchanged.
        return new CrusherBlockEntity(pos, state);
    }
}
