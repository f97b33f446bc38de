/*
 * A static block creates one codec, one statue block and one block item per BossStatue, keyed in
 * EnumMaps. A single block-entity type is then registered as valid for every statue block. Nothing
 * is created until register attaches the three deferred registers to the event bus. stack,
 * dropFor, icon and catalogue resolve the deferred items through get.
 */
package dev.differential.mod.statue;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jspecify.annotations.Nullable;

/** Registers a stone statue block and item for each boss, plus their shared block entity. */
public final class Statues {
    private Statues() {}

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("differential");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("differential");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "differential");

    /** Per-statue codecs: the boss line lives in the block itself. */
    static final Map<BossStatue, MapCodec<StatueBlock>> CODECS = new EnumMap<>(BossStatue.class);
    public static final Map<BossStatue, DeferredBlock<StatueBlock>> BLOCK = new EnumMap<>(BossStatue.class);
    public static final Map<BossStatue, DeferredItem<BlockItem>> ITEM = new EnumMap<>(BossStatue.class);

    static {
        for (BossStatue line : BossStatue.values()) {
            // Each codec and block factory captures its own enum constant, so a statue block
            // carries its boss line in the block instance rather than in block-state properties.
            CODECS.put(line, Block.simpleCodec(props -> new StatueBlock(props, line)));
            // The properties set a stone map colour, hardness 4 with blast resistance 1200, a
            // correct tool required for drops, polished deepslate sounds, no occlusion, and a
            // BLOCK push reaction.
            DeferredBlock<StatueBlock> block = BLOCKS.registerBlock(line.id(),
                    props -> new StatueBlock(props, line),
                    props -> props.mapColor(MapColor.STONE)
                            .strength(4.0f, 1200.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK));
            BLOCK.put(line, block);
            // block.get() runs inside the item factory, so the block is resolved when the item is
            // constructed rather than while this static block runs.
            ITEM.put(line, ITEMS.registerItem(line.id(),
                    props -> new BlockItem(block.get(), props),
                    props -> props.useBlockDescriptionPrefix()
                            .stacksTo(16).fireResistant()
                            .rarity(line == BossStatue.SOVEREIGN ? Rarity.EPIC : Rarity.RARE)));
        }
    }

    /**
     * This field is declared after the static block on purpose. Static initializers run in textual
     * order, so BLOCK is already filled here, and the block array is built inside the supplier
     * when the registry fires.
     */
    public static final Supplier<BlockEntityType<StatueBlockEntity>> STATUE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("boss_statue",
                    () -> new BlockEntityType<>(StatueBlockEntity::new,
                            BLOCK.values().stream().map(DeferredHolder::get).toArray(Block[]::new)));

    /** The placeable item for a boss statue. */
    public static ItemStack stack(BossStatue line) {
        return new ItemStack(ITEM.get(line).get());
    }

    /** The statue item for a mob type, or null when that type has no statue. */
    public static @Nullable ItemStack dropFor(EntityType<?> type) {
        // This yields null for any mob type without a statue, so callers must check before
        // dropping anything.
        BossStatue line = BossStatue.of(type);
        return line == null ? null : stack(line);
    }

    public static ItemStack icon() {
        return stack(BossStatue.SOVEREIGN);
    }

    /** Adds every statue item to a creative tab. */
    public static void catalogue(CreativeModeTab.Output out) {
        // Items are added in enum declaration order, which sets their order in the tab.
        for (BossStatue line : BossStatue.values()) out.accept(ITEM.get(line).get());
    }

    public static void register(IEventBus bus) {
        // All three registers must be attached to the bus, or their deferred entries are never
        // created.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
