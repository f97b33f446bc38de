// Stand-in for Minecraft's net.minecraft.world.item.component.Tool (not the real record): mining rules of a tool.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {

    /** A sword's rules: no special mining, two damage per block broken, none in creative. */
    public static Tool sword() {
        return new Tool(List.of(), 1.0F, 2, false);
    }

    /** The speed of the first rule naming the block that has one, else the default. */
    public float getMiningSpeed(BlockState state) {
        for (Rule r : rules) {
            if (r.speed.isPresent() && r.matches(state)) return r.speed.get();
        }
        return defaultMiningSpeed;
    }

    /** Does the first rule naming the block (with a drop answer) allow drops? */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule r : rules) {
            if (r.correctForDrops.isPresent() && r.matches(state)) return r.correctForDrops.get();
        }
        return false;
    }

    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(HolderSet<Block> blocks, float speed) {
            return new Rule(blocks, Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(HolderSet<Block> blocks) {
            return new Rule(blocks, Optional.empty(), Optional.of(false));
        }

        boolean matches(BlockState state) {
            return blocks.contains(BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock()));
        }
    }
}
