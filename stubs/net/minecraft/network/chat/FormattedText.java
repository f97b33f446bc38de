// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (not the real interface): text that can be read
// back as a plain string.
package net.minecraft.network.chat;

import java.util.List;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    static FormattedText composite(FormattedText... parts) {
        List<FormattedText> list = List.of(parts);
        return () -> {
            StringBuilder sb = new StringBuilder();
            for (FormattedText t : list) sb.append(t.getString());
            return sb.toString();
        };
    }
}
