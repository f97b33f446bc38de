/*
 * Runs a heated forge that turns one haft, one metal and one gem into a focus item of the selected
 * pattern. Players fill the slots through insert, switch the pattern with cyclePattern and collect
 * with takeAll. Each simulation step, afterStep advances progress only while all three parts are
 * present, output is empty and the node temperature is at least FORGING_HEAT. When progress
 * reaches FORGING_TIME, forge consumes the parts, rates them with rankOf and stores the finished
 * item in output. Any progress above zero locks the pattern and the part slots, and every field is
 * saved so a half-done forge survives reloads.
 */
package dev.differential.mod.arcane;

import dev.differential.core.arcane.Arcana;
import dev.differential.core.diag.DiagnosticCode;
import dev.differential.mod.block.HeatedMachineBlockEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The arcanist's forge: a crucible that needs <em>real</em> heat plus the three
 * parts (haft + metal + gem) of whichever pattern is selected.
 */
public final class ArcanistForgeBlockEntity extends HeatedMachineBlockEntity {
    /**
     * Minimum node temperature for progress to advance. It is also the threshold for the block's
     * HOT state, whether or not parts are loaded.
     */
    public static final double FORGING_HEAT = 800.0;
    /**
     * Progress needed to finish, counted in the same units as the lastDt added each step.
     */
    public static final double FORGING_TIME = 10.0;

    public enum Pattern { WAND, STAFF, SPELLBLADE, SCEPTER, GREATSTAFF }

    /**
     * Selected output pattern. It is saved by ordinal, so reordering the constants changes what
     * saved forges produce.
     */
    private Pattern pattern = Pattern.WAND;
    private ItemStack haft = ItemStack.EMPTY;
    private ItemStack metal = ItemStack.EMPTY;
    private ItemStack gem = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    /**
     * Accumulated forging time. It is reset to zero only by forge, so once it is positive the
     * inputs stay locked until the item is finished.
     */
    private double progress;

