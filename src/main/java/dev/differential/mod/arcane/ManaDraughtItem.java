/*
 * Adds mana to a server player when the draught is finished, then runs the normal item finish.
 */
package dev.differential.mod.arcane;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mana Draught: restores a fixed amount of mana to the server player who finishes drinking it.
 */
public final class ManaDraughtItem extends Item {
    public static final double RESTORE = 60;

    public ManaDraughtItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only server players are restored and synced; on the client or for other entities only
        // the superclass behaviour runs.
        if (entity instanceof ServerPlayer sp) {
            ArcanaData data = sp.getData(ArcaneRegistry.ARCANA.get());
            data.pool().restore(RESTORE);
            // Sends the updated data to the player right after the restore.
            ArcaneEvents.sync(sp, data, true);
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
