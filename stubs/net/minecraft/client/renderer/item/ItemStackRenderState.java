// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState (not the real class): which stack is shown, submitted as one item.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The game's state holds resolved model layers rather than the stack; this stub keeps a copy of
 * the stack and submits it as one item.
 */
public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    public @Nullable ItemDisplayContext displayContext;

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = null;
    }

    void set(ItemStack stack, ItemDisplayContext context) {
        this.stack = stack.copy();
        this.displayContext = context;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) {
        if (!isEmpty()) {
            collector.submitItem(pose, stack, light, overlay, outline);
        }
    }
}
