// Stand-in for Minecraft's net.minecraft.client.renderer.Sheets (not the real class): the atlas render types.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
    private static final RenderType CUTOUT_BLOCK = new RenderType("cutout_block_sheet", null);

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK;
    }
}
