// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability (not the real class): a capability
// looked up by position, answered by the providers registered for the block entity's type there.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public final class BlockCapability<T, C extends @Nullable Object> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability(Identifier name) {
        this.name = name;
    }

    /** A capability whose context is the side asked from (null for no side). */
    public static <T> BlockCapability<T, @Nullable Direction> createSided(Identifier name, Class<T> type) {
        return new BlockCapability<>(name);
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.computeIfAbsent(type, k -> new ArrayList<>())
                .add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    /** The first non-null answer of the providers registered for the block entity at the position. */
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state,
                                     @Nullable BlockEntity blockEntity, C context) {
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (be == null || be.isRemoved()) return null;
        List<ICapabilityProvider<BlockEntity, C, T>> list = providers.get(be.getType());
        if (list == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> provider : list) {
            T answer = provider.getCapability(be, context);
            if (answer != null) return answer;
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
