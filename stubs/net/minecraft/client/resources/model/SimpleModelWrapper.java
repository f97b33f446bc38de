// Stand-in for Minecraft's net.minecraft.client.resources.model.SimpleModelWrapper (not the real class): a baked model part known by its model id.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** {@code found}: whether the model JSON was on the classpath (the game would bake the missing model otherwise). */
public record SimpleModelWrapper(Identifier modelId, boolean found) implements BlockStateModelPart {
}
