// Stand-in for Minecraft's net.minecraft.world.item.consume_effects.ConsumeEffect (not the real interface): what
// consuming an item does to the consumer.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface ConsumeEffect {
    boolean apply(Level level, ItemStack stack, LivingEntity entity);
}
