package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.differential.mod.statue.BossStatue;
import dev.differential.mod.statue.StatueBlock;
import dev.differential.mod.statue.StatueBlockEntity;
import dev.differential.mod.statue.Statues;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The statue figure: the boss's own entity, drawn by its own renderer and frozen in place.
 *
 * <p>Used twice, by the same code: {@link Renderer} draws the placed {@link StatueBlock}, and
 * {@link ItemFigure} draws the item copy from a {@code special} model.
 */
public final class StatueRendering {

    private StatueRendering() {}

    /**
     * Client wiring: the placed-block renderer and the item-side special model, both fed by
     * {@link #extract}.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                e.registerBlockEntityRenderer(Statues.STATUE_BLOCK_ENTITY.get(), Renderer::new));
        modBus.addListener(RegisterSpecialModelRendererEvent.class, e ->
                e.register(Identifier.fromNamespaceAndPath("differential", "boss_statue"),
                        ItemFigure.Unbaked.MAP_CODEC));
    }

    // ---------------------------------------------------------------------------------------------
    // Figure extraction, shared by the block path and the item path
    // ---------------------------------------------------------------------------------------------

    /** One entity per boss, created lazily and cached for the current level. */
    private static final Map<BossStatue, Entity> FIGURES = new EnumMap<>(BossStatue.class);
    /**
     * The level the cached figures were created in; a different level empties the cache.
     */
    private static @Nullable Level figureLevel;

    /**
     * Extract the boss's entity render state at the given position and yaw, or {@code null} if there
     * is no level or the entity could not be created.
     */
    static @Nullable EntityRenderState extract(BossStatue statue, @Nullable Level level,
                                               Vec3 at, float yaw, int light) {
        if (level == null) return null; // entities are created within a level
        // Identity check: entering another level drops every cached figure, so no entity outlives
        // the level it was created in.
        if (level != figureLevel) {
            FIGURES.clear();
            figureLevel = level;
        }
        // If creation returns null, no entry is stored, so creation is tried again on the next
        // call.
        Entity figure = FIGURES.computeIfAbsent(statue, s -> s.type().create(level, EntitySpawnReason.LOAD));
        if (figure == null) return null;
        // One entity per boss is shared by every placed statue and by the item figure. Each call
        // moves it, so its state has to be extracted right here, before the next statue moves it
        // again.
        figure.snapTo(at.x, at.y, at.z, yaw, 0);
        if (figure instanceof LivingEntity living) {
            // Freeze the turn: body and head face the same yaw with no interpolation.
            living.yBodyRotO = yaw;
            living.yBodyRot = yaw;
            living.yHeadRotO = yaw;
            living.yHeadRot = yaw;
        }
        // A partial tick of 1 takes the pose just set, not a blend with earlier values.
        EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(figure, 1);
        // The caller's light replaces whatever the extract worked out from the figure's position.
        // The item figure stands at the player or the origin, not at the statue.
        state.lightCoords = light;
        // A statue is furniture: no shadow stamp, no label, no ignited mannequin.
        state.shadowPieces.clear();
        state.nameTag = null;
        state.displayFireAnimation = false;
        return state;
    }

    /** Normalisation so every boss stands {@code figureHeight} tall on the plinth, whatever its type. */
    static float fitted(BossStatue statue) {
        // Scale factor, for example a figureHeight of 1.5 on a 3.0-tall type gives 0.5. The 0.5
        // floor caps growth for tiny types: a 0.25-tall type with figureHeight 1.0 gets 2.0, not
        // 4.0.
        return statue.figureHeight / Math.max(0.5f, statue.type().getHeight());
    }

    /**
     * Submit the figure centred on the block with its feet {@link #PLINTH} blocks above the block's
     * bottom, scaled by {@code scale}.
     */
    static void submit(EntityRenderState figure, float scale, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        // The translate comes before the scale, so the plinth offset stays unscaled and the figure
        // grows from its feet.
        pose.translate(0.5f, PLINTH, 0.5f);
        pose.scale(scale, scale, scale);
        // Zero offset, because the pose already places the figure.
        Minecraft.getInstance().getEntityRenderDispatcher().submit(figure, camera, 0, 0, 0, pose, collector);
        pose.popPose();
    }

    /** Height of the figure's feet above the block's bottom face. */
    static final float PLINTH = 0.375f;

