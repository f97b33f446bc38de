// Stand-in launcher (not FancyModLoader or the game): does the host's part of starting the mods on the classpath, as
// FML and the game would, and no more. It builds the mod bus, constructs each @Mod class declared by a
// META-INF/neoforge.mods.toml, posts the registration and setup events in the game's order (the client ones too on
// the client side), starts a server with the overworld and the dimensions the mods' data declares, logs a player in
// and ticks. `main` prints what it loaded.
package net.neoforged.fml.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawns;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static Launcher instance;

    public final Dist dist;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<ModContainer> containers = new ArrayList<>();
    public final List<Object> mods = new ArrayList<>();
    public final RegistryAccess registryAccess = new RegistryAccess();
    public final MinecraftServer server = new MinecraftServer(registryAccess);
    public final ServerLevel overworld;
    public final ServerPlayer player;

    /**
     * The host of this process, booted once on the client side (registries are global, as in the game): mods
     * constructed and registered, the server started and a player logged in.
     */
    public static synchronized Launcher boot() {
        if (instance == null) instance = new Launcher(Dist.CLIENT);
        return instance;
    }

    private Launcher(Dist dist) {
        this.dist = dist;
        bootstrap();
        constructMods();
        for (Registry<?> registry : collect(BuiltInRegistries.REGISTRY)) post(registry);
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.table()));
        RegisterSpawnPlacementsEvent placements = new RegisterSpawnPlacementsEvent();
        modBus.post(placements);
        NaturalSpawns.PLACEMENTS.putAll(placements.getPlacements());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) Minecraft.getInstance().loadClient(modBus);

        // Only message_id and exhaustion are read, and a missing exhaustion becomes 0. The game's
        // damage type codec requires exhaustion and scaling, and also reads effects and the death
        // message type.
        loadDataRegistry(Registries.DAMAGE_TYPE, "damage_type",
                json -> new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0));
        // Only temperature, has_precipitation and spawners are read. The game's biome JSON also
        // carries downfall, effects, carvers, features and spawn costs, and the game requires most
        // of them.
        loadDataRegistry(Registries.BIOME, "worldgen/biome",
                json -> new Biome(json.get("temperature").getAsFloat(), json.get("has_precipitation").getAsBoolean(), spawners(json)));
        overworld = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(overworld);
        for (Map.Entry<Identifier, JsonObject> dim : dataFiles("dimension").entrySet()) {
            ServerLevel level = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, dim.getKey()));
            JsonObject generator = dim.getValue().getAsJsonObject("generator");
            if (generator != null && generator.has("biome_source")) level.setBiomes(biomeSource(generator.getAsJsonObject("biome_source")));
            server.addLevel(level);
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = login("Dev");
    }

    /** Loads the vanilla content the game registers before any mod, in the game's order. */
    private static void bootstrap() {
        Object[] loaded = {DataComponents.class, SoundEvents.class, Fluids.EMPTY, MobEffects.class, Blocks.AIR,
                EntityType.class, Items.AIR, ParticleTypes.class, NeoForgeRegistries.ATTACHMENT_TYPES};
        for (Object o : loaded) {
            if (o instanceof Class<?> c) {
                try {
                    Class.forName(c.getName(), true, c.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        net.minecraft.core.dispenser.DispenseItemBehavior.bootStrap();
    }

    /** Constructs each @Mod class of a mod that a neoforge.mods.toml declares, on this side, with its bus and container. */
    private void constructMods() {
        // The game reads neoforge.mods.toml with a full TOML parser. This regex only finds a modId
        // written as a double-quoted string inside a [[mods]] block, before the next line that
        // starts with '['. It misses a single-quoted literal string. Mods are then constructed in
        // classpath and file order, with none of the dependency sorting that FML applies.
        Pattern modId = Pattern.compile("(?m)^\\[\\[mods]]\\s*(?:\\n(?!\\[)[^\\n]*)*?\\n\\s*modId\\s*=\\s*\"([^\"]+)\"");
        try {
            for (URL toml : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                List<String> ids = new ArrayList<>();
                Matcher m = modId.matcher(readAll(toml));
                while (m.find()) ids.add(m.group(1));
                withRoot(toml, root -> {
                    for (String id : ids) {
                        ModContainer container = new ModContainer(id, modBus);
                        containers.add(container);
                        for (Class<?> c : modClasses(root, id)) mods.add(construct(c, container));
                    }
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(URL url) throws IOException {
        try (var in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private List<Class<?>> modClasses(Path root, String id) {
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                name = name.substring(0, name.length() - ".class".length());
                if (name.startsWith("META-INF") || name.endsWith("module-info")) continue;
                Class<?> c;
                try {
                    c = Class.forName(name, false, Launcher.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id) && List.of(mod.dist()).contains(dist)) found.add(c);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private Object construct(Class<?> c, ModContainer container) {
        for (Constructor<?> k : c.getConstructors()) {
            Object[] args = new Object[k.getParameterCount()];
            boolean ok = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> t = k.getParameterTypes()[i];
                if (t == IEventBus.class) args[i] = modBus;
                else if (t == ModContainer.class) args[i] = container;
                else if (t == Dist.class) args[i] = dist;
                else ok = false;
            }
            if (!ok) continue;
            try {
                return k.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + c.getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
        throw new IllegalStateException("No usable constructor on mod " + c.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void post(Registry<?> registry) {
        modBus.post(new RegisterEvent((ResourceKey) registry.key(), (Registry) registry));
    }

    private static <T> List<T> collect(Iterable<T> values) {
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        return list;
    }

    /** Reads data/<ns>/<folder>/*.json of every mod root into a data-driven registry of the server. */
    private <T> void loadDataRegistry(ResourceKey<Registry<T>> key, String folder, java.util.function.Function<JsonObject, T> reader) {
        Registry<T> registry = registryAccess.<T>lookup(key).orElseGet(() -> registryAccess.add(new MappedRegistry<>(key)));
        dataFiles(folder).forEach((id, json) -> Registry.register(registry, id, reader.apply(json)));
    }

    /** A biome's spawners: the entries of every category of its "spawners" object. */
    private static List<Biome.Spawner> spawners(JsonObject biome) {
        List<Biome.Spawner> out = new ArrayList<>();
        if (!biome.has("spawners")) return out;
        for (var category : biome.getAsJsonObject("spawners").entrySet()) {
            for (var e : category.getValue().getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                out.add(new Biome.Spawner(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(entry.get("type").getAsString())),
                        entry.get("weight").getAsInt(), entry.get("minCount").getAsInt(), entry.get("maxCount").getAsInt()));
            }
        }
        return out;
    }

    /** A dimension's biome source: "checkerboard" (its biomes in turn, in squares of 2^(scale+4) blocks). */
    private java.util.function.Function<net.minecraft.core.BlockPos, Holder<Biome>> biomeSource(JsonObject source) {
        Registry<Biome> biomes = registryAccess.lookupOrThrow(Registries.BIOME);
        java.util.function.Function<String, Holder<Biome>> biome = id -> biomes.get(ResourceKey.create(Registries.BIOME, Identifier.parse(id)))
                .orElseThrow(() -> new IllegalStateException("Unknown biome " + id));
        String type = source.get("type").getAsString();
        // Only checkerboard sources are built, and any other type throws; the game also has fixed,
        // multi_noise and the_end sources. With the default scale 2, shift is 6, so each biome
        // covers a 64 by 64 block square. This matches the game, which shifts quart coordinates by
        // scale + 2.
        if (type.endsWith("checkerboard")) {
            List<Holder<Biome>> list = new ArrayList<>();
            for (var e : source.getAsJsonArray("biomes")) list.add(biome.apply(e.getAsString()));
            int shift = (source.has("scale") ? source.get("scale").getAsInt() : 2) + 4;
            return pos -> list.get(Math.floorMod((pos.getX() >> shift) + (pos.getZ() >> shift), list.size()));
        }
        throw new IllegalStateException("Unsupported biome source " + type);
    }

    /** The JSON files data/<ns>/<folder>/<path>.json in the mod roots, by <ns>:<path>. */
    public static Map<Identifier, JsonObject> dataFiles(String folder) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        try {
            // Only classpath roots that hold a neoforge.mods.toml are searched. The game also
            // loads its built-in vanilla data pack, so vanilla biomes, damage types and dimensions
            // are absent here unless a mod ships them.
            for (URL toml : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                withRoot(toml, root -> {
                    Path data = root.resolve("data");
                    if (!Files.isDirectory(data)) return;
                    try (Stream<Path> files = Files.walk(data)) {
                        for (Path p : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            Path rel = data.relativize(p);
                            if (rel.getNameCount() < 3) continue;
                            String ns = rel.getName(0).toString();
                            String sub = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                            if (!sub.startsWith(folder + "/")) continue;
                            String path = sub.substring(folder.length() + 1, sub.length() - ".json".length());
                            try (Reader r = Files.newBufferedReader(p)) {
                                out.put(Identifier.fromNamespaceAndPath(ns, path), JsonParser.parseReader(r).getAsJsonObject());
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private interface RootAction {
        void run(Path root) throws IOException;
    }

    /** Runs the action on the classpath root (folder or jar) that holds the given META-INF/neoforge.mods.toml. */
    private static void withRoot(URL toml, RootAction action) throws IOException {
        try {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                    action.run(fs.getPath("/"));
                }
            } else {
                action.run(Path.of(uri).getParent().getParent());
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Logs a new player into the overworld at its spawn, as the game does on a join; on the client it joins too. */
    public ServerPlayer login(String name) {
        ServerPlayer p = new ServerPlayer(overworld, name);
        // A new player is always placed at (0.5, sea level + 1, 0.5), whatever the terrain. The
        // game places a joining player at the level's spawn point, spread over the spawn radius.
        p.setPos(0.5, overworld.getSeaLevel() + 1, 0.5);
        overworld.addFreshEntity(p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        if (dist == Dist.CLIENT && Minecraft.getInstance().player == null) {
            ClientLevel clientLevel = new ClientLevel(overworld.dimension(), registryAccess, RandomSource.create());
            Minecraft.getInstance().joinWorld(clientLevel, new LocalPlayer(clientLevel, name), p);
        }
        return p;
    }

    /** Runs server ticks: every level in turn, then the client. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each level gets a supplier that always reports time left, so no tick work is cut
            // short. The game's server passes whether its tick time budget remains.
            for (ServerLevel level : server.getAllLevels()) level.tick(() -> true);
            if (dist == Dist.CLIENT) Minecraft.getInstance().tick();
        }
    }

    /** How many entries of the registry belong to the loaded mods. */
    private long count(Registry<?> registry) {
        List<String> ids = containers.stream().map(ModContainer::getModId).toList();
        return registry.keySet().stream().filter(id -> ids.contains(id.getNamespace())).count();
    }

    public static void main(String[] args) {
        Launcher host = boot();
        host.tick(20);
        System.out.println("Loaded mods: " + host.containers.stream().map(ModContainer::getModId).toList()
                + " (" + host.mods.stream().map(m -> m.getClass().getSimpleName()).toList() + ")");
        System.out.println("Blocks: " + host.count(BuiltInRegistries.BLOCK));
        System.out.println("Items: " + host.count(BuiltInRegistries.ITEM));
        System.out.println("Block entity types: " + host.count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("Entity types: " + host.count(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("Menus: " + host.count(BuiltInRegistries.MENU));
        System.out.println("Creative tabs: " + host.count(BuiltInRegistries.CREATIVE_MODE_TAB));
        System.out.println("Payloads: " + PayloadRegistrar.serverbound().size());
        Minecraft mc = Minecraft.getInstance();
        System.out.println("Client renderers: " + mc.getEntityRenderDispatcher().renderers().size() + " entity, "
                + mc.getBlockEntityRenderDispatcher().renderers().size() + " block entity");
        System.out.println("Levels: " + host.server.getAllLevels().stream().map(l -> l.dimension().identifier().toString()).toList());
        List<String> given = new ArrayList<>();
        for (int slot = 0; slot < host.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = host.player.getInventory().getItem(slot);
            if (!stack.isEmpty()) given.add(stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        System.out.println("Player " + host.player.getName().getString() + " was given: " + given);
        for (Component message : host.player.getSystemMessages()) System.out.println("Chat: " + message.getString());
    }
}
