package dev.differential.mod.works.gear;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * One piece of the exoframe, powered armour. Worn in its own slot and charged, each piece takes up
 * {@link #ABSORB} of a blow that armour can stop, paying {@link #ENERGY_PER_POINT} for each point it takes.
 * Uncharged, it is plain armour.
 */
public final class ExoframeItem extends Item implements Charge.Powered {
    public static final int CAPACITY = 60_000;
    /** Share of a blow each powered piece takes. */
    public static final float ABSORB = 0.10F;
    /** Joules per point of damage taken up. */
    public static final int ENERGY_PER_POINT = 250;

    private final EquipmentSlot slot;

    public ExoframeItem(Item.Properties properties, EquipmentSlot slot) {
        super(properties);
        this.slot = slot;
    }

    public EquipmentSlot slot() {
        return slot;
    }

    @Override
    public int capacity() {
        return CAPACITY;
    }

    /** Hooks the pieces' damage absorption on the game bus. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ExoframeItem::onIncoming);
    }

    private static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        if (wearer.level().isClientSide() || event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) return;
        float blow = event.getAmount();
        float taken = 0F;
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack stack = wearer.getItemBySlot(s);
            if (!(stack.getItem() instanceof ExoframeItem piece) || piece.slot != s) continue;
            float share = blow * ABSORB;
            if (Charge.spend(stack, (int) Math.ceil(share * ENERGY_PER_POINT))) taken += share;
        }
        if (taken > 0F) event.setAmount(blow - taken);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return Charge.barWidth(stack, CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return Charge.barColor();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        Charge.tooltip(stack, CAPACITY, out);
    }
}
