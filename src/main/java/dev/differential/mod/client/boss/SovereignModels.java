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
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Models of the Sovereign fight: the Sovereign, its shield hull, and the Marionette.
 * Blank placeholders of plain boxes.
 *
 * <p>The Sovereign hangs from a cross above it: four strings run from the cross's ends
 * to its shoulders, chest and crown, and each of its two floating hands holds four
 * strings down to a control bar. The string anchors below are in the space of the
 * part named, in model pixels.
 */
public final class SovereignModels {

    public static final ModelLayerLocation SOVEREIGN = BossModels.layer("sovereign");
    public static final ModelLayerLocation SOVEREIGN_SHIELD = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("differential", "sovereign"), "shield");
    public static final ModelLayerLocation MARIONETTE = BossModels.layer("marionette");

    /** String ends under the cross: right arm, front arm, back arm, left arm (cross space). */
    static final float[][] CROSS_ENDS = {
            {-11f, 1f, 0f},
            {0f, 1f, -11f},
            {0f, 1f, 11f},
            {11f, 1f, 0f},
    };

    /** String ties on the body: right shoulder, chest, left shoulder (body space). */
    static final float[][] BODY_TIES = {
            {-5f, 0f, 0f},
            {0f, 2f, -3f},
            {5f, 0f, 0f},
    };

    /** The string tie on the crown (head space). */
    static final float[] CROWN_TIE = {0f, -8f, 0f};

    private SovereignModels() {
    }

    /** The Sovereign. */
    public static final class SovereignModel extends EntityModel<SovereignRenderState> {

        /** Left edges of the four fingers of a hand; each finger is 1 pixel wide and ends at z = -6.5. */
        static final float[] FINGERS = {-3.5f, -1.5f, 0.5f, 2.5f};

        /** Where the cross hangs above the body (root space). */
        private static final float CROSS_Y = -33.6f;

        /** The hands, either side in front of the body (root space). */
        private static final float HAND_X = 13.9f;
        private static final float HAND_Y = -2.7f;
        private static final float HAND_Z = -7.5f;

        final ModelPart root;
        final ModelPart cross;
        final ModelPart body;
        final ModelPart head;
        final ModelPart rightHand;
        final ModelPart leftHand;
        final ModelPart rightControl;
        final ModelPart leftControl;

        public SovereignModel(ModelPart root) {
            super(root);
            this.root = root;
            this.cross = root.getChild("cross");
            this.body = root.getChild("body");
            this.head = body.getChild("head");
            this.rightHand = root.getChild("right_hand");
            this.leftHand = root.getChild("left_hand");
            this.rightControl = rightHand.getChild("right_control");
            this.leftControl = leftHand.getChild("left_control");
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(mesh(CubeDeformation.NONE), 128, 128);
        }

        /** The same parts, inflated, for the swirling shield hull. */
        public static LayerDefinition createShield() {
            return LayerDefinition.create(mesh(new CubeDeformation(1.0f)), 128, 128);
        }

        private static MeshDefinition mesh(CubeDeformation grow) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("cross", CubeListBuilder.create()
                    .texOffs(0, 64).addBox(-12f, -1f, -1f, 24f, 2f, 2f, grow)
                    .texOffs(0, 68).addBox(-1f, -1f, -12f, 2f, 2f, 24f, grow),
                    PartPose.offset(0f, CROSS_Y, 0f));
            PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                    .texOffs(0, 16).addBox(-6f, 0f, -3f, 12f, 14f, 6f, grow)
                    .texOffs(0, 36).addBox(-7f, 14f, -4f, 14f, 18f, 8f, grow),
                    PartPose.offset(0f, -10f, 0f));
            body.addOrReplaceChild("head", CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-4f, -8f, -4f, 8f, 8f, 8f, grow),
                    PartPose.ZERO);
            hand(root, "right_hand", "right_control", -HAND_X, grow);
            hand(root, "left_hand", "left_control", HAND_X, grow);
            return mesh;
        }

        /** A floating hand: a palm, four fingers pointing forward, and its control bar hanging below. */
        private static void hand(PartDefinition root, String name, String control, float x, CubeDeformation grow) {
            CubeListBuilder palm = CubeListBuilder.create().texOffs(64, 0).addBox(-3.5f, -1f, -4f, 7f, 2f, 5f, grow);
            for (float f : FINGERS) {
                palm.texOffs(64, 8).addBox(f, -0.5f, -6.5f, 1f, 1f, 2.5f, grow);
            }
            PartDefinition hand = root.addOrReplaceChild(name, palm, PartPose.offset(x, HAND_Y, HAND_Z));
            hand.addOrReplaceChild(control, CubeListBuilder.create()
                    .texOffs(64, 12).addBox(-4f, 0f, -0.5f, 8f, 1f, 1f, grow)
                    .texOffs(64, 16).addBox(-0.5f, 0f, -3f, 1f, 1f, 6f, grow),
                    PartPose.offset(0f, 10f, -5f));
        }

        /** The head follows the look; an attack raises both hands, which come down as it ends. */
        @Override
        public void setupAnim(SovereignRenderState state) {
            super.setupAnim(state);
            head.yRot = state.yRot * Mth.DEG_TO_RAD;
            head.xRot = state.xRot * Mth.DEG_TO_RAD;
            float raise = -BossModels.lift(state.attack) * BossModels.SWING;
            rightHand.xRot = raise;
            leftHand.xRot = raise;
        }
    }

    /** The Marionette: a biped whose arms swing with its melee swing. */
    public static final class MarionetteModel extends BossModels.Plain<ThermoRenderState> {

        public MarionetteModel(ModelPart root) {
            super(root, "right_arm", "left_arm");
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(BossModels.biped(CubeDeformation.NONE), 64, 64);
        }

        /** Here the attack is the swing's progress, 0 to 1: up and back down. */
        @Override
        protected float lift(ThermoRenderState state) {
            return Mth.sin(state.attack * Mth.PI);
        }
    }
}
