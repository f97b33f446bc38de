/*
 * Implements two actions. Using the item casts a 24-block ray: it stops at the first solid block,
 * picks a living entity on that segment, draws a string with sparks, and deals 12 damage plus a
 * pull toward the player. It then applies a 30-tick cooldown and costs 1 durability.
 * Shift-interacting with an eligible hostile calls Puppetry.puppet for 400 ticks and applies a
 * 400-tick cooldown. Both actions set the same per-item cooldown, and the puppet path checks it
 * explicitly, so a recent lash also blocks puppeting. All effects happen on the server only.
 */
package dev.differential.mod.world.sovereign;

import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.SovereignRegistry;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Right-click lashes a string at whatever you look at within 24 blocks: 12 damage and a pull toward
 * you. Shift-right-click on a lesser hostile puppets it for 20 seconds.
 */
public final class StringbinderItem extends Item {

    /** Offset from the player where the string is drawn from. */
    public static final Vec3 HAND = new Vec3(0.35, 1.25, 0.45);

    /**
     * Cooldowns and duration are in ticks: 30 is 1.5 seconds and 400 is 20 seconds at 20 ticks per
     * second.
     */
    public static final int LASH_COOLDOWN = 30;
    public static final int PUPPET_COOLDOWN = 400;
    public static final int PUPPET_TICKS = 400;

    public StringbinderItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // The client reports success without acting; all ray casting, damage and effects run on
        // the server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getLookAngle();
        final Vec3 far = eye.add(look.scale(24));
        // End of the block ray: the first collider hit along the 24-block look line, or the far
        // point if nothing is hit.
        final Vec3 wall = server.clip(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player)).getLocation();
        // The entity search covers only the segment from the eye to that end point, so entities
        // behind a block are not hit. The search box is the player's box swept 24 blocks along the
        // look direction, grown by 1.
        final EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, wall,
                player.getBoundingBox().expandTowards(look.scale(24)).inflate(1),
                e -> e instanceof LivingEntity && e.isAlive() && e != player && !e.isSpectator(),
                eye.distanceToSqr(wall));
        final Entity target = hit == null ? null : hit.getEntity();
        // The string ends at the target's point when an entity is hit, otherwise at the wall
        // point.
        final Vec3 end = target != null ? VfxRay.targetPoint(target, 1.0F) : wall;

        VfxRay.spawn(server, eye, player, HAND, end, target, VfxRay.Style.STRING, 0.12F, 8);
        // Sparks along the string.
        final Vec3 from = VfxRay.anchor(player, HAND, 1.0F);
        final Vec3 d = end.subtract(from);
        // Seventeen sparks at fractions i/16 of the string, including both ends.
        for (int i = 0; i <= 16; i++) {
            final Vec3 p = from.add(d.scale(i / 16.0));
            server.sendParticles(SovereignRegistry.STRING_SPARK.get(), p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.01);
        }
        // The pull is applied only when the 12 damage actually lands.
        if (target instanceof LivingEntity living
                && living.hurtServer(server, player.damageSources().indirectMagic(player, player), 12)) {
            // A unit vector toward the player, scaled by 0.9, plus 0.3 upward; a target due east
            // of the player gets (−0.9, 0.3, 0). Setting hurtMarked makes the new velocity reach
            // clients.
            final Vec3 pull = player.position().subtract(living.position()).normalize().scale(0.9).add(0, 0.3, 0);
            living.setDeltaMovement(pull);
            living.hurtMarked = true;
        }
        server.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0F, 0.7F);
        // Cooldown and durability are spent even when the lash hits nothing.
        player.getCooldowns().addCooldown(stack, LASH_COOLDOWN);
        stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult interactLivingEntity(final ItemStack stack, final Player player,
                                                  final LivingEntity target, final InteractionHand hand) {
        // Without sneaking it returns PASS, so the interaction falls through to normal handling.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        // Only ordinary hostiles can be puppeted: no bosses, no Sovereign allies, nothing over 100 max health.
        if (!(target instanceof Mob mob) || !(target instanceof Enemy)
                || target instanceof DifferentialBoss || Sovereign.isAlly(target)
                || target.getMaxHealth() > 100.0F) {
            player.sendOverlayMessage(Component.translatable("message.differential.stringbinder.resists"));
            return InteractionResult.FAIL;
        }
        // This cooldown is shared with the lash, so a lash within the last 30 ticks also fails
        // here.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // Puppeting, the cooldown and the message happen only on the server; the client still
        // returns SUCCESS.
        if (player.level() instanceof ServerLevel server) {
            Puppetry.puppet(server, mob, PUPPET_TICKS);
            player.getCooldowns().addCooldown(stack, PUPPET_COOLDOWN);
            player.sendOverlayMessage(Component.translatable("message.differential.stringbinder.puppet", target.getDisplayName()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final TooltipDisplay display,
                                final Consumer<Component> out, final TooltipFlag flag) {
        // The tooltip always adds the same two translated lines, regardless of the stack.
        out.accept(Component.translatable("item.differential.stringbinder.lash").withStyle(ChatFormatting.DARK_AQUA));
        out.accept(Component.translatable("item.differential.stringbinder.puppet").withStyle(ChatFormatting.DARK_AQUA));
    }
}
