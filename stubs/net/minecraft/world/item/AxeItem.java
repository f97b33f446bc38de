// Stand-in for Minecraft's net.minecraft.world.item.AxeItem (not the real class): a axe of a tool material.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class AxeItem extends Item {
    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/axe")),
                attackDamage, attackSpeed));
    }
}
