package dev.differential.mod.block.mfg;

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
 * The kiln block: a held item is loaded into the batch, an empty hand takes the load
 * back. It glows brighter as it heats through its recipe windows.
 */
public final class KilnBlock extends MemberBlock {

	public static final MapCodec<KilnBlock> CODEC = simpleCodec(KilnBlock::new);

	/** Glow level, 0 to 3; the block's light is four times this. */
	public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 3);

	public KilnBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(GLOW, 0));
	}

	/**
	 * The glow at a temperature: one step for each recipe window whose cold edge the
	 * kiln has reached, up to 3.
	 */
	public static int glowFor(double kelvin) {
		int glow = 0;
		for (KilnRecipes.Recipe recipe : KilnRecipes.all().values()) {
			if (kelvin >= recipe.window().low()) {
				glow++;
			}
		}
		return Math.min(3, glow);
	}

	@Override
	protected MapCodec<KilnBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(GLOW);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new KilnBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
			BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		if (stack.isEmpty()) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos) instanceof KilnBlockEntity kiln)) {
			return InteractionResult.SUCCESS;
		}
		return kiln.insert(stack, player) ? InteractionResult.SUCCESS
				: KilnRecipes.forInput(stack) != null ? InteractionResult.FAIL : InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player player, BlockHitResult hit) {
		if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof KilnBlockEntity kiln) {
			kiln.takeAll(player);
		}
		return InteractionResult.SUCCESS;
	}
}
