/*
 * Adds lines to item tooltips from a tooltip event. A lining line from the climate code goes on
 * any item. Only items in the differential namespace then get up to three translated description
 * lines. Gear-set armour also gets a header with the worn piece count and the bonus text. Lines
 * are inserted just after the item name rather than appended.
 */
package dev.differential.mod.client;

import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.GearSet;
import dev.differential.mod.world.Climate;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Item tooltips: the climate lining line, up to three description lines for our own items, and the set bonus when an armour
 * piece belongs to a set.
 */
final class Tooltips {

    private Tooltips() {
    }

    static void onTooltip(ItemTooltipEvent event) {
        Component lining = Climate.liningLine(event.getItemStack());
        if (lining != null) {
            // Index 1 puts the line straight after the name; min keeps the index valid on an empty
            // list.
            event.getToolTip().add(Math.min(1, event.getToolTip().size()), lining);
        }

        Identifier id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        if (!"differential".equals(id.getNamespace())) {
            return;
        }

        List<Component> lines = event.getToolTip();
        // If the lining was added, it already sits at index 1, so the lines inserted here go above
        // it and push it down.
        int at = Math.min(1, lines.size());
        Language language = Language.getInstance();
        // Keys are the path, path.2 and path.3. The loop stops at the first missing key, so a .3
        // line without a .2 line never shows.
        for (int i = 1; i <= 3; i++) {
            String key = "tooltip.differential." + id.getPath() + (i == 1 ? "" : "." + i);
            if (!language.has(key)) {
                break;
            }
            lines.add(at++, Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }

        // The set bonus: which armour matches, and how many pieces you are wearing.
        GearSet set = Gear.setOf(event.getItemStack());
        if (set != null) {
            int worn = 0;
            if (event.getEntity() != null) {
                // Counts the four armour slots holding a piece of this same set, compared by
                // identity; with no entity the count stays 0.
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    if (Gear.setOf(event.getEntity().getItemBySlot(slot)) == set) {
                        worn++;
                    }
                }
            }
            // The header turns gold only when all four pieces are worn.
            lines.add(at++, Component.translatable("set.differential.header",
                    Component.translatable("set.differential." + set.id()), worn)
                    .withStyle(worn == 4 ? ChatFormatting.GOLD : ChatFormatting.DARK_AQUA));
            lines.add(at, Component.translatable("set.differential." + set.id() + ".bonus").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
