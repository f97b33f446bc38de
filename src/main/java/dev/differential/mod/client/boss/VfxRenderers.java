package dev.differential.mod.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.differential.mod.world.sovereign.VfxRay;
import dev.differential.mod.world.sovereign.VfxSigil;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/// Renderers for VFX anchor beings. They submit generated geometry through
/// RenderTypes.dragonRays() for beams, rings and runes.
///
/// All geometry is emitted in camera-relative space: entity positions relative to
/// `camera.pos`, consumer pose identity.
public final class VfxRenderers {
    private VfxRenderers() {
    }

    /**
     * The subtraction happens in double before the cast to float, so precision holds far from the
     * world origin, where absolute coordinates would lose fractional digits as floats.
     */
    private static Vector3f rel(Vec3 p, Vec3 cam) {
        return new Vector3f((float)(p.x - cam.x), (float)(p.y - cam.y), (float)(p.z - cam.z));
    }

    /**
     * Holds everything submit needs, copied once per frame, so drawing never reads the entity
     * itself.
     */
    public static final class RayState extends EntityRenderState {
        Vec3 from = Vec3.ZERO;
        Vec3 to = Vec3.ZERO;
        VfxRay.Style style = VfxRay.Style.STRING;
        float width;
        float age;
        int duration;
    }

    public static final class RayRenderer extends EntityRenderer<VfxRay, RayState> {
        public RayRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public RayState createRenderState() {
            return new RayState();
        }

        // The endpoints track entities, so the entity's own bounding box must not
        // gate the draw.
        @Override
        protected boolean affectedByCulling(VfxRay ray) {
            return false;
        }

        @Override
        public void extractRenderState(VfxRay ray, RayState s, float partialTicks) {
            super.extractRenderState(ray, s, partialTicks);
            // A negative id means the endpoint has no entity. If the id no longer resolves, the
            // ray falls back to its own position or its stored target.
            Entity src = ray.fromEntityId() >= 0 ? ray.level().getEntity(ray.fromEntityId()) : null;
            Entity dst = ray.toEntityId() >= 0 ? ray.level().getEntity(ray.toEntityId()) : null;
            s.from = src != null ? VfxRay.anchor(src, ray.fromOffset(), partialTicks) : ray.getPosition(partialTicks);
            s.to = dst != null ? VfxRay.targetPoint(dst, partialTicks) : ray.to();
            s.style = ray.style();
            s.width = ray.width();
            // Adding partialTicks makes every age-driven animation advance smoothly between ticks.
            s.age = ray.tickCount + partialTicks;
            s.duration = ray.duration();
        }

        @Override
        public void submit(RayState s, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
            Vector3f a = rel(s.from, camera.pos);
            Vector3f b = rel(s.to, camera.pos);
            // A fresh PoseStack supplies an identity pose, because a and b are already
            // camera-relative. The poseStack passed in is not used, so any transform it holds is
            // not applied to the geometry.
            collector.submitCustomGeometry(new PoseStack(), RenderTypes.dragonRays(),
                (pose, buf) -> drawRay(pose, buf, s, a, b));
        }
    }

    private static final Vfx.Rgba HOT = Vfx.Rgba.of(0xFFB030, 1f);
    private static final Vfx.Rgba COLD = Vfx.Rgba.of(0x5AC8FF, 1f);
    private static final Vfx.Rgba WHITE = Vfx.Rgba.of(0xFFFFFF, 1f);

