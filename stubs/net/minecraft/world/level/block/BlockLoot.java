// Part of the host stand-in (not a Minecraft type): reads a block's loot table from the classpath,
// data/<ns>/loot_table/blocks/<path>.json, and rolls it: pools of item entries (alternatives take the first that
// applies), set_count functions, entries with conditions other than survives_explosion are skipped (no tool context).
package net.minecraft.world.level.block;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

final class BlockLoot {
    private BlockLoot() {
    }

    static List<ItemStack> drops(Identifier block, BlockState state, RandomSource random) {
        String path = "/data/" + block.getNamespace() + "/loot_table/blocks/" + block.getPath() + ".json";
        List<ItemStack> out = new ArrayList<>();
        try (InputStream in = BlockLoot.class.getResourceAsStream(path)) {
            if (in == null) return out;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray pools = table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray();
            for (JsonElement p : pools) {
                JsonObject pool = p.getAsJsonObject();
                if (!conditionsHold(pool)) continue;
                int rolls = pool.has("rolls") ? number(pool.get("rolls"), random) : 1;
                for (int i = 0; i < rolls; i++) {
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        if (roll(e.getAsJsonObject(), random, out)) break;
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Bad loot table " + path, ex);
        }
        return out;
    }

    /** Adds the entry's drop; false when it does not apply. */
    private static boolean roll(JsonObject entry, RandomSource random, List<ItemStack> out) {
        if (!conditionsHold(entry)) return false;
        String type = entry.get("type").getAsString();
        if (type.endsWith("alternatives")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                if (roll(child.getAsJsonObject(), random, out)) return true;
            }
            return false;
        }
        if (!type.endsWith("item")) return false;
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject fn = f.getAsJsonObject();
                if (fn.get("function").getAsString().endsWith("set_count") && conditionsHold(fn)) {
                    count = number(fn.get("count"), random);
                }
            }
        }
        if (count > 0) out.add(new ItemStack(item, count));
        return true;
    }

    private static boolean conditionsHold(JsonObject o) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) {
            if (!c.getAsJsonObject().get("condition").getAsString().endsWith("survives_explosion")) return false;
        }
        return true;
    }

    private static int number(JsonElement n, RandomSource random) {
        if (n.isJsonPrimitive()) return (int) n.getAsDouble();
        JsonObject o = n.getAsJsonObject();
        if (o.has("min") && o.has("max")) {
            double min = o.get("min").getAsDouble(), max = o.get("max").getAsDouble();
            return (int) Math.round(min + random.nextDouble() * (max - min));
        }
        return o.has("value") ? (int) o.get("value").getAsDouble() : 1;
    }
}
