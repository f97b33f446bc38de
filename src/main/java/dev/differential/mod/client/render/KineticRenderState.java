package dev.differential.mod.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

/** Shared snapshot for every kinetic renderer: rotation plus whatever extra each type needs. */
public final class KineticRenderState extends BlockEntityRenderState {
    public float angle;
    public float speed;
    public double time;
    public Direction facing = Direction.NORTH;
    public Direction.Axis axis = Direction.Axis.Y;
    /**
     * Only renderers whose extract hook writes these fields change them. All others keep these
     * defaults.
     */
    public float stroke;
    public int connections;
    public boolean variant;
    public final ItemStackRenderState item = new ItemStackRenderState();
}