    public ArcanistForgeBlockEntity(BlockPos pos, BlockState state) {
        super(ArcaneRegistry.ARCANIST_FORGE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override protected double heatCapacity() { return 3000.0; }
    @Override protected double insulation() { return 10.0; }

    /**
     * True only when all three part slots are filled and the previous result has been collected.
     */
    private boolean complete() {
        return !haft.isEmpty() && !metal.isEmpty() && !gem.isEmpty() && output.isEmpty();
    }

    @Override public void afterStep() {
        // Cleared every step, so BATCH_COLD is reported only while a loaded forge is actually too
        // cold.
        diagnostics.clear();
        double t = node().temperature();
        boolean hot = t >= FORGING_HEAT;
        if (complete()) {
            if (hot) {
                progress += lastDt;
                // Plays a hammer sound each time progress crosses a multiple of 0.5. For example,
                // going from 0.45 to 0.55 gives (int)1.1 = 1 against (int)0.9 = 0, so the sound
                // plays.
                if (level != null && (int) (progress * 2) != (int) ((progress - lastDt) * 2)) {
                    level.playSound(null, worldPosition, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.4f, 1.4f);
                }
                if (progress >= FORGING_TIME) forge();
            } else {
                diagnostics.report(DiagnosticCode.BATCH_COLD, t);
            }
        }
        // Writes the block state only when HOT differs from the current temperature check, which
        // avoids sending a client update every step.
        if (level != null && getBlockState().getValue(ArcanistForgeBlock.HOT) != hot) {
            level.setBlock(worldPosition, getBlockState().setValue(ArcanistForgeBlock.HOT, hot), Block.UPDATE_CLIENTS);
        }
        setChanged();
    }

    /** Rank from the three parts' tiers. */
    public Arcana.Rank rankOf() {
        // A missing part counts as tier 1.0 in the rank calculation, so rankOf can be shown before
        // the forge is full.
        ForgeParts.Part h = ForgeParts.of(haft), m = ForgeParts.of(metal), g = ForgeParts.of(gem);
        return Arcana.rank(
                h == null ? 1.0 : h.tier(),
                m == null ? 1.0 : m.tier(),
                g == null ? 1.0 : g.tier());
    }

    /**
     * Called only from afterStep once progress reaches FORGING_TIME. The rank and gem school must
     * be read before the parts are cleared below.
     */
    private void forge() {
        Arcana.Rank rank = rankOf();
        ForgeParts.Part g = ForgeParts.of(gem);
        Item chosen = switch (pattern) {
            case WAND -> ArcaneRegistry.ARCANE_WAND.get();
            case STAFF -> ArcaneRegistry.ARCANE_STAFF.get();
            case SPELLBLADE -> ArcaneRegistry.SPELLBLADE.get();
            case SCEPTER -> Gear.ARCANE_SCEPTER.get();
            case GREATSTAFF -> Gear.ARCANE_GREATSTAFF.get();
        };
        // The rank is passed by ordinal, and a gem with no entry yields the school "none".
        output = FocusItem.applyParts(new ItemStack(chosen), rank.ordinal(), g == null ? "none" : g.school());
        gem = metal = haft = ItemStack.EMPTY;
        progress = 0.0;
        if (level != null) level.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    /**
     * Advances to the next pattern and wraps around, so GREATSTAFF goes back to WAND.
     */
    void cyclePattern(Player player) {
        if (progress > 0) return;   // locked mid-forge
        pattern = Pattern.values()[(pattern.ordinal() + 1) % Pattern.values().length];
        player.sendOverlayMessage(Component.translatable("message.differential.forge.pattern",
                Component.translatable("forge.differential.pattern." + pattern.name().toLowerCase())));
        setChanged();
    }

    /**
     * Returns false without touching the held stack if the item is not a forge part, a result is
     * waiting, forging has started, or that part's slot is already filled. Otherwise it moves
     * exactly one item from the stack into the slot.
     */
    boolean insert(ItemStack held, Player player) {
        ForgeParts.Part p = ForgeParts.of(held);
        if (p == null || !output.isEmpty() || progress > 0) return false;
        ItemStack one = held.copyWithCount(1);
        switch (p.slot()) {
            case HAFT -> { if (!haft.isEmpty()) return false; haft = one; }
            case METAL -> { if (!metal.isEmpty()) return false; metal = one; }
            case GEM -> { if (!gem.isEmpty()) return false; gem = one; }
        }
        // Consumed only after the slot has been filled, so a rejected insert never costs the
        // player an item.
        held.consume(1, player);
        if (complete()) {
            player.sendOverlayMessage(Component.translatable("message.differential.forge.ready",
                    Component.translatable("rank.differential." + rankOf().name().toLowerCase())));
        }
        setChanged();
        return true;
    }

    /**
     * A finished result takes priority. The raw parts are returned only when there is no result
     * and forging has not started, so during forging this does nothing.
     */
    void takeAll(Player player) {
        if (!output.isEmpty()) {
            player.getInventory().placeItemBackInInventory(output);
            output = ItemStack.EMPTY;
        } else if (progress <= 0) {
            for (ItemStack s : new ItemStack[]{haft, metal, gem}) {
                if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s);
            }
            gem = metal = haft = ItemStack.EMPTY;
        }
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops all four stacks, including an uncollected result. The fields are then cleared so
        // the entity no longer holds them.
        for (ItemStack s : new ItemStack[]{haft, metal, gem, output}) drop(s);
        haft = metal = gem = output = ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("pattern", pattern.ordinal());
        out.putDouble("progress", progress);
        out.store("haft", ItemStack.OPTIONAL_CODEC, haft);
        out.store("metal", ItemStack.OPTIONAL_CODEC, metal);
        out.store("gem", ItemStack.OPTIONAL_CODEC, gem);
        out.store("output", ItemStack.OPTIONAL_CODEC, output);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // floorMod wraps an out-of-range saved index into the enum. For example, 7 becomes 2
        // (SPELLBLADE) and -1 becomes 4 (GREATSTAFF).
        pattern = Pattern.values()[Math.floorMod(in.getIntOr("pattern", 0), Pattern.values().length)];
        // Clamps saved progress to the range 0 to FORGING_TIME.
        progress = Math.max(0.0, Math.min(FORGING_TIME, in.getDoubleOr("progress", 0.0)));
        haft = in.read("haft", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        metal = in.read("metal", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        gem = in.read("gem", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        output = in.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        reportTemperature(out, grade, "message.differential.field_kit.forge");
        out.accept(Component.translatable("message.differential.field_kit.forge_state",
                Component.translatable("forge.differential.pattern." + pattern.name().toLowerCase()),
                haft.isEmpty() ? Component.literal("-") : haft.getHoverName(),
                metal.isEmpty() ? Component.literal("-") : metal.getHoverName(),
                gem.isEmpty() ? Component.literal("-") : gem.getHoverName()));
        // Percentage shown is progress divided by FORGING_TIME. For example, a progress of 2.5
        // shows as 25.
        if (complete()) {
            out.accept(Component.translatable("message.differential.field_kit.forge_progress",
                    Component.translatable("rank.differential." + rankOf().name().toLowerCase()),
                    fmt(progress / FORGING_TIME * 100.0))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (!output.isEmpty()) {
            out.accept(Component.translatable("message.differential.field_kit.machine_done",
                    output.getCount(), output.getHoverName()));
        }
        sendDiagnostics(diagnostics, out);
    }
}
