package dev.differential.mod.works.device;

import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.electric.GridMember;
import dev.differential.mod.works.electric.GridReport;
import dev.differential.mod.works.electric.PoweredBlockEntity;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A Tesla coil: every {@link #INTERVAL} ticks it zaps the nearest hostile within {@link #RANGE} for
 * {@link #DAMAGE}. Each arc costs {@link #ARC_ENERGY} and the coil won't fire with a redstone signal
 * holding it dark. The arc is drawn with electric spark particles and a lightning impact sound.
 */
public final class TeslaCoilBlockEntity extends PoweredBlockEntity {

    /** Reach of an arc, in blocks. */
    public static final int RANGE = 8;
    /** Energy one arc discharges, joules. */
    public static final int ARC_ENERGY = 4000;
    /** Ticks between arcs. */
    public static final int INTERVAL = 15;
    /** Damage per arc. */
    public static final float DAMAGE = 8f;

    /**
     * Arcs fired since this entity was created, shown in the survey report.
     */
    private int arcs;

    public TeslaCoilBlockEntity(BlockPos pos, BlockState state) {
        super(WorksLogistics.TESLA_BLOCK_ENTITY.get(), pos, state, 24_000, 400, 0);
    }

    @Override
    public GridMember.Role gridRole() {
        return GridMember.Role.SINK;
    }

    @Override
    public void serverTick() {
        // Acts only on ticks divisible by INTERVAL, every 15 ticks (0.75 s). Client levels never
        // fire.
        if (!(level instanceof ServerLevel sl) || (level.getGameTime() % INTERVAL) != 0L) {
            return;
        }
        // Lit means ready to fire: enough for a whole arc and no redstone hold, whether or not a
        // target is in reach.
        boolean charged = power.stored() >= ARC_ENERGY && !level.hasNeighborSignal(worldPosition);
        DeviceBlock.showLit(level, worldPosition, charged);
        if (!charged) {
            return;
        }
        Vec3 top = Vec3.atBottomCenterOf(worldPosition).add(0, 1.6, 0);
        // The inflated box is a cube around the block. The filter trims it to a sphere of RANGE
        // around the arc's top, and the nearest living Enemy by squared distance wins.
        var e = sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(worldPosition).inflate(RANGE),
                x -> x instanceof Enemy && x.isAlive() && x.distanceToSqr(top) <= (double) RANGE * RANGE)
                .stream().min(Comparator.comparingDouble(x -> x.distanceToSqr(top))).orElse(null);
        if (e == null) {
            return;
        }
        // Energy is spent only once a target exists, so a charged coil with nothing to hit costs
        // nothing.
        power.drain(ARC_ENERGY);
        e.hurtServer(sl, sl.damageSources().lightningBolt(), DAMAGE);
        // A jagged zap along the arc - jitter each step for the crackle, and end on a burst on the mob.
        Vec3 to = e.getEyePosition();
        // About four particle steps per block, never fewer than 4. A 5-block arc gives 20 steps
        // and 21 sparks.
        int steps = (int) Math.max(4, top.distanceTo(to) * 4);
        for (int i = 0; i <= steps; i++) {
            // Each point is jittered up to 0.125 blocks per axis.
            Vec3 p = top.lerp(to, i / (double) steps).add(
                    (sl.getRandom().nextDouble() - 0.5) * 0.25,
                    (sl.getRandom().nextDouble() - 0.5) * 0.25,
                    (sl.getRandom().nextDouble() - 0.5) * 0.25);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 12, 0.3, 0.3, 0.3, 0.2);
        level.playSound(null, worldPosition, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.BLOCKS, 0.6f, 1.6f + sl.getRandom().nextFloat() * 0.3f);
        arcs++;
        // Marks the entity dirty after the arc count changes.
        setChanged();
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        out.accept(Component.translatable("message.differential.field_kit.tesla",
                arcs, GridReport.kj(power.stored()), GridReport.kj(power.capacity())));
        GridReport.report(level, worldPosition, out);
    }
}
