// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (not the real class): the server's player: game
// mode through its ServerPlayerGameMode, menus opened with the extra data the opener wrote (kept for the client's
// copy), and teleports between levels.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private @Nullable RegistryFriendlyByteBuf openedMenuData;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Opens the menu and keeps the extra data its opener wrote, as the client would receive it. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        OptionalInt id = super.openMenu(provider, extraData);
        if (id.isPresent()) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
            extraData.accept(buf);
            openedMenuData = buf;
        }
        return id;
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        openedMenuData = null;
    }

    /** The extra data written for the open menu (for building the client's copy with its MenuType), or null. */
    public @Nullable RegistryFriendlyByteBuf getOpenedMenuData() {
        return openedMenuData;
    }

    /** Moves to the transition's level and place (leaving the old level when it changes). */
    public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel target = transition.newLevel();
        ServerLevel from = level();
        if (target != from) {
            from.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
        }
        snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.deltaMovement());
        resetFallDistance();
        if (target != from) target.addFreshEntity(this);
        transition.postTeleportTransition().onTransition(this);
        return this;
    }
}
