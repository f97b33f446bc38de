// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor (not the real interface): a server-side level
// accessor, which can name its ServerLevel.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
