package dev.differential.mod.works.factory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A machine recipe. Each input must be met by a distinct slot, each output rolls on its own, and
 * energy is the cost.
 */
public record FactoryRecipe(List<Input> inputs, List<Output> outputs, int energy) {

    /**
     * id is an item id, or an item tag id when it has a leading #. count is the minimum needed in
     * a single slot.
     */
    public record Input(String id, int count) {
        public boolean isTag() {
            return id.startsWith("#");
        }

        public boolean test(ItemStack stack) {
            if (stack.isEmpty()) {
                return false;
            }
            if (isTag()) {
                return stack.is(TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1))));
            }
            return stack.is(item());
        }

        public Item item() {
            // A tag input has no single item and reports AIR. examples() lists the tag's items.
            return isTag() ? Items.AIR : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        }

        public List<ItemStack> examples() {
            List<ItemStack> out = new ArrayList<>();
            if (isTag()) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
                // An unknown or empty tag yields an empty list.
                BuiltInRegistries.ITEM.getTagOrEmpty(tag)
                        .forEach(h -> out.add(new ItemStack(h, count)));
            } else {
                out.add(new ItemStack(item(), count));
            }
            return out;
        }
    }

    /**
     * An output with its chance of being produced; a {@code chance} of 1 or more always produces it.
     */
    public record Output(ItemStack stack, float chance) {
        /** Rolls the output: returns {@link ItemStack#EMPTY} when the die fails, otherwise a copy. */
        public ItemStack roll(RandomSource random) {
            // A chance of 1 or more skips the random draw entirely.
            if (chance >= 1f || random.nextFloat() < chance) {
                return stack.copy();
            }
            return ItemStack.EMPTY;
        }
    }

    /** Does the given input slots (one entry per slot) satisfy this recipe? */
    public boolean matches(List<ItemStack> slots) {
        // Greedy first fit: each input claims the first unused slot that satisfies it, with no
        // backtracking. With inputs [#tag, item] and slot 0 fitting both but slot 1 fitting only
        // the tag, the tag takes slot 0 and the match fails. Empty slots never match, and extra
        // filled slots are ignored.
        boolean[] used = new boolean[slots.size()];
        outer:
        for (Input in : inputs) {
            for (int i = 0; i < slots.size(); i++) {
                if (!used[i] && in.test(slots.get(i)) && slots.get(i).getCount() >= in.count()) {
                    used[i] = true;
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    /** Does this recipe accept the stack as any one of its inputs (for slot filtering)? */
    public boolean uses(ItemStack stack) {
        for (Input in : inputs) {
            if (in.test(stack)) {
                return true;
            }
        }
        return false;
    }

    /** Builder helpers. A leading {@code #} marks an item tag; ids without a namespace get {@code differential:}. */
    public static Input in(String id) {
        return new Input(qualify(id), 1);
    }

    public static Input in(String id, int count) {
        return new Input(qualify(id), count);
    }

    public static Output out(ItemStack stack) {
        return new Output(stack, 1f);
    }

    public static Output out(ItemStack stack, float chance) {
        return new Output(stack, chance);
    }

    static String qualify(String id) {
        if (id.startsWith("#")) {
            // Any colon counts as a namespace. "slag" becomes "differential:slag", "#foo" becomes
            // "#differential:foo", and "#c:ingots/nickel" stays as it is.
            return id.contains(":") ? id : "#differential:" + id.substring(1);
        }
        return id.contains(":") ? id : "differential:" + id;
    }

    /** An item stack from an id in either namespace. */
    public static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(qualify(id)));
        return new ItemStack(item, count);
    }
}
