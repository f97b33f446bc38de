// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes (not the real class): anywhere, or on the
// ground (a block with a collision shape below and none at the spot).
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()
                    && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
}
