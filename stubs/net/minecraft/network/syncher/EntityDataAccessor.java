// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (not the real record): the id of one
// synched entity value and its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
