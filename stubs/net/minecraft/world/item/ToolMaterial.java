// Stand-in for Minecraft's net.minecraft.world.item.ToolMaterial (not the real record): a tool tier's numbers.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
                           int enchantmentValue, TagKey<Item> repairItems) {

    /** Durability, enchantability and repair tag, as every tool of this material has them. */
    public Item.Properties applyCommonProperties(Item.Properties properties) {
        return properties.durability(durability).enchantable(enchantmentValue).repairable(repairItems);
    }

    /** The mining rules of a tool that mines the given blocks at this material's speed. */
    public Tool toolFor(TagKey<Block> mineable) {
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        return new Tool(List.of(Tool.Rule.deniesDrops(blocks.getOrThrow(incorrectBlocksForDrops)),
                Tool.Rule.minesAndDrops(blocks.getOrThrow(mineable), speed)), 1.0F, 1, true);
    }
}
