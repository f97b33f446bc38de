package dev.differential.mod.client.boss;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Models of the three bosses, and the placeholder pieces the creature models share.
 *
 * <p>Every model here is a blank placeholder of plain boxes: a head that follows the
 * look, and arms raised by an attack and brought down as it ends.
 */
public final class BossModels {

    public static final ModelLayerLocation CINDER_WARDEN = layer("cinder_warden");
    public static final ModelLayerLocation RIME_SENTINEL = layer("rime_sentinel");
    public static final ModelLayerLocation HOLLOW_ARCANIST = layer("hollow_arcanist");

    /** How far, in radians, an attack raises the arms. */
    static final float SWING = 1.8f;

    /** Ticks over which an attack's arms come down at its end. */
    static final float SWING_TICKS = 5f;

    private BossModels() {
    }

    static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("differential", name), "main");
    }

    /** How far an attack with {@code ticksLeft} still to run raises the arms, 0 to 1. */
    static float lift(float ticksLeft) {
        return Mth.clamp(ticksLeft / SWING_TICKS, 0f, 1f);
    }

    /**
     * A plain biped in the usual 64x64 layout: head, body, arms and legs.
     *
     * @param grow how much every box is inflated
     */
    static MeshDefinition biped(CubeDeformation grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4f, -8f, -4f, 8f, 8f, 8f, grow), PartPose.ZERO);
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4f, 0f, -2f, 8f, 12f, 4f, grow), PartPose.ZERO);
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(40, 16).addBox(-3f, -2f, -2f, 4f, 12f, 4f, grow),
                PartPose.offset(-5f, 2f, 0f));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(40, 32).addBox(-1f, -2f, -2f, 4f, 12f, 4f, grow),
                PartPose.offset(5f, 2f, 0f));
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(0, 16).addBox(-2f, 0f, -2f, 4f, 12f, 4f, grow),
                PartPose.offset(-1.9f, 12f, 0f));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(0, 32).addBox(-2f, 0f, -2f, 4f, 12f, 4f, grow),
                PartPose.offset(1.9f, 12f, 0f));
        return mesh;
    }

    /**
     * A placeholder model: its {@code head} part follows the look, and its two swinging
     * parts, if it has any, are raised by {@link #lift}.
     */
    abstract static class Plain<S extends LivingEntityRenderState> extends EntityModel<S> {
        private final ModelPart head;
        private final @Nullable ModelPart right;
        private final @Nullable ModelPart left;

        /** A model with a head only. */
        Plain(ModelPart root) {
            this(root, null, null);
        }

        /** A model whose parts {@code right} and {@code left} swing with an attack. */
        Plain(ModelPart root, @Nullable String right, @Nullable String left) {
            super(root);
            this.head = root.getChild("head");
            this.right = right == null ? null : root.getChild(right);
            this.left = left == null ? null : root.getChild(left);
        }

        /** How far the swinging parts are raised, 0 to 1. */
        protected abstract float lift(S state);

        @Override
        public void setupAnim(S state) {
            super.setupAnim(state);
            head.yRot = state.yRot * Mth.DEG_TO_RAD;
            head.xRot = state.xRot * Mth.DEG_TO_RAD;
            float raise = -lift(state) * SWING;
            if (right != null) {
                right.xRot = raise;
            }
            if (left != null) {
                left.xRot = raise;
            }
        }
    }

    /** A boss model: a biped whose arms swing with the attack timer. */
    abstract static class BossModel extends Plain<BossRenderState> {
        BossModel(ModelPart root) {
            super(root, "right_arm", "left_arm");
        }

        @Override
        protected float lift(BossRenderState state) {
            return BossModels.lift(state.attack);
        }
    }

    /** The Cinder Warden. */
    public static final class Warden extends BossModel {
        public Warden(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(biped(CubeDeformation.NONE), 64, 64);
        }
    }

    /** The Rime Sentinel. */
    public static final class Sentinel extends BossModel {
        public Sentinel(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(biped(CubeDeformation.NONE), 64, 64);
        }
    }

    /** The Hollow Arcanist. */
    public static final class Arcanist extends BossModel {
        public Arcanist(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(biped(CubeDeformation.NONE), 64, 64);
        }
    }
}
