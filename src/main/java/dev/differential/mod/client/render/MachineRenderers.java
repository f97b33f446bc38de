/*
 * Client-side renderers for the machines' moving parts, one nested KineticRenderer subclass per
 * machine. Each works in two steps. extract copies what it needs from the block entity and its
 * block state into a KineticRenderState. submit then draws standalone part models from that state
 * alone, using the inherited orient, spin and part helpers inside balanced pushPose/popPose pairs.
 * The angle, light, time and speed fields are read here but never set, so these classes only add
 * axis, facing, variant, connections, stroke or item. Pivots and offsets are in pixels, sixteen to
 * a block, and are divided by 16 before any direct translate.
 */
package dev.differential.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.differential.core.fluid.FluidMachine;
import dev.differential.mod.Differential;
import dev.differential.mod.block.EngineBlockEntity;
import dev.differential.mod.block.FlywheelBlock;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.GovernorBlock;
import dev.differential.mod.block.GovernorBlockEntity;
import dev.differential.mod.block.GradientEngineBlock;
import dev.differential.mod.block.ProcessingMachineBlockEntity;
import dev.differential.mod.block.fluid.HydraulicMachineBlock;
import dev.differential.mod.block.fluid.HydraulicMachineBlockEntity;
import dev.differential.mod.block.kinetic.GearboxBlockEntity;
import dev.differential.mod.block.kinetic.ShaftBlock;
import dev.differential.mod.block.kinetic.ShaftBlockEntity;
import dev.differential.mod.works.WorksMachines;
import dev.differential.mod.world.Thermocline;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The animated machines. Every renderer here is a {@link KineticRenderer} that draws its moving
 * parts from a {@link KineticRenderState}.
 */
public final class MachineRenderers {
    private MachineRenderers() {}

    /** A flywheel, turning about its single axis. */
    public static final class Flywheel extends KineticRenderer<FlywheelBlockEntity> {
        /**
         * The context is unused; the constructor only has to match the provider shape so
         * MachineRendering can register Flywheel::new.
         */
        public Flywheel(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(FlywheelBlockEntity be, KineticRenderState s, float pt) {
            // The axis comes from the block state, so submit needs nothing further from the block
            // entity.
            s.axis = be.getBlockState().getValue(FlywheelBlock.AXIS);
        }

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            // Order matters: the pose is turned onto the block's axis first and only then spun, so
            // the Y spin acts in the oriented frame; (8, 8, 8) is the block centre in pixels.
            orientAxis(pose, s.axis);
            spin(pose, Direction.Axis.Y, s.angle, 8, 8, 8);
            part(pose, c, PartialModels.FLYWHEEL_WHEEL, s.lightCoords);
            pose.popPose();
        }
    }

    /** A drive shaft. */
    public static final class Shaft extends KineticRenderer<ShaftBlockEntity> {
        public Shaft(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(ShaftBlockEntity be, KineticRenderState s, float pt) {
            s.axis = be.getBlockState().getValue(ShaftBlock.AXIS);
        }

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            // Same transform chain as the flywheel; only the drawn part differs.
            orientAxis(pose, s.axis);
            spin(pose, Direction.Axis.Y, s.angle, 8, 8, 8);
            part(pose, c, PartialModels.SHAFT, s.lightCoords);
            pose.popPose();
        }
    }

