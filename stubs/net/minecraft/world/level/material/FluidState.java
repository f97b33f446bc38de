// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (not the real class): the fluid in a block
// space: which fluid, and whether it is a source.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return source && !isEmpty(); }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }

    @Override
    public String toString() { return (isEmpty() ? "empty" : source ? "source " : "flowing ") + (isEmpty() ? "" : fluid); }
}
