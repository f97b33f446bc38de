/*
 * Registers metal building blocks through Works.block, so each one joins the metal catalogue in
 * declaration order. This covers tin and aluminium sheet metal with matching stairs and slabs,
 * axis-oriented girders and a see-through catwalk. Registration runs when the class initializes,
 * which Works triggers by calling the empty touch method.
 */
package dev.differential.mod.works;

import com.mojang.serialization.MapCodec;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Metal building blocks: sheet metal with stairs and slabs, girders
 * and the catwalk.
 */
public final class WorksBuilding {
    private WorksBuilding() {}

    /**
     * Shared block properties: hardness 3.0, blast resistance 6.0, a correct tool is needed for
     * drops, and metal sound. Each call returns a new operator for the given map colour.
     */
    private static UnaryOperator<BlockBehaviour.Properties> metal(MapColor c) {
        return p -> p.mapColor(c).strength(3.0f, 6.0f)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    public static final DeferredBlock<Block> TIN_SHEET_METAL =
            Works.block("tin_sheet_metal", Block::new,
                    metal(MapColor.METAL));
    /**
     * The base block is looked up inside the factory, not when the field is initialized, because
     * the holder has no value until the registry builds the entries.
     */
    public static final DeferredBlock<StairBlock> TIN_SHEET_METAL_STAIRS =
            Works.block("tin_sheet_metal_stairs",
                    p -> new StairBlock(TIN_SHEET_METAL.get().defaultBlockState(), p),
                    metal(MapColor.METAL));
    public static final DeferredBlock<SlabBlock> TIN_SHEET_METAL_SLAB =
            Works.block("tin_sheet_metal_slab", SlabBlock::new,
                    metal(MapColor.METAL));

    public static final DeferredBlock<Block> ALUMINIUM_SHEET_METAL =
            Works.block("aluminium_sheet_metal", Block::new,
                    metal(MapColor.SNOW));
    public static final DeferredBlock<StairBlock> ALUMINIUM_SHEET_METAL_STAIRS =
            Works.block("aluminium_sheet_metal_stairs",
                    p -> new StairBlock(
                            ALUMINIUM_SHEET_METAL.get().defaultBlockState(), p),
                    metal(MapColor.SNOW));
    public static final DeferredBlock<SlabBlock> ALUMINIUM_SHEET_METAL_SLAB =
            Works.block("aluminium_sheet_metal_slab", SlabBlock::new,
                    metal(MapColor.SNOW));

    // Girders: open latticework, so they don't occlude.
    public static final DeferredBlock<RotatedPillarBlock> STEEL_GIRDER =
            Works.block("steel_girder", RotatedPillarBlock::new,
                    p -> metal(MapColor.COLOR_GRAY).apply(p).noOcclusion());
    /**
     * RotatedPillarBlock lets the girder be placed along any axis. The extra noOcclusion call is
     * applied after the shared metal properties.
     */
    public static final DeferredBlock<RotatedPillarBlock> ALUMINIUM_GIRDER =
            Works.block("aluminium_girder", RotatedPillarBlock::new,
                    p -> metal(MapColor.SNOW).apply(p).noOcclusion());

    /**
     * Besides noOcclusion, the catwalk reports that it never blocks vision.
     */
    public static final DeferredBlock<CatwalkBlock> CATWALK =
            Works.block("catwalk", CatwalkBlock::new,
                    p -> metal(MapColor.COLOR_GRAY).apply(p).noOcclusion()
                            .isViewBlocking((s, l, q) -> false));

    /** A thin metal grating you walk upon and see through. */
    public static final class CatwalkBlock extends Block {
        // A 3-pixel-high deck.
        private static final VoxelShape SHAPE =
                Block.box(0D, 0D, 0D, 16D, 3D, 16D);

        /**
         * Only a properties constructor, which is what both the registration factory and the codec
         * use.
         */
        public CatwalkBlock(BlockBehaviour.Properties p) { super(p); }

        @Override
        public MapCodec<CatwalkBlock> codec() {
            // The codec rebuilds the block from its properties alone, since the block has no other
            // state.
            return simpleCodec(CatwalkBlock::new);
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p,
                                      CollisionContext c) {
            // Every state returns the same shape, whatever the position or context.
            return SHAPE;
        }
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static field
     * initializers above and registers every building block.
     */
    static void touch() {}
}
