// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes (not the real class): factories of named render types.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each call returns a new named type, and energySwirl ignores its u and v offsets.
 */
public final class RenderTypes {
    private static final RenderType DRAGON_RAYS = new RenderType("dragon_rays", null);

    public static RenderType dragonRays() {
        return DRAGON_RAYS;
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType energySwirl(Identifier texture, float u, float v) {
        return new RenderType("energy_swirl", texture);
    }
}
