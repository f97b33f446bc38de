// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (not the real class): providers by particle type, and the live particles they made.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /**
     * Sprites come from {@code assets/<ns>/particles/<name>.json} ("textures" list); without one the set holds
     * the missing sprite.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        SpriteSet sprites = loadSprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        providers.put(type, registration.create(sprites));
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> @Nullable Particle createParticle(T options, ClientLevel level, double x,
            double y, double z, double xa, double ya, double za) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xa, ya, za, level.getRandom());
        if (particle != null) {
            // A new particle joins the live list at once, where Minecraft's engine queues it until
            // its next tick.
            particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            p.tick();
        }
        // Dead particles are dropped, but nothing limits how many stay alive, unlike Minecraft's
        // engine, which caps each render layer.
        particles.removeIf(p -> !p.isAlive());
    }

    public List<Particle> particles() {
        return particles;
    }

    private static SpriteSet loadSprites(@Nullable Identifier typeId) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        if (typeId != null) {
            String path = "assets/" + typeId.getNamespace() + "/particles/" + typeId.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    for (JsonElement e : json.getAsJsonArray("textures")) {
                        sprites.add(new TextureAtlasSprite(Identifier.parse(e.getAsString())));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad particle description " + path, e);
            }
        }
        if (sprites.isEmpty()) {
            sprites.add(new TextureAtlasSprite(Identifier.withDefaultNamespace("missingno")));
        }
        List<TextureAtlasSprite> list = List.copyOf(sprites);
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                // With 4 sprites, age 10 and lifetime 20, this gives 10*3/20 = 1, the second
                // sprite; the clamp and max(1, lifetime) keep it in range where Minecraft divides
                // unguarded.
                return list.get(Math.min(list.size() - 1, age * (list.size() - 1) / Math.max(1, lifetime)));
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return list.get(random.nextInt(list.size()));
            }

            @Override
            public TextureAtlasSprite first() {
                return list.get(0);
            }
        };
    }
}
