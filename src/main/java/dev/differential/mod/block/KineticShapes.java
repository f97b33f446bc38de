package dev.differential.mod.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared geometry for the kinetic machines: centred rods along each axis,
 * axis rotation, and turning a north-facing shape to another horizontal facing.
 */
public final class KineticShapes {

    private KineticShapes() {
    }

    /**
     * Turn an axis property by a rotation: a quarter turn swaps X and Z, and a
     * vertical axis stays put.
     */
    public static BlockState rotateAxis(BlockState state, EnumProperty<Direction.Axis> property,
                                        Rotation rotation) {
        Direction.Axis axis = state.getValue(property);
        if ((rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)
                && axis != Direction.Axis.Y) {
            // With a quarter turn, X becomes Z and Z becomes X. Half turns and vertical axes leave
            // the value unchanged.
            return state.setValue(property, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    /** A centred rod of the given radius, in pixels, along each axis, reaching both faces. */
    public static Map<Direction.Axis, VoxelShape> rods(double radius) {
        // The radius is in pixels of a 16-pixel block: a radius of 2 gives a rod from 6 to 10 on
        // both cross axes.
        double lo = 8.0 - radius;
        double hi = 8.0 + radius;
        Map<Direction.Axis, VoxelShape> out = new EnumMap<>(Direction.Axis.class);
        out.put(Direction.Axis.X, Block.box(0.0, lo, lo, 16.0, hi, hi));
        out.put(Direction.Axis.Y, Block.box(lo, 0.0, lo, hi, 16.0, hi));
        out.put(Direction.Axis.Z, Block.box(lo, lo, 0.0, hi, hi, 16.0));
        return out;
    }

    /**
     * Rotate a shape defined facing north about the Y axis to face {@code facing},
     * one clockwise quarter turn per step from north.
     */
    public static VoxelShape rotateHorizontal(VoxelShape north, Direction facing) {
        // A one-element array, so the box lambda can keep adding to the result.
        VoxelShape[] out = {Shapes.empty()};
        int turns = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            // North, and the vertical facings, get no turn.
            default -> 0;
        };
        north.forAllBoxes((x0, y0, z0, x1, y1, z1) -> {
            double ax0 = x0, az0 = z0, ax1 = x1, az1 = z1;
            for (int i = 0; i < turns; i++) {
                // One clockwise quarter turn seen from above maps (x, z) to (1 - z, x) in unit
                // coordinates. A west strip from x 0 to 0.25 becomes a north strip from z 0 to
                // 0.25. Mins stay below maxes.
                double nx0 = 1.0 - az1, nz0 = ax0;
                double nx1 = 1.0 - az0, nz1 = ax1;
                ax0 = nx0; az0 = nz0; ax1 = nx1; az1 = nz1;
            }
            out[0] = Shapes.or(out[0], Shapes.box(ax0, y0, az0, ax1, y1, az1));
        });
        // Merges the per-box unions into one compact shape.
        return out[0].optimize();
    }
}
