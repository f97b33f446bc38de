// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes (not the real class): the
// attribute table by entity type. The host passes table() to EntityAttributeCreationEvent, so what mods put lands here.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.jspecify.annotations.Nullable;

public final class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> TABLE = new LinkedHashMap<>();

    /** The live table (what EntityAttributeCreationEvent puts goes in here). */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> table() {
        return TABLE;
    }

    public static @Nullable AttributeSupplier getSupplier(EntityType<?> type) {
        return TABLE.get(type);
    }
}
