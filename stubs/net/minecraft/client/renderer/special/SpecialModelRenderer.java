// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer (not the real interface): a code-drawn item model.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public interface SpecialModelRenderer<T> {
    void getExtents(Consumer<Vector3fc> output);

    /** What the model JSON names; baked into a renderer once the models load. */
    interface Unbaked {
        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    /** What baking may read (nothing the mod uses). */
    interface BakingContext {
    }
}