    static void drawRay(PoseStack.Pose pose, VertexConsumer buf, RayState s, Vector3f a, Vector3f b) {
        float age = s.age;
        // Flooring duration at 1 keeps later divisions by life finite when duration is zero or
        // negative.
        float life = Math.max(1, s.duration);
        float w = s.width;
        // Fade in over the first 2 ticks, fade out over the last 3.
        float k = Mth.clamp(age / 2f, 0f, 1f) * Mth.clamp((life - age) / 3f, 0f, 1f);
        if (k <= 0f) {
            return;
        }

        Vector3f d = new Vector3f(b).sub(a);
        float len = d.length();
        // A zero-length beam has no direction, and dividing by len would produce NaN.
        if (len < 1e-3f) {
            return;
        }
        Vector3f dir = new Vector3f(d).div(len);
        // An orthonormal pair perpendicular to the beam, for the waver/twist noise.
        Vector3f perpA = new Vector3f(dir).cross(0f, 1f, 0f);
        if (perpA.lengthSquared() < 1e-6f) {
            perpA.set(1f, 0f, 0f);
        }
        perpA.normalize();
        Vector3f perpB = new Vector3f(dir).cross(perpA).normalize();

        // ~0.8 blocks per cross-section normally; shorter for the crisp, solid styles.
        VfxRay.Style style = s.style;
        float segLen = style == VfxRay.Style.TELEGRAPH ? 0.3f
            : (style == VfxRay.Style.GRADIENT || style == VfxRay.Style.SEVERANCE) ? 0.5f : 0.8f;
        // The point count is the segment count plus one, with segments held to 2..120, so n is
        // 3..121 and n - 1 is never zero. For example, len 10 with segLen 0.8 gives ceil(12.5) =
        // 13 segments and 14 points.
        int n = Mth.clamp(Mth.ceil(len / segLen), 2, 120) + 1;

        Vector3f[] pts = new Vector3f[n];
        float[] core = new float[n];
        float[] glow = new float[n];
        float[] haze = new float[n];
        Vfx.Rgba[] cc = new Vfx.Rgba[n];
        Vfx.Rgba[] gc = new Vfx.Rgba[n];
        Vfx.Rgba[] hc = new Vfx.Rgba[n];

        for (int i = 0; i < n; i++) {
            float t = (float) i / (n - 1);
            // Evenly spaced sample along the straight line from source to target.
            Vector3f p = new Vector3f(a).add(new Vector3f(d).mul(t));
            // sin(πt): offsets vanish at both ends so the tube stays docked with
            // the source and the target.
            float envelope = Mth.sin(t * Mth.PI);

            switch (style) {
                case STRING -> {
                    // Small side waver along the string.
                    float wave = Mth.sin(age * 1.7f + t * 9f);
                    p.add(new Vector3f(perpA).mul(envelope * 0.06f * wave));
                }
                case TETHER -> {
                    // Catenary-like sag plus a slow side sway.
                    float sag = Math.min(1.2f, len * 0.05f);
                    // 4t(1 - t) peaks at 1 when t = 0.5, so the midpoint drops by exactly sag and
                    // the ends stay put. For example, len 10 gives sag 0.5; beams 24 blocks or
                    // longer hit the 1.2 cap.
                    p.y -= 4f * sag * t * (1f - t);
                    p.add(new Vector3f(perpA).mul(envelope * 0.03f * Mth.sin(age * 1.1f + t * 7f)));
                }
                default -> {
                }
            }
            pts[i] = p;

            switch (style) {
                case STRING -> {
                    // Wider for the first 3 ticks as the string is struck, then settle.
                    float snap = age < 3f ? 1.6f : 1.0f;
                    cc[i] = Vfx.Rgba.of(0xFFF4FF, 0.95f * k);
                    gc[i] = Vfx.Rgba.of(0xB478FF, 0.55f * k);
                    hc[i] = Vfx.Rgba.of(0x6A2CC8, 0.18f * k);
                    core[i] = w * 0.45f * snap;
                    glow[i] = w * 2.4f * snap;
                    haze[i] = w * 4.5f * snap;
                }
                case TETHER -> {
                    // Cool, quiet, thin, with slow brightness breathing and no haze band.
                    float pulse = 0.75f + 0.25f * Mth.sin(age * 0.3f - t * 8f);
                    cc[i] = Vfx.Rgba.of(0xD8C4FF, 0.70f * k * pulse);
                    gc[i] = Vfx.Rgba.of(0x7846C8, 0.35f * k * pulse);
                    hc[i] = gc[i].alpha(0f);     // no haze band for tethers
                    core[i] = w * 0.40f;
                    glow[i] = w * 1.80f;
                    haze[i] = 0f;
                }
                case TELEGRAPH -> {
                    // Marching dashes that scroll over age, plus a warning flicker
                    // that speeds up in the final 7 ticks.
                    boolean late = life - age < 7f;
                    float flick = 0.55f + 0.45f * Mth.sin(age * (late ? 2.6f : 0.9f));
                    // Dashes follow the sign of a sine over distance along the beam, so the period
                    // is 2π/4 ≈ 1.57 blocks and the pattern scrolls 0.5 blocks per tick. Gaps dim
                    // to 0.3 rather than vanishing.
                    float dash = Mth.sin((t * len - age * 0.5f) * 4f) > 0f ? 1f : 0.3f;
                    float kk = k * flick * dash * (late ? 1.3f : 1.0f);
                    cc[i] = Vfx.Rgba.of(0xFFC0E0, 0.9f * kk);
                    gc[i] = Vfx.Rgba.of(0xFF3C8C, 0.45f * kk);
                    hc[i] = gc[i].alpha(0f);     // no haze band
                    core[i] = w * 0.5f;
                    glow[i] = w * 2.2f;
                    haze[i] = 0f;
                }
                case GRADIENT -> {
                    // Ramps from hot at the source toward cold at the target, with a
                    // soft pulse travelling along it.
                    Vfx.Rgba col = Vfx.Rgba.lerp(HOT, COLD, t);
                    // Widths grow in over the first 5 ticks.
                    float pulse = (1f + 0.12f * Mth.sin(age * 0.9f + t * 6f))
                        * Mth.clamp(age / 5f, 0f, 1f);
                    cc[i] = Vfx.Rgba.lerp(WHITE, col, 0.3f).alpha(0.95f * k);
                    gc[i] = col.alpha(0.6f * k);
                    hc[i] = col.alpha(0.18f * k);
                    core[i] = w * 0.45f * pulse;
                    glow[i] = w * 2.6f * pulse;
                    haze[i] = w * 5.0f * pulse;
                }
                case SEVERANCE -> {
                    // White core with a gentle pulse along its length.
                    float pulse = 1f + 0.2f * Mth.sin(age * 1.4f + t * 3f);
                    cc[i] = Vfx.Rgba.of(0xFFFFFF, 0.95f * k);
                    gc[i] = Vfx.Rgba.of(0x9A40FF, 0.6f * k);
                    hc[i] = Vfx.Rgba.of(0x5A1AB0, 0.25f * k);
                    core[i] = w * 0.45f * pulse;
                    glow[i] = w * 2.4f * pulse;
                    haze[i] = w * 5.0f * pulse;
                }
                case BURST -> {
                    // Fades and widens over its lifetime.
                    float remaining = Mth.clamp(1f - age / life, 0f, 1f);
                    // The square root keeps the burst bright longer: at a quarter of its life
                    // remaining, brightness is still 0.5.
                    float f = (float) Math.sqrt(remaining);
                    // Width scales from 0.6x at spawn to 1.4x at the end of the duration.
                    float grow = 0.6f + Mth.clamp(age / life, 0f, 1f) * 0.8f;
                    cc[i] = Vfx.Rgba.of(0xFFFFF0, 0.95f * k * f);
                    gc[i] = Vfx.Rgba.of(0xFFD27A, 0.6f * k * f);
                    hc[i] = Vfx.Rgba.of(0xB478FF, 0.2f * k * f);
                    core[i] = w * 0.45f * grow;
                    glow[i] = w * 2.4f * grow;
                    haze[i] = w * 4.5f * grow;
                }
            }
        }

        // Wide translucent haze under the glow (skipped for styles without one),
        // then the glow body and a hot core on top.
        if (haze[0] > 0f) {
            // Only the first sample is checked. Every style that disables haze zeroes it at all
            // samples, and the GRADIENT age ramp is the same along the whole beam, so at age 0 all
            // its widths are zero.
            Vfx.band(buf, pose, pts, haze, hc);
        }
        // Draw order matters: each band is layered over the previous one, so the core must come
        // last to stay visible.
        Vfx.band(buf, pose, pts, glow, gc);
        Vfx.band(buf, pose, pts, core, cc);

        if (style == VfxRay.Style.GRADIENT || style == VfxRay.Style.SEVERANCE) {
            // Thin corkscrew ribbons winding around the beam: two opposite
            // strands for the gradient, one for severance.
            int strands = style == VfxRay.Style.GRADIENT ? 2 : 1;
            for (int j = 0; j < strands; j++) {
                Vector3f[] hp = new Vector3f[n];
                float[] hw = new float[n];
                Vfx.Rgba[] hcol = new Vfx.Rgba[n];
                for (int i = 0; i < n; i++) {
                    float t = (float) i / (n - 1);
                    // 2.2 radians per block winds the ribbon along the beam, and the age term
                    // makes it crawl. Adding j * π places the second strand directly opposite the
                    // first.
                    float ang = t * len * 2.2f - age * 0.35f + j * Mth.PI;
                    // The ribbon radius starts at zero and opens over the first 5 ticks, matching
                    // the GRADIENT width ramp.
                    float r = w * 1.15f * Mth.clamp(age / 5f, 0f, 1f);
                    hp[i] = new Vector3f(pts[i])
                        .add(new Vector3f(perpA).mul(Mth.cos(ang) * r))
                        .add(new Vector3f(perpB).mul(Mth.sin(ang) * r));
                    hw[i] = w * 0.16f;
                    hcol[i] = style == VfxRay.Style.GRADIENT
                        ? Vfx.Rgba.lerp(COLD, HOT, t).alpha(0.85f * k)
                        : Vfx.Rgba.of(0xF0E0FF, 0.8f * k);
                }
                Vfx.band(buf, pose, hp, hw, hcol);
            }
        }

        // Endpoint light: source pop + target strike glow. Telegraphs and tethers
        // get no end caps.
        if (style != VfxRay.Style.TELEGRAPH && style != VfxRay.Style.TETHER) {
            Vfx.Rgba end = style == VfxRay.Style.GRADIENT ? COLD.alpha(0.7f * k) : gc[n - 1].alpha(1.2f);
            Vfx.Rgba start = style == VfxRay.Style.GRADIENT ? HOT.alpha(0.7f * k) : gc[0].alpha(1.2f);
            Vfx.glow(buf, pose, pts[0], w * 3.0f, start);
            Vfx.glow(buf, pose, pts[n - 1], w * 3.5f, end);
            Vfx.glow(buf, pose, pts[n - 1], w * 1.2f, cc[n - 1]);
        }
    }

