/*
 * Scroll item whose stacks carry a spell id in the ArcaneRegistry.SPELL data component. spell()
 * resolves that id through Spell.byId, and of() builds a stack holding one. The display name,
 * right-click and tooltip each call spell() and fall back when it returns null. Right-click on the
 * server teaches the spell through the player's ArcanaData, spends one scroll only after learning
 * succeeds, then passes the data to ArcaneEvents.sync.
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

import org.jspecify.annotations.Nullable;

/** A scroll of one spell. Its name is the spell's; learning consumes it. */
public final class SpellScrollItem extends Item {
    public SpellScrollItem(Properties properties) {
        super(properties);
    }

    /**
     * Null when the stack has no id component or its id matches no spell.
     */
    public static @Nullable Spell spell(ItemStack stack) {
        return Spell.byId(stack.get(ArcaneRegistry.SPELL.get()));
    }

    public static ItemStack of(Spell spell) {
        ItemStack stack = new ItemStack(ArcaneRegistry.SPELL_SCROLL.get());
        stack.set(ArcaneRegistry.SPELL.get(), spell.id);
        return stack;
    }

    @Override
    public Component getName(ItemStack stack) {
        Spell spell = spell(stack);
        // With a spell, the name wraps the spell's translated name; without one, it is the item's
        // default name.
        return spell == null ? super.getName(stack)
                : Component.translatable("item.differential.spell_scroll.of", Component.translatable(spell.nameKey()));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        @Nullable Spell spell = spell(stack);
        // A scroll without a resolvable spell fails and is kept.
        if (spell == null) return InteractionResult.FAIL;
        // Only the server side learns; the client falls through to SUCCESS without changing
        // anything.
        if (player instanceof ServerPlayer serverPlayer) {
            ArcanaData data = serverPlayer.getData(ArcaneRegistry.ARCANA.get());
            // When learn returns false, the scroll is not consumed and the player is told the
            // spell is already known.
            if (!data.learn(spell)) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.differential.spell.already_known",
                        Component.translatable(spell.nameKey())));
                return InteractionResult.FAIL;
            }
            // Consumed only after learn succeeded, so a failed attempt never costs a scroll.
            stack.consume(1, serverPlayer);
            level.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1f, 1.2f);
            serverPlayer.sendSystemMessage(
                    Component.translatable("message.differential.spell.learned", Component.translatable(spell.nameKey()))
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            // Runs after the spell is added, so the data passed to sync includes it.
            ArcaneEvents.sync(serverPlayer, data, true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        Spell spell = spell(stack);
        if (spell == null) return;
        // The school key is the lower-cased enum name, e.g. school.differential.ignis, and the
        // cooldown shows in seconds, so 60 ticks reads 3.0.
        out.accept(Component.translatable("school.differential." + spell.school.name().toLowerCase())
                .withStyle(ChatFormatting.DARK_PURPLE).append(Component.literal(" · "))
                .append(Component.translatable("spell.differential.cost", spell.cost, String.format("%.1f", spell.cooldown / 20.0))));
        out.accept(Component.translatable(spell.descriptionKey()).withStyle(ChatFormatting.GRAY));
        out.accept(Component.translatable("item.differential.spell_scroll.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
