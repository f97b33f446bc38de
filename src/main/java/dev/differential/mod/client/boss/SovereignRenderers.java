/*
 * Registers the client model layers and renderers for the Sovereign fight and draws the boss
 * itself. The mod bus calls onLayers, which bakes the body, shield and marionette geometry, and
 * onRenderers, which binds each entity type to a renderer. Each frame SovereignRenderer copies the
 * boss's phase, mask, transition, cast and attack counters into a SovereignRenderState. Its three
 * layers read that snapshot: a self-lit glow, a swirling shield hull, and strings whose pin points
 * are taken from the posed bones of the body model. The Marionette gets a plain mob renderer that
 * uses the thermocline render state.
 */
package dev.differential.mod.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.differential.mod.world.SovereignRegistry;
import dev.differential.mod.world.sovereign.Marionette;
import dev.differential.mod.world.sovereign.Sovereign;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Vector3f;

/** Client entity-renderer registration for the Sovereign fight. */
public final class SovereignRenderers {

    private SovereignRenderers() {
    }

    /**
     * Builds an identifier in the "differential" namespace under textures/entity/sovereign, so
     * tex("sovereign_cracked") resolves to textures/entity/sovereign/sovereign_cracked.png.
     */
    private static Identifier tex(String name) {
        return Identifier.fromNamespaceAndPath("differential", "textures/entity/sovereign/" + name + ".png");
    }

