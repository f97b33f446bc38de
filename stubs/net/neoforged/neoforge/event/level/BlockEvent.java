// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (not the real class): events about a block.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.ItemAbility;

public abstract class BlockEvent extends Event {
    /**
     * Level and pos are stored but not exposed here, unlike NeoForge's getLevel and getPos.
     */
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * Posted when a tool's ability (stripping, ...) would change a block; the final state is what the block becomes
     * (the tool's own answer until a listener sets another). Cancelling stops the change.
     */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final ItemAbility itemAbility;
        private BlockState finalState;

        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, BlockState originalState,
                                          ItemAbility itemAbility, BlockState toolModifiedState) {
            super(level, pos, originalState);
            this.itemAbility = itemAbility;
            this.finalState = toolModifiedState;
        }

        public ItemAbility getItemAbility() {
            return itemAbility;
        }

        public void setFinalState(BlockState finalState) {
            this.finalState = finalState;
        }

        public BlockState getFinalState() {
            return finalState;
        }
    }
}
