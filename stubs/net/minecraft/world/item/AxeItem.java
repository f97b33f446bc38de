// Stand-in for Minecraft's net.minecraft.world.item.AxeItem (not the real class): a axe of a tool material.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class AxeItem extends Item {
    public AxeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/axe")),
                attackDamage, attackSpeed));
    }

    /** Strips the clicked block: the tool-modification event decides what it becomes (the stand-in knows no vanilla strippables). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Only stripping is asked of the event; the real AxeItem also tries copper scraping and
        // wax removal and plays the matching sound.
        var event = new BlockEvent.BlockToolModificationEvent(context.getLevel(), context.getClickedPos(), state, ItemAbilities.AXE_STRIP, null);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getFinalState() == null) return InteractionResult.PASS;
        if (!context.getLevel().isClientSide()) {
            context.getLevel().setBlock(context.getClickedPos(), event.getFinalState(), Block.UPDATE_ALL_IMMEDIATE);
            if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
        }
        return InteractionResult.SUCCESS;
    }
}
