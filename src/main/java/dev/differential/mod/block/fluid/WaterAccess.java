package dev.differential.mod.block.fluid;

import dev.differential.mod.sim.InstallationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Bucket access to everything that stores water together: pour/draw use the
 * <em>installation-wide</em> free/stocked capacity, spread over the cisterns of the installation,
 * starting with the clicked one.
 */
public final class WaterAccess {
    /** One bucket's worth of liquid. */
    public static final double BUCKET = 1.0;
    /** Slack allowed when checking for a full bucket's room or stock. */
    public static final double TOLERANCE = 0.05;

    private WaterAccess() {}

    /** One cistern per owner in the installation at {@code clicked}, the clicked one first. */
    private static List<CisternBlockEntity> columns(ServerLevel level, BlockPos clicked, boolean pour) {
        // Keyed by owner identity, so cisterns sharing an owner collapse into one entry. The first
        // one seen is kept.
        var byOwner = new IdentityHashMap<CisternBlockEntity, CisternBlockEntity>();
        var mine = level.getBlockEntity(clicked) instanceof CisternBlockEntity c ? c : null;
        var found = InstallationManager.of(level).installationAt(clicked);
        if (found.isPresent()) {
            for (var member : found.get().members()) {
                if (member instanceof CisternBlockEntity column) {
                    byOwner.putIfAbsent(column.owner(), column);
                }
            }
        }
        // Added even when no installation is found, so a lone cistern still takes buckets. If its
        // owner is already present, the stored entry may be another member.
        if (mine != null) {
            byOwner.putIfAbsent(mine.owner(), mine);
        }
        var list = new ArrayList<>(byOwner.values());
        var byHeight = Comparator.comparingInt((CisternBlockEntity c) -> c.getBlockPos().getY());
        // Pouring fills the lowest column first; drawing empties the highest first.
        list.sort(pour ? byHeight : byHeight.reversed());
        // The clicked column leads.
        if (mine != null) {
            // Uses the entry stored for the clicked owner, because that is the object actually in
            // the list.
            list.remove(byOwner.get(mine.owner()));
            list.addFirst(byOwner.get(mine.owner()));
        }
        return list;
    }

    /** Pours one bucket, lowest column first. {@code false} if there's no room. */
    public static boolean pour(ServerLevel level, BlockPos clicked) {
        var cs = columns(level, clicked, true);
        double room = 0;
        for (var c : cs) {
            // Negative room is clamped so an overfull column cannot cancel another column's room.
            room += Math.max(0, c.room());
        }
        // With TOLERANCE 0.05, a total room of 0.96 still accepts the bucket, and the bucket
        // counts as poured.
        if (room < BUCKET - TOLERANCE) {
            return false;
        }
        double left = BUCKET;
        for (var c : cs) {
            // Stops once the remainder is only rounding noise.
            if (left <= 1e-9) {
                break;
            }
            // The amount the column accepted is subtracted, and the rest goes on to the next
            // column.
            left -= c.addSiteWater(left);
        }
        return true;
    }

    /** Draws one bucket's worth, highest column first. {@code false} if there's not enough water. */
    public static boolean draw(ServerLevel level, BlockPos pos) {
        var cs = columns(level, pos, false);
        double stored = 0;
        for (var c : cs) {
            // Negative stock is clamped so it cannot cancel another column's water.
            stored += Math.max(0, c.storedWater());
        }
        if (stored < BUCKET - TOLERANCE) {
            return false;
        }
        double left = BUCKET;
        for (var c : cs) {
            if (left <= 1e-9) {
                break;
            }
            // The amount the column gave up is subtracted, and the rest is taken from the next
            // column.
            left -= c.takeWater(left);
        }
        return true;
    }

    /**
     * The bucket interaction shared by the cistern blocks: water buckets pour, empty
     * buckets draw, everything else passes through ({@code null}). The actual pour/draw runs only on
     * the server; the client always answers {@code SUCCESS}.
     */
    public static @Nullable InteractionResult useBucket(
            ItemStack stack, Level level, BlockPos pos, Player player, InteractionHand hand) {
        boolean fill = stack.is(Items.WATER_BUCKET);
        boolean drain = stack.is(Items.BUCKET);
        if (!fill && !drain) {
            return null;
        }
        if (level instanceof ServerLevel server) {
            // A water bucket pours and an empty bucket draws. On failure the held stack is left
            // untouched.
            if (!(fill ? pour(server, pos) : draw(server, pos))) {
                player.sendOverlayMessage(Component
                        .translatable(fill ? "message.differential.water.no_room" : "message.differential.water.none"));
                return InteractionResult.FAIL;
            }
            // The swapped bucket replaces the held stack or goes to the inventory.
            var result = new ItemStack(fill ? Items.BUCKET : Items.WATER_BUCKET);
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, result));
            level.playSound(
                    null,
                    pos,
                    fill ? SoundEvents.BUCKET_EMPTY : SoundEvents.BUCKET_FILL,
                    SoundSource.BLOCKS,
                    1.0F,
                    1F);
        }
        return InteractionResult.SUCCESS;
    }
}
