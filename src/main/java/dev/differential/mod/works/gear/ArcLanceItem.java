package dev.differential.mod.works.gear;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * The arc lance: an invar sword that discharges into what it strikes. While it holds a charge, each hit spends
 * {@link #ENERGY_PER_HIT} for {@link #ARC_DAMAGE} more damage and a spray of sparks; empty, it is a plain sword.
 */
public final class ArcLanceItem extends Item implements Charge.Powered {
    public static final int CAPACITY = 20_000;
    public static final int ENERGY_PER_HIT = 400;
    public static final float ARC_DAMAGE = 4.0F;

    public ArcLanceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int capacity() {
        return CAPACITY;
    }

    /** The discharge adds to the blow while the lance can pay for it; {@link #postHurtEnemy} pays. */
    @Override
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        return source.getWeaponItem() != null && Charge.has(source.getWeaponItem(), ENERGY_PER_HIT) ? ARC_DAMAGE : 0F;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        super.postHurtEnemy(stack, target, attacker);
        if (!(attacker.level() instanceof ServerLevel level) || !Charge.spend(stack, ENERGY_PER_HIT)) return;
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                target.getX(), target.getY(0.5), target.getZ(), 12, 0.3, 0.4, 0.3, 0.2);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.4F, 1.8F + level.getRandom().nextFloat() * 0.2F);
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
