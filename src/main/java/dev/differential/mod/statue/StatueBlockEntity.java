/*
 * Resolves which statue it is from its own block, then every INTERVAL ticks scans a cube around
 * the block for living non-spectator players. Each player found either gets the blessing renewed
 * or has MANA added to their arcana pool.
 */
package dev.differential.mod.statue;

import dev.differential.mod.arcane.ArcanaData;
import dev.differential.mod.arcane.ArcaneRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Server-side, every two seconds, tops up the statue's effect on nearby players, or
 * restores their mana when the statue grants no effect. */
public final class StatueBlockEntity extends BlockEntity {
    public static final int RADIUS = 12;
    private static final int INTERVAL = 40;
    private static final int DURATION = 240;
    private static final double MANA = 3.0;

    public StatueBlockEntity(BlockPos pos, BlockState state) {
        super(Statues.STATUE_BLOCK_ENTITY.get(), pos, state);
    }

    public BossStatue statue() {
        // This falls back to CINDER_WARDEN whenever the current block is not a StatueBlock.
        return getBlockState().getBlock() instanceof StatueBlock block
                ? block.statue() : BossStatue.CINDER_WARDEN;
    }

    void serverTick() {
        // Adding the packed position shifts each statue's phase within the 40-tick cycle, so
        // statues at different positions generally fire on different ticks.
        if (level == null || (level.getGameTime() + worldPosition.asLong()) % INTERVAL != 0) return;
        BossStatue statue = statue();
        // inflate(12) grows the one-block box by 12 on every side, giving a 25-block cube around
        // the statue.
        AABB area = new AABB(worldPosition).inflate(RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, area,
                player -> player.isAlive() && !player.isSpectator())) {
            if (statue.blessing != null) {
                MobEffectInstance has = player.getEffect(statue.blessing);
                // The effect is renewed when it is missing, weaker than the statue's amplifier, or
                // has 160 ticks or less left (240 - 2 × 40). This keeps it topped up while the
                // player stays in range without reapplying it on every pass.
                if (has == null || has.getAmplifier() < statue.amplifier
                        || has.getDuration() <= DURATION - INTERVAL * 2) {
                    // The flags make the effect ambient, hide its particles and show its icon.
                    player.addEffect(new MobEffectInstance(statue.blessing, DURATION,
                            statue.amplifier, true, false, true));
                }
            } else {
                player.getData(ArcaneRegistry.ARCANA.get()).pool().restore(MANA);
            }
        }
    }
}
