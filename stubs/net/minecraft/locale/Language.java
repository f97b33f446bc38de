// Stand-in for Minecraft's net.minecraft.locale.Language (not the real class): the en_us translations, read from every
// assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    /**
     * This keeps only the plain string and drops every style. Minecraft's default language passes
     * each character along with its style.
     */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        String s = text.getString();
        return () -> s;
    }

    /** A language over a fixed map of translations. */
    private static Language of(Map<String, String> translations) {
        Map<String, String> map = Map.copyOf(translations);
        return new Language() {
            @Override public String getOrDefault(String key, String fallback) {
                return map.getOrDefault(key, fallback);
            }

            @Override public boolean has(String key) {
                return map.containsKey(key);
            }
        };
    }

    /**
     * The map is loaded once, from each namespace's en_us.json. When two files share a key, the
     * file read later wins. Namespaces are read in sorted order, and within a namespace, files
     * follow the class loader's resource order.
     */
    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            for (String ns : namespaces(loader)) {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return of(map);
    }

    /** The namespaces under assets/ on the class path (directories and jars). */
    private static TreeSet<String> namespaces(ClassLoader loader) throws IOException {
        TreeSet<String> out = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                try {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) out.add(d.getName());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    String name = en.nextElement().getName();
                    if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                        out.add(name.substring("assets/".length(), name.indexOf('/', "assets/".length())));
                    }
                }
            }
        }
        return out;
    }
}
