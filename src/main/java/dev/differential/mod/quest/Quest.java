/*
 * Describes one quest: its place on a chapter page, its icon, the ids of its prerequisites, one
 * task, its rewards and its xp. Item ids are turned into stacks through stack(), which shows a
 * "#tag" as a book, builds a spell scroll for "scroll:<spell>", and shows a barrier for any id it
 * cannot resolve. Ids without a namespace fall into "differential" through rl(). taskText() picks
 * a translatable line from the task's kind, filling in item, entity or dimension names through the
 * same helpers.
 */
package dev.differential.mod.quest;

import dev.differential.mod.arcane.Spell;
import dev.differential.mod.arcane.SpellScrollItem;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One node in the progression tree.
 *
 * <p>Task kinds:
 * <ul>
 *   <li>{@code obtain} — hold the listed items.</li>
 *   <li>{@code kill} — kill the given entity.</li>
 *   <li>{@code visit} — reach the given dimension.</li>
 *   <li>{@code spells} — cast-count thresholds.</li>
 * </ul>
 */
public record Quest(
        String id,
        Chapter chapter,
        int col,
        int row,
        // An item id, "#tag" or "scroll:<spell>"; resolved through stack().
        String icon,
        // Ids of the quests that must come first.
        List<String> requires,
        Task task,
        List<Reward> rewards,
        int xp) {

    /**
     * Each chapter's icon is an item id resolved through stack(); key() lowercases the constant
     * name, so THERMOCLINE gives "quest.differential.chapter.thermocline".
     */
    public enum Chapter {
        WORKSHOP("hot_plate"),
        WATER("cistern"),
        FOUNDRY("bronze_ingot"),
        FACTORY("assembler"),
        ARCANA("arcane_staff"),
        BOSSES("molten_heart"),
        THERMOCLINE("rift_gate");

        public final String icon;

        Chapter(String icon) {
            this.icon = icon;
        }

        public String key() {
            return "quest.differential.chapter." + name().toLowerCase();
        }

        public ItemStack iconStack() {
            return Quest.stack(icon, 1);
        }
    }

    /** {@code item} is resolved through {@link Quest#stack(String, int)}. */
    public record Reward(
            String item,
            int count) {

        public ItemStack stack() {
            return Quest.stack(item, count);
        }
    }

    public sealed interface Task permits Obtain, Kill, Visit, Spells {
    }

    public record Obtain(
            List<String> items,
            int count) implements Task {
    }

    public record Kill(
            String entity,
            int count) implements Task {
    }

    public record Visit(
            String dimension) implements Task {
    }

    public record Spells(
            int count) implements Task {
    }

    public String titleKey() {
        return "quest.differential." + id;
    }

    public String descKey() {
        return "quest.differential." + id + ".desc";
    }

    public ItemStack iconStack() {
        return stack(icon, 1);
    }

    /** One line describing the task. */
    public Component taskText() {
        return switch (task) {
            // The guarded single-item case must come before the plain Obtain case, or the plain
            // case would dominate it and the switch would not compile; multi-item tasks show only
            // how many items are listed, not the count field.
            case Obtain o when o.items().size() == 1 ->
                    Component.translatable("quest.differential.task.obtain", o.count(),
                            itemName(o.items().getFirst()));
            case Obtain o ->
                    Component.translatable("quest.differential.task.obtain_all", o.items().size());
            case Kill k ->
                    Component.translatable("quest.differential.task.kill", k.count(), entityName(k.entity()));
            case Visit v ->
                    Component.translatable("quest.differential.task.visit",
                            Component.translatable("dimension." + v.dimension().replace(':', '.')));
            case Spells s ->
                    Component.translatable("quest.differential.task.spells", s.count());
        };
    }

    // ---- helpers ----

    static Identifier rl(String id) {
        // Ids that already have a namespace pass through unchanged: "minecraft:bread" stays as it
        // is, while "flywheel" becomes "differential:flywheel".
        return Identifier.parse(id.contains(":") ? id : "differential:" + id);
    }

    /** {@code "scroll:<spell>"} is a spell scroll; {@code "#ns:tag"} degrades to a book. */
    public static ItemStack stack(String id, int count) {
        // Tags are checked first, so a "#..." id never reaches the registry lookup below.
        if (id.startsWith("#")) {
            return new ItemStack(Items.BOOK);
        }
        if (id.startsWith("scroll:")) {
            var spell = Spell.byId(id.substring("scroll:".length()));
            // An unknown spell yields a single barrier, whatever count was asked for.
            return spell == null ? new ItemStack(Items.BARRIER)
                   : SpellScrollItem.of(spell).copyWithCount(count);
        }
        var item = BuiltInRegistries.ITEM.getValue(rl(id));
        // AIR means the id is wrong, not that the reward is nothing.
        return item == Items.AIR ? new ItemStack(Items.BARRIER) : new ItemStack(item, count);
    }

    public static boolean isTag(String id) {
        return id.startsWith("#");
    }

    public static TagKey<Item> tag(String id) {
        // Strips the leading '#' before namespacing, so "#differential:foci" gives the item tag
        // differential:foci.
        return TagKey.create(Registries.ITEM, rl(id.substring(1)));
    }

    static Component itemName(String id) {
        // Only the tag's path is used in the key: "#differential:foci" gives
        // "quest.differential.tag.foci".
        return isTag(id)
                ? Component.translatable("quest.differential.tag." + rl(id.substring(1)).getPath())
                : stack(id, 1).getHoverName();
    }

    static Component entityName(String id) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(rl(id));
        return type.getDescription();
    }
}
