/*
 * Forwards clicks on the forge to its ArcanistForgeBlockEntity on the server, and draws hearth
 * flames on the client while the HOT state is set. A held item goes to insert. If insert declines,
 * a recognised focus part stops with FAIL, while any other item falls through to useWithoutItem,
 * which either cycles the pattern (sneaking) or takes everything back. HOT lives in the block
 * state, so the client's animateTick can read it without the block entity. In this class HOT is
 * only declared and defaulted.
 */
package dev.differential.mod.arcane;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The arcanist forge block: a held focus part is laid in, an empty hand takes the finished focus (or the parts)
 * back, and a sneaking empty hand cycles the pattern to forge.
 */
public final class ArcanistForgeBlock extends MemberBlock {
    public static final MapCodec<ArcanistForgeBlock> CODEC = simpleCodec(ArcanistForgeBlock::new);

    /** Set while the forge is at forging heat. */
    public static final BooleanProperty HOT = BooleanProperty.create("hot");

    public ArcanistForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HOT has to be added in createBlockStateDefinition before this default is valid; a
        // freshly placed forge starts cold.
        registerDefaultState(stateDefinition.any().setValue(HOT, false));
    }

    @Override
    protected MapCodec<ArcanistForgeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HOT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcanistForgeBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Client calls, and a missing or foreign block entity, report SUCCESS without acting.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos)
                instanceof ArcanistForgeBlockEntity forge)) {
            return InteractionResult.SUCCESS;
        }
        // ForgeParts.of returns null for items that are not focus parts. A part that insert
        // refused ends with FAIL, so it does not also trigger takeAll, while any other item
        // carries on to the empty-hand handling.
        return forge.insert(stack, player) ? InteractionResult.SUCCESS
                : ForgeParts.of(stack) != null ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos)
                instanceof ArcanistForgeBlockEntity forge) {
            if (player.isShiftKeyDown()) {
                // Sneaking is tested before takeAll, so a sneaking empty hand only changes the
                // pattern and never empties the forge.
                forge.cyclePattern(player);
            } else {
                forge.takeAll(player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Runs on the client and returns at once for a cold forge. Each call adds one flame, with
        // x and z inside the middle half of the block (0.25 to 0.75) and y just above the top
        // face, drifting up at 0.02 with no sideways motion.
        if (!state.getValue(HOT)) return;
        // flames licking up from the hearth
        level.addParticle(ParticleTypes.FLAME,
            pos.getX() + 0.25 + random.nextDouble() * 0.5, pos.getY() + 1.02,
            pos.getZ() + 0.25 + random.nextDouble() * 0.5, 0.0, 0.02, 0.0);
    }
}
