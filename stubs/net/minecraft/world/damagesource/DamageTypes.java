// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes (not the real class): keys of the vanilla
// damage types the mod and the host use, and their registration (with the vanilla tag members) into a registry.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;

public final class DamageTypes {
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> WITHER = key("wither");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /** Registers the vanilla types above that the registry lacks, and binds the vanilla tags the mod reads. */
    public static void bootstrap(Registry<DamageType> registry) {
        // Only these twelve vanilla types are registered, and each is skipped when the registry
        // already holds its key, where Minecraft registers every vanilla type in its bootstrap.
        add(registry, IN_FIRE, "inFire", 0.1F);
        add(registry, ON_FIRE, "onFire", 0.0F);
        add(registry, LIGHTNING_BOLT, "lightningBolt", 0.1F);
        add(registry, FALL, "fall", 0.0F);
        add(registry, FELL_OUT_OF_WORLD, "outOfWorld", 0.0F);
        add(registry, GENERIC, "generic", 0.0F);
        add(registry, MAGIC, "magic", 0.0F);
        add(registry, WITHER, "wither", 0.0F);
        add(registry, MOB_ATTACK, "mob", 0.1F);
        add(registry, PLAYER_ATTACK, "player", 0.1F);
        add(registry, INDIRECT_MAGIC, "indirectMagic", 0.0F);
        add(registry, GENERIC_KILL, "genericKill", 0.0F);
        // Minecraft fills these tags from its tag data, with more members than the few types bound
        // here.
        registry.bindTag(DamageTypeTags.BYPASSES_INVULNERABILITY, values(registry, FELL_OUT_OF_WORLD, GENERIC_KILL));
        registry.bindTag(DamageTypeTags.BYPASSES_ARMOR, values(registry, ON_FIRE, FALL, FELL_OUT_OF_WORLD,
                GENERIC_KILL, MAGIC, WITHER, INDIRECT_MAGIC));
    }

    private static void add(Registry<DamageType> registry, ResourceKey<DamageType> key, String msgId, float exhaustion) {
        if (!registry.containsKey(key.identifier())) registry.register(key, new DamageType(msgId, exhaustion));
    }

    @SafeVarargs
    private static List<DamageType> values(Registry<DamageType> registry, ResourceKey<DamageType>... keys) {
        List<DamageType> out = new ArrayList<>();
        for (ResourceKey<DamageType> k : keys) out.add(registry.getValue(k));
        return out;
    }
}
