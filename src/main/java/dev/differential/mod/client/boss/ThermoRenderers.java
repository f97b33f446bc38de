/*
 * Registers the model layers and entity renderers for the thermocline creatures and bosses on the
 * client. One generic Creature renderer serves every creature type. Each is configured by its
 * baked model, shadow radius, draw scale, texture name, full-bright flag and boss flag. Each frame
 * Creature fills a ThermoRenderState from whichever of the boss, golem and Thermarch interfaces
 * the mob has, and the models read attack, enraged, hot and shift from that state. The frost mote
 * is the one entity drawn as a thrown item.
 */
package dev.differential.mod.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.differential.mod.boss.DifferentialBoss;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.mob.GlacialGolem;
import dev.differential.mod.world.mob.Thermarch;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client entity-renderer registration for the thermocline creatures and bosses. */
public final class ThermoRenderers {

    private ThermoRenderers() {
    }

    /**
     * Only hooks the two registration events; this method does not register any particles.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ThermoRenderers::onLayers);
        modBus.addListener(ThermoRenderers::onRenderers);
    }

    /**
     * Emberkin and rimefolk share the single Dweller definition. The matriarch reuses the Rimeclaw
     * model class but is built from its own createMatriarch layer.
     */
    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ThermoModels.CINDERLING, ThermoModels.Cinderling::create);
        event.registerLayerDefinition(ThermoModels.RIMECLAW, ThermoModels.Rimeclaw::create);
        event.registerLayerDefinition(ThermoModels.MATRIARCH, ThermoModels.Rimeclaw::createMatriarch);
        event.registerLayerDefinition(ThermoModels.DUSK_MOTH, ThermoModels.DuskMoth::create);
        event.registerLayerDefinition(ThermoModels.PYROCLAST, ThermoModels.Pyroclast::create);
        event.registerLayerDefinition(ThermoModels.ASH_WRAITH, ThermoModels.AshWraith::create);
        event.registerLayerDefinition(ThermoModels.SCORCHBACK_BEETLE, ThermoModels.Beetle::create);
        event.registerLayerDefinition(ThermoModels.FROST_WISP, ThermoModels.FrostWisp::create);
        event.registerLayerDefinition(ThermoModels.GLACIAL_GOLEM, ThermoModels.GlacialGolem::create);
        event.registerLayerDefinition(ThermoModels.DWELLER, ThermoModels.Dweller::create);
        event.registerLayerDefinition(ThermoModels.THERMARCH, ThermoModels.Thermarch::create);
    }

    /**
     * The Creature arguments are shadow radius, draw scale, texture name, full-bright flag and
     * boss flag. For example, the matriarch is drawn at 2.3 times model size with a 1.5 shadow.
     * Emberkin and rimefolk differ only in texture name.
     */
    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ThermoMobs.CINDERLING.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Cinderling(ctx.bakeLayer(ThermoModels.CINDERLING)), 0.35f, 1.0f, "cinderling", true, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.RIMECLAW.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Rimeclaw(ctx.bakeLayer(ThermoModels.RIMECLAW)), 0.5f, 1.0f, "rimeclaw", false, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.DUSK_MOTH.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.DuskMoth(ctx.bakeLayer(ThermoModels.DUSK_MOTH)), 0.15f, 1.0f, "dusk_moth", true, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.ASH_WRAITH.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.AshWraith(ctx.bakeLayer(ThermoModels.ASH_WRAITH)), 0.3f, 1.0f, "ash_wraith", true, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.SCORCHBACK_BEETLE.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Beetle(ctx.bakeLayer(ThermoModels.SCORCHBACK_BEETLE)), 0.7f, 1.0f, "scorchback_beetle", false, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.FROST_WISP.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.FrostWisp(ctx.bakeLayer(ThermoModels.FROST_WISP)), 0.2f, 1.0f, "frost_wisp", true, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.GLACIAL_GOLEM.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.GlacialGolem(ctx.bakeLayer(ThermoModels.GLACIAL_GOLEM)), 1.0f, 1.0f, "glacial_golem", false, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.EMBERKIN.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Dweller(ctx.bakeLayer(ThermoModels.DWELLER)), 0.5f, 1.0f, "emberkin", false, false));
        event.registerEntityRenderer((EntityType) ThermoMobs.RIMEFOLK.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Dweller(ctx.bakeLayer(ThermoModels.DWELLER)), 0.5f, 1.0f, "rimefolk", false, false));
        // The frost mote is drawn as a thrown item at 0.6 scale with full brightness.
        event.registerEntityRenderer((EntityType) ThermoMobs.FROST_MOTE.get(), ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 0.6f, true));
        event.registerEntityRenderer((EntityType) ThermoMobs.PYROCLAST.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Pyroclast(ctx.bakeLayer(ThermoModels.PYROCLAST)), 1.6f, 1.45f, "pyroclast", true, true));
        event.registerEntityRenderer((EntityType) ThermoMobs.FROSTFANG_MATRIARCH.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Rimeclaw(ctx.bakeLayer(ThermoModels.MATRIARCH)), 1.5f, 2.3f, "frostfang_matriarch", false, true));
        event.registerEntityRenderer((EntityType) ThermoMobs.THERMARCH.get(),
                ctx -> new Creature<>(ctx, new ThermoModels.Thermarch(ctx.bakeLayer(ThermoModels.THERMARCH)), 1.0f, 1.3f, "thermarch", true, true));
    }

    /** One renderer class covers every thermocline creature. */
    static final class Creature<T extends Mob>
            extends MobRenderer<T, ThermoRenderState, EntityModel<ThermoRenderState>> {

        /**
         * The texture is resolved once per renderer from the name, under
         * textures/entity/thermocline.
         */
        private final Identifier texture;
        private final Identifier enragedTexture;
        private final float size;
        private final boolean glows;

        Creature(EntityRendererProvider.Context ctx, EntityModel<ThermoRenderState> model, float shadow,
                 float size, String name, boolean glows, boolean boss) {
            super(ctx, model, shadow);
            this.texture = Identifier.fromNamespaceAndPath("differential",
                    "textures/entity/thermocline/" + name + ".png");
            // Non-boss creatures reuse the normal texture, so the enraged flag cannot change their
            // look.
            this.enragedTexture = boss
                    ? Identifier.fromNamespaceAndPath("differential",
                    "textures/entity/thermocline/" + name + "_enraged.png")
                    : texture;
            this.size = size;
            this.glows = glows;
        }

        @Override
        public ThermoRenderState createRenderState() {
            return new ThermoRenderState();
        }

        @Override
        public void extractRenderState(T mob, ThermoRenderState state, float partialTicks) {
            super.extractRenderState(mob, state, partialTicks);
            // The three instanceof checks are independent. If a mob matched both the boss and
            // golem checks, the golem's slam counter would overwrite attack.
            if (mob instanceof DifferentialBoss boss) {
                int a = boss.attackAnimation();
                // The counter is interpolated by the partial tick and held at 0 when idle.
                state.attack = a > 0 ? a - partialTicks : 0f;
                state.enraged = boss.isEnraged();
            }
            if (mob instanceof GlacialGolem g) {
                int a = g.slam();
                state.attack = a > 0 ? a - partialTicks : 0f;
            }
            if (mob instanceof Thermarch t) {
                state.hot = t.isHot();
                // The remaining shift is expressed as a fraction of SHIFT_TICKS and falls to 0
                // when no shift is running.
                state.shift = Math.max(0, t.shifting() - partialTicks) / Thermarch.SHIFT_TICKS;
            }
        }

        @Override
        public Identifier getTextureLocation(ThermoRenderState state) {
            // Bosses swap to their _enraged texture while enraged.
            return state.enraged ? enragedTexture : texture;
        }

        @Override
        protected void scale(ThermoRenderState state, PoseStack pose) {
            // Scales all three axes uniformly by the size given at registration.
            pose.scale(size, size, size);
        }

        @Override
        protected int getBlockLightLevel(T mob, BlockPos pos) {
            // Glowing creatures always render at full block light 15, whatever their surroundings.
            return glows ? 15 : super.getBlockLightLevel(mob, pos);
        }
    }
}
