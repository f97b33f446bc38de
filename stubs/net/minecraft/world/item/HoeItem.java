// Stand-in for Minecraft's net.minecraft.world.item.HoeItem (not the real class): a hoe of a tool material.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class HoeItem extends Item {
    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/hoe")),
                attackDamage, attackSpeed));
    }
}
