/*
 * Creative tome that, when used on the server, calls learn for every Spell constant and counts the
 * calls that return true. It then refills the player's spell pool, plays a sound, reports the
 * count and syncs the data, and the tome itself is not consumed. On the client, use returns
 * SUCCESS without changes.
 */
package dev.differential.mod.arcane;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** Creative-only item: learns every spell and refills the spell pool. */
public final class TomeOfAllSpellsItem extends Item {
    public TomeOfAllSpellsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            ArcanaData data = serverPlayer.getData(ArcaneRegistry.ARCANA.get());
            int learned = 0;
            for (Spell spell : Spell.values()) {
                // Counts only newly learned spells, so a player who already knows 5 of the 30
                // spells sees 25.
                if (data.learn(spell)) learned++;
            }
            // Restores an amount equal to the pool's capacity.
            data.pool().restore(data.pool().capacity());
            level.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1f, 0.8f);
            serverPlayer.sendSystemMessage(Component.translatable("message.differential.tome.learned", learned)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            // Called after both the learning and the refill, so one sync covers both.
            ArcaneEvents.sync(serverPlayer, data, true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // The tooltip only marks the item as creative-only.
        out.accept(Component.translatable("item.differential.creative_only").withStyle(ChatFormatting.RED));
    }
}
