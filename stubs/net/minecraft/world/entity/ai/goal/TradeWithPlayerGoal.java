// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal (not the real class): a trader
// stands still while a nearby player trades with it, and stops trading when the player leaves.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class TradeWithPlayerGoal extends Goal {
    private final AbstractVillager mob;

    public TradeWithPlayerGoal(AbstractVillager mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!mob.isAlive() || mob.isInWater()) return false;
        Player player = mob.getTradingPlayer();
        if (player == null) return false;
        if (mob.distanceToSqr(player) > 16.0 || !player.isAlive()) {
            mob.setTradingPlayer(null);
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        mob.getNavigation().stop();
    }

    @Override
    public void stop() {
        mob.setTradingPlayer(null);
    }
}
