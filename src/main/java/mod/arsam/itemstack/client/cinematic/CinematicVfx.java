/*
 * Keeps one shared, client-side set of short-lived effects and draws them as colored quads during
 * a level render: a glow around an anchor point, rising motes, sparks and expanding rings. Callers
 * set the anchor and call ignite to start the glow and the ambient mote stream. They fire sparks,
 * mote bursts and shockwaves as one-off commands, call advance with elapsed seconds to age and
 * move everything, and call render from the level render event. advance drops expired entries
 * before render draws them, and reset empties every list and the glow but keeps the anchor.
 */
package mod.arsam.itemstack.client.cinematic;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Lightweight internal VFX engine for cinematics.
 *
 * <p>Renders simple additive colored billboards + bands without relying on any
 * particle plugins.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicVfx {
    /**
     * emitMote stops adding once this many motes exist, but moteBurst uses it only to size its
     * limit, and that limit never drops below 12.
     */
    private static final int MAX_MOTES = 220;
    /**
     * Checked once per spark inside burstSparks, so a large count is cut off as soon as the list
     * is full.
     */
    private static final int MAX_SPARKS = 240;

    private final Random rand = new Random();

    private final List<Particle> motes = new ArrayList<>();
    private final List<Particle> sparks = new ArrayList<>();
    private final List<Ring> rings = new ArrayList<>();

    /**
     * While true, advance ramps glow up and emits ambient motes; while false, glow decays toward
     * zero.
     */
    private boolean ignited;
    private float igniteSeconds;
    private float glow;

    /**
     * Center for the ambient motes and the glow quads; motes already emitted keep their own
     * positions when it changes.
     */
    private Vec3 anchor = Vec3.f_82478_;

    private CinematicVfx() {}

    /**
     * Every caller shares this one instance and its lists.
     */
    private static final CinematicVfx INSTANCE = new CinematicVfx();

    public static CinematicVfx instance() {
        return INSTANCE;
    }

    /**
     * The anchor is left unchanged, so a later ignite emits around the previous point unless
     * setAnchor is called again.
     */
    public void reset() {
        motes.clear();
        sparks.clear();
        rings.clear();
        ignited = false;
        igniteSeconds = 0f;
        glow = 0f;
    }

    public void setAnchor(Vec3 at) {
        // A null argument falls back to the same default the field starts with.
        this.anchor = at == null ? Vec3.f_82478_ : at;
    }

    public void ignite() {
        ignited = true;
        // Calling this again restarts the ramp: the next advance recomputes glow from zero
        // seconds.
        igniteSeconds = 0f;
    }

    public void advance(float dt) {
        if (ignited) {
            igniteSeconds += dt;
            // Ramp up to full over 1.6s.
            glow = Mth.m_14036_(igniteSeconds / 1.6f, 0f, 1f);
            // Emit gentle ambient motes while ignited.
            int want = 14;
            // Emits 14 motes per advance call, not per second, so the mote rate follows how often
            // advance is called, up to the mote cap.
            for (int i = 0; i < want; i++) emitMote(1);
        } else {
            // Decays at 2 per second, so a full glow of 1 reaches 0 after 0.5 s.
            glow = Math.max(0f, glow - dt * 2.0f);
        }

        // Update motes
        Iterator<Particle> moteIt = motes.iterator();
        while (moteIt.hasNext()) {
            Particle m = moteIt.next();
            m.life -= dt;
            // An expired entry is removed before it moves, so render never draws a particle with
            // life at or below zero.
            if (m.life <= 0f) {
                moteIt.remove();
                continue;
            }
            m.pos = m.pos.m_82549_(m.vel.m_82490_(dt));
            // Gravity changes only the vertical velocity: with gravity -0.15 and dt 0.05, vertical
            // speed drops by 0.0075 per step.
            m.vel = new Vec3(m.vel.f_82479_, m.vel.f_82480_ + m.gravity * dt, m.vel.f_82481_);
            // Mote grow is -0.02 per second, and a mote lives at most 2.4 s, so its size shrinks
            // by at most 0.048 and stays above the 0.06 minimum it starts with.
            m.size += m.grow * dt;
        }

        // Update sparks
        Iterator<Particle> spIt = sparks.iterator();
        while (spIt.hasNext()) {
            Particle s = spIt.next();
            s.life -= dt;
            if (s.life <= 0f) {
                spIt.remove();
                continue;
            }
            s.pos = s.pos.m_82549_(s.vel.m_82490_(dt));
            // The damping factor is max(0, 1 - dt*drag): with drag 4 and dt 0.05 it is 0.8, and
            // any dt of 0.25 or more gives 0.
            s.vel = s.vel.m_82490_(Math.max(0f, 1f - dt * s.drag));
            s.size += s.grow * dt;
        }

        // Update rings
        Iterator<Ring> ringIt = rings.iterator();
        while (ringIt.hasNext()) {
            Ring r = ringIt.next();
            r.life -= dt;
            if (r.life <= 0f) {
                ringIt.remove();
                continue;
            }
            // t runs from 0 to 1 as life drains: with maxLife 0.6 and life 0.15, t = 0.75.
            float t = 1f - (r.life / r.maxLife);
            r.radius = Mth.m_14179_(t, r.radiusStart, r.radiusEnd);
        }
    }

    // -------- Commands --------

    public void burstSparks(Vec3 at, int count, float r, float g, float b) {
        for (int i = 0; i < count; i++) {
            if (sparks.size() >= MAX_SPARKS) break;
            Particle s = new Particle();
            s.pos = at.m_82520_((rand.nextDouble() * 2 - 1) * 0.3, (rand.nextDouble() * 2 - 1) * 0.3, (rand.nextDouble() * 2 - 1) * 0.3);
            double ang = rand.nextDouble() * Math.PI * 2;
            // up falls in [0.6, 1.4); hz is zero whenever up is at least 1, so those sparks fly
            // straight up.
            double up = 0.6 + rand.nextDouble() * 0.8;
            double hz = Math.sqrt(Math.max(0, 1 - up * up));
            // Example: up 0.8 gives hz 0.6 and a velocity of (2.4 cos, 3.2, 2.4 sin), a speed of
            // 4.
            s.vel = new Vec3(Math.cos(ang) * hz * 4.0, up * 4.0, Math.sin(ang) * hz * 4.0);
            s.life = s.maxLife = 0.5f + rand.nextFloat() * 0.5f;
            s.size = 0.05f + rand.nextFloat() * 0.08f;
            s.grow = 0.2f;
            s.drag = 4.0f;
            s.gravity = -6.0f;
            s.color = new float[]{r, g, b};
            sparks.add(s);
        }
    }

    public void shockwave(Vec3 at, float maxRadius) {
        // radius stays at its default 0 until the first advance after this call sets it.
        Ring ring = new Ring();
        ring.pos = at;
        ring.radiusStart = 0.3f;
        ring.radiusEnd = maxRadius;
        ring.life = ring.maxLife = 0.6f;
        rings.add(ring);
    }

    private void emitMote(int count) {
        for (int i = 0; i < count; i++) {
            if (motes.size() >= MAX_MOTES) break;
            Particle m = new Particle();
            double ang = rand.nextDouble() * Math.PI * 2;
            double rad = 0.25 + rand.nextDouble() * 1.1;
            // Spawns on a circle of radius 0.25 to 1.35 around the anchor, with a height offset
            // from -0.24 to 0.56.
            m.pos = anchor.m_82520_(Math.cos(ang) * rad, (rand.nextDouble() - 0.3) * 0.8, Math.sin(ang) * rad);
            m.vel = new Vec3((rand.nextDouble() - 0.5) * 0.4, 0.7 + rand.nextDouble() * 1.2, (rand.nextDouble() - 0.5) * 0.4);
            m.life = m.maxLife = 1.2f + rand.nextFloat() * 1.2f;
            m.size = 0.06f + rand.nextFloat() * 0.09f;
            m.grow = -0.02f;
            m.gravity = -0.15f;
            m.color = new float[]{0.35f + rand.nextFloat() * 0.30f, 0.80f + rand.nextFloat() * 0.20f, 1.00f};
            motes.add(m);
        }
    }

    
    /** Spawn an additional burst of "mote" particles at the given position. */
    public void moteBurst(Vec3 at, int count) {
        // Example: with 210 motes and count 30, limit = max(12, 10) = 12, so 12 motes are added
        // and the list reaches 222.
        int limit = Math.max(12, MAX_MOTES - motes.size());
        for (int i = 0; i < Math.min(count, limit); i++) {
            Particle m = new Particle();
            double ang = rand.nextDouble() * Math.PI * 2;
            double rad = rand.nextDouble() * 1.6;
            m.pos = at.m_82520_(Math.cos(ang) * rad, (rand.nextDouble() - 0.4) * 1.2, Math.sin(ang) * rad);
            m.vel = new Vec3(Math.cos(ang) * 1.4, 1.2 + rand.nextDouble() * 1.6, Math.sin(ang) * 1.4);
            m.life = m.maxLife = 0.9f + rand.nextFloat() * 1.0f;
            m.size = 0.08f + rand.nextFloat() * 0.12f;
            m.grow = -0.02f;
            m.gravity = -0.20f;
            m.color = new float[]{0.40f, 0.85f, 1.00f};
            motes.add(m);
        }
    }

    // -------- Rendering --------

    public void render(RenderLevelStageEvent event) {
        // Skips all GL state changes when nothing is visible; the same 0.02 glow threshold gates
        // the glow pass below.
        if (motes.isEmpty() && sparks.isEmpty() && rings.isEmpty() && glow <= 0.02f) return;

        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        Vector3f lookVec = cam.m_252775_();
        Vector3f upVec = cam.m_253028_();

        // Build camera basis
        Vec3 right = new Vec3(-lookVec.x(), -lookVec.y(), -lookVec.z());
        Vec3 up = new Vec3(upVec.x(), upVec.y(), upVec.z());

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // With depth testing off, the effects draw over world geometry, and the SRC_ALPHA/ONE
        // color factors make overlapping quads add up.
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Positions are camera-relative; the view rotation comes from the event's pose.
        PoseStack modelView = RenderSystem.getModelViewStack();
        // This stack change must stay paired with the matching call after the ring pass, or the
        // shared model-view stack is left unbalanced.
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().mul(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();

        // 1) Core glow around the anchor
        if (glow > 0.02f) {
            // Each pass begins its own QUADS batch and uploads it before the next pass begins.
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            Vec3 rel = anchor.m_82546_(camPos);
            // At full glow, the first quad is 3.4 by 3.4 with alpha 70, and the second is 1.36
            // wide by 4.42 tall with alpha 30.
            float rad = (float) (0.9 + glow * 0.8);
            int a = (int) (70 * glow);
            quadBillboard(buffer, rel, right, up, rad * 2.0f, rad * 2.0f, 0.55f, 0.82f, 1.0f, a);
            quadBillboard(buffer, rel, right, up, rad * 0.8f, rad * 2.6f, 0.9f, 0.98f, 1.0f, (int)(30 * glow));
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        // 2) Motes
        if (!motes.isEmpty()) {
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (Particle m : motes) {
                // Alpha fades linearly with remaining life: halfway through its life a particle
                // draws at 127.
                int a = (int) (255 * Mth.m_14036_(m.life / m.maxLife, 0f, 1f));
                quadBillboard(buffer, m.pos.m_82546_(camPos), right, up, m.size, m.size, m.color[0], m.color[1], m.color[2], a);
            }
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        // 3) Sparks
        if (!sparks.isEmpty()) {
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (Particle s : sparks) {
                int a = (int) (255 * Mth.m_14036_(s.life / s.maxLife, 0f, 1f));
                quadBillboard(buffer, s.pos.m_82546_(camPos), right, up, s.size, s.size, s.color[0], s.color[1], s.color[2], a);
            }
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        // 4) Rings
        if (!rings.isEmpty()) {
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (Ring r : rings) {
                // Rings fade from alpha 150 instead of 255, and each segment is a band 0.32 tall
                // centered on the ring's height.
                int a = (int) (150 * Mth.m_14036_(r.life / r.maxLife, 0f, 1f));
                float h = 0.16f;
                Vec3 rel = r.pos.m_82546_(camPos);
                // 12 vertical segments around a flat ring in the XZ plane.
                for (int k = 0; k < 12; k++) {
                    // Twelve steps of 30 degrees each; the last segment ends at 2π, closing the
                    // ring.
                    double a0 = (Math.PI * 2 / 12) * k;
                    double a1 = (Math.PI * 2 / 12) * (k + 1);
                    double x0 = rel.f_82479_ + Math.cos(a0) * r.radius;
                    double z0 = rel.f_82481_ + Math.sin(a0) * r.radius;
                    double x1 = rel.f_82479_ + Math.cos(a1) * r.radius;
                    double z1 = rel.f_82481_ + Math.sin(a1) * r.radius;
                    quad(buffer, x0, rel.f_82480_ - h, z0, x1, rel.f_82480_ - h, z1, x1, rel.f_82480_ + h, z1, x0, rel.f_82480_ + h, z0, 0.55f, 0.80f, 1.0f, a);
                }
            }
            BufferUploader.m_231202_(buffer.m_231175_());
        }

        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        // Restores the state changed before drawing; the blend function returns to the default,
        // not to whatever it held before render.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static void quadBillboard(BufferBuilder buffer, Vec3 center, Vec3 right, Vec3 up, float w, float h, float r, float g, float blue, int a) {
        // Vertices go bottom-left, bottom-right, top-right, top-left around the center, so the
        // four form one quad in the batch's QUADS mode.
        Vec3 hw = right.m_82490_(w * 0.5);
        Vec3 hh = up.m_82490_(h * 0.5);
        buffer.m_5483_(center.f_82479_ - hw.f_82479_ - hh.f_82479_, center.f_82480_ - hw.f_82480_ - hh.f_82480_, center.f_82481_ - hw.f_82481_ - hh.f_82481_).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(center.f_82479_ + hw.f_82479_ - hh.f_82479_, center.f_82480_ + hw.f_82480_ - hh.f_82480_, center.f_82481_ + hw.f_82481_ - hh.f_82481_).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(center.f_82479_ + hw.f_82479_ + hh.f_82479_, center.f_82480_ + hw.f_82480_ + hh.f_82480_, center.f_82481_ + hw.f_82481_ + hh.f_82481_).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(center.f_82479_ - hw.f_82479_ + hh.f_82479_, center.f_82480_ - hw.f_82480_ + hh.f_82480_, center.f_82481_ - hw.f_82481_ + hh.f_82481_).m_85950_(r, g, blue, a / 255f).m_5752_();
    }

    private static void quad(BufferBuilder buffer, double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, float r, float g, float blue, int a) {
        buffer.m_5483_(x0, y0, z0).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(x1, y1, z1).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(x2, y2, z2).m_85950_(r, g, blue, a / 255f).m_5752_();
        buffer.m_5483_(x3, y3, z3).m_85950_(r, g, blue, a / 255f).m_5752_();
    }

    private static final class Particle {
        Vec3 pos = Vec3.f_82478_;
        Vec3 vel = Vec3.f_82478_;
        /**
         * maxLife defaults to 1 so that an entry whose maxLife is never set does not divide by
         * zero in the alpha and t formulas.
         */
        float life, maxLife = 1f;
        float size;
        float grow;
        float drag = 0f;
        float gravity;
        float[] color = new float[]{1f,1f,1f};
    }

    private static final class Ring {
        Vec3 pos = Vec3.f_82478_;
        float radius;
        float radiusStart, radiusEnd;
        float life, maxLife = 1f;
    }
}
