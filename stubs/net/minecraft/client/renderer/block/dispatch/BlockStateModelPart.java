// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart (not the real interface): a baked model part, known by the model it came from.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.resources.Identifier;

public interface BlockStateModelPart {
    /** The model this part was baked from. */
    Identifier modelId();
}
