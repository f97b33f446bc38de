// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem (not the real class): a shovel of a tool material.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class ShovelItem extends Item {
    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/shovel")),
                attackDamage, attackSpeed));
    }
}
