/*
 * Implements spellcasting focus items and the data components that describe a forged focus. Each
 * item carries a Type whose multipliers scale it, while rank and gem school are stored per stack
 * through ArcaneRegistry components. applyParts writes those components along with matching rarity
 * and tint, and rank and gem read them back with defaults. On the server, use hands casting to
 * SpellCaster and then wears the focus down; the tooltip shows the rank, a power multiplier and
 * any gem affinity.
 */
package dev.differential.mod.arcane;

import dev.differential.core.arcane.Arcana;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/** A spellcasting focus; its type scales power, cost and cooldown. */
public final class FocusItem extends Item {
    public enum Type {
        WAND(0.0, 0.85, 0.80),
        STAFF(0.25, 1.00, 1.10),
        SPELLBLADE(0.0, 1.00, 1.00),
        SCEPTER(0.10, 0.90, 0.75),
        GREATSTAFF(0.45, 1.25, 1.30),
        /** Huge power bonus with no cost or cooldown. */
        CREATIVE(9.0, 0.0, 0.0);

        /**
         * Added to 1 to form the type's power factor. For example, GREATSTAFF gives 1.45.
         */
        public final double powerBonus;
        public final double costMultiplier;
        public final double cooldownMultiplier;

        Type(double powerBonus, double costMultiplier, double cooldownMultiplier) {
            this.powerBonus = powerBonus;
            this.costMultiplier = costMultiplier;
            this.cooldownMultiplier = cooldownMultiplier;
        }
    }

    private final Type type;

    public FocusItem(Properties properties, Type type) {
        super(properties);
        this.type = type;
    }

    public Type type() {
        return type;
    }

    /**
     * Reads the stored rank ordinal, defaulting to 0. Values outside the enum are clamped to the
     * first or last rank.
     */
    public static Arcana.Rank rank(ItemStack stack) {
        int r = stack.getOrDefault(ArcaneRegistry.RANK.get(), 0);
        return Arcana.Rank.values()[Math.max(0, Math.min(Arcana.Rank.values().length - 1, r))];
    }

    /**
     * Gem school of the stack, or "none" if no gem component is set.
     */
    public static String gem(ItemStack stack) {
        return stack.getOrDefault(ArcaneRegistry.GEM.get(), "none");
    }

    /** Tint colour for a gem's school. */
    public static int gemColor(String school) {
        // Any school not listed, including "none", falls back to the default tint.
        return switch (school) {
            case "ignis" -> 0xFF7A2A;
            case "aqua" -> 0x3F8FE0;
            case "terra" -> 0xC09050;
            case "ventus" -> 0xE8F0F8;
            case "vita" -> 0x5CD04A;
            case "umbra" -> 0x8A4AD0;
            case "lux" -> 0xFFE070;
            case "glacies" -> 0x9FE4FF;
            case "aether" -> 0xE0A0FF;
            default -> 0xF0F0F0;
        };
    }

    /**
     * Writes rank, gem school, rarity and tint onto the given stack and returns that same stack.
     */
    public static ItemStack applyParts(ItemStack s, int rank, String gem) {
        s.set(ArcaneRegistry.RANK.get(), rank);
        s.set(ArcaneRegistry.GEM.get(), gem);
        // Rarity follows the rank.
        s.set(DataComponents.RARITY,
                rank <= 0 ? Rarity.COMMON : rank == 1 ? Rarity.UNCOMMON : rank == 2 ? Rarity.RARE : Rarity.EPIC);
        // Gem colour passed to the item model as a tint value.
        s.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of(), List.of(), List.of(),
                        List.of(gemColor(gem))));
        return s;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Casting happens only on the server; on the client this falls through and returns
        // SUCCESS.
        if (player instanceof ServerPlayer sp) {
            // A failed cast returns FAIL and skips the durability cost.
            if (!SpellCaster.cast(sp, stack, this)) return InteractionResult.FAIL;
            // Durability drops by one per successful cast, except in creative build mode and for
            // SPELLBLADE and CREATIVE foci.
            if (!sp.getAbilities().instabuild && type != Type.SPELLBLADE && type != Type.CREATIVE) {
                stack.hurtAndBreak(1, sp, hand);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        Arcana.Rank rank = rank(stack);
        ChatFormatting colour = switch (rank) {
            case COMMON -> ChatFormatting.GRAY;
            case UNCOMMON -> ChatFormatting.GREEN;
            case RARE -> ChatFormatting.AQUA;
            case EPIC -> ChatFormatting.LIGHT_PURPLE;
            case LEGENDARY -> ChatFormatting.GOLD;
        };
        out.accept(Component.translatable("rank.differential." + rank.name().toLowerCase())
                .withStyle(colour)
                .append(Component.literal(String.format(" · ×%.2f", rank.focusMultiplier * (1 + type.powerBonus)))
                        .withStyle(ChatFormatting.GRAY)));
        String gem = gem(stack);
        if (!"none".equals(gem)) {
            out.accept(Component.translatable("focus.differential.affinity",
                    Component.translatable("school.differential." + gem)).withStyle(ChatFormatting.DARK_PURPLE));
        }
        out.accept(Component.translatable("focus.differential.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
