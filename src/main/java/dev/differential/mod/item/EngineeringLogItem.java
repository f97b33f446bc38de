package dev.differential.mod.item;

import dev.differential.mod.client.EngineeringLogScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Engineering Log: using it opens the book on the client.
 */
public final class EngineeringLogItem extends Item {

    public EngineeringLogItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        if (level.isClientSide()) {
            ClientSide.open();
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The screen is reached only through this class, which loads only when its method first runs, on the client;
     * a server never loads it or the screen classes.
     */
    private static final class ClientSide {

        private ClientSide() {
        }

        static void open() {
            Minecraft.getInstance().setScreen(new EngineeringLogScreen());
        }
    }
}
