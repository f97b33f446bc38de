// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (not the real class): the local difficulty a mob
// is spawned with (passed through to finalizeSpawn; nothing here reads it).
package net.minecraft.world;

public class DifficultyInstance {
}
