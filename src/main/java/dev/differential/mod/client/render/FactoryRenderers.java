/*
 * Registers the factory menu screen and the block entity renderers for factories, dynamos,
 * charging stations and sorting belts. Each renderer works in two steps: extractRenderState copies
 * what it needs from the block entity into a render-state object, and submit later draws only from
 * that snapshot. The factory renderer keeps its animation angle and last sample time on the block
 * entity itself, so the spin carries over from frame to frame. Orientation, spinning about a pivot
 * and drawing of partial models are shared through the static helpers in KineticRenderer.
 */
package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.differential.mod.client.FactoryScreen;
import dev.differential.mod.works.WorksFactory;
import dev.differential.mod.works.WorksLogistics;
import dev.differential.mod.works.WorksPower;
import dev.differential.mod.works.device.ChargingStationBlockEntity;
import dev.differential.mod.works.electric.DynamoBlockEntity;
import dev.differential.mod.works.electric.PowerMemberBlock;
import dev.differential.mod.works.factory.FactoryBlock;
import dev.differential.mod.works.factory.FactoryBlockEntity;
import dev.differential.mod.works.factory.FactoryKind;
import dev.differential.mod.works.logistics.ConveyorBeltBlock;
import dev.differential.mod.works.logistics.ConveyorBeltBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/** All moving machinery visuals in one place. */
public final class FactoryRenderers {
    private FactoryRenderers() {
    }

    /** Registers the factory menu screen and the block entity renderers on the mod bus. */
    public static void register(IEventBus modBus) {
        // Binds the factory menu type to the FactoryScreen constructor, so opening that menu on
        // the client shows this screen.
        modBus.addListener((RegisterMenuScreensEvent e) -> e.register(WorksFactory.FACTORY_MENU.get(), FactoryScreen::new));
        modBus.addListener(FactoryRenderers::onRenderers);
    }

