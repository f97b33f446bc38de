/*
 * Block side of the essence infuser: declares the WORKING state property, creates the block
 * entity, and routes player interactions to it on the server. useItemOn hands non-empty held
 * stacks to EssenceInfuserBlockEntity.insert and turns its outcome into an interaction result,
 * while useWithoutItem calls takeAll. The entity switches WORKING, and animateTick reads it on the
 * client to spawn particles.
 */
package dev.differential.mod.block.alchemy;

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
 * The essence infuser block: a held item is fed into it, an empty hand takes its contents back.
 */
public final class EssenceInfuserBlock extends MemberBlock {
    public static final MapCodec<EssenceInfuserBlock> CODEC =
        simpleCodec(EssenceInfuserBlock::new);

    /** Set while a batch runs inside its temperature window. */
    public static final BooleanProperty WORKING =
        BooleanProperty.create("working");

    public EssenceInfuserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start idle until the entity reports a batch inside its window.
        registerDefaultState(stateDefinition.any().setValue(WORKING, false));
    }

    @Override
    protected MapCodec<EssenceInfuserBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WORKING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssenceInfuserBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem.
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // On the client, or without the expected entity, it answers SUCCESS and changes nothing;
        // only the server moves items.
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos)
                instanceof EssenceInfuserBlockEntity inf)) {
            return InteractionResult.SUCCESS;
        }
        return switch (inf.insert(stack, player)) {
            case ACCEPTED -> InteractionResult.SUCCESS;
            case REJECTED -> InteractionResult.FAIL;
            // Items that are no input pass on to the empty-hand path, so the infuser is still
            // emptied.
            case NOT_AN_INPUT -> InteractionResult.TRY_WITH_EMPTY_HAND;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos)
                instanceof EssenceInfuserBlockEntity inf) {
            inf.takeAll(player);
        }
        // SUCCESS on both sides, even when nothing was taken.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(WORKING)) return;
        // essence drifting down into the working face of the block
        double a = random.nextDouble() * Math.PI * 2;
        level.addParticle(ParticleTypes.ENCHANT,
            pos.getX() + 0.5 + Math.cos(a) * 0.7, pos.getY() + 1.2,
            pos.getZ() + 0.5 + Math.sin(a) * 0.7,
            -Math.cos(a) * 0.6, -0.4, -Math.sin(a) * 0.6);
    }
}
