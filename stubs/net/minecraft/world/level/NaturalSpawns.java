// Part of the host stand-in (not a Minecraft type): natural spawning at its plainest. Now and then, near a player,
// a column is picked; an entry of that spot's biome's spawners is picked by weight, and a group of its size is put
// at the height of its placement's heightmap, each creature only where its placement type and spawn rule allow,
// no nearer a player than 24 blocks and with room for its box. The placements are those the mods registered.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import org.jspecify.annotations.Nullable;

public final class NaturalSpawns {
    /** The spawn placements the mods registered, by entity type. */
    public static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> PLACEMENTS = new HashMap<>();
    /** Ticks between two spawning rounds. */
    public static final int PERIOD = 20;
    /** How far from the player (in x and z) a spawn column may be. */
    private static final int RANGE = 32;
    /** No creature spawns nearer a player than this. */
    private static final double NEAREST = 24.0;

    /** One round near the player: a column within range, an entry of its biome's spawners and a group of it there. */
    public static void spawnNear(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        BlockPos at = player.blockPosition();
        int x = at.getX() + random.nextInt(2 * RANGE + 1) - RANGE;
        int z = at.getZ() + random.nextInt(2 * RANGE + 1) - RANGE;
        Biome.Spawner entry = pick(level.getBiome(new BlockPos(x, at.getY(), z)).value().spawners(), random);
        if (entry == null) return;
        int count = entry.minCount() + random.nextInt(entry.maxCount() - entry.minCount() + 1);
        for (int i = 0; i < count; i++) {
            spawn(level, entry.type(), x, z, random);
            x += random.nextInt(6) - random.nextInt(6);
            z += random.nextInt(6) - random.nextInt(6);
        }
    }

    private static Biome.@Nullable Spawner pick(List<Biome.Spawner> spawners, RandomSource random) {
        int total = 0;
        for (Biome.Spawner s : spawners) total += s.weight();
        if (total <= 0) return null;
        int roll = random.nextInt(total);
        for (Biome.Spawner s : spawners) {
            roll -= s.weight();
            if (roll < 0) return s;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> void spawn(ServerLevel level, EntityType<T> type, int x, int z, RandomSource random) {
        RegisterSpawnPlacementsEvent.Placement<T> placement = (RegisterSpawnPlacementsEvent.Placement<T>) PLACEMENTS.get(type);
        if (placement == null) return;
        BlockPos pos = level.getHeightmapPos(placement.heightmap(), new BlockPos(x, 0, z));
        double px = pos.getX() + 0.5, pz = pos.getZ() + 0.5;
        if (!level.getEntitiesOfClass(Player.class, type.getSpawnAABB(px, pos.getY(), pz).inflate(NEAREST),
                p -> p.distanceToSqr(px, pos.getY(), pz) < NEAREST * NEAREST).isEmpty()) return;
        if (!placement.placementType().isSpawnPositionOk(level, pos, type)) return;
        if (!placement.predicate().test(type, level, EntitySpawnReason.NATURAL, pos, random)) return;
        if (!level.noCollision(type.getSpawnAABB(px, pos.getY(), pz))) return;
        T entity = type.create(level, EntitySpawnReason.NATURAL);
        if (entity == null) return;
        entity.snapTo(px, pos.getY(), pz, random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
        level.addFreshEntity(entity);
    }
}
