// Stand-in for Minecraft's net.minecraft.network.chat.Component (not the real interface): chat text made of literal
// and translatable parts; getString() formats translations from the Language (a missing key shows the key).
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    /** This part's own text (a translation formatted with its arguments), without the siblings. */
    String getOwnString();

    List<Component> getSiblings();

    /** A copy keeping style and siblings. */
    MutableComponent copy();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(getOwnString());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    static MutableComponent empty() {
        return new MutableComponent(null, "", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(key, null, fallback, args);
    }
}
