/*
 * Declares the storage block for two sizes. Each Spec fixes capacity, transfer rate and hourly
 * leak fraction, and picks the codec. The block creates a StoreBlockEntity and ticks it only on
 * the server. A use on the server shows an overlay with stored energy, capacity and percent full,
 * and comparators read the fill level. CHARGE is written by the entity's tick, not by the block.
 */
package dev.differential.mod.works.electric;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

/** Bulk energy storage in two sizes: the battery and the accumulator. */
public final class StoreBlock extends Block implements EntityBlock {
    /** Fill level, 0 to 4, for whatever wears it. */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    /**
     * The block entity uses rate as both its insert and extract limit. leakPerHour is the fraction
     * of the stored amount lost per 72000 ticks, since the entity leaks stored × fraction / 3600
     * once every 20 ticks.
     */
    public enum Spec {
        BATTERY(400_000, 100, 0.01),
        ACCUMULATOR(4_000_000, 800, 0.002);

        private final int capacity;
        private final int rate;
        private final double leakPerHour;

        Spec(int capacity, int rate, double leakPerHour) {
            this.capacity = capacity;
            this.rate = rate;
            this.leakPerHour = leakPerHour;
        }

        public int capacity() { return capacity; }
        public int rate() { return rate; }
        public double leakPerHour() { return leakPerHour; }
    }

    public static final MapCodec<StoreBlock> BATTERY_CODEC = simpleCodec(p -> new StoreBlock(p, Spec.BATTERY));
    public static final MapCodec<StoreBlock> ACCUMULATOR_CODEC = simpleCodec(p -> new StoreBlock(p, Spec.ACCUMULATOR));

    private final Spec spec;

    public StoreBlock(BlockBehaviour.Properties properties, Spec spec) {
        super(properties);
        this.spec = spec;
        registerDefaultState(stateDefinition.any().setValue(CHARGE, 0));
    }

    public Spec spec() { return spec; }

    @Override
    protected MapCodec<StoreBlock> codec() {
        // Any spec other than BATTERY maps to the accumulator codec, which holds while there are
        // only two specs.
        return spec == Spec.BATTERY ? BATTERY_CODEC : ACCUMULATOR_CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // There is no ticker on the client. On the server the ticker forwards to serverTick for
        // any powered entity, so leak and charge updates run only there.
        return level.isClientSide() ? null
                : (l, p, s, be) -> { if (be instanceof PoweredBlockEntity pe) pe.serverTick(); };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The message is sent only on the server, but SUCCESS is returned on both sides, so the
        // click is consumed even when no store entity is found.
        if (level instanceof ServerLevel
                && level.getBlockEntity(pos) instanceof StoreBlockEntity store) {
            player.sendOverlayMessage(Component.translatable("message.differential.store.charge",
                    getName(),
                    GridReport.kj(store.power().stored()),
                    GridReport.kj(store.power().capacity()),
                    String.format("%.0f", store.power().fraction() * 100)));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) { return true; }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Scales fill to 0..15 with rounding: a tank 50% full gives 7.5, rounded to 8. A missing
        // or other entity reads 0.
        return level.getBlockEntity(pos) instanceof StoreBlockEntity s
                ? (int) Math.round(s.power().fraction() * 15) : 0;
    }
}
