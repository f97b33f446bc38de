// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState (not the real class): the snapshot of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float deathTime;
    public boolean hasRedOverlay;
}