    /**
     * Stubs out of the gearbox toward every neighbour that is part of the train.
     *
     * <p>Which directions they reach is decided by connection, not by what is placed.
     */
    public static final class Gearbox extends KineticRenderer<GearboxBlockEntity> {
        public Gearbox(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(GearboxBlockEntity be, KineticRenderState s, float pt) {
            // Cleared first so that an early return on a missing level leaves an empty mask and
            // therefore no stubs.
            s.connections = 0;
            Level level = be.getLevel();
            if (level == null) return;
            for (Direction d : Direction.values()) {
                // The side passed is the direction from the gearbox to the neighbour, which
                // connects compares against the neighbour's axis or facing.
                if (connects(level, be.getBlockPos().relative(d), d)) {
                    // One bit per direction at its ordinal; for example, a shaft to the east lying
                    // along X sets bit 5 (value 32).
                    s.connections |= 1 << d.ordinal();
                }
            }
        }

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            for (Direction d : Direction.values()) {
                if ((s.connections & (1 << d.ordinal())) == 0) continue;
                pose.pushPose();
                // Translating to the centre, rotating and translating back turns the stub about
                // the block centre rather than its corner.
                pose.translate(0.5f, 0.5f, 0.5f);
                // The stub model points down; turn it toward its face.
                switch (d) {
                    // DOWN needs no turn because the model already points down; UP is a half-turn
                    // about X.
                    case UP -> pose.mulPose(Axis.XP.rotationDegrees(180));
                    case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(90));
                    case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(-90));
                    case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(90));
                    case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(-90));
                    default -> {}
                }
                pose.translate(-0.5f, -0.5f, -0.5f);

                // Positive faces spin with the angle and negative faces against it; at angle 30
                // the east stub gets 30 and the west stub -30, both about their own local Y.
                float dir = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
                spin(pose, Direction.Axis.Y, s.angle * dir, 8, 8, 8);
                part(pose, c, PartialModels.SHAFT_STUB, s.lightCoords);
                pose.popPose();
            }
        }

        /** Whether a neighbour joins the train, and so gets a stub. */
        static boolean connects(Level level, BlockPos pos, Direction side) {
            // The decision rests only on the neighbour's block type and its axis or facing
            // property.
            var n = level.getBlockState(pos);
            Block b = n.getBlock();
            if (b instanceof ShaftBlock) {
                // A shaft joins only when it lies along the line to the gearbox; a Y-axis shaft
                // beside the gearbox to the north gets no stub.
                return n.getValue(ShaftBlock.AXIS) == side.getAxis();
            }
            if (b instanceof HydraulicMachineBlock) {
                // Sideways only: not along the machine's facing axis.
                return n.getValue(HydraulicMachineBlock.FACING).getAxis() != side.getAxis();
            }
            if (b instanceof GradientEngineBlock) {
                // Same rule as the hydraulic machine: any side except the two ends of its facing
                // axis.
                return n.getValue(GradientEngineBlock.FACING).getAxis() != side.getAxis();
            }
            // These connect from any side.
            return b == Differential.GEARBOX.get()
                    || b == Differential.FLYWHEEL.get()
                    || b == Differential.STROKE_PRESS.get()
                    || b == Differential.MILL.get()
                    || WorksMachines.drivesFrom(b);
        }
    }

    /** The engine itself: a crank turning in its casing and the rod rising to meet it. */
    public static final class Engine extends KineticRenderer<EngineBlockEntity> {
        public Engine(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(EngineBlockEntity be, KineticRenderState s, float pt) {
            // submit reads variant to choose between the hardened and plain crank and piston
            // models.
            s.facing = be.getBlockState().getValue(GradientEngineBlock.FACING);
            // The hardened and gradite engines share the hardened parts.
            s.variant = be.getBlockState().getBlock() == Differential.HARDENED_GRADIENT_ENGINE.get()
                    || be.getBlockState().getBlock() == Thermocline.GRADITE_ENGINE.get();
        }

        /** The crank turns, and the rod rides up and down on it. */
        static final float CRANK_Y = 12.5f;

        /**
         * The crank pivots at (8, CRANK_Y, CRANK_Z) in pixels; CRANK_THROW scales how far the rod
         * moves.
         */
        static final float CRANK_Z = 8f;
        static final float CRANK_THROW = 2.5f;

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            // Facing wraps both crank and rod, and the inner push/pop keeps the crank's spin off
            // the rod, so the rod only slides.
            orientFacing(pose, s.facing);

            pose.pushPose();
            spin(pose, Direction.Axis.X, s.angle, 8, CRANK_Y, CRANK_Z);
            part(
                    pose,
                    c,
                    s.variant ? PartialModels.HARDENED_ENGINE_CRANK : PartialModels.ENGINE_CRANK,
                    s.lightCoords);
            pose.popPose();

            // At angle zero the rod sits at the top (no lift); it drops by up to twice the throw.
            float lift = CRANK_THROW * ((float) Math.cos(Math.toRadians(s.angle)) - 1);
            // Example: angle 90 gives a lift of -2.5 pixels; angle 180 gives -5 pixels, a
            // translate of -0.3125 blocks.
            pose.translate(0, lift / 16, 0);
            part(
                    pose,
                    c,
                    s.variant ? PartialModels.HARDENED_ENGINE_PISTON : PartialModels.ENGINE_PISTON,
                    s.lightCoords);
            pose.popPose();
        }
    }

    /** A pump's or turbine's rotor. */
    public static final class Hydraulic extends KineticRenderer<HydraulicMachineBlockEntity> {
        public Hydraulic(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(HydraulicMachineBlockEntity be, KineticRenderState s, float pt) {
            var state = be.getBlockState();
            s.facing = state.getValue(HydraulicMachineBlock.FACING);
            // The cast requires the block entity to sit on a HydraulicMachineBlock; variant is
            // true only for turbines, and every other kind is drawn as a pump.
            s.variant = ((HydraulicMachineBlock) state.getBlock()).kind() == FluidMachine.Kind.TURBINE;
        }

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            orientFacing(pose, s.facing);
            // The rotor turns about Z; a pump's runs against the shaft, a turbine's with it.
            spin(pose, Direction.Axis.Z, s.variant ? s.angle : -s.angle, 8, 8, 8);
            part(pose, c, s.variant ? PartialModels.TURBINE_ROTOR : PartialModels.PUMP_ROTOR, s.lightCoords);
            pose.popPose();
        }
    }

    /** The governor's ball spindle, spreading with the train's speed. */
    public static final class Governor extends KineticRenderer<GovernorBlockEntity> {
        public Governor(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        protected void extract(GovernorBlockEntity be, KineticRenderState s, float pt) {
            s.facing = be.getBlockState().getValue(GovernorBlock.FACING);
        }

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            orientFacing(pose, s.facing);
            // The spindle's spin is not popped before the balls, so the balls turn with it.
            spin(pose, Direction.Axis.Y, s.angle, 8, 8, 8);
            part(pose, c, PartialModels.GOVERNOR_SPINDLE, s.lightCoords);

            // The balls fly out with speed, fully at a speed of 2 and above.
            float swing = Math.min(1f, s.speed / 2f) * BALL_SWING;
            // The second ball is turned a half-turn before its offset, so the two push out along
            // local X to opposite sides; at speed 1 the swing is 1, moving each ball 1/16 out and
            // 0.75/16 up.
            for (int i = 0; i < 2; i++) {
                pose.pushPose();
                spin(pose, Direction.Axis.Y, i * 180, 8, 8, 8);
                pose.translate(swing / 16, swing * 0.75f / 16, 0);
                part(pose, c, PartialModels.GOVERNOR_BALL, s.lightCoords);
                pose.popPose();
            }

            pose.popPose();
        }

        /**
         * The largest outward offset in pixels; the rise is always three quarters of the outward
         * offset.
         */
        static final float BALL_SWING = 2f;
    }

    /** The press's cam bearing its head down, and the blank held under it. */
    public static final class Press extends KineticRenderer<ProcessingMachineBlockEntity> {
        public Press(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {
            // Kept so that extract can resolve the displayed input into s.item, which submit then
            // draws.
            items = ctx.itemModelResolver();
        }

        private final ItemModelResolver items;

        @Override
        protected void extract(ProcessingMachineBlockEntity be, KineticRenderState s, float pt) {
            // One stroke after each operation: down over the first 30%, dwell until 45%, then
            // back up.
            float t = (float) ((s.time - be.lastOperation()) / STROKE_TICKS);
            // Example with STROKE_TICKS 12: 3 ticks after an operation, t is 0.25 and stroke is
            // about 0.83; 6 ticks gives t 0.5 and stroke about 0.91; before the operation or past
            // 12 ticks, stroke is 0 and the head is up.
            s.stroke = t < 0 || t > 1
                    ? 0
                    : t < 0.30f ? t / 0.30f : t < 0.45f ? 1 : 1 - (t - 0.45f) / 0.55f;

            // The input the head is about to hit.
            items.updateForTopItem(
                    s.item,
                    be.displayedInput(),
                    net.minecraft.world.item.ItemDisplayContext.FIXED,
                    be.getLevel(),
                    null,
                    (int) be.getBlockPos().asLong());
        }

        /** How far the head travels, in pixels. */
        static final float TRAVEL = 3f;

        /**
         * Length of one stroke in ticks; the elapsed time is divided by it to get t in 0 to 1.
         */
        static final float STROKE_TICKS = 12f;
        // Height of the cam's axis, in pixels.
        static final float CAM_Y = 14.5f;

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            // The press is not oriented, so the cam always turns about X through (8, CAM_Y, 8) in
            // pixels.
            spin(pose, Direction.Axis.X, s.angle, 8, CAM_Y, 8);
            part(pose, c, PartialModels.PRESS_CAM, s.lightCoords);
            pose.popPose();

            pose.pushPose();
            // A full stroke lowers the head TRAVEL, 3 pixels or 0.1875 blocks; a separate push/pop
            // keeps the cam's spin off the head.
            pose.translate(0, -TRAVEL * s.stroke / 16, 0);
            part(pose, c, PartialModels.PRESS_HEAD, s.lightCoords);
            pose.popPose();

            // The input lies flat under the head.
            if (!s.item.isEmpty()) {
                pose.pushPose();
                // Centred over the block, turned 90 degrees about X so the item lies flat, and
                // scaled to 0.45.
                pose.translate(0.5f, 0.253125f, 0.5f);
                pose.mulPose(Axis.XP.rotationDegrees(90));
                pose.scale(0.45f, 0.45f, 0.45f);
                // Drawn with the block's light and no overlay; skipped entirely when extract
                // resolved an empty stack.
                s.item.submit(
                        pose,
                        c,
                        s.lightCoords,
                        net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                        0);
                pose.popPose();
            }
        }
    }

    /** The mill's stone, turning about the vertical axis. */
    public static final class Mill extends KineticRenderer<ProcessingMachineBlockEntity> {
        public Mill(net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context ctx) {}

        @Override
        public void submit(
                KineticRenderState s,
                PoseStack pose,
                net.minecraft.client.renderer.SubmitNodeCollector c,
                net.minecraft.client.renderer.state.level.CameraRenderState cam) {
            pose.pushPose();
            // No extract override here, so only the inherited state fields are filled; the stone
            // spins about Y through the block centre without any orientation.
            spin(pose, Direction.Axis.Y, s.angle, 8, 8, 8);
            part(pose, c, PartialModels.MILL_STONE, s.lightCoords);
            pose.popPose();
        }
    }
}
