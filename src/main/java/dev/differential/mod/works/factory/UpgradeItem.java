/*
 * An item that holds a speed or efficiency Type, fixed when it is constructed. FactoryMenu sends
 * any UpgradeItem to the upgrade slots first when it is shift-clicked.
 */
package dev.differential.mod.works.factory;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Insertable factory upgrade, either for speed or for efficiency.
 */
public final class UpgradeItem extends Item {
    public enum Type { SPEED, EFFICIENCY }

    private final Type type;

    public UpgradeItem(Properties properties, Type type) {
        super(properties);
        this.type = type;
    }

    public Type type() {
        return type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // Both types show the same single gray tooltip line, with FactoryBlockEntity.MAX_UPGRADES
        // as its argument.
        out.accept(Component.translatable("tooltip.differential.upgrade.max", FactoryBlockEntity.MAX_UPGRADES)
                .withStyle(ChatFormatting.GRAY));
    }
}
