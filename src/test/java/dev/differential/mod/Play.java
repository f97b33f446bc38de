package dev.differential.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import dev.differential.mod.works.WorksBuilding;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import java.util.List;

/** Test helper: drives the host booted by the launcher the way a player plays, placing, clicking, ticking and reading back. */
public final class Play {
    /**
     * Static counters, never reset, so every site and every player name stays distinct across all
     * tests in one run.
     */
    private static int sites;
    private static int players;

    private Play() {
    }

    public static Launcher host() {
        return Launcher.boot();
    }

    public static ServerLevel level() {
        return host().overworld;
    }

    /** A fresh site of the overworld, far from the others: a floor of tin sheet metal (a plain mod block; the stand-in holds no stone) 17 x 17 at y 63; its centre above the floor is returned. */
    public static BlockPos site() {
        // Pre-increment, so the first site is at x 2000 and sites lie 2000 apart along x. The 17 x
        // 17 floors never meet: the third centre is (6000, 64, 2000), with floor x from 5992 to
        // 6008.
        BlockPos centre = new BlockPos(2000 * ++sites, 64, 2000);
        for (int dx = -8; dx <= 8; dx++) {
            // Flag 3 updates neighbours and sends the change to clients, as a normal block change
            // does.
            for (int dz = -8; dz <= 8; dz++) level().setBlock(centre.offset(dx, -1, dz), WorksBuilding.TIN_SHEET_METAL.get().defaultBlockState(), 3);
        }
        return centre;
    }

    /** A newly joined survival player at that spot, with an empty inventory and no messages read yet. */
    public static ServerPlayer player(BlockPos at) {
        // Gives names Player1, Player2 and so on, one per login in the run.
        ServerPlayer p = host().login("Player" + ++players);
        p.getInventory().clearContent();
        // The 0.5 offsets stand the player in the middle of the block, on top of the floor.
        p.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Cleared so that chat and overlay only report what comes after the join.
        p.getSystemMessages().clear();
        p.getOverlayMessages().clear();
        return p;
    }

    /** Uses the stack (put in the main hand) on a face of the block at pos, as a right click does. */
    public static InteractionResult useOn(ServerPlayer p, BlockPos pos, Direction face, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Hits the middle of the chosen face: for pos (0, 64, 0) and UP, the point is (0.5, 65.0,
        // 0.5).
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        return p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND, hit);
    }

    /** A right click on the top face of the block at pos with whatever is in hand (an empty hand for EMPTY). */
    public static InteractionResult click(ServerPlayer p, BlockPos pos, ItemStack stack) {
        return useOn(p, pos, Direction.UP, stack);
    }

    /** Places the item's block at pos by clicking the top face of the block below it, as a player places it. */
    public static InteractionResult place(ServerPlayer p, BlockPos pos, ItemLike item) {
        // Clicks the block below, so that block must take a placement; on a site, y 64 sits on the
        // floor.
        return useOn(p, pos.below(), Direction.UP, new ItemStack(item));
    }

    /** Uses the stack (put in the main hand) in the air. */
    public static InteractionResult use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
    }

    public static void tick(int ticks) {
        host().tick(ticks);
    }

    /** The last chat line the player got, as text ("" when none). */
    public static String chat(ServerPlayer p) {
        List<Component> lines = p.getSystemMessages();
        return lines.isEmpty() ? "" : lines.getLast().getString();
    }

    /** The last overlay (action bar) line the player got, as text ("" when none). */
    public static String overlay(ServerPlayer p) {
        List<Component> lines = p.getOverlayMessages();
        return lines.isEmpty() ? "" : lines.getLast().getString();
    }

    /** How the given translation reads with these arguments, so tests compare text and not keys. */
    public static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