    // ---------------------------------------------------------------------------------------------
    // Placed in the world
    // ---------------------------------------------------------------------------------------------

    public static final class State extends BlockEntityRenderState {
        @Nullable EntityRenderState figure;
        /**
         * A valid boss before the first extract fills this in.
         */
        BossStatue statue = BossStatue.CINDER_WARDEN;
    }

    /** Draws a placed statue block, facing the block's {@code FACING}. */
    static final class Renderer implements BlockEntityRenderer<StatueBlockEntity, State> {
        Renderer(BlockEntityRendererProvider.Context ctx) {}

        @Override public State createRenderState() { return new State(); }

        @Override
        public void extractRenderState(StatueBlockEntity be, State s, float partialTicks, Vec3 camera,
                                       ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
            BlockEntityRenderer.super.extractRenderState(be, s, partialTicks, camera, breakProgress);
            s.statue = be.statue();
            float yaw = be.getBlockState().getValue(StatueBlock.FACING).toYRot();
            // The world position matches where submit draws the feet: block bottom centre plus
            // PLINTH.
            s.figure = StatueRendering.extract(s.statue, be.getLevel(),
                    Vec3.atBottomCenterOf(be.getBlockPos()).add(0, PLINTH, 0), yaw, s.lightCoords);
        }

        @Override
        public void submit(State s, PoseStack pose, SubmitNodeCollector c, CameraRenderState camera) {
            // The figure is null without a level or when the entity cannot be created; the statue
            // then draws nothing.
            if (s.figure != null) StatueRendering.submit(s.figure, 1f, pose, c, camera);
        }

        @Override
        public AABB getRenderBoundingBox(StatueBlockEntity be) {
            // Bosses vary wildly in size, so the box grows with the entity type's dimensions.
            EntityType<?> type = be.statue().type();
            // Example: a width of 0.6 gives r = 1.0 (the floor), and a width of 2.0 gives r = 3.0.
            // A height of 3.0 reaches 5.5 blocks up. The box assumes scale 1, which is what the
            // placed renderer draws at.
            double r = Math.max(1.0, type.getWidth() * 1.5);
            return new AABB(be.getBlockPos()).inflate(r, 0, r)
                    .expandTowards(0, type.getHeight() * 1.5 + 1.0, 0);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The inventory copy: the same entity, standing on its base
    // ---------------------------------------------------------------------------------------------

    /** Item-side special model. The baked model carries only the boss. */
    record ItemFigure(BossStatue statue) implements NoDataSpecialModelRenderer {

        /** Draws the figure turned to 180 degrees, fitted to the statue's figure height. */
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                           boolean foil, int outline) {
            Minecraft mc = Minecraft.getInstance();
            // The figure stands at the player's position, or at the origin without a player.
            EntityRenderState figure = StatueRendering.extract(statue,
                    mc.level, mc.player == null ? Vec3.ZERO : mc.player.position(), 180f, light);
            if (figure != null) {
                StatueRendering.submit(figure, StatueRendering.fitted(statue), pose, collector,
                        new CameraRenderState());
            }
        }

        /**
         * Bounds must span the figure or the item gets view-culled in hand. Slightly generous; visual
         * sizing uses {@link #fitted}.
         */
        public void getExtents(Consumer<Vector3fc> output) {
            // In block units, for example a figureHeight of 2.0 gives a top of 2.375. Horizontally
            // the bounds stay within the 1 by 1 block column.
            float top = PLINTH + statue.figureHeight;
            // These are the eight corners of the box.
            for (float x : new float[] {0f, 1f})
                for (float y : new float[] {0f, top})
                    for (float z : new float[] {0f, 1f})
                        output.accept(new Vector3f(x, y, z));
        }

        /** The unbaked behind {@code differential:boss_statue}: just which boss stands here. */
        record Unbaked(String boss) implements NoDataSpecialModelRenderer.Unbaked {

            static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("boss").forGetter(Unbaked::boss)
            ).apply(i, Unbaked::new));

            public MapCodec<Unbaked> type() { return MAP_CODEC; }

            @Override
            public @Nullable ItemFigure bake(SpecialModelRenderer.BakingContext context) {
                BossStatue s = BossStatue.byBoss(boss);
                // A boss name that BossStatue.byBoss does not resolve bakes to null instead of an
                // ItemFigure.
                return s == null ? null : new ItemFigure(s);
            }
        }
    }
}
