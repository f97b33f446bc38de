// Stand-in for Minecraft's net.minecraft.world.entity.EntityEvent (not the real class): ids of entity events.
package net.minecraft.world.entity;

public final class EntityEvent {
    public static final byte POOF = 60;
}
