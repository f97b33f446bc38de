// Part of the host stand-in (not a Minecraft type): reads a loot table from the classpath,
// data/<ns>/loot_table/<kind>/<path>.json (kind "blocks" or "entities"), and rolls it: pools of item entries
// (alternatives take the first that applies), set_count functions, and the killed_by_player, random_chance and
// survives_explosion conditions; entries with other conditions are skipped.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Each roll takes the first entry whose conditions hold and adds its item, with no weights. In
 * Minecraft a pool roll draws by weight among its passing entries, and bonus_rolls also count.
 */
public final class LootRolls {
    public static List<ItemStack> drops(String kind, Identifier id, boolean killedByPlayer, RandomSource random) {
        String path = "/data/" + id.getNamespace() + "/loot_table/" + kind + "/" + id.getPath() + ".json";
        List<ItemStack> out = new ArrayList<>();
        try (InputStream in = LootRolls.class.getResourceAsStream(path)) {
            if (in == null) return out;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!table.has("pools")) return out;
            for (JsonElement p : table.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                if (!conditionsHold(pool, killedByPlayer, random)) continue;
                int rolls = pool.has("rolls") ? number(pool.get("rolls"), random) : 1;
                for (int i = 0; i < rolls; i++) {
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        if (roll(e.getAsJsonObject(), killedByPlayer, random, out)) break;
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Bad loot table " + path, ex);
        }
        return out;
    }

    private static boolean roll(JsonObject entry, boolean killedByPlayer, RandomSource random, List<ItemStack> out) {
        if (!conditionsHold(entry, killedByPlayer, random)) return false;
        String type = entry.get("type").getAsString();
        if (type.endsWith("alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                if (roll(child.getAsJsonObject(), killedByPlayer, random, out)) return true;
            }
            return false;
        }
        if (!type.endsWith("item")) return false;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject fn = f.getAsJsonObject();
                if (fn.get("function").getAsString().endsWith("set_count") && conditionsHold(fn, killedByPlayer, random)) {
                    // set_count always replaces the count here; Minecraft's set_count adds to it
                    // when its add field is true.
                    count = number(fn.get("count"), random);
                }
            }
        }
        if (count > 0) out.add(new ItemStack(item, count));
        return true;
    }

    private static boolean conditionsHold(JsonObject o, boolean killedByPlayer, RandomSource random) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            String name = cond.get("condition").getAsString();
            if (name.endsWith("killed_by_player")) {
                if (!killedByPlayer) return false;
            } else if (name.endsWith("survives_explosion")) {
                // survives_explosion always passes here, while Minecraft passes it with chance 1
                // divided by the explosion radius when there is an explosion.
                continue;
            } else if (name.endsWith("random_chance")) {
                if (random.nextFloat() >= cond.get("chance").getAsFloat()) return false;
            } else {
                return false;
            }
        }
        return true;
    }

    private static int number(JsonElement e, RandomSource random) {
        if (e.isJsonPrimitive()) return (int) Math.floor(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        if (o.has("value")) return (int) Math.floor(o.get("value").getAsFloat());
        float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat();
        return Math.round(min + random.nextFloat() * (max - min));
    }
}
