/*
 * Spawns the boss type supplied at construction where the player clicks. On the server, useOn
 * checks that the boss's spawn box fits in the block next to the clicked face, creates and
 * finalizes the mob, adds a visual-only lightning bolt and then the boss, announces it and
 * consumes one item; if there is no room or creation fails it returns FAIL and keeps the item.
 */
package dev.differential.mod.boss;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The ritual trigger: right-click a block face to summon the boss in front of it,
 * provided there is room for it there.
 */
public final class SummonItem extends Item {

    /**
     * Resolved on each use rather than at construction.
     */
    private final Supplier<? extends EntityType<? extends Mob>> boss;

    public SummonItem(Properties properties, Supplier<? extends EntityType<? extends Mob>> boss) {
        super(properties);
        this.boss = boss;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level) {
            // The spawn block is the one adjacent to the clicked face, e.g. clicking the top of a
            // block targets the block above it.
            BlockPos spot = context.getClickedPos().relative(context.getClickedFace());
            EntityType<? extends Mob> type = this.boss.get();
            // The box is centred on the block's x and z and starts at its floor, matching where
            // snapTo places the boss.
            if (!level.noCollision(type.getSpawnAABB(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5))) {
                if (context.getPlayer() != null) {
                    context.getPlayer().sendOverlayMessage(Component.translatable("message.differential.summon.no_room"));
                }
                return InteractionResult.FAIL;
            }
            Mob boss = type.create(level, EntitySpawnReason.TRIGGERED);
            if (boss == null) {
                return InteractionResult.FAIL;
            }
            Player player = context.getPlayer();
            boss.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                    player == null ? 0.0F : player.getYRot() + 180.0F, 0.0F);
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.TRIGGERED, null);

            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
            if (bolt != null) {
                bolt.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                // Visual only, so the bolt neither damages nor starts fires.
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }

            level.addFreshEntity(boss);
            level.playSound(null, spot, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0F, 0.9F);
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("message.differential.summon.awakens", boss.getDisplayName()));
            }
            // Reached only after a successful spawn, so a failed attempt keeps the item.
            context.getItemInHand().consume(1, player);
        }
        // On the client nothing is spawned and SUCCESS is returned straight away.
        return InteractionResult.SUCCESS;
    }
}
