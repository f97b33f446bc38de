package dev.differential.mod.world;

import com.mojang.serialization.MapCodec;

import dev.differential.mod.block.PlateBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The rift gate. Right-click to transit:
 * <ul>
 *   <li><b>Surface to rift</b>: the gate only opens with at least
 *       {@link #REQUIRED_DIFFERENCE} of temperature difference between Plates on opposite
 *       faces. Below that it shows the current difference and refuses.</li>
 *   <li><b>Rift to surface</b>: always open.</li>
 * </ul>
 * Arrival is at the surface of the same column in the target world, with a pad laid if the
 * ground is missing; on entering the rift a return gate is placed unless one is nearby.
 */
public final class RiftGateBlock extends Block {

    public static final MapCodec<RiftGateBlock> CODEC = simpleCodec(RiftGateBlock::new);

    /** Temperature difference across the gate's faces needed to open it toward the rift. */
    public static final double REQUIRED_DIFFERENCE = 250.0;

    public RiftGateBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<RiftGateBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final BlockHitResult hit) {
        // On the client this only reports success. All checks, block placement and the teleport
        // run on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // Inside the rift there is no plate check, so the way back always opens.
        final boolean inside = level.dimension() == Thermocline.LEVEL;
        if (!inside) {
            // Plates at 400 and 100 on opposite faces give 300, which meets the 250 needed.
            final double diff = difference(server, pos);
            if (diff < REQUIRED_DIFFERENCE) {
                sp.sendOverlayMessage(Component.translatable(
                        "message.differential.rift.closed",
                        String.format("%.0f", diff),
                        String.format("%.0f", REQUIRED_DIFFERENCE)));
                level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.6f, 1.4f);
                return InteractionResult.FAIL;
            }
        }
        final ServerLevel target = server.getServer()
                .getLevel(inside ? Level.OVERWORLD : Thermocline.LEVEL);
        // With no target level loaded, the gate fails without moving the player.
        if (target == null) {
            return InteractionResult.FAIL;
        }
        final BlockPos dest = arrival(target, pos);
        if (!inside) {
            // The return gate goes down before the teleport, next to the arrival pad.
            placeReturnGate(target, dest);
        }
        level.playSound(null, pos, SoundEvents.PORTAL_TRAVEL, SoundSource.BLOCKS, 0.4f, 1.6f);
        sp.teleport(new TeleportTransition(
                target, Vec3.atBottomCenterOf(dest), Vec3.ZERO,
                sp.getYRot(), sp.getXRot(), TeleportTransition.PLAY_PORTAL_SOUND));
        return InteractionResult.SUCCESS;
    }

    /**
     * The largest temperature difference between Plates on opposite faces of this position,
     * along the three axes. Faces without a readable Plate give no signal.
     */
    public static double difference(final ServerLevel level, final BlockPos pos) {
        double best = 0;
        // One direction per axis is enough, because each is paired with its opposite. With no
        // readable pair the result stays 0, and the gate stays shut.
        for (final var d : new Direction[] {
            Direction.NORTH, Direction.EAST, Direction.UP
        }) {
            final Double a = temperature(level, pos.relative(d));
            final Double b = temperature(level, pos.relative(d.getOpposite()));
            if (a != null && b != null) {
                best = Math.max(best, Math.abs(a - b));
            }
        }
        return best;
    }

    private static Double temperature(final ServerLevel level, final BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof PlateBlockEntity plate) {
            try {
                return plate.node().temperature();
            } catch (IllegalStateException notLoaded) {
                return null;
            }
        }
        return null;
    }

    /**
     * Finds the surface of the same column in the target world, lays a 3x3 polished duskstone
     * pad under it when the ground is air or fluid, and clears two blocks of head room.
     */
    private static BlockPos arrival(final ServerLevel level, final BlockPos from) {
        final int x = from.getX();
        final int z = from.getZ();
        // Loads the column's chunk first so the heightmap reads the actual terrain.
        level.getChunk(x >> 4, z >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // An empty column falls back to y 90.
        if (y <= level.getMinY() + 1) {
            y = 90;
        }
        final BlockPos feet = new BlockPos(x, y, z);
        // A pad, only if the ground below is air or fluid.
        final var below = level.getBlockState(feet.below());
        // Only the block under the feet is tested, but all nine pad blocks are replaced with
        // whatever stood there.
        if (below.isAir() || !below.getFluidState().isEmpty()) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    level.setBlockAndUpdate(feet.offset(dx, -1, dz), Thermocline.DUSKSTONE.polished().get().defaultBlockState());
                }
            }
        }
        // Clears the feet and head blocks, but only if they have collision, and without drops.
        for (int dy = 0; dy < 2; dy++) {
            if (!level.getBlockState(feet.above(dy)).getCollisionShape(level, feet.above(dy)).isEmpty()) {
                level.destroyBlock(feet.above(dy), false);
            }
        }
        return feet;
    }

    /** Plants a return gate beside the arrival pad, if there isn't one nearby to use. */
    private static void placeReturnGate(final ServerLevel level, final BlockPos feet) {
        // Searches a 13 by 7 by 13 box around the arrival for any existing gate.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-6, -3, -6), feet.offset(6, 3, 6))) {
            if (level.getBlockState(p).getBlock() instanceof RiftGateBlock) {
                return; // one's already in reach
            }
        }
        // Two blocks east at feet level. Whatever occupies that spot is overwritten by the gate.
        final BlockPos gate = feet.east(2);
        if (level.getBlockState(gate.below()).isAir() || !level.getBlockState(gate.below()).getFluidState().isEmpty()) {
            level.setBlockAndUpdate(gate.below(), Thermocline.DUSKSTONE.polished().get().defaultBlockState());
        }
        level.setBlockAndUpdate(gate, Thermocline.RIFT_GATE.get().defaultBlockState());
    }

    @Override
    public void animateTick(
            final BlockState state, final Level level, final BlockPos pos, final RandomSource random) {
        // Portal motes, with an occasional flame or snowflake.
        for (int i = 0; i < 3; i++) {
            level.addParticle(
                    ParticleTypes.REVERSE_PORTAL,
                    pos.getX() + random.nextDouble(),
                    pos.getY() + 1.0 + random.nextDouble() * 0.6,
                    pos.getZ() + random.nextDouble(),
                    0,
                    0.03,
                    0);
        }
        // About one animation tick in four adds a flame or a snowflake, each equally likely.
        if (random.nextInt(4) == 0) {
            level.addParticle(
                    random.nextBoolean() ? ParticleTypes.FLAME
                            : ParticleTypes.SNOWFLAKE,
                    pos.getX() + 0.5,
                    pos.getY() + 1.1,
                    pos.getZ() + 0.5,
                    (random.nextDouble() - 0.5) * 0.05,
                    0.05,
                    (random.nextDouble() - 0.5) * 0.05);
        }
    }
}
