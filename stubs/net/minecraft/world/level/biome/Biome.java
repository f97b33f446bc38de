// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (not the real class): a biome's climate and the
// creatures that spawn in it naturally.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.world.entity.EntityType;

public class Biome {
    private final float baseTemperature;
    private final boolean hasPrecipitation;
    private final List<Spawner> spawners;

    /** One entry of a biome's spawners: a creature, its weight and the size of its groups. */
    public record Spawner(EntityType<?> type, int weight, int minCount, int maxCount) {
    }

    public Biome(float baseTemperature, boolean hasPrecipitation) {
        this(baseTemperature, hasPrecipitation, List.of());
    }

    public Biome(float baseTemperature, boolean hasPrecipitation, List<Spawner> spawners) {
        this.baseTemperature = baseTemperature;
        this.hasPrecipitation = hasPrecipitation;
        this.spawners = List.copyOf(spawners);
    }

    public float getBaseTemperature() { return baseTemperature; }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    public List<Spawner> spawners() { return spawners; }
}
