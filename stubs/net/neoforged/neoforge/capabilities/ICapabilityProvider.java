// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ICapabilityProvider (not the real interface):
// answers a capability for one object and context, or null.
package net.neoforged.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable T getCapability(O object, C context);
}