    public static final class SigilState extends EntityRenderState {
        Vec3 at = Vec3.ZERO;
        VfxSigil.Style style = VfxSigil.Style.WARNING;
        float radius;
        float age;
        int duration;
    }

    public static final class SigilRenderer extends EntityRenderer<VfxSigil, SigilState> {
        public SigilRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public SigilState createRenderState() {
            return new SigilState();
        }

        // The drawing extends far beyond the entity's own box, so frustum culling
        // against that box would blank it whenever the entity leaves the view.
        @Override
        protected boolean affectedByCulling(VfxSigil sigil) {
            return false;
        }

        @Override
        public void extractRenderState(VfxSigil sigil, SigilState s, float partialTicks) {
            super.extractRenderState(sigil, s, partialTicks);
            // The small lift raises the flat sigil geometry just above the position instead of
            // coplanar with it.
            s.at = sigil.getPosition(partialTicks).add(0.0, 0.03, 0.0);
            s.style = sigil.style();
            s.radius = sigil.radius();
            s.age = sigil.tickCount + partialTicks;
            s.duration = sigil.duration();
        }

        @Override
        public void submit(SigilState s, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
            Vector3f c = rel(s.at, camera.pos);
            collector.submitCustomGeometry(new PoseStack(), RenderTypes.dragonRays(),
                (pose, buf) -> drawSigil(pose, buf, s, c));
        }
    }

