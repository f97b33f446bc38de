// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing (not the real class): remembers, for one
// tick, which entities the mob can see (a line from eye to eye not blocked by a block's shape).
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    private final Set<Entity> seen = new HashSet<>();
    private final Set<Entity> unseen = new HashSet<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        seen.clear();
        unseen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        if (seen.contains(entity)) return true;
        if (unseen.contains(entity)) return false;
        boolean sees = mob.hasLineOfSight(entity);
        (sees ? seen : unseen).add(entity);
        return sees;
    }
}
