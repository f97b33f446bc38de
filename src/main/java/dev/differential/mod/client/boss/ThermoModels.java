/*
 * Builds the box meshes for the thermocline creatures and bosses, and the models that pose them.
 * Each model class pairs a static create method, which returns a mesh and texture size, with a
 * constructor that picks out the parts to animate. The part names in a mesh must include the names
 * its constructor asks for. Posing runs through BossModels.Plain: the head turns with the look,
 * Swinging models raise two parts by the attack timer, and Headed models raise none. The quadruped
 * and floating builders here, plus BossModels.biped, supply most of the meshes.
 */
package dev.differential.mod.client.boss;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Models of the thermocline creatures and bosses: blank placeholders of plain boxes.
 * Each head follows the look; arms (and the rimeclaw's front claws) swing with an attack.
 */
public final class ThermoModels {

    /**
     * One layer id per creature, each under the differential namespace with the layer name main.
     */
    public static final ModelLayerLocation CINDERLING = BossModels.layer("cinderling");
    public static final ModelLayerLocation RIMECLAW = BossModels.layer("rimeclaw");
    public static final ModelLayerLocation MATRIARCH = BossModels.layer("frostfang_matriarch");
    public static final ModelLayerLocation DUSK_MOTH = BossModels.layer("dusk_moth");
    public static final ModelLayerLocation PYROCLAST = BossModels.layer("pyroclast");
    public static final ModelLayerLocation ASH_WRAITH = BossModels.layer("ash_wraith");
    public static final ModelLayerLocation SCORCHBACK_BEETLE = BossModels.layer("scorchback_beetle");
    public static final ModelLayerLocation FROST_WISP = BossModels.layer("frost_wisp");
    public static final ModelLayerLocation GLACIAL_GOLEM = BossModels.layer("glacial_golem");
    public static final ModelLayerLocation DWELLER = BossModels.layer("dweller");
    public static final ModelLayerLocation THERMARCH = BossModels.layer("thermarch");

    private ThermoModels() {
    }

    /**
     * A plain four-legged body on legs {@code legHeight} tall, head in front.
     */
    private static MeshDefinition quadruped(float legHeight) {
        // Model y grows downward and an entity model's feet stand at y = 24, so top is where the
        // legs meet the body. Legs 8 tall give top = 16, and each leg box runs from 16 down to 24.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float top = 24f - legHeight;
        // The head pivots 4 above the body's underside and 7 forward (negative z), and its box
        // reaches 6 further forward.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3f, -3f, -6f, 6f, 6f, 6f), PartPose.offset(0f, top - 4f, -7f));
        // The body box spans from top - 6 to top in height and 14 along z, so the legs hang from
        // its underside.
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 20).addBox(-4f, -6f, -7f, 8f, 6f, 14f), PartPose.offset(0f, top, 0f));
        // All four legs share one texture area and differ only in offset: x of ±2.5 for the sides,
        // z of -5 for the front and +5 for the hind legs.
        root.addOrReplaceChild("right_front_leg",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.5f, 0f, -1.5f, 3f, legHeight, 3f),
                PartPose.offset(-2.5f, top, -5f));
        root.addOrReplaceChild("left_front_leg",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.5f, 0f, -1.5f, 3f, legHeight, 3f),
                PartPose.offset(2.5f, top, -5f));
        root.addOrReplaceChild("right_hind_leg",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.5f, 0f, -1.5f, 3f, legHeight, 3f),
                PartPose.offset(-2.5f, top, 5f));
        root.addOrReplaceChild("left_hind_leg",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.5f, 0f, -1.5f, 3f, legHeight, 3f),
                PartPose.offset(2.5f, top, 5f));
        return mesh;
    }

    /** A floating head over a body, with or without arms. */
    private static MeshDefinition floating(boolean arms) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Head and body both pivot at y = 4. The head box rises 8 above that point and the body
        // hangs 12 below it to y = 16, so the figure ends 8 pixels above the ground line.
        root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4f, -8f, -4f, 8f, 8f, 8f), PartPose.offset(0f, 4f, 0f));
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4f, 0f, -2f, 8f, 12f, 4f), PartPose.offset(0f, 4f, 0f));
        // With arms false the mesh has no right_arm or left_arm. A Swinging model on it would
        // throw in its constructor when getChild finds no such part.
        if (arms) {
            root.addOrReplaceChild("right_arm",
                    CubeListBuilder.create().texOffs(40, 16).addBox(-3f, -2f, -2f, 4f, 12f, 4f),
                    PartPose.offset(-5f, 6f, 0f));
            root.addOrReplaceChild("left_arm",
                    CubeListBuilder.create().texOffs(40, 32).addBox(-1f, -2f, -2f, 4f, 12f, 4f),
                    PartPose.offset(5f, 6f, 0f));
        }
        return mesh;
    }

    /** A creature with a head only. */
    abstract static class Headed extends BossModels.Plain<ThermoRenderState> {
        /**
         * Passes no swinging parts, so only the head is posed. The mesh still needs a root part
         * named head.
         */
        Headed(ModelPart root) {
            super(root);
        }

        @Override
        protected float lift(ThermoRenderState state) {
            // Zero keeps swinging parts at rest, though Plain has none to move here.
            return 0f;
        }
    }

    /** A creature whose two named parts swing with the attack timer. */
    abstract static class Swinging extends BossModels.Plain<ThermoRenderState> {
        /**
         * Both names must be children of the mesh root; Plain looks them up once and keeps them.
         */
        Swinging(ModelPart root, String right, String left) {
            super(root, right, left);
        }

        Swinging(ModelPart root) {
            // Defaults to the arm names used by BossModels.biped and by floating(true).
            this(root, "right_arm", "left_arm");
        }

        @Override
        protected float lift(ThermoRenderState state) {
            // BossModels.lift divides the ticks left in the attack by 5 and clamps the result to
            // 0..1. With 5 or more ticks left the parts rise the full 1.8 radians, at 2.5 ticks
            // they rise 0.9, and at 0 they hang down.
            return BossModels.lift(state.attack);
        }
    }

    /** A small ember: a head over a body. */
    public static final class Cinderling extends Headed {
        public Cinderling(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            // Both parts pivot at y = 18. The head box rises 6 above that point and the body hangs
            // 6 below it, reaching the ground line at 24.
            root.addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(0, 0).addBox(-3f, -6f, -3f, 6f, 6f, 6f), PartPose.offset(0f, 18f, 0f));
            root.addOrReplaceChild("body",
                    CubeListBuilder.create().texOffs(0, 12).addBox(-2f, 0f, -2f, 4f, 6f, 4f), PartPose.offset(0f, 18f, 0f));
            return LayerDefinition.create(mesh, 32, 32);
        }
    }

    /** A four-legged clawed hunter; the Frostfang Matriarch wears the same parts. Its front claws strike. */
    public static final class Rimeclaw extends Swinging {
        public Rimeclaw(ModelPart root) {
            // The front legs take the arm role, so a strike raises them; the hind legs stay in
            // their rest pose.
            super(root, "right_front_leg", "left_front_leg");
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(quadruped(8f), 64, 64);
        }

        /** The matriarch: the same parts as the rimeclaw, on its own layer. */
        public static LayerDefinition createMatriarch() {
            return LayerDefinition.create(quadruped(8f), 64, 64);
        }
    }

    /** A moth: a head, a body and two flat wings. */
    public static final class DuskMoth extends Headed {
        public DuskMoth(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            root.addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(0, 0).addBox(-1.5f, -1.5f, -3f, 3f, 3f, 3f), PartPose.offset(0f, 19f, -3f));
            // The head spans z -6 to -3 and the body z -3 to 5, so the two meet at the head's back
            // face.
            root.addOrReplaceChild("body",
                    CubeListBuilder.create().texOffs(0, 6).addBox(-1.5f, -1.5f, -3f, 3f, 3f, 8f), PartPose.offset(0f, 19f, 0f));
            // Wings are boxes of zero height, flat planes at y = 18. As a Headed model never poses
            // them, they keep this spread.
            root.addOrReplaceChild("right_wing",
                    CubeListBuilder.create().texOffs(0, 17).addBox(-8f, 0f, -3f, 8f, 0f, 8f), PartPose.offset(-1.5f, 18f, 0f));
            root.addOrReplaceChild("left_wing",
                    CubeListBuilder.create().texOffs(16, 17).addBox(0f, 0f, -3f, 8f, 0f, 8f), PartPose.offset(1.5f, 18f, 0f));
            return LayerDefinition.create(mesh, 32, 32);
        }
    }

    /** The Pyroclast: a biped that swings with its attacks. */
    public static final class Pyroclast extends Swinging {
        public Pyroclast(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(BossModels.biped(CubeDeformation.NONE), 64, 64);
        }
    }

    /** An ash wraith: a floating head and body with arms. */
    public static final class AshWraith extends Swinging {
        public AshWraith(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            // Arms must be present, because AshWraith extends Swinging and looks up right_arm and
            // left_arm.
            return LayerDefinition.create(floating(true), 64, 64);
        }
    }

    /** The scorchback beetle: a low, wide body on short legs. */
    public static final class Beetle extends Headed {
        public Beetle(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            // Legs 4 tall give top = 20, so the body sits low. As a Headed model, its legs stay at
            // rest.
            return LayerDefinition.create(quadruped(4f), 64, 64);
        }
    }

    /** A frost wisp: a single floating core. */
    public static final class FrostWisp extends Headed {
        public FrostWisp(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            MeshDefinition mesh = new MeshDefinition();
            // The head is the only part, and Plain requires it by name, so the whole wisp turns
            // with the look.
            mesh.getRoot().addOrReplaceChild("head",
                    CubeListBuilder.create().texOffs(0, 0).addBox(-3f, -3f, -3f, 6f, 6f, 6f), PartPose.offset(0f, 18f, 0f));
            return LayerDefinition.create(mesh, 32, 32);
        }
    }

    /** The glacial golem: a biped whose arms come down with its slam. */
    public static final class GlacialGolem extends Swinging {
        public GlacialGolem(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            // BossModels.biped provides right_arm and left_arm, which the default Swinging
            // constructor looks up.
            return LayerDefinition.create(BossModels.biped(CubeDeformation.NONE), 64, 64);
        }
    }

    /** The emberkin and rimefolk: one biped, two textures. */
    public static final class Dweller extends Swinging {
        public Dweller(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(BossModels.biped(CubeDeformation.NONE), 64, 64);
        }
    }

    /** The Thermarch: a biped that swings with its attacks. */
    public static final class Thermarch extends Swinging {
        public Thermarch(ModelPart root) {
            super(root);
        }

        public static LayerDefinition create() {
            return LayerDefinition.create(BossModels.biped(CubeDeformation.NONE), 64, 64);
        }
    }
}
