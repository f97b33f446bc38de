/*
 * Block side of the altar. It stores the number of offered trophies in the OFFERINGS state
 * property and creates one altar block entity for each placed block. On the server it hands every
 * tick to that entity's serverTick. A trophy used on it goes to offer. Any other item, or an empty
 * hand, falls through to describe. The block tells an accepted offer from a refused one only by
 * whether the block entity changed the block state.
 */
package dev.differential.mod.world.sovereign;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The convergence altar: the six boss trophies are offered on it by hand, an empty hand reads which are still
 * missing, and once all six lie on it the ritual runs on the server tick.
 */
public final class ConvergenceAltarBlock extends Block implements EntityBlock {

    /**
     * simpleCodec builds the codec from the block's properties alone, so the block keeps no other
     * constructor data.
     */
    public static final MapCodec<ConvergenceAltarBlock> CODEC = simpleCodec(ConvergenceAltarBlock::new);

    /** Trophies lying on the altar, 0 to 6; the altar's light reads it. */
    public static final IntegerProperty OFFERINGS = IntegerProperty.create("offerings", 0, 6);

    public ConvergenceAltarBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed altar starts with no offerings.
        registerDefaultState(stateDefinition.any().setValue(OFFERINGS, 0));
    }

    @Override
    protected MapCodec<ConvergenceAltarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // OFFERINGS must be declared here; otherwise setting it on a state of this block throws.
        builder.add(OFFERINGS);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ConvergenceAltarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                            final BlockEntityType<T> type) {
        // The client gets no ticker, so the ritual advances only on the server. The instanceof
        // checks stand in for a block entity type check, because T is not compared with the
        // altar's type.
        return level.isClientSide() ? null
                : (l, p, s, be) -> {
                    if (be instanceof ConvergenceAltarBlockEntity altar && l instanceof ServerLevel server) {
                        altar.serverTick(server);
                    }
                };
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                          final BlockPos pos, final Player player, final InteractionHand hand,
                                          final BlockHitResult hit) {
        // A negative index means the held stack is not a trophy. TRY_WITH_EMPTY_HAND makes the
        // game call useWithoutItem, so a player holding any other item still gets the
        // missing-trophy report.
        if (ConvergenceAltarBlockEntity.trophyIndex(stack) < 0) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Only the server changes the altar. The client falls through to SUCCESS and leaves the
        // outcome to the server.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof ConvergenceAltarBlockEntity altar) {
            altar.offer(server, stack, player);
            // Block states are shared instances, so == detects a change. If OFFERINGS goes from 2
            // to 3, the state differs and the result is SUCCESS; if offer leaves it at 2, the
            // result is FAIL.
            if (level.getBlockState(pos) == state) return InteractionResult.FAIL;   // the altar refused it
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Only the server sends the description, so the player does not get the message twice.
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof ConvergenceAltarBlockEntity altar) {
            altar.describe(player);
        }
        return InteractionResult.SUCCESS;
    }
}
