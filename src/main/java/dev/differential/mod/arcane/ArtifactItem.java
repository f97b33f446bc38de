/*
 * Defines wearable artifact items, each tied to one Artifact constant that fixes its slot kind and
 * attunement cost. The tooltip shows the kind and cost from that constant.
 */
package dev.differential.mod.arcane;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A wearable artifact with a slot kind and an attunement cost. */
public final class ArtifactItem extends Item {
    /**
     * Slot categories an artifact can fit.
     */
    public enum Kind { RING, AMULET, BELT, CHARM, TRINKET }

    /** Kind and attunement cost of each artifact. */
    public enum Artifact {
        AERONAUTS_BAND(Kind.RING, 4),
        RING_OF_CAPACITY(Kind.RING, 2),
        RING_OF_RENEWAL(Kind.RING, 2),
        SIGNET_OF_MIGHT(Kind.RING, 2),
        AMULET_OF_VIGOR(Kind.AMULET, 2),
        PENDANT_OF_THE_WELLSPRING(Kind.AMULET, 3),
        BELT_OF_BULWARK(Kind.BELT, 2),
        CHARM_OF_HASTE(Kind.CHARM, 1),
        CHARM_OF_DEEP_BREATH(Kind.CHARM, 1),
        CHARM_OF_THE_NIGHT_OWL(Kind.CHARM, 1),
        CHARM_OF_FORTITUDE(Kind.CHARM, 2),
        CHARM_OF_GROWTH(Kind.CHARM, 2),
        HOURGLASS_OF_RESPITE(Kind.TRINKET, 2),
        WARDENS_AEGIS(Kind.AMULET, 3),
        PYRE_SIGNET(Kind.RING, 3),
        FANG_OF_THE_MATRIARCH(Kind.RING, 3),
        HEART_OF_EQUILIBRIUM(Kind.TRINKET, 4);

        public final Kind kind;
        public final int cost;

        Artifact(Kind kind, int cost) {
            this.kind = kind;
            this.cost = cost;
        }

        /**
         * Lower-case enum name, for example "ring_of_renewal" for RING_OF_RENEWAL.
         */
        public String id() {
            return name().toLowerCase();
        }
    }

    /**
     * Fixed at construction, so every stack of this item shares the same artifact.
     */
    private final Artifact artifact;

    public ArtifactItem(Properties properties, Artifact artifact) {
        super(properties);
        this.artifact = artifact;
    }

    public Artifact artifact() {
        return artifact;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // One purple line joining the translated kind and the cost, separated by a middle dot.
        out.accept(Component.translatable("artifact.differential.kind." + artifact.kind.name().toLowerCase())
                .append(Component.literal(" · ")).append(Component.translatable("artifact.differential.cost", artifact.cost))
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