    static void drawSigil(PoseStack.Pose pose, VertexConsumer buf, SigilState s, Vector3f c) {
        float age = s.age;
        float life = Math.max(1, s.duration);
        float r = s.radius;
        float p = Mth.clamp(age / life, 0f, 1f);
        // Fade in quick, fade out over the last few ticks.
        float k = Mth.clamp(age / 3f, 0f, 1f) * Mth.clamp((life - age) / 3f, 0f, 1f);
        int main;
        int accent;
        switch (s.style) {
            case WARNING -> { main = 0xFF3C6E; accent = 0xFFB0C8; }
            case SUMMON -> { main = 0xA05AFF; accent = 0xE0C8FF; }
            case RITUAL -> { main = 0xFFC85A; accent = 0xB478FF; }
            default -> { main = 0xE8D8FF; accent = 0x9A40FF; } // SHOCKWAVE
        }

        if (s.style == VfxSigil.Style.SHOCKWAVE) {
            // A ring that expands to full size over the lifetime and fades out.
            float e = 1f - (1f - p) * (1f - p); // ease-out: fast then settling
            float rr = r * (0.15f + 0.85f * e);
            float f = 1f - p;
            Vfx.ring(buf, pose, c, rr, 0.35f, Vfx.Rgba.of(main, 0.9f * f), 64);
            Vfx.ring(buf, pose, c, rr * 0.82f, 0.2f, Vfx.Rgba.of(accent, 0.6f * f), 64);
            Vfx.disc(buf, pose, c, rr, Vfx.Rgba.of(accent, 0.0f), Vfx.Rgba.of(main, 0.22f * f), 48);
            return;
        }

        // Warning pulses harder as it nears release.
        if (s.style == VfxSigil.Style.WARNING && p > 0.7f) {
            // Late in a WARNING sigil, k swings between 0.5x and 1.5x its value.
            k *= 1f + 0.5f * Mth.sin(age * 2.2f);
        }

        // Ring segments scale with radius, held to 24..96. For example, r = 3 gives 42; any r
        // below about 1.72 gives 24.
        int seg = Mth.clamp((int) (r * 14f), 24, 96);
        // Outer boundary, mid ring, inner ring.
        Vfx.ring(buf, pose, c, r, 0.07f + r * 0.012f, Vfx.Rgba.of(main, 0.85f * k), seg);
        Vfx.ring(buf, pose, c, r * 0.88f, 0.045f, Vfx.Rgba.of(accent, 0.6f * k), seg);
        Vfx.ring(buf, pose, c, r * 0.55f, 0.045f, Vfx.Rgba.of(main, 0.6f * k), seg);

        // Rotating rune diamonds between the rings.
        float spin = age * 0.04f * (s.style == VfxSigil.Style.SUMMON ? -1 : 1);
        // At least 6 runes are drawn. For example, r = 3 gives 12.
        int runes = Math.max(6, Math.round(r * 4f));
        Vfx.Rgba rune = Vfx.Rgba.of(accent, 0.85f * k);
        for (int i = 0; i < runes; i++) {
            float a = spin + i * Mth.TWO_PI / runes;
            float rr = r * 0.72f;
            float ca = Mth.cos(a);
            float sa = Mth.sin(a);
            float tl = 0.10f + r * 0.015f;   // tangential half-length
            float rl = 0.07f + r * 0.010f;   // radial half-length
            Vector3f m = Vfx.at(c, ca * rr, sa * rr);
            // (-sin, cos) is the tangent to the circle at angle a, and (cos, sin) is the outward
            // radial. The four corners alternate tangent and radial offsets so they go round the
            // diamond in order.
            Vector3f n0 = Vfx.at(m, -sa * tl, ca * tl);
            Vector3f n1 = Vfx.at(m, ca * rl, sa * rl);
            Vector3f n2 = Vfx.at(m, sa * tl, -ca * tl);
            Vector3f n3 = Vfx.at(m, -ca * rl, -sa * rl);
            Vfx.quad(buf, pose, n0, rune, n1, rune, n2, rune, n3, rune);
        }

        // Fine radial ticks at the rim.
        Vfx.Rgba tick = Vfx.Rgba.of(main, 0.7f * k);
        for (int i = 0; i < 24; i++) {
            // Rim ticks span 0.9r to 0.97r and turn against the runes at 0.6 of their rate.
            float a = -spin * 0.6f + i * Mth.TWO_PI / 24f;
            Vfx.groundLine(buf, pose, Vfx.at(c, Mth.cos(a) * r * 0.9f, Mth.sin(a) * r * 0.9f),
                Vfx.at(c, Mth.cos(a) * r * 0.97f, Mth.sin(a) * r * 0.97f), 0.025f, tick);
        }

        switch (s.style) {
            case WARNING -> {
                // Expanding fill disc reaches full radius exactly at release.
                float fr = r * p;
                Vfx.disc(buf, pose, c, fr, Vfx.Rgba.of(main, 0.05f * k), Vfx.Rgba.of(main, 0.32f * k), seg);
                Vfx.ring(buf, pose, c, fr, 0.1f, Vfx.Rgba.of(accent, 0.9f * k), seg);
            }
            case SUMMON -> {
                // Rotating pentagram connecting every other point.
                for (int i = 0; i < 5; i++) {
                    float a0 = spin * 1.5f + i * Mth.TWO_PI / 5f;
                    // Stepping two of five points, 144 degrees apart, traces a five-pointed star
                    // instead of a pentagon.
                    float a1 = spin * 1.5f + (i + 2) * Mth.TWO_PI / 5f;
                    Vfx.groundLine(buf, pose,
                        Vfx.at(c, Mth.cos(a0) * r * 0.55f, Mth.sin(a0) * r * 0.55f),
                        Vfx.at(c, Mth.cos(a1) * r * 0.55f, Mth.sin(a1) * r * 0.55f), 0.05f, Vfx.Rgba.of(accent, 0.75f * k));
                }
                // A core that swells over the duration.
                Vfx.disc(buf, pose, c, r * 0.4f * p, Vfx.Rgba.of(accent, 0.35f * k), Vfx.Rgba.of(main, 0f), seg);
            }
            case RITUAL -> {
                // Slow overlapping triangles with an orb at each point.
                for (int i = 0; i < 6; i++) {
                    float a0 = -spin * 0.5f + i * Mth.PI / 3f;
                    // Joining i to i + 2 at 60-degree steps forms two triangles. Even i close one
                    // triangle and odd i close the other.
                    float a1 = -spin * 0.5f + (i + 2) * Mth.PI / 3f;
                    Vector3f q0 = Vfx.at(c, Mth.cos(a0) * r * 0.55f, Mth.sin(a0) * r * 0.55f);
                    Vfx.groundLine(buf, pose, q0, Vfx.at(c, Mth.cos(a1) * r * 0.55f, Mth.sin(a1) * r * 0.55f),
                        0.06f, Vfx.Rgba.of(accent, 0.8f * k));
                    Vfx.disc(buf, pose, q0, 0.18f + r * 0.02f, Vfx.Rgba.of(main, 0.9f * k), Vfx.Rgba.of(main, 0f), 12);
                }
                Vfx.disc(buf, pose, c, r * 0.3f, Vfx.Rgba.of(main, 0.3f * k * (0.6f + 0.4f * Mth.sin(age * 0.3f))), Vfx.Rgba.of(main, 0f), seg);
            }
            default -> { }
        }
    }
}
