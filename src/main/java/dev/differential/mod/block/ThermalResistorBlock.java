/*
 * A plate block whose contact conductance depends on a four-step dial stored in the block state,
 * while its heat capacity stays at 1000. A right-click on the server moves the dial to the next
 * step and writes the new state. It then asks the plate's block entity to rebuild, so the thermal
 * network sees the new conductance, and shows the player the value.
 */
package dev.differential.mod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Conducting filler material: extends the plate slab with a variable contact
 * conductance chosen by a dial setting. Heat capacity stays fixed.
 */
public final class ThermalResistorBlock extends PlateBlock {

    public static final MapCodec<ThermalResistorBlock> CODEC = simpleCodec(ThermalResistorBlock::new);
    /** Conductance dial setting, 0 to 3. */
    public static final IntegerProperty SETTING = IntegerProperty.create("setting", 0, 3);
    /** Contact conductance per setting. */
    private static final double[] CONDUCTANCE = {2.0, 5.0, 10.0, 20.0};

    public ThermalResistorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed resistor starts at setting 1, which gives 5.0.
        registerDefaultState(stateDefinition.any().setValue(SETTING, 1));
    }

    @Override
    protected MapCodec<ThermalResistorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SETTING);
    }

    @Override
    public double heatCapacity() {
        return 1000.0;
    }

    @Override
    public double contactConductance(BlockState state) {
        // For example, setting 2 reads index 2 and returns 10.0.
        return CONDUCTANCE[state.getValue(SETTING)];
    }

    /** Right-click cycles the setting; the member node rebuilds with the new conductance. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Only the server changes the state; the client just returns SUCCESS.
        if (level instanceof ServerLevel server) {
            // cycle wraps the dial, so setting 3 goes back to 0 and the conductance drops from
            // 20.0 to 2.0.
            BlockState next = state.cycle(SETTING);
            server.setBlock(pos, next, Block.UPDATE_ALL);
            if (server.getBlockEntity(pos) instanceof PlateBlockEntity be) {
                // Requested only after setBlock, once the new setting is already in the world.
                be.requestRebuild();
            }
            player.sendOverlayMessage(Component.translatable("message.differential.resistor.set",
                    String.format("%.0f", contactConductance(next))));
        }
        return InteractionResult.SUCCESS;
    }
}
