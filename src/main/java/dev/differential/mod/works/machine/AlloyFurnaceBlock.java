package dev.differential.mod.works.machine;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The alloy furnace block: a held ingredient is loaded, an empty hand takes the result back, and a sneaking empty
 * hand takes both ingredients back. The furnace glows with its core temperature.
 */
public final class AlloyFurnaceBlock extends MemberBlock {
    public static final MapCodec<AlloyFurnaceBlock> CODEC = simpleCodec(AlloyFurnaceBlock::new);

    /** Visible glow of the core, 0 (dark) to 3 (white hot); the block's light is four times this. */
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 3);

    /** Core temperatures at which the glow steps up: dull red from the Draper point, then orange, then white. */
    private static final double[] GLOW_KELVIN = {798.0, 1000.0, 1300.0};

    public AlloyFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(GLOW, 0));
    }

    /** The glow level for a core temperature, 0 to 3. */
    public static int glowFor(double kelvin) {
        int glow = 0;
        while (glow < GLOW_KELVIN.length && kelvin >= GLOW_KELVIN[glow]) glow++;
        return glow;
    }

    @Override
    protected MapCodec<AlloyFurnaceBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(GLOW);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlloyFurnaceBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos) instanceof AlloyFurnaceBlockEntity furnace)) {
            return InteractionResult.SUCCESS;
        }
        return furnace.insert(stack, player) ? InteractionResult.SUCCESS
                : AlloyRecipes.isIngredient(stack) ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof AlloyFurnaceBlockEntity furnace) {
            furnace.take(player, player.isShiftKeyDown());
        }
        return InteractionResult.SUCCESS;
    }
}
