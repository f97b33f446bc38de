/*
 * Item that, when used, plays a throw sound, launches one puppet needle from the server along the
 * player's view, and uses up one item.
 */
package dev.differential.mod.world.sovereign;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The puppet needle's item: what the {@link PuppetNeedle} projectile shows in flight, and thrown by hand, one such
 *  needle. */
public final class PuppetNeedleItem extends Item {

    public PuppetNeedleItem(final Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // With a null player, the server sends the sound to every nearby player, the thrower
        // included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.5F, 1.6F);
        if (level instanceof ServerLevel server) {
            // The projectile is created only on the server; clients see it once the server spawns
            // it.
            final PuppetNeedle needle = new PuppetNeedle(player, server, 6.0F, false);
            // The needle is aimed by the player's pitch and yaw, with no roll offset, a speed of
            // 1.7 and a spread of 1.0.
            needle.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.7F, 1.0F);
            server.addFreshEntity(needle);
        }
        // Runs on both sides. A player with infinite materials, such as one in creative mode,
        // keeps the item.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
