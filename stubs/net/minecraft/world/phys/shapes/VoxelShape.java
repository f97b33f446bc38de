// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (not the real class): a shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The boxes of this shape, in block-local coordinates (0..1). */
    public List<AABB> toAabbs() { return boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /** Calls the consumer with the corners of each box. */
    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /** The same shape (the stand-in keeps boxes as they are given). */
    public VoxelShape optimize() {
        return this;
    }

    /** The nearest hit of the segment from a to b with this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB at = box.move(pos);
            Optional<Vec3> hit = at.clip(from, to);
            if (hit.isEmpty()) continue;
            double d = hit.get().distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = new BlockHitResult(hit.get(), face(at, hit.get(), from, to), pos, at.contains(from));
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 hit, Vec3 from, Vec3 to) {
        double eps = 1.0E-7;
        Vec3 d = to.subtract(from);
        if (Math.abs(hit.x - box.minX) < eps && d.x > 0) return Direction.WEST;
        if (Math.abs(hit.x - box.maxX) < eps && d.x < 0) return Direction.EAST;
        if (Math.abs(hit.y - box.minY) < eps && d.y > 0) return Direction.DOWN;
        if (Math.abs(hit.y - box.maxY) < eps && d.y < 0) return Direction.UP;
        if (Math.abs(hit.z - box.minZ) < eps && d.z > 0) return Direction.NORTH;
        if (Math.abs(hit.z - box.maxZ) < eps && d.z < 0) return Direction.SOUTH;
        return Direction.getApproximateNearest(d.x, d.y, d.z).getOpposite();
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
