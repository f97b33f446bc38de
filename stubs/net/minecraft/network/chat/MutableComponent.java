// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not the real class): a literal or translatable
// part with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final String text;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String key, String text, String fallback, Object[] args) {
        this.key = key;
        this.text = text;
        this.fallback = fallback;
        this.args = args;
    }

    @Override public String getOwnString() {
        if (key == null) return text;
        Language lang = Language.getInstance();
        String format = lang.getOrDefault(key, fallback != null ? fallback : key);
        return format(format, args);
    }

    /** Fills %s and %n$s with the arguments (components by their text), %% is a percent sign; a bad format shows as is. */
    static String format(String format, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            int index;
            if (j > i + 1 && j < format.length() && format.charAt(j) == '$') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
                index = -1;
            }
            if (j >= format.length()) return format;
            char kind = format.charAt(j);
            if (kind == '%' && index < 0) {
                out.append('%');
            } else if (kind == 's') {
                int at = index >= 0 ? index : next++;
                if (at >= args.length) return format;
                Object a = args[at];
                // A component argument is flattened to its plain string, so its style and siblings
                // are lost. Minecraft's translatable text keeps such an argument as a styled part
                // of the result.
                out.append(a instanceof Component comp ? comp.getString() : String.valueOf(a));
            } else {
                return format;
            }
            i = j;
        }
        return out.toString();
    }

    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(key, text, fallback, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String toString() {
        return (key != null ? "translation{key='" + key + "'}" : "literal{" + text + "}")
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
