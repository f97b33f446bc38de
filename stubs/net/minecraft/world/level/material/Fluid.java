// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (not the real class): a fluid type (empty, water,
// lava), with its default state.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState source;

    protected Fluid() {
        this.source = new FluidState(this, true);
    }

    /** The source state (the still, full fluid). */
    public FluidState defaultFluidState() { return source; }

    public boolean isSame(Fluid other) { return other == this; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
