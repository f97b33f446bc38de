// Stand-in for Minecraft's net.minecraft.world.level.portal.TeleportTransition (not the real record): where a teleport
// lands and what runs after it.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft's record also has relatives and passenger flags.
 */
public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 PostTeleportTransition postTeleportTransition) {
    /** Playing the portal sound is accepted and dropped. */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity -> { };

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