    /**
     * Hooks both registration events on the given mod bus and registers the fight's particles on
     * the same bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(SovereignRenderers::onLayers);
        modBus.addListener(SovereignRenderers::onRenderers);
        SovereignParticles.register(modBus);
    }

    /**
     * Layer definitions have to exist before the renderers bake them through ctx.bakeLayer. The
     * shield has its own definition so that ShieldLayer can bake a separate model from it.
     */
    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SovereignModels.SOVEREIGN, SovereignModels.SovereignModel::create);
        event.registerLayerDefinition(SovereignModels.SOVEREIGN_SHIELD, SovereignModels.SovereignModel::createShield);
        event.registerLayerDefinition(SovereignModels.MARIONETTE, SovereignModels.MarionetteModel::create);
    }

    /**
     * The raw EntityType casts let the registry suppliers pass through the generic registration
     * methods. The needle uses the stock thrown-item renderer at scale 1.0 with full brightness.
     */
    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) SovereignRegistry.SOVEREIGN.get(), SovereignRenderer::new);
        event.registerEntityRenderer((EntityType) SovereignRegistry.MARIONETTE.get(), MarionetteRenderer::new);
        event.registerEntityRenderer((EntityType) SovereignRegistry.PUPPET_NEEDLE_ENTITY.get(),
                ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0f, true));
        event.registerEntityRenderer((EntityType) SovereignRegistry.RAY.get(), VfxRenderers.RayRenderer::new);
        event.registerEntityRenderer((EntityType) SovereignRegistry.SIGIL.get(), VfxRenderers.SigilRenderer::new);
    }

    // --- Sovereign ---------------------------------------------------------

    static final class SovereignRenderer
            extends MobRenderer<Sovereign, SovereignRenderState, SovereignModels.SovereignModel> {

        /**
         * getTextureLocation picks one of these three textures from the mask value.
         */
        private static final Identifier WHOLE = tex("sovereign");
        private static final Identifier CRACKED = tex("sovereign_cracked");
        private static final Identifier BROKEN = tex("sovereign_broken");

        SovereignRenderer(EntityRendererProvider.Context ctx) {
            // The shadow radius is 1.2. Layers draw in the order they are added: glow, then
            // shield, then strings.
            super(ctx, new SovereignModels.SovereignModel(ctx.bakeLayer(SovereignModels.SOVEREIGN)), 1.2f);
            addLayer(new GlowLayer(this));
            addLayer(new ShieldLayer(this, ctx.getModelSet()));
            addLayer(new StringsLayer(this));
        }

        @Override
        public SovereignRenderState createRenderState() {
            return new SovereignRenderState();
        }

        @Override
        public void extractRenderState(Sovereign boss, SovereignRenderState s, float partialTicks) {
            super.extractRenderState(boss, s, partialTicks);
            s.phase = boss.phase();
            s.mask = boss.mask();
            // The server counts transition down once per tick, so subtracting the partial tick
            // makes it fall smoothly between ticks, floored at 0. For example, transition 10 at
            // partialTicks 0.25 becomes 9.75.
            s.transition = boss.transition() > 0 ? Math.max(0, boss.transition() - partialTicks) : 0f;
            // Phase 2 with a running transition marks the lead-in to the third act, which
            // StringsLayer uses to strain the strings.
            s.toThirdAct = boss.phase() == 2 && boss.transition() > 0;
            s.cast = boss.cast();
            s.castLeft = boss.castLeft();
            s.castAge = boss.castAge(partialTicks);
            s.shielded = boss.shielded();
            int a = boss.attackAnimation();
            // The attack counter uses the same interpolation and stays at 0 when no attack is
            // animating.
            s.attack = a > 0 ? a - partialTicks : 0f;
            // Turns on the red hurt tint for as long as hurtTime runs.
            s.hasRedOverlay = boss.hurtTime > 0;
        }

        @Override
        public Identifier getTextureLocation(SovereignRenderState s) {
            // A mask of 0 or below shows the whole texture, 1 shows the cracked one, and 2 or more
            // shows the broken one.
            return s.mask >= 2 ? BROKEN : s.mask == 1 ? CRACKED : WHOLE;
        }

        /** Draws the body at one and a half times the model size. */
        @Override
        protected void scale(SovereignRenderState s, PoseStack pose) {
            pose.scale(1.5f, 1.5f, 1.5f);
        }

        @Override
        protected boolean isShaking(SovereignRenderState s) {
            // The body shakes for the whole transition, and also whenever the base renderer would
            // shake it.
            return s.transition > 0 || super.isShaking(s);
        }

        /**
         * The death rotation is scaled by this angle, so returning zero keeps the body upright
         * while it dies.
         */
        protected float getFlipDegrees() {
            return 0f;
        }

        /** Never lit darker than block light 9. */
        @Override
        protected int getBlockLightLevel(Sovereign boss, BlockPos pos) {
            // Brighter surroundings still win through the max.
            return Math.max(9, super.getBlockLightLevel(boss, pos));
        }
    }

    /** self-lit glow overlay */
    static final class GlowLayer extends EyesLayer<SovereignRenderState, SovereignModels.SovereignModel> {

        /**
         * The eyes render type draws the glow texture without regard to world light.
         */
        private static final RenderType GLOW =
                RenderTypes.eyes(tex("sovereign_glow"));

        GlowLayer(RenderLayerParent<SovereignRenderState, SovereignModels.SovereignModel> parent) {
            super(parent);
        }

        public RenderType renderType() {
            return GLOW;
        }
    }

    /** swirling shield hull drawn over the body while shielded or transitioning */
    static final class ShieldLayer extends EnergySwirlLayer<SovereignRenderState, SovereignModels.SovereignModel> {

        private static final Identifier SHIELD = tex("sovereign_shield");
        private final SovereignModels.SovereignModel model;

        ShieldLayer(RenderLayerParent<SovereignRenderState, SovereignModels.SovereignModel> parent,
                    EntityModelSet models) {
            super(parent);
            // Built from the shield layer definition rather than the body's, so the hull has its
            // own geometry.
            this.model = new SovereignModels.SovereignModel(models.bakeLayer(SovereignModels.SOVEREIGN_SHIELD));
        }

        @Override
        protected boolean isPowered(SovereignRenderState s) {
            // The hull shows while shielded or during any transition, and it disappears once the
            // death animation starts.
            return (s.shielded || s.transition > 0) && s.deathTime <= 0;
        }

        /**
         * Scrolls the swirl texture sideways, swinging between -2 and 2 on a slow cosine of the
         * age.
         */
        protected float xOffset(float t) {
            return Mth.cos(t * 0.02f) * 2.0f;
        }

        protected Identifier getTextureLocation() {
            return SHIELD;
        }

        @Override
        protected SovereignModels.SovereignModel model() {
            return model;
        }
    }

    /**
     * strings from the cross to the body and from the fingertips to the
     * control bars, placed from the model's bone transforms
     */
    static final class StringsLayer extends RenderLayer<SovereignRenderState, SovereignModels.SovereignModel> {

        StringsLayer(RenderLayerParent<SovereignRenderState, SovereignModels.SovereignModel> parent) {
            super(parent);
        }

        private static Vector3f point(PoseStack ps, float x, float y, float z) {
            // Model coordinates are in sixteenths of a block. Dividing by 16 and transforming by
            // the current pose matrix gives the point in the layer's render space.
            return ps.last().pose().transformPosition(x / 16f, y / 16f, z / 16f, new Vector3f());
        }

        @Override
        public void submit(PoseStack ps, SubmitNodeCollector collector,
                           int light, SovereignRenderState s, float yRot, float xRot) {
            if (s.deathTime > 0) {
                return; // no strings while dying
            }
            // The parent model is already posed for this frame. Replaying the root, cross, body,
            // head, hand and control transforms on the stack reproduces where each bone sits.
            SovereignModels.SovereignModel m = getParentModel();
            // pin points from the snapshot transforms (ends + body anchors)
            Vector3f[] ends = new Vector3f[4];
            Vector3f[] ties = new Vector3f[4];
            Vector3f[][] tips = new Vector3f[2][4];
            Vector3f[][] ctl = new Vector3f[2][4];
            // The push and pop pairs follow the model hierarchy: cross and body sit inside root,
            // head inside body, and control inside hand. Each push must be matched, or the
            // caller's stack is left altered.
            ps.pushPose();
            m.root.translateAndRotate(ps);
            ps.pushPose();
            m.cross.translateAndRotate(ps);
            for (int i = 0; i < 4; i++) {
                // Captures the four cross ends. ends[i] is later strung to ties[i].
                ends[i] = point(ps, SovereignModels.CROSS_ENDS[i][0], SovereignModels.CROSS_ENDS[i][1],
                        SovereignModels.CROSS_ENDS[i][2]);
            }
            ps.popPose();
            ps.pushPose();
            m.body.translateAndRotate(ps);
            // three ties on the body fill slots 0, 1 and 3; slot 2 is the crown
            for (int i = 0; i < 3; i++) {
                ties[i < 2 ? i : 3] = point(ps, SovereignModels.BODY_TIES[i][0], SovereignModels.BODY_TIES[i][1],
                        SovereignModels.BODY_TIES[i][2]);
            }
            ps.pushPose();
            m.head.translateAndRotate(ps);
            ties[2] = point(ps, SovereignModels.CROWN_TIE[0], SovereignModels.CROWN_TIE[1],
                    SovereignModels.CROWN_TIE[2]);
            ps.popPose(); // head, within body
            ps.popPose(); // body, within root
            // Four pin points on each control bar, in the bar's own model units. Index k pairs
            // with fingertip k.
            float[][] ctlPts = {{-4, 0.5f, 0}, {0, 0.5f, -3}, {0, 0.5f, 3}, {4, 0.5f, 0}};
            for (int h = 0; h < 2; h++) {
                ModelPart hand = h == 0 ? m.rightHand : m.leftHand;
                ModelPart control = h == 0 ? m.rightControl : m.leftControl;
                ps.pushPose();
                hand.translateAndRotate(ps);
                for (int k = 0; k < 4; k++) {
                    // Fingertip k lies half a unit beyond finger k's offset and 6.5 units along -z
                    // of the hand.
                    tips[h][k] = point(ps, SovereignModels.SovereignModel.FINGERS[k] + 0.5f, 0, -6.5f);
                }
                ps.pushPose();
                control.translateAndRotate(ps);
                for (int k = 0; k < 4; k++) {
                    ctl[h][k] = point(ps, ctlPts[k][0], ctlPts[k][1], ctlPts[k][2]);
                }
                ps.popPose(); // control, within hand
                ps.popPose(); // hand
            }
            // These are taken after the hands are popped, so they sit in root space, at 4 and 22
            // model units along y, and anchor the act-3 aura rings.
            Vector3f waist = point(ps, 0, 4, 0);
            Vector3f hem = point(ps, 0, 22, 0);
            ps.popPose(); // root

            // The lambda runs when the collector draws. It only reads the age and the point arrays
            // captured here.
            float t = s.ageInTicks;
            // The points already carry the full pose. The geometry is therefore submitted with a
            // fresh identity PoseStack, so the points are not transformed twice.
            collector.submitCustomGeometry(new PoseStack(), RenderTypes.dragonRays(), (pose, buf) -> {
                if (s.phase < 3) {
                    // the strings strain and flicker while heading into the third act
                    float strain = s.toThirdAct
                            ? Mth.clamp(1f - (s.transition - 50f) / 60f, 0f, 1f) : 0f;
                    // At rest the alpha is a steady 0.55. At full strain it flickers between 0.8
                    // and 1.0 on the sine.
                    float a = 0.55f + strain * (0.35f + 0.1f * Mth.sin(t * 2.1f));
                    for (int i = 0; i < 4; i++) {
                        // Each cross end connects to its matching tie. The core width grows from
                        // 0.012 to 0.032 and the glow width from 0.045 to 0.125 as strain goes
                        // from 0 to 1.
                        line(pose, buf, ends[i], ties[i], 0.012f + strain * 0.02f,
                                0.045f + strain * 0.08f, a);
                    }
                } else {
                    // act 3: loose ends drift up from the ties, aura rings
                    // at waist and hem
                    for (int i = 0; i < 4; i++) {
                        // The free end wobbles up to 0.12 sideways and rises about 0.55 above its
                        // tie. Adding i to each phase keeps the four ends out of step.
                        Vector3f free = new Vector3f(ties[i]).add(Mth.sin(t * 0.11f + i) * 0.12f,
                                0.55f + Mth.sin(t * 0.07f + i * 2) * 0.08f,
                                Mth.cos(t * 0.09f + i) * 0.12f);
                        // The band tapers from width 0.03 to 0.01 and fades to zero alpha at the
                        // free end.
                        Vfx.band(buf, pose, new Vector3f[]{ties[i], free}, new float[]{0.03f, .01f},
                                new Vfx.Rgba[]{Vfx.Rgba.of(0xE0D0FF, 0.7f), Vfx.Rgba.of(0xB478FF, 0f)});
                    }
                    Vfx.Rgba aura = Vfx.Rgba.of(0x8A3CFF, 0.35f + 0.1f * Mth.sin(t * 0.2f));
                    // The waist ring has a radius that breathes between 1.5 and 1.7 and is drawn
                    // with 48 segments. The hem ring is smaller and uses 40 segments.
                    Vfx.ring(buf, pose, waist, 1.6f + 0.1f * Mth.sin(t * 0.15f), .12f, aura, 48);
                    Vfx.ring(buf, pose, hem, 1.2f + 0.1f * Mth.cos(t * 0.13f), .10f, aura.alpha(.8f), 40);
                }
                // the palms: four strings per hand from fingertips to the control bar
                for (int h = 0; h < 2; h++) {
                    for (int k = 0; k < 4; k++) {
                        // The hand strings are drawn in every phase, after the phase-specific
                        // geometry.
                        line(pose, buf, tips[h][k], ctl[h][k], .008f, .025f, .5f);
                    }
                }
            });
        }

        /** a straight taut line with a brighter inner core */
        private static void line(PoseStack.Pose pose, VertexConsumer buf,
                                 Vector3f a, Vector3f b, float core, float glow, float alpha) {
            // Splits the line into six equal segments, which gives seven evenly interpolated
            // points with constant width and color.
            int n = 6;
            Vector3f[] pts = new Vector3f[n + 1];
            float[] cw = new float[n + 1];
            float[] gw = new float[n + 1];
            Vfx.Rgba[] cc = new Vfx.Rgba[n + 1];
            Vfx.Rgba[] gc = new Vfx.Rgba[n + 1];
            for (int i = 0; i <= n; i++) {
                pts[i] = new Vector3f(a).lerp(b, i / (float) n);
                cw[i] = core;
                gw[i] = glow;
                cc[i] = Vfx.Rgba.of(0xF4ECFF, alpha);
                gc[i] = Vfx.Rgba.of(0xA060FF, alpha * 0.5f);
            }
            // The wide glow band is drawn first so the narrow core lands on top of it. The glow
            // uses half the core's alpha.
            Vfx.band(buf, pose, pts, gw, gc);
            Vfx.band(buf, pose, pts, cw, cc);
        }
    }

    // --- Marionette --------------------------------------------------------

    static final class MarionetteRenderer
            extends MobRenderer<Marionette, ThermoRenderState, SovereignModels.MarionetteModel> {

        private static final Identifier TEXTURE = tex("marionette");

        MarionetteRenderer(EntityRendererProvider.Context ctx) {
            // The shadow radius is 0.4.
            super(ctx, new SovereignModels.MarionetteModel(ctx.bakeLayer(SovereignModels.MARIONETTE)), 0.4f);
        }

        @Override
        public ThermoRenderState createRenderState() {
            return new ThermoRenderState();
        }

        @Override
        public void extractRenderState(Marionette mob, ThermoRenderState s, float partialTicks) {
            super.extractRenderState(mob, s, partialTicks);
            // Uses the base mob's interpolated swing progress rather than a boss counter.
            s.attack = mob.getAttackAnim(partialTicks);
        }

        @Override
        public Identifier getTextureLocation(ThermoRenderState s) {
            return TEXTURE;
        }
    }
}
