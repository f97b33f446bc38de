// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementType (not the real interface): where a natural
// spawn of a type may be placed.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public interface SpawnPlacementType {
    boolean isSpawnPositionOk(LevelAccessor level, BlockPos pos, EntityType<?> type);
}
