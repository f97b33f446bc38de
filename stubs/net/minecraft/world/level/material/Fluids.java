// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (not the real class): the vanilla fluids, registered
// under their minecraft: ids, with the vanilla water and lava tags.
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

/**
 * No flowing water or lava, unlike Minecraft's Fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final Fluid WATER = register("water", new Fluid());
    public static final Fluid LAVA = register("lava", new Fluid());

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, List.of(WATER));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, List.of(LAVA));
    }

    private static Fluid register(String id, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
