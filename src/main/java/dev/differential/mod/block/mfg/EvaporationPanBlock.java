/*
 * Lets a player pour water buckets into a pan and take salt back out. The pan's block entity keeps
 * the contents; this block only routes clicks to it, on the server side. A water bucket goes
 * through useItemOn, which asks the entity for room and hands back an empty bucket. Any other item
 * falls through to useWithoutItem, which asks the entity for the salt.
 */
package dev.differential.mod.block.mfg;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.MemberBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The evaporation pan block: a water bucket pours into the pan and comes back empty,
 * an empty hand takes the salt.
 */
public final class EvaporationPanBlock extends MemberBlock {

	/**
	 * Rebuilds the block from its properties alone, and codec() returns this instance.
	 */
	public static final MapCodec<EvaporationPanBlock> CODEC = simpleCodec(EvaporationPanBlock::new);

	/** Buckets of water held, rounded up, 0 to 4. */
	public static final IntegerProperty WATER = IntegerProperty.create("water", 0, 4);

	/** Set while the water boils off. */
	public static final BooleanProperty BOILING = BooleanProperty.create("boiling");

	public EvaporationPanBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// A placed pan starts empty and not boiling. setValue works here because the superclass
		// constructor has already run createBlockStateDefinition, which added both properties.
		registerDefaultState(stateDefinition.any().setValue(WATER, 0).setValue(BOILING, false));
	}

	@Override
	protected MapCodec<EvaporationPanBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(WATER, BOILING);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new EvaporationPanBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
			BlockPos pos, Player player, InteractionHand hand,
			BlockHitResult hit) {
		// Any item other than a water bucket returns TRY_WITH_EMPTY_HAND. The game then goes on to
		// useWithoutItem, so the same click can still take salt.
		if (!stack.is(Items.WATER_BUCKET)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		// Only the server changes the pan. On the client this skips straight to SUCCESS, changing
		// nothing.
		if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof EvaporationPanBlockEntity pan) {
			// A false from addBucket means the pan has no room. The bucket stays in hand, and FAIL
			// stops further handling.
			if (!pan.addBucket()) {
				player.sendOverlayMessage(Component.translatable("message.differential.water.no_room"));
				return InteractionResult.FAIL;
			}
			// createFilledResult swaps the water bucket for an empty one. In creative mode the
			// water bucket stays in hand.
			player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.BUCKET)));
			// A null player makes the server send the sound to every nearby player, the user
			// included.
			level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player player, BlockHitResult hit) {
		// An empty hand lands here, and so does an item that is not a water bucket. takeSalt
		// decides what, if anything, the player receives.
		if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof EvaporationPanBlockEntity pan) {
			pan.takeSalt(player);
		}
		return InteractionResult.SUCCESS;
	}
}
