package dev.differential.mod.works.gear;

import dev.differential.mod.works.WorksGear;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The power drill: mines pickaxe and shovel blocks fast while it holds a charge, and spends energy on every block
 * it breaks. Used in the air it toggles wide mining, which also breaks the eight blocks around the one mined, in the
 * plane of the mined face, while the charge lasts. Empty, it digs at hand speed.
 */
public final class PowerDrillItem extends Item implements Charge.Powered {
    public static final int CAPACITY = 40_000;
    /** Joules per block broken. */
    public static final int ENERGY_PER_BLOCK = 200;

    /** Set while the drill breaks the blocks around a wide cut, so those breaks do not widen again. */
    private static boolean widening;

    public PowerDrillItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int capacity() {
        return CAPACITY;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Below one block's worth of charge the drill digs at hand speed, so a drill holding 199 J
        // already mines slowly.
        return Charge.has(stack, ENERGY_PER_BLOCK) ? super.getDestroySpeed(stack, state) : 1.0F;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        boolean mined = super.mineBlock(stack, level, state, pos, miner);
        // Only the server pays and widens. Blocks that break instantly cost nothing, and when the
        // spend does not go through, no ring is broken.
        if (level.isClientSide() || state.getDestroySpeed(level, pos) == 0.0F
                || !Charge.spend(stack, ENERGY_PER_BLOCK)) {
            return mined;
        }
        // The ring breaks call mineBlock again through destroyBlock; without this flag each of
        // them would start a ring of its own.
        if (!widening && stack.getOrDefault(WorksGear.WIDE.get(), false) && miner instanceof ServerPlayer player) {
            widen(stack, level, pos, player);
        }
        return mined;
    }

    /** Breaks the ring of eight around {@code center} in the plane of the face the player is mining. */
    private static void widen(ItemStack stack, Level level, BlockPos center, ServerPlayer player) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        // The axis of the hit face picks the plane. With no block hit, it falls back to Y, which
        // puts the ring in the horizontal x/z plane.
        Direction.Axis axis = hit.getType() == HitResult.Type.BLOCK
                ? hit.getDirection().getAxis() : Direction.Axis.Y;
        // The flag is static, so it is shared by every drill. The finally block must clear it, or
        // one thrown break would leave wide mining off for all drills.
        widening = true;
        try {
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    if (a == 0 && b == 0) continue;
                    // Each break pays for itself in mineBlock, so the ring stops as soon as less
                    // than one block's charge is left.
                    if (!Charge.has(stack, ENERGY_PER_BLOCK)) return;
                    BlockPos p = switch (axis) {
                        case X -> center.offset(0, a, b);
                        case Y -> center.offset(a, 0, b);
                        case Z -> center.offset(a, b, 0);
                    };
                    BlockState s = level.getBlockState(p);
                    // Air, unbreakable blocks (negative hardness) and blocks this tool gets no
                    // drops from are left standing.
                    if (s.isAir() || s.getDestroySpeed(level, p) < 0 || !stack.isCorrectToolForDrops(s)) continue;
                    // Breaking as the player fires the usual events and calls mineBlock, which pays for the block.
                    player.gameMode.destroyBlock(p);
                }
            }
        } finally {
            widening = false;
        }
    }

    /** Toggles wide mining. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The toggle runs only on the server. The client still returns SUCCESS, so the use goes
        // through on both sides.
        if (!level.isClientSide()) {
            // A drill without the component counts as off, so the first use turns wide mining on.
            boolean wide = !stack.getOrDefault(WorksGear.WIDE.get(), false);
            stack.set(WorksGear.WIDE.get(), wide);
            player.sendOverlayMessage(Component.translatable(wide
                    ? "message.differential.power_drill.wide_on" : "message.differential.power_drill.wide_off"));
        }
        return InteractionResult.SUCCESS;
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
        if (stack.getOrDefault(WorksGear.WIDE.get(), false)) {
            out.accept(Component.translatable("tooltip.differential.power_drill.wide"));
        }
    }
}
