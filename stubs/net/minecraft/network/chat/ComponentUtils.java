// Stand-in for Minecraft's net.minecraft.network.chat.ComponentUtils (not the real class): joins components.
package net.minecraft.network.chat;

import java.util.Collection;

public final class ComponentUtils {
    /** The components one after another, with the separator between each two. */
    public static MutableComponent formatList(Collection<? extends Component> parts, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component c : parts) {
            if (!first) out.append(separator);
            out.append(c);
            first = false;
        }
        return out;
    }
}
