// Stand-in for NeoForge's net.neoforged.neoforge.transfer.item.ItemResource (not the real class): an item with its
// data components, without a count.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;
import org.jspecify.annotations.Nullable;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY, List.of());

    /** One component change made by {@link #with}, replayable onto a stack of the same item. */
    public record Edit<D>(DataComponentType<D> type, D value) {
        public void applyTo(ItemStack stack) {
            stack.set(type, value);
        }
    }

    private final ItemStack prototype;
    private final List<Edit<?>> edits;

    private ItemResource(ItemStack prototype, List<Edit<?>> edits) {
        this.prototype = prototype;
        this.edits = edits;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1), List.of());
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public <D> @Nullable D get(DataComponentType<? extends D> type) {
        return prototype.get(type);
    }

    /** The same item with one component set. */
    public <D> ItemResource with(DataComponentType<D> type, D value) {
        ItemStack copy = prototype.copy();
        copy.set(type, value);
        List<Edit<?>> more = new ArrayList<>(edits);
        more.add(new Edit<>(type, value));
        return new ItemResource(copy, List.copyOf(more));
    }

    /** The component changes this resource has over the stack it was taken from. */
    public List<Edit<?>> edits() {
        return edits;
    }

    public ItemStack toStack(int count) {
        return isEmpty() ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    public boolean matches(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(prototype, stack);
    }

    @Override
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource r && (r.isEmpty() ? isEmpty() : r.matches(prototype));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : System.identityHashCode(getItem());
    }

    @Override
    public String toString() {
        return "ItemResource[" + prototype + "]";
    }
}
