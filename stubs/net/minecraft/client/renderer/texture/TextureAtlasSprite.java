// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (not the real class): a sprite known by its id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {
}
