// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (not the real interface): who asks for a shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return Simple.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new Simple(entity);
    }

    record Simple(Entity entity) implements CollisionContext {
        static final Simple EMPTY = new Simple(null);
    }
}