    /**
     * Each block entity type gets its own renderer; Dynamo takes its angle from the shared
     * KineticRenderer extraction, while the other three fill their own state classes.
     */
    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(WorksFactory.FACTORY_BLOCK_ENTITY.get(), Machine::new);
        event.registerBlockEntityRenderer(WorksPower.DYNAMO_BLOCK_ENTITY.get(), Dynamo::new);
        event.registerBlockEntityRenderer(WorksLogistics.CHARGER_BLOCK_ENTITY.get(), Charger::new);
        event.registerBlockEntityRenderer(WorksLogistics.BELT_BLOCK_ENTITY.get(), SortingBelt::new);
    }

    /** Per-kind moving part: which model, spin axis, pivot (in 1/16 units), degrees per tick, and whether it
     * strokes as a ram instead of spinning. */
    record Motion(StandaloneModelKey<BlockStateModelPart> part, Direction.Axis axis, float px, float py, float pz,
            float degPerTick, boolean ram) {
    }

    /**
     * Kinds with no entry give null from get, and Machine then draws nothing for them. Pivots are
     * in sixteenths of a block, so 8,9,8 is (0.5, 0.5625, 0.5). For example, the centrifuge at 30
     * degrees per tick turns once every 12 ticks.
     */
    static final Map<FactoryKind, Motion> MOTIONS = new EnumMap<>(FactoryKind.class);

    static {
        MOTIONS.put(FactoryKind.PULVERIZER,
                new Motion(PartialModels.PULVERIZER_ROLLERS, Direction.Axis.X, 8, 9, 8, 12f, false));
        MOTIONS.put(FactoryKind.CENTRIFUGE,
                new Motion(PartialModels.CENTRIFUGE_DRUM, Direction.Axis.Y, 8, 8, 8, 30f, false));
        MOTIONS.put(FactoryKind.WIRE_MILL,
                new Motion(PartialModels.WIRE_MILL_ROLLERS, Direction.Axis.X, 8, 9, 8, 10f, false));
        MOTIONS.put(FactoryKind.ORE_WASHER,
                new Motion(PartialModels.ORE_WASHER_DRUM, Direction.Axis.X, 8, 8, 8, 6f, false));
        // The ram entry sets its rate to 0, and its axis and pivot are ignored because submit
        // translates the ram instead of spinning it.
        MOTIONS.put(FactoryKind.METAL_PRESS,
                new Motion(PartialModels.METAL_PRESS_RAM, Direction.Axis.Y, 8, 8, 8, 0f, true));
        MOTIONS.put(FactoryKind.ASSEMBLER,
                new Motion(PartialModels.ASSEMBLER_ARM, Direction.Axis.Y, 8, 8, 8, 4f, false));
    }

    public static final class MachineState extends BlockEntityRenderState {
        @Nullable Motion motion;
        Direction facing = Direction.NORTH;
        float angle;
        double time;
        boolean lit;
    }

    /** The six generic factories: one moving part each, animated client-side while lit. */
    static final class Machine implements BlockEntityRenderer<FactoryBlockEntity, MachineState> {
        Machine(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public MachineState createRenderState() {
            return new MachineState();
        }

        @Override
        public void extractRenderState(FactoryBlockEntity be, MachineState s, float partial, Vec3 cam,
                ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
            BlockEntityRenderer.super.extractRenderState(be, s, partial, cam, breakProgress);
            s.motion = MOTIONS.get(be.kind());
            s.facing = be.getBlockState().getValue(FactoryBlock.FACING);
            s.lit = be.getBlockState().getValue(FactoryBlock.LIT);
            // Time is game ticks plus the partial tick, so it is smooth between ticks; with no
            // level it falls back to 0.
            double now = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + partial;
            // The angle moves only when this kind has a moving part, the block is lit, a previous
            // sample exists (NaN marks none yet), and time has moved forward. Example: angle 350,
            // 12 degrees per tick, 1.5 ticks elapsed gives 350 + 18 = 368, and 368 % 360 = 8.
            if (s.motion != null && s.lit && !Double.isNaN(be.clientTime) && now > be.clientTime) {
                be.clientAngle = (float) ((be.clientAngle + s.motion.degPerTick() * (now - be.clientTime)) % 360);
            }
            // The sample time is stored even while unlit, so a machine that lights up again
            // resumes from its old angle instead of jumping ahead by the dark interval.
            be.clientTime = now;
            s.angle = be.clientAngle;
            s.time = now;
        }

        @Override
        public void submit(MachineState s, PoseStack pose, SubmitNodeCollector c, CameraRenderState cam) {
            Motion m = s.motion;
            if (m == null) {
                return;
            }
            pose.pushPose();
            // Facing is applied first, so the spin axis and the ram direction are taken relative
            // to the machine's front.
            KineticRenderer.orientFacing(pose, s.facing);
            if (m.ram()) {
                // Metal press: positive half of a sine wave pushes the ram down by up to 3/16 of a block while lit.
                float stroke = s.lit ? (float) (Math.max(0, Math.sin(s.time * 0.35)) * 3.0 / 16.0) : 0f;
                // At sin = 1 the ram is lowered by 0.1875 blocks. The clamp holds it at rest
                // through the negative half, so each cycle of about 18 ticks (2π / 0.35) is
                // roughly half stroke and half pause.
                pose.translate(0, -stroke, 0);
            } else {
                KineticRenderer.spin(pose, m.axis(), s.angle, m.px(), m.py(), m.pz());
            }
            // The part is drawn with the block's packed light; if the partial model has not been
            // loaded, part returns without drawing.
            KineticRenderer.part(pose, c, m.part(), s.lightCoords);
            // Popping the pose undoes the facing and motion transforms so they do not carry into
            // later draws.
            pose.popPose();
        }
    }

    /**
     * The rotor angle comes from the block entity's advanceAngle through KineticRenderer, so this
     * renderer adds only the facing.
     */
    static final class Dynamo extends KineticRenderer<DynamoBlockEntity> {
        Dynamo(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void submit(KineticRenderState s, PoseStack pose, SubmitNodeCollector c, CameraRenderState cam) {
            pose.pushPose();
            orientFacing(pose, s.facing);
            // The rotor turns about the Z axis through the block centre, after being turned to
            // face the block's direction.
            spin(pose, Direction.Axis.Z, s.angle, 8, 8, 8);
            part(pose, c, PartialModels.DYNAMO_ROTOR, s.lightCoords);
            pose.popPose();
        }

        @Override
        protected void extract(DynamoBlockEntity be, KineticRenderState state, float partialTicks) {
            state.facing = be.getBlockState().getValue(PowerMemberBlock.FACING);
        }
    }

    public static final class ChargerState extends BlockEntityRenderState {
        final ItemStackRenderState item = new ItemStackRenderState();
        double time;
    }

    /** Displays the held item hovering above the pad and slowly spinning. */
    static final class Charger implements BlockEntityRenderer<ChargingStationBlockEntity, ChargerState> {
        private final ItemModelResolver items;

        Charger(BlockEntityRendererProvider.Context ctx) {
            this.items = ctx.itemModelResolver();
        }

        @Override
        public ChargerState createRenderState() {
            return new ChargerState();
        }

        @Override
        public void extractRenderState(ChargingStationBlockEntity be, ChargerState s, float partial, Vec3 cam,
                ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
            BlockEntityRenderer.super.extractRenderState(be, s, partial, cam, breakProgress);
            // The held stack is resolved in the fixed display context, and the block position, cut
            // to an int, serves as the seed.
            items.updateForTopItem(s.item, be.held(), ItemDisplayContext.FIXED, be.getLevel(), null,
                    (int) be.getBlockPos().asLong());
            s.time = be.getLevel() == null ? 0 : be.getLevel().getGameTime() + partial;
        }

        @Override
        public void submit(ChargerState s, PoseStack pose, SubmitNodeCollector c, CameraRenderState cam) {
            // An empty pad submits nothing, so there are no pose changes to undo.
            if (s.item.isEmpty()) {
                return;
            }
            pose.pushPose();
            // The item floats 0.95 blocks up and bobs 0.03 blocks either way over about 78.5 ticks
            // (2π / 0.08).
            pose.translate(0.5f, 0.95f + (float) Math.sin(s.time * 0.08) * 0.03f, 0.5f);
            // At 2 degrees per tick the item makes one turn every 180 ticks; the modulo keeps the
            // angle within one turn.
            pose.mulPose(Axis.YP.rotationDegrees((float) ((s.time * 2) % 360)));
            pose.scale(0.55f, 0.55f, 0.55f);
            s.item.submit(pose, c, s.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    public static final class BeltState extends BlockEntityRenderState {
        final ItemStackRenderState filter = new ItemStackRenderState();
        Direction facing = Direction.NORTH;
    }

    /** Displays the sorting filter stack on the side of the belt. */
    static final class SortingBelt implements BlockEntityRenderer<ConveyorBeltBlockEntity, BeltState> {
        private final ItemModelResolver items;

        SortingBelt(BlockEntityRendererProvider.Context ctx) {
            this.items = ctx.itemModelResolver();
        }

        @Override
        public BeltState createRenderState() {
            return new BeltState();
        }

        @Override
        public void extractRenderState(ConveyorBeltBlockEntity be, BeltState s, float partial, Vec3 cam,
                ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
            BlockEntityRenderer.super.extractRenderState(be, s, partial, cam, breakProgress);
            // The filter stack is resolved with a fixed seed of 0, because every belt shows the
            // same kind of display.
            items.updateForTopItem(s.filter, be.filter(), ItemDisplayContext.FIXED, be.getLevel(), null, 0);
            s.facing = be.getBlockState().getValue(ConveyorBeltBlock.FACING);
        }

        @Override
        public void submit(BeltState s, PoseStack pose, SubmitNodeCollector c, CameraRenderState cam) {
            // Belts with no filter set draw nothing.
            if (s.filter.isEmpty()) {
                return;
            }
            pose.pushPose();
            KineticRenderer.orientFacing(pose, s.facing);
            // After turning to the belt's facing, the filter is placed 3/32 of a block in from one
            // side and 7/16 up, centred along the belt. It is then turned 90 degrees to face
            // sideways and shrunk to 0.28 scale.
            pose.translate(3.0f / 32f, 7.0f / 16f, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(90));
            pose.scale(0.28f, 0.28f, 0.28f);
            s.filter.submit(pose, c, s.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }
}
