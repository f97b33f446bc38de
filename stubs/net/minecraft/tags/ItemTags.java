// Stand-in for Minecraft's net.minecraft.tags.ItemTags (not the real class): the vanilla Item tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> FREEZE_IMMUNE_WEARABLES = create("freeze_immune_wearables");
    public static final TagKey<Item> IRON_TOOL_MATERIALS = create("iron_tool_materials");

    public static TagKey<Item> create(Identifier id) {
        return TagKey.create(Registries.ITEM, id);
    }

    private static TagKey<Item> create(String path) {
        return create(Identifier.withDefaultNamespace(path));
    }
}
