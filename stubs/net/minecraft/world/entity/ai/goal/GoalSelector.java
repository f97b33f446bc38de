// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (not the real class): each tick stops the
// goals that cannot continue, starts those that can be used and whose flags are free (or held by an interruptable
// goal of a higher priority number), then ticks the running goals.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) {
                w.stop();
                lockedFlags.values().removeIf(held -> held == w);
            }
        }
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() || !flagsFree(w) || !w.getGoal().canUse()) continue;
            for (Goal.Flag flag : w.getGoal().getFlags()) {
                WrappedGoal held = lockedFlags.get(flag);
                if (held != null && held != w) {
                    held.stop();
                    lockedFlags.values().removeIf(x -> x == held);
                }
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning()) w.getGoal().tick();
        }
    }

    private boolean flagsFree(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getGoal().getFlags()) {
            WrappedGoal held = lockedFlags.get(flag);
            if (held != null && held != goal && !held.canBeReplacedBy(goal)) return false;
        }
        return true;
    }
}
