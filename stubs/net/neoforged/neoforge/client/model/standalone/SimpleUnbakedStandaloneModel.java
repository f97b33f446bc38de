// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel (not the real class): one model JSON baked into a model part.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.resources.Identifier;

public final class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    private final Identifier model;
    private final Function<Identifier, T> baker;

    public SimpleUnbakedStandaloneModel(Identifier model, Function<Identifier, T> baker) {
        this.model = model;
        this.baker = baker;
    }

    /** Bakes {@code assets/<ns>/models/<path>.json} into a single model part. */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model, id -> new SimpleModelWrapper(id,
                SimpleUnbakedStandaloneModel.class.getClassLoader().getResource(
                        "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json") != null));
    }

    @Override
    public T bake() {
        return baker.apply(model);
    }
}
