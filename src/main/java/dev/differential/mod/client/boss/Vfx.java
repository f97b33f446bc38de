package dev.differential.mod.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Effect-geometry kit: width-varying ribbon bands, camera-facing glows, rings, filled
 * discs and ground strips, each built from plain {@link VertexConsumer} vertices under
 * the {@code POSITION_COLOR} format.
 *
 * <p>Positions are camera-relative (camera at the origin), which is what lets
 * {@link #glow} and {@link #side} use a point itself as the view direction.
 */
final class Vfx {

    private Vfx() {}

    /** Straight-alpha RGBA with every component in {@code [0, 1]}. */
    record Rgba(float r, float g, float b, float a) {
        Rgba alpha(float k) {
            return new Rgba(r, g, b, a * k);
        }

        static Rgba of(int rgb, float a) {
            // Reads rgb as 0xRRGGBB and ignores any higher bits. Example: 0xFF8000 gives (1,
            // 0.502, 0).
            return new Rgba(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, a);
        }

        static Rgba lerp(Rgba x, Rgba y, float t) {
            return new Rgba(
                    Mth.lerp(t, x.r, y.r),
                    Mth.lerp(t, x.g, y.g),
                    Mth.lerp(t, x.b, y.b),
                    Mth.lerp(t, x.a, y.a));
        }
    }

    /** Emit one POSITION_COLOR vertex. */
    static void vertex(VertexConsumer buf, PoseStack.Pose pose, Vector3f p, Rgba c) {
        // Only alpha is clamped. alpha(k) with k > 1, or lerp with t outside [0, 1], can push
        // alpha out of range, but the RGB values are passed through unchanged.
        buf.addVertex(pose, p.x, p.y, p.z).setColor(c.r, c.g, c.b, Mth.clamp(c.a, 0f, 1f));
    }

    /** One triangle in both windings, so back-face culling never hides it. */
    static void tri(
            VertexConsumer buf, PoseStack.Pose pose, Vector3f a, Rgba ca, Vector3f b, Rgba cb, Vector3f c, Rgba cc) {
        vertex(buf, pose, a, ca);
        vertex(buf, pose, b, cb);
        vertex(buf, pose, c, cc);
        // The second copy reverses the winding, so the triangle faces the other way. Removing it
        // hides the shape whenever it is seen from behind.
        vertex(buf, pose, a, ca);
        vertex(buf, pose, c, cc);
        vertex(buf, pose, b, cb);
    }

    /** A quad (a,b,c,d ordered around its perimeter), double-sided. */
    static void quad(
            VertexConsumer buf,
            PoseStack.Pose pose,
            Vector3f a,
            Rgba ca,
            Vector3f b,
            Rgba cb,
            Vector3f c,
            Rgba cc,
            Vector3f d,
            Rgba cd) {
        tri(buf, pose, a, ca, b, cb, c, cc);
        tri(buf, pose, a, ca, c, cc, d, cd);
    }

    /**
     * Unit side vector for a ribbon cross-section: perpendicular to both the tangent and
     * the direction to the point, falling back to the world up axis and then to +X when
     * those are parallel.
     */
    static Vector3f side(Vector3f p, Vector3f dir) {
        // Because the camera is at the origin, p is the view direction. The cross product makes
        // the ribbon face the camera.
        Vector3f s = new Vector3f(dir).cross(p);
        if (s.lengthSquared() < 1e-8f) {
            s = new Vector3f(dir).cross(0f, 1f, 0f);
        }
        if (s.lengthSquared() < 1e-8f) {
            s.set(1f, 0f, 0f);
        }
        return s.normalize();
    }

    /**
     * A continuous, width-varying ribbon along {@code pts}. {@code half[i]} is the
     * half-width at {@code pts[i]} and {@code color[i]} its colour; each cross-section
     * runs left edge → centre → right edge, full colour at the centre and transparent at
     * both edges.
     */
    static void band(VertexConsumer buf, PoseStack.Pose pose, Vector3f[] pts, float[] half, Rgba[] color) {
        int n = pts.length;
        if (n < 2) return;
        Vector3f[] l = new Vector3f[n];
        Vector3f[] r = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            // Uses the central difference for interior points and a one-sided difference at the
            // ends. For n = 3: i = 0 uses pts[1] - pts[0], and i = 1 uses pts[2] - pts[0].
            Vector3f dir = new Vector3f(pts[Math.min(n - 1, i + 1)]).sub(pts[Math.max(0, i - 1)]);
            // Neighbours that coincide give no tangent, so the world up axis stands in for it.
            if (dir.lengthSquared() < 1e-10f) {
                dir.set(0f, 1f, 0f);
            }
            // half and color must have at least pts.length entries; otherwise this loop or the
            // next throws.
            Vector3f s = side(pts[i], dir.normalize()).mul(half[i]);
            l[i] = new Vector3f(pts[i]).add(s);
            r[i] = new Vector3f(pts[i]).sub(s);
        }
        for (int i = 0; i < n - 1; i++) {
            Rgba c0 = color[i];
            Rgba c1 = color[i + 1];
            Rgba e0 = c0.alpha(0f);
            Rgba e1 = c1.alpha(0f);
            // Each segment becomes two quads, left edge to centre and centre to right edge. Only
            // the centre line is opaque, so the ribbon fades out sideways.
            quad(buf, pose, l[i], e0, pts[i], c0, pts[i + 1], c1, l[i + 1], e1);
            quad(buf, pose, pts[i], c0, r[i], e0, r[i + 1], e1, pts[i + 1], c1);
        }
    }

    /**
     * A soft glow at {@code p}: a camera-facing radial disc, full colour at the centre
     * and transparent at the edge.
     */
    static void glow(VertexConsumer buf, PoseStack.Pose pose, Vector3f p, float radius, Rgba c) {
        Vector3f view = new Vector3f(p);
        // A point at the camera has no view direction, so nothing is drawn.
        if (view.lengthSquared() < 1e-6f) {
            return;
        }
        view.normalize();
        Vector3f right = new Vector3f(view).cross(0f, 1f, 0f);
        // Looking straight up or down makes the cross product with up vanish.
        if (right.lengthSquared() < 1e-6f) {
            right.set(1f, 0f, 0f);
        }
        right.normalize();
        Vector3f up = new Vector3f(right).cross(view).normalize();

        Rgba rim = c.alpha(0f);
        int seg = 10;
        for (int i = 0; i < seg; i++) {
            float a0 = i * Mth.TWO_PI / seg;
            float a1 = (i + 1) * Mth.TWO_PI / seg;
            Vector3f q0 = new Vector3f(p)
                    .add(new Vector3f(right).mul(Mth.cos(a0) * radius))
                    .add(new Vector3f(up).mul(Mth.sin(a0) * radius));
            Vector3f q1 = new Vector3f(p)
                    .add(new Vector3f(right).mul(Mth.cos(a1) * radius))
                    .add(new Vector3f(up).mul(Mth.sin(a1) * radius));
            tri(buf, pose, p, c, q0, rim, q1, rim);
        }
    }

    /**
     * A horizontal ring at {@code centre}: bright on the circle, transparent inward and
     * outward.
     */
    static void ring(
            VertexConsumer buf, PoseStack.Pose pose, Vector3f centre, float radius, float width, Rgba c, int seg) {
        Rgba e = c.alpha(0f);
        // Clamped at zero so the inner edge never crosses the centre. Example: radius 1 with width
        // 1.5 gives in = 0 and out = 2.5.
        float in = Math.max(0f, radius - width);
        float out = radius + width;
        // seg <= 0 draws nothing. The last a1 is exactly TWO_PI, which closes the ring.
        for (int i = 0; i < seg; i++) {
            float a0 = i * Mth.TWO_PI / seg;
            float a1 = (i + 1) * Mth.TWO_PI / seg;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            Vector3f iA = at(centre, c0 * in, s0 * in);
            Vector3f iB = at(centre, c1 * in, s1 * in);
            Vector3f mA = at(centre, c0 * radius, s0 * radius);
            Vector3f mB = at(centre, c1 * radius, s1 * radius);
            Vector3f oA = at(centre, c0 * out, s0 * out);
            Vector3f oB = at(centre, c1 * out, s1 * out);
            quad(buf, pose, iA, e, mA, c, mB, c, iB, e);
            quad(buf, pose, mA, c, oA, e, oB, e, mB, c);
        }
    }

    /** A filled horizontal disc: {@code inner} at the centre → {@code outer} at the rim. */
    static void disc(
            VertexConsumer buf,
            PoseStack.Pose pose,
            Vector3f centre,
            float radius,
            Rgba inner,
            Rgba outer,
            int seg) {
        for (int i = 0; i < seg; i++) {
            float a0 = i * Mth.TWO_PI / seg;
            float a1 = (i + 1) * Mth.TWO_PI / seg;
            tri(
                    buf,
                    pose,
                    centre,
                    inner,
                    at(centre, Mth.cos(a0) * radius, Mth.sin(a0) * radius),
                    outer,
                    at(centre, Mth.cos(a1) * radius, Mth.sin(a1) * radius),
                    outer);
        }
    }

    /** A flat ground strip between two points, bright along the line and fading to both sides. */
    static void groundLine(VertexConsumer buf, PoseStack.Pose pose, Vector3f a, Vector3f b, float half, Rgba c) {
        Vector3f d = new Vector3f(b).sub(a);
        // Turns d a quarter turn about Y, keeping the strip flat. If a and b share x and z, there
        // is no sideways direction, so the method returns.
        Vector3f s = new Vector3f(-d.z, 0f, d.x);
        if (s.lengthSquared() < 1e-8f) {
            return;
        }
        s.normalize().mul(half);
        Rgba e = c.alpha(0f);
        Vector3f al = new Vector3f(a).add(s);
        Vector3f ar = new Vector3f(a).sub(s);
        Vector3f bl = new Vector3f(b).add(s);
        Vector3f br = new Vector3f(b).sub(s);
        quad(buf, pose, al, e, a, c, b, c, bl, e);
        quad(buf, pose, a, c, ar, e, br, e, b, c);
    }

    /**
     * Offsets in the horizontal plane only, keeping centre.y.
     */
    static Vector3f at(Vector3f centre, float dx, float dz) {
        return new Vector3f(centre.x + dx, centre.y, centre.z + dz);
    }
}
