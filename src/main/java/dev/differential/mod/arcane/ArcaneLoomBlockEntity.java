/*
 * Block entity for a loom that holds infused string, up to 16, and one trim item, and weaves the
 * selected pattern into an arcane garment. Players cycle the pattern, insert material, then weave.
 * Weaving takes the pattern's string and trim if enough is in, and otherwise hands everything
 * back. The contents are saved and loaded, and dropped as items when the block is removed.
 */
package dev.differential.mod.arcane;

import dev.differential.mod.Differential;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The arcane loom: holds infused string and an optional trim, and weaves the
 * selected pattern into a garment once enough material is in.
 */
public final class ArcaneLoomBlockEntity extends BlockEntity {

    /**
     * Each pattern has a string count, an optional required trim and a result. Suppliers resolve
     * registry items only when used.
     */
    public enum Pattern {
        HOOD(5, null, () -> ArcaneRegistry.ARCANE_HOOD.get()),
        ROBE(8, () -> Differential.INFUSED_GOLD.get(), () -> ArcaneRegistry.ARCANE_ROBE.get()),
        SKIRT(7, null, () -> ArcaneRegistry.ARCANE_SKIRT.get()),
        SLIPPERS(4, () -> Differential.INFUSED_LEATHER.get(), () -> ArcaneRegistry.ARCANE_SLIPPERS.get());

        public final int string;
        public final @Nullable Supplier<Item> trim;
        public final Supplier<Item> result;

        Pattern(int string, @Nullable Supplier<Item> trim, Supplier<Item> result) {
            this.string = string;
            this.trim = trim;
            this.result = result;
        }
    }

    /**
     * ROBE is ordinal 1, the same default that loading falls back to.
     */
    private Pattern pattern = Pattern.ROBE;
    private int string;
    private ItemStack trim = ItemStack.EMPTY;

    public ArcaneLoomBlockEntity(BlockPos pos, BlockState state) {
        super(ArcaneRegistry.ARCANE_LOOM_BLOCK_ENTITY.get(), pos, state);
    }

    public Pattern pattern() {
        return pattern;
    }

    /**
     * If a pattern needs no trim, any trim in the loom is ignored and stays in place.
     */
    private boolean ready() {
        return string >= pattern.string
                && (pattern.trim == null || trim.is(pattern.trim.get()));
    }

    /**
     * Selects the next pattern and shows what it needs.
     */
    void cyclePattern(Player player) {
        // The pattern wraps around, so from SLIPPERS the next one is HOOD.
        pattern = Pattern.values()[(pattern.ordinal() + 1) % Pattern.values().length];
        player.sendOverlayMessage(needs());
        setChanged();
    }

    private Component needs() {
        Component garment = Component.translatable("loom.differential.pattern."
                + pattern.name().toLowerCase());
        // The message shows current and required string. Trim patterns also get the trim's name
        // and a check or cross mark.
        return pattern.trim == null
                ? Component.translatable("message.differential.loom.needs",
                        garment, string, pattern.string)
                : Component.translatable("message.differential.loom.needs_trim",
                        garment, string, pattern.string,
                        Component.translatable(pattern.trim.get().getDescriptionId()),
                        trim.is(pattern.trim.get()) ? "✔" : "✘");
    }

    /**
     * Insert the held material. Returns whether anything was taken. Only infused
     * string and the two trims are accepted.
     */
    boolean insert(ItemStack held, Player player) {
        if (held.is(Differential.INFUSED_STRING.get())) {
            // At most 16 string is held. With 12 inside and 10 in hand, only 4 move, and a full
            // loom returns false.
            int moved = Math.min(16 - string, held.getCount());
            if (moved <= 0) return false;
            string += moved;
            held.consume(moved, player);
        } else if (held.is(Differential.INFUSED_GOLD.get())
                || held.is(Differential.INFUSED_LEATHER.get())) {
            // Holds one trim at a time.
            if (!trim.isEmpty()) return false;
            // A single-item copy is taken before consume() shrinks the held stack.
            trim = held.copyWithCount(1);
            held.consume(1, player);
        } else {
            return false;
        }
        player.sendOverlayMessage(needs());
        setChanged();
        return true;
    }

    /**
     * Weave the garment, or hand back what was inserted so far.
     */
    void weaveOrTake(Player player) {
        if (ready()) {
            // Leftover string stays, so 16 string woven into a robe (8) leaves 8. A trim is used
            // only if the pattern needs one.
            string -= pattern.string;
            if (pattern.trim != null) trim = ItemStack.EMPTY;
            player.getInventory().placeItemBackInInventory(new ItemStack(pattern.result.get()));
            if (level != null) {
                level.playSound(null, worldPosition, SoundEvents.UI_LOOM_TAKE_RESULT,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            }
        } else if (string > 0 || !trim.isEmpty()) {
            if (string > 0) {
                player.getInventory().placeItemBackInInventory(
                        new ItemStack(Differential.INFUSED_STRING.get(), string));
            }
            if (!trim.isEmpty()) {
                player.getInventory().placeItemBackInInventory(trim);
            }
            string = 0;
            trim = ItemStack.EMPTY;
        } else {
            // An empty loom only repeats what the pattern needs.
            player.sendOverlayMessage(needs());
        }
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Items drop only if the entity has a level. Otherwise the contents are kept as they are.
        if (level == null) return;
        if (string > 0) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(),
                    new ItemStack(Differential.INFUSED_STRING.get(), string));
        }
        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), trim);
        // Contents are cleared after dropping, so the entity no longer holds what is now on the
        // ground.
        string = 0;
        trim = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("pattern", pattern.ordinal());
        out.putInt("string", string);
        out.store("trim", ItemStack.OPTIONAL_CODEC, trim);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // floorMod keeps any saved ordinal in range, so 5 becomes 1 (ROBE) with four patterns. A
        // missing value defaults to ROBE.
        pattern = Pattern.values()[Math.floorMod(in.getIntOr("pattern", 1),
                Pattern.values().length)];
        // Saved string is clamped to 0 to 16, the same limit insert() enforces.
        string = Math.max(0, Math.min(16, in.getIntOr("string", 0)));
        trim = in.read("trim", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }
}
