// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (not the real class): a player's game
// mode (abilities follow it) and block breaking as the player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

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

    public boolean isSurvival() {
        return gameType.isSurvival();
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
     * Breaks the block as the player: the level's destroyBlock (drops unless creative or the held tool cannot
     * harvest it), then the tool's mineBlock.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        ItemStack tool = player.getMainHandItem();
        boolean canHarvest = !isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        boolean destroyed = level.destroyBlock(pos, canHarvest, player);
        if (destroyed && !isCreative()) tool.mineBlock(level, state, pos, player);
        return destroyed;
    }
}
