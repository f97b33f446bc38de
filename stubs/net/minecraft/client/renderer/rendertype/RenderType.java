// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType (not the real class): a named render type, optionally with a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
