// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (not the real class): a FriendlyByteBuf that
// also carries the registries (for codecs of registry values).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }
}
