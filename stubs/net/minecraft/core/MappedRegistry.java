// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (not the real class): a registry kept in maps, with an
// optional default entry and tags bound in code or read from data/<ns>/tags/<registry path>/<tag path>.json.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Keeps entries by id and by value identity, and answers tags from code bindings merged with JSON
 * files found on the class path, resolved lazily and cached until the next register or bindTag.
 * The game loads tags from data packs instead, and it freezes its registries after loading, a
 * check this class does not make.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> bound = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> resolved = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: unknown ids answer the entry under defaultId (once it is registered). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        Identifier id = entryKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        resolved.clear();
        return ref;
    }

    @Override public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    @Override public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.identifier()));
    }

    /** Every tag can be asked for; an unknown one is simply empty (as data may add to it later). */
    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.of(new HolderSet.Named<>(this, tag));
    }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (T v : members(tag)) out.add(wrapAsHolder(v));
        return out;
    }

    @Override public boolean isInTag(TagKey<T> tag, T value) {
        return members(tag).contains(value);
    }

    @Override public synchronized void bindTag(TagKey<T> tag, Iterable<? extends T> values) {
        Set<T> set = bound.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (T v : values) set.add(v);
        resolved.clear();
    }

    @Override public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }

    private synchronized Set<T> members(TagKey<T> tag) {
        Set<T> got = resolved.get(tag);
        if (got == null) {
            got = Collections.newSetFromMap(new IdentityHashMap<>());
            resolve(tag, got, new HashSet<>());
            resolved.put(tag, got);
        }
        return got;
    }

    private void resolve(TagKey<T> tag, Set<T> out, Set<Identifier> visiting) {
        if (!visiting.add(tag.location())) return;
        Set<T> code = bound.get(tag);
        if (code != null) out.addAll(code);
        for (JsonObject file : tagFiles(tag)) {
            JsonElement values = file.get("values");
            if (values == null) continue;
            for (JsonElement e : values.getAsJsonArray()) {
                // An object entry is read only for its id, and an id not in the registry is
                // skipped, whereas the game's loader rejects a tag whose required entries are
                // missing.
                String ref = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (ref.startsWith("#")) {
                    resolve(TagKey.create(key, Identifier.parse(ref.substring(1))), out, visiting);
                } else {
                    Holder.Reference<T> h = byId.get(Identifier.parse(ref));
                    if (h != null) out.add(h.value());
                }
            }
        }
    }

    /** Every data/<ns>/tags/<registry>/<path>.json on the class path, for the tag (all copies are merged). */
    private List<JsonObject> tagFiles(TagKey<T> tag) {
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.identifier().getPath() + "/"
                + tag.location().getPath() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = MappedRegistry.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // A file with replace set to true drops the copies found before it, so which
                    // copies survive depends on class path order.
                    if (o.has("replace") && o.get("replace").getAsBoolean()) files.clear();
                    files.add(o);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
