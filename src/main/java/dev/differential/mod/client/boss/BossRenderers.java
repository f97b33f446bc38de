/*
 * Connects three boss entity types and two projectile types to client renderers through two
 * mod-bus listeners. One listener registers the model layer definitions; the other builds renderer
 * factories that bake those same layers. All three bosses share the Boss renderer. Each frame it
 * copies the attack value and enraged flag into a BossRenderState, then picks a texture, scales
 * the pose and chooses block light from that state and its fixed constructor settings.
 */
package dev.differential.mod.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.differential.mod.boss.Bosses;
import dev.differential.mod.boss.DifferentialBoss;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class BossRenderers {
    private BossRenderers() {}

    /**
     * Neither listener runs unless this is called with the mod bus before the renderer
     * registration events fire.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(BossRenderers::onLayers);
        modBus.addListener(BossRenderers::onRenderers);
    }

    private static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BossModels.CINDER_WARDEN, BossModels.Warden::create);
        event.registerLayerDefinition(BossModels.RIME_SENTINEL, BossModels.Sentinel::create);
        event.registerLayerDefinition(BossModels.HOLLOW_ARCANIST, BossModels.Arcanist::create);
    }

    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Arguments after the model are shadow radius, uniform model scale, texture base name and
        // full-bright flag; the raw EntityType cast turns off generic checking so the Boss factory
        // fits the registered type.
        event.registerEntityRenderer((EntityType) Bosses.CINDER_WARDEN.get(), ctx ->
                new Boss<>(ctx, new BossModels.Warden(ctx.bakeLayer(BossModels.CINDER_WARDEN)), 1.3F, 1.15F, "cinder_warden", true));
        event.registerEntityRenderer((EntityType) Bosses.RIME_SENTINEL.get(), ctx ->
                new Boss<>(ctx, new BossModels.Sentinel(ctx.bakeLayer(BossModels.RIME_SENTINEL)), 1.0F, 1.30F, "rime_sentinel", true));
        event.registerEntityRenderer((EntityType) Bosses.HOLLOW_ARCANIST.get(), ctx ->
                new Boss<>(ctx, new BossModels.Arcanist(ctx.bakeLayer(BossModels.HOLLOW_ARCANIST)), 0.6F, 1.10F, "hollow_arcanist", false));
        // Projectiles are drawn as their item sprite at scale 1.0, with ThrownItemRenderer's
        // full-bright flag set.
        event.registerEntityRenderer((EntityType) Bosses.FROST_SHARD_ENTITY.get(), ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0F, true));
        event.registerEntityRenderer((EntityType) Bosses.UMBRAL_BOLT_ENTITY.get(), ctx -> (EntityRenderer) new ThrownItemRenderer(ctx, 1.0F, true));
    }

    /** Shared boss renderer: model scale, attack timer, and enraged-texture swap. */
    static final class Boss<T extends DifferentialBoss>
            extends MobRenderer<T, BossRenderState, EntityModel<BossRenderState>> {
        /**
         * Built from the name, so "cinder_warden" gives
         * differential:textures/entity/boss/cinder_warden.png, and the enraged one ends in
         * cinder_warden_enraged.png.
         */
        private final Identifier texture;
        private final Identifier enragedTexture;
        private final float size;
        private final boolean glows;

        Boss(EntityRendererProvider.Context ctx, EntityModel<BossRenderState> model,
             float shadow, float size, String name, boolean glows) {
            // The shadow argument becomes MobRenderer's shadow radius.
            super(ctx, model, shadow);
            this.texture = Identifier.fromNamespaceAndPath("differential", "textures/entity/boss/" + name + ".png");
            this.enragedTexture = Identifier.fromNamespaceAndPath("differential", "textures/entity/boss/" + name + "_enraged.png");
            this.size = size;
            this.glows = glows;
        }

        @Override
        public BossRenderState createRenderState() {
            return new BossRenderState();
        }

        @Override
        public void extractRenderState(T boss, BossRenderState state, float partialTicks) {
            super.extractRenderState(boss, state, partialTicks);
            int a = boss.attackAnimation();
            // A positive value is reduced by the partial tick, so 5 at 0.25 gives 4.75. Because
            // partialTicks is at most 1, the result stays at or above zero, and non-positive
            // values give 0.
            state.attack = a > 0 ? a - partialTicks : 0F;
            state.enraged = boss.isEnraged();
        }

        @Override
        public Identifier getTextureLocation(BossRenderState state) {
            return state.enraged ? enragedTexture : texture;
        }

        @Override
        protected void scale(BossRenderState state, PoseStack pose) {
            // A uniform scale applied to the pose before the model draws, so the hitbox is
            // unchanged; for example, 1.15 for the Warden.
            pose.scale(size, size, size);
        }

        /**
         * Only the Arcanist is built with glows false, so it alone takes the light level at its
         * position.
         */
        @Override
        protected int getBlockLightLevel(T boss, BlockPos pos) {
            // Glowing bosses render at full block light.
            return glows ? 15 : super.getBlockLightLevel(boss, pos);
        }
    }
}
