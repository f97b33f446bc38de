// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (not the real class): a player's game
// mode (abilities follow it), a use on a block or in the air, and block breaking as the player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean isCreative() {
        return gameType.isCreative();
    }

    /** Changes the mode and sets the abilities that go with it; false when it already was that mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        var abilities = player.getAbilities();
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        if (!abilities.mayfly) abilities.flying = false;
        abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        player.onUpdateAbilities();
        return true;
    }

    /**
     * Breaks the block as the player: the tool's mineBlock while the block is still there, then the level's
     * destroyBlock (drops unless creative or the held tool cannot harvest it).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        ItemStack tool = player.getMainHandItem();
        boolean canHarvest = !isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        if (!isCreative()) tool.mineBlock(level, state, pos, player);
        return level.destroyBlock(pos, canHarvest, player);
    }

    /**
     * A use on a block, in the game's order: the item's onItemUseFirst, then the block's use with the item (skipped
     * while sneaking with something in hand), then its use without an item for the main hand when the block asked
     * for that, then the item's own useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        UseOnContext context = new UseOnContext(level, player, hand, stack, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.onItemUseFirst(context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        if (!bypass) {
            BlockState state = level.getBlockState(hit.getBlockPos());
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result instanceof InteractionResult.Success || result instanceof InteractionResult.Fail) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty instanceof InteractionResult.Success || empty instanceof InteractionResult.Fail) return empty;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(context);
    }

    /** A use in the air: the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return stack.isEmpty() ? InteractionResult.PASS : stack.use(level, player, hand);
    }
}
