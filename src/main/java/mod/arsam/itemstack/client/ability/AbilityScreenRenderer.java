/*
 * Draws full-screen distortion effects and a centre ring over the finished GUI each frame while an
 * ability charges or runs. onRenderGui asks buildFx for a list of ScreenFx chosen by the current
 * ability and phase. Each effect is placed by projecting a world point through project and sized
 * with radiusUv, and tears adds several staggered effects at hashed offsets. If the list is
 * non-empty, the main framebuffer is blitted once into the shared copyTarget. Each effect then
 * becomes one full-screen quad drawn with the distortion shader sampling that copy, and the ring
 * is drawn last with a separate additive shader, so it is not distorted.
 */
package mod.arsam.itemstack.client.ability;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL30;

/**
 * Screen-space visual effect layer. It copies the main framebuffer, then uses the
 * screen distortion shader to run one distortion pass per effect, centered on the
 * relevant target.
 *
 * Each ability and phase gets its own behavior. With no ability running or charging,
 * this renderer draws nothing.
 *
 * Pipeline:
 *
 *  1. Collect a list of ScreenFx for this frame from AbilityDirector.
 *  2. Copy MC's main framebuffer into a TextureTarget with glBlitFramebuffer.
 *  3. Bind ScreenSampler=copy and draw one screen quad per effect.
 *  4. Draw the center ring as one additive quad.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class AbilityScreenRenderer {
    /**
     * Used by tearOffset to turn a hashed value in [0, 1) into an angle in radians.
     */
    private static final float TAU = (float) (Math.PI * 2.0);

    // Values passed to the distortion shader's u_mode uniform.
    private static final int MODE_CHARGE = 0;
    private static final int MODE_SHOCKWAVE = 1;
    private static final int MODE_GLITCH = 2;
    private static final int MODE_VORTEX = 3;
    private static final int MODE_TEAR = 4;
    private static final int MODE_COLLAPSE = 5;
    private static final int MODE_RIPPLE = 6;

    /** Offscreen copy of the main framebuffer, refreshed each frame. */
    private static TextureTarget copyTarget;

    private AbilityScreenRenderer() {}

    /**
     * Runs on the Post GUI event, so the copied image already holds the HUD and the distortion
     * bends it too.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn unless both client fields are set and the distortion shader exists.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (AbilityShaders.screenDistort == null) return;

        int w = mc.m_91268_().m_85441_();
        int h = mc.m_91268_().m_85442_();
        // A zero-size window would make aspect divide by zero and leave nothing to copy, so the
        // frame is skipped.
        if (w <= 0 || h <= 0) return;
        // For example, 1920x1080 gives 1.778; project divides horizontal offsets by it so u and v
        // are both scaled by screen height.
        float aspect = w / (float) h;

        // Build the list of screen effects for this frame.
        List<ScreenFx> fx = buildFx(mc, aspect);

        // Copy the screen and run one distortion pass per effect.
        if (!fx.isEmpty()) {
            // The copy is refreshed only on frames with effects, once before all passes, so every
            // pass samples the same undistorted image and no pass sees another's output. Sampling
            // a copy avoids reading from the framebuffer being drawn into.
            ensureTarget(w, h);
            copyScreen(w, h);
            ShaderInstance shader = AbilityShaders.screenDistort;
            // Bound once; between draws setUniforms changes only the per-effect values.
            shader.m_173350_("ScreenSampler", copyTarget);
            for (ScreenFx f : fx) {
                setUniforms(shader, f, aspect);
                // The quad covers the whole window, so each effect is a full-screen pass and the
                // shader decides which pixels move.
                drawScreenQuad(shader, 0, 0, w, h, w, h);
            }
        }

        // Center ring while charging or while an ability is active.
        float charge = AbilityDirector.charging() ? AbilityDirector.chargeProgress() : 0;
        // Charging takes precedence over active; with neither, no ring is drawn, and charge is
        // only read on the charging branch.
        if (AbilityDirector.charging()) drawChargeRing(mc, w, h, charge);
        else if (AbilityDirector.active()) drawActiveRing(mc, w, h);
    }

    /**
     * Builds screen effects for the active ability phase. Each ability and phase has
     * its own behavior, centered on the relevant world point where one is used.
     */
    private static List<ScreenFx> buildFx(Minecraft mc, float aspect) {
        List<ScreenFx> fx = new ArrayList<>();
        // The shared clock; most effects pass a multiple of it as phase, and a larger factor
        // animates faster.
        float t = AbilityDirector.time();

        // Charging.
        if (AbilityDirector.charging()) {
            float c = AbilityDirector.chargeProgress();
            // Charging returns here, so a charge effect is never mixed with phase effects;
            // strength rises from 0.28 at c=0 to 0.88 at c=1.
            fx.add(new ScreenFx(MODE_CHARGE, 0.5f, 0.5f, 0.42f, 0.28f + 0.6f * c, t * 0.5f));
            return fx;
        }
        // An empty list makes onRenderGui skip both the copy and every pass.
        if (!AbilityDirector.active()) return fx;

        AbilityDirector.PhaseInfo pi = AbilityDirector.phaseInfo();
        AbilityPhase phase = pi.phase;
        float l = pi.local;
        // Most strengths below are scaled by env, so effects ease in at the start of the ability
        // and out at its end.
        float env = envFade(pi);

        Vec3 origin = AbilityDirector.origin();
        // When the origin can't be projected, effects fall back to screen centre and a nominal
        // distance of 4, which radiusUv still uses for sizing.
        ScreenPos sp = project(mc, origin, aspect);
        float cu = sp != null ? sp.u : 0.5f;
        float cv = sp != null ? sp.v : 0.5f;
        float dist = sp != null ? sp.dist : 4.0f;

        // Ability and phase pairs with no case add nothing this frame; effects added for one pair
        // are drawn in list order.
        switch (AbilityDirector.current()) {
            case BREAK -> {
                switch (phase) {
                    case CRACK -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.4f, (0.3f + 0.55f * l) * env, t));
                    // Radius grows with l. At dist 4 with a half-angle tangent of 0.7, l=0 gives
                    // worldSize 3.5 and 3.5/4/0.7*0.5 = 0.625.
                    case DISTORTION -> fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 3.5f + 1.2f * l), (0.45f + 0.3f * l) * env, t));
                    case CORE -> fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 5.0f), (0.6f + 0.3f * l) * env, t));
                    // count is 1 here; FRACTURE uses 4 and COLLAPSE uses 6.
                    case TEARING -> tears(fx, mc, aspect, origin, pi, env, 1);
                    // Shockwave effects pass l instead of the clock as phase, so their animation
                    // follows phase progress.
                    case SHOCKWAVE -> fx.add(new ScreenFx(MODE_SHOCKWAVE, cu, cv, 0.5f, 0.95f * env, l));
                    case FAILURE -> {
                        // Math.random moves both failure effects by up to 0.03 in each axis every
                        // frame, so the centre shakes independently of the origin.
                        float jx = (float) (Math.random() - 0.5) * 0.06f;
                        float jy = (float) (Math.random() - 0.5) * 0.06f;
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f + jx, 0.5f + jy, 0.5f, (0.6f + 0.5f * l) * env, t * 1.4f));
                        fx.add(new ScreenFx(MODE_COLLAPSE, 0.5f + jx, 0.5f + jy, 0.5f, 0.35f * env, l));
                    }
                    // Radius and strength shrink together as l grows: worldSize goes from 6.3 at
                    // l=0 to 0.3 at l=1, and strength goes from 1.2 to 0.55 before env.
                    case COLLAPSE -> fx.add(new ScreenFx(MODE_COLLAPSE, cu, cv, radiusUv(dist, 6.0f * (1.0f - l) + 0.3f), (0.55f + 0.65f * (1.0f - l)) * env, l));
                    // Aftereffects use 1 - overall instead of env, so strength falls linearly to 0
                    // at the end; overall 0.9 gives 0.01.
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.4f, 0.10f * (1.0f - pi.overall), t * 0.4f));
                    default -> {}
                }
            }
            case VOID_BURST -> {
                switch (phase) {
                    case CRACK -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.36f, (0.3f + 0.4f * l) * env, t));
                    case DISTORTION -> {
                        // The vortex tracks the origin while the glitch stays at screen centre.
                        fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 3.2f), 0.7f * env, t * 1.6f));
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, 0.35f * env, t * 1.2f));
                    }
                    case CORE -> fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 2.2f + 1.6f * l), (0.55f + 0.3f * l) * env, t));
                    case SHOCKWAVE -> fx.add(new ScreenFx(MODE_SHOCKWAVE, cu, cv, 0.5f, 1.0f * env, l));
                    case COLLAPSE -> fx.add(new ScreenFx(MODE_COLLAPSE, cu, cv, radiusUv(dist, 3.2f * (1.0f - l) + 0.2f), (0.5f + 0.6f * (1.0f - l)) * env, l));
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.36f, 0.08f * (1.0f - pi.overall), t * 0.4f));
                    default -> {}
                }
            }
            case PULL -> {
                switch (phase) {
                    case CRACK -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.36f, (0.3f + 0.45f * l) * env, t));
                    case DISTORTION -> {
                        fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 2.4f), 0.6f * env, t));
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, 0.22f * env, t));
                    }
                    case CORE -> {
                        // pulse swings between 0 and 1 with t, so strength breathes between 0.55
                        // and 1.0 before env.
                        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.5f);
                        fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 3.0f), (0.55f + 0.45f * pulse) * env, t));
                    }
                    case COLLAPSE -> fx.add(new ScreenFx(MODE_COLLAPSE, cu, cv, radiusUv(dist, 2.4f * (1.0f - l) + 0.2f), 0.5f * env, l));
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.36f, 0.06f * (1.0f - pi.overall), t * 0.4f));
                    default -> {}
                }
            }
            case FRACTURE -> {
                switch (phase) {
                    case CRACK -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.4f, (0.3f + 0.5f * l) * env, t));
                    case DISTORTION -> fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, (0.4f + 0.3f * l) * env, t * 1.5f));
                    case TEARING -> tears(fx, mc, aspect, origin, pi, env, 4);
                    case COLLAPSE -> fx.add(new ScreenFx(MODE_COLLAPSE, cu, cv, radiusUv(dist, 3.0f * (1.0f - l) + 0.2f), 0.5f * env, l));
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.4f, 0.07f * (1.0f - pi.overall), t * 0.4f));
                    default -> {}
                }
            }
            case SHIFT -> {
                switch (phase) {
                    // All SHIFT and DISTORT effects are centred on the screen rather than on a
                    // projected point.
                    case CRACK -> fx.add(new ScreenFx(MODE_CHARGE, 0.5f, 0.5f, 0.4f, (0.3f + 0.5f * l) * env, t));
                    case DISTORTION -> fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, (0.4f + 0.4f * l) * env, t * 1.3f));
                    case FAILURE -> {
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, (0.5f + 0.4f * l) * env, t * 1.5f));
                        fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, 0.35f * env, t * 1.2f));
                    }
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, 0.08f * (1.0f - pi.overall), t * 1.2f));
                    default -> {}
                }
            }
            case DISTORT -> {
                switch (phase) {
                    case CRACK -> fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, (0.3f + 0.4f * l) * env, t));
                    case FAILURE -> {
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, (0.35f + 0.35f * l) * env, t * 1.4f));
                        fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, 0.4f * env, t));
                    }
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_RIPPLE, 0.5f, 0.5f, 0.5f, 0.07f * (1.0f - pi.overall), t));
                    default -> {}
                }
            }
            case COLLAPSE -> {
                switch (phase) {
                    case CORE -> fx.add(new ScreenFx(MODE_VORTEX, cu, cv, radiusUv(dist, 3.0f + 1.8f * l), (0.55f + 0.3f * l) * env, t));
                    case TEARING -> tears(fx, mc, aspect, origin, pi, env, 6);
                    case SHOCKWAVE -> {
                        fx.add(new ScreenFx(MODE_SHOCKWAVE, cu, cv, 0.5f, 1.1f * env, l));
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, 0.5f * env, t * 1.8f));
                    }
                    case COLLAPSE -> {
                        fx.add(new ScreenFx(MODE_COLLAPSE, cu, cv, radiusUv(dist, 7.0f * (1.0f - l) + 0.3f), (0.6f + 0.8f * (1.0f - l)) * env, l));
                        fx.add(new ScreenFx(MODE_SHOCKWAVE, cu, cv, 0.5f, 0.7f * env, l));
                    }
                    case AFTEREFFECT -> fx.add(new ScreenFx(MODE_CHARGE, cu, cv, 0.38f, 0.10f * (1.0f - pi.overall), t * 0.4f));
                    case SEIZE -> fx.add(new ScreenFx(MODE_GLITCH, cu, cv, 0.5f, (0.25f + 0.25f * l) * env, t * 0.6f));
                    case UPHEAVAL -> {
                        // The three block-centred phases project collapseBlockPos instead of the
                        // origin and fall back to the origin's screen position and distance when
                        // it can't be projected.
                        ScreenPos bp = project(mc, AbilityDirector.collapseBlockPos(), aspect);
                        float bu = bp != null ? bp.u : cu;
                        float bv = bp != null ? bp.v : cv;
                        float bd = bp != null ? bp.dist : dist;
                        fx.add(new ScreenFx(MODE_VORTEX, bu, bv, radiusUv(bd, 2.2f + 1.2f * l), (0.4f + 0.4f * l) * env, t * 0.8f));
                        fx.add(new ScreenFx(MODE_GLITCH, bu, bv, 0.5f, 0.3f * env, t * 1.3f));
                    }
                    case LEVITATION -> {
                        ScreenPos lp = project(mc, AbilityDirector.collapseBlockPos(), aspect);
                        float lu = lp != null ? lp.u : cu;
                        float lv = lp != null ? lp.v : cv;
                        float ld = lp != null ? lp.dist : dist;
                        fx.add(new ScreenFx(MODE_VORTEX, lu, lv, radiusUv(ld, 3.0f), (0.55f + 0.25f * l) * env, t));
                        fx.add(new ScreenFx(MODE_CHARGE, lu, lv, 0.42f, 0.3f * env, t * 0.6f));
                    }
                    case CAPTURE -> {
                        // gp lifts glitch strength from 0.4 toward 0.9, and the centre's v wobbles
                        // by up to 0.03 with a fast sine of t.
                        float gp = AbilityDirector.collapseGrabPulse();
                        ScreenPos cp = project(mc, AbilityDirector.collapseBlockPos(), aspect);
                        float cbu = cp != null ? cp.u : cu;
                        float cbv = cp != null ? cp.v : cv;
                        fx.add(new ScreenFx(MODE_GLITCH, cbu, cbv + 0.03f * (float) Math.sin(t * 30.0), 0.5f, (0.4f + 0.5f * gp) * env, t * 1.6f));
                        fx.add(new ScreenFx(MODE_COLLAPSE, cbu, cbv, 0.3f, 0.3f * env, l));
                    }
                    case BREAK -> {
                        // This phase is screen-centred and has the strongest glitch here, reaching
                        // 1.25 before env at l=1.
                        fx.add(new ScreenFx(MODE_GLITCH, 0.5f, 0.5f, 0.5f, (0.75f + 0.5f * l) * env, t * 2.4f));
                        fx.add(new ScreenFx(MODE_COLLAPSE, 0.5f, 0.5f, 0.5f, 0.45f * env, l));
                    }
                    default -> {}
                }
            }
        }
        return fx;
    }

    /** Adds up to count TEAR effects at seeded offsets around the origin, staggered over the phase. */
    private static void tears(List<ScreenFx> fx, Minecraft mc, float aspect, Vec3 origin,
                              AbilityDirector.PhaseInfo pi, float env, int count) {
        float l = pi.local;
        float t = AbilityDirector.time();
        // A fixed seed gives fixed offsets, so each tear stays at the same world spot across
        // frames.
        int seed = AbilityDirector.seed();
        for (int i = 0; i < count; i++) {
            // Each tear opens over its own slice of l: tear i starts when l*1.35 passes i*0.24,
            // and tl reaches 1 after 0.5 more of that scaled value. Tear 0 spans l=0 to 0.37, and
            // tear 1 spans 0.178 to 0.548.
            float tl = Mth.m_14036_((l * 1.35f - i * 0.24f) / 0.50f, 0.0f, 1.0f);
            // op rises from 0 to 1 at tl=0.5 and back to 0 at tl=1, so each tear opens and closes
            // once.
            float op = (float) Math.sin(Math.PI * tl);
            // Tears not yet started or already closed add nothing, so fewer than count effects may
            // appear. With count 6, tear 5 starts at l=0.889 and is still at op 0.81 when l
            // reaches 1.
            if (op < 0.03f) continue;
            Vec3 pos = origin.m_82549_(tearOffset(seed, i));
            ScreenPos sp = project(mc, pos, aspect);
            float cu = sp != null ? sp.u : 0.5f;
            float cv = sp != null ? sp.v : 0.5f;
            float dist = sp != null ? sp.dist : 4.0f;
            // World size grows from 1.4 to 3.0 with op and is converted at the tear's own
            // projected distance.
            float size = 1.4f + 1.6f * op;
            float radius = radiusUv(dist, size);
            // How far the tear is open; scales its radius.
            float open = Mth.m_14036_(op * 1.2f, 0.05f, 1.0f);
            // The i*3.1 offset keeps tears that are open at the same moment from animating in
            // step.
            fx.add(new ScreenFx(MODE_TEAR, cu, cv, radius * open, (0.7f + 0.5f * op) * env, t * 1.4f + i * 3.1f));
        }
    }

    /** Short fade-in and fade-out envelope for the overall effect. */
    private static float envFade(AbilityDirector.PhaseInfo pi) {
        // Overall 0.05 gives fadeIn 0.5, overall 0.94 gives fadeOut 0.5, and anything from 0.1 to
        // 0.88 gives 1; taking the minimum lets the weaker side win near either end.
        float fadeIn = Math.min(1.0f, pi.overall / 0.1f);
        float fadeOut = Math.min(1.0f, (1.0f - pi.overall) / 0.12f);
        return Math.min(fadeIn, fadeOut);
    }

    // === Screen projection ===

    /** Stores a point on screen in UV space and its distance along the view direction. */
    private static final class ScreenPos {
        /**
         * From project, u grows rightward and v downward, both within [0.02, 0.98]; dist is depth
         * along the look vector, not straight-line distance.
         */
        final float u;
        final float v;
        final float dist;

        ScreenPos(float u, float v, float dist) {
            this.u = u;
            this.v = v;
            this.dist = dist;
        }
    }

    /** Stores one distortion effect's screen-space parameters. */
    private static final class ScreenFx {
        /**
         * mode is one of the MODE_ values, and cx and cy are UV like ScreenPos. radius is a
         * fraction of screen height, and phase is a scaled clock or l.
         */
        final int mode;
        final float cx;
        final float cy;
        final float radius;
        final float strength;
        final float phase;

        ScreenFx(int mode, float cx, float cy, float radius, float strength, float phase) {
            this.mode = mode;
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
            this.strength = strength;
            this.phase = phase;
        }
    }

    /**
     * Converts a world-space size at the given distance into screen-space UV units,
     * clamped to [0.004, 1.8].
     */
    private static float radiusUv(float dist, float worldSize) {
        Minecraft mc = Minecraft.m_91087_();
        // The tangent of half the vertical view angle, read in degrees from the options on every
        // call, so a changed setting applies on the next frame.
        double tanHalf = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) * 0.5);
        // worldSize/dist/tanHalf is the size as a share of the half-height in normalized
        // coordinates, and halving it gives a fraction of screen height. dist is floored at 0.05
        // to avoid dividing by zero.
        double r = worldSize / Math.max(dist, 0.05) / tanHalf * 0.5;
        return (float) Mth.m_14008_(r, 0.004, 1.8);
    }

    /**
     * Projects a world-space point onto the screen as {u, v, distance}. Returns null if
     * there is no camera or the point is behind or too close to the camera.
     */
    private static ScreenPos project(Minecraft mc, Vec3 worldPos, float aspect) {
        Camera cam = mc.m_91290_().f_114358_;
        if (cam == null) return null;
        Vec3 camPos = cam.m_90583_();
        Vec3 look = new Vec3(cam.m_253058_());
        Vec3 up = new Vec3(cam.m_253028_());
        // right is look crossed with up, normalized, so a positive fx means right of screen
        // centre.
        Vec3 right = look.m_82537_(up).m_82541_();
        Vec3 d = worldPos.m_82546_(camPos);
        double fwd = d.m_82526_(look);
        // Points less than 0.1 in front of the camera, including anything behind it, return null.
        if (fwd < 0.1) return null;
        double fx = d.m_82526_(right);
        double fy = d.m_82526_(up);
        double tanHalf = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) * 0.5);
        // Dividing by fwd gives perspective, and dividing by tanHalf maps the view edge to ±1.
        // aspect divides only horizontally because the angle is vertical. With fwd 10, 2 blocks
        // right, tanHalf 0.7 and aspect 1.778, nx is 0.161 and u is 0.580.
        double nx = fx / fwd / tanHalf / aspect;
        double ny = fy / fwd / tanHalf;
        float u = (float) Mth.m_14008_(0.5 + nx * 0.5, 0.02, 0.98);
        // v subtracts because screen v grows downward while up is positive; clamping pins
        // off-screen points just inside the edge.
        float v = (float) Mth.m_14008_(0.5 - ny * 0.5, 0.02, 0.98);
        return new ScreenPos(u, v, (float) fwd);
    }

    /** Deterministic world-space offset for tear i, derived from the ability seed. */
    private static Vec3 tearOffset(int seed, int i) {
        // Three hashes of the index, two of them with i XORed by fixed constants, give independent
        // values. The angle covers a full circle, horizontal distance is 2.2 to 6.2, and height is
        // 0.4 to 2.2 above the origin.
        double a = frac(hash(seed, i)) * TAU;
        double r = 2.2 + frac(hash(seed, i ^ 0x5EEDL)) * 4.0;
        double y = 0.4 + frac(hash(seed, i ^ 0xBADL)) * 1.8;
        return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    /** Maps the low 32 bits of v to [0, 1). */
    private static float frac(long v) {
        // Only the low 32 bits matter, so the high bits from hash are dropped.
        return (float) ((v & 0xFFFFFFFFL) * (1.0 / 4294967296.0));
    }

    /** SplitMix64-style long mixer. */
    private static long hash(long seed, long v) {
        // The int seed is sign-extended before mixing; equal inputs always give equal output,
        // which keeps tear offsets stable.
        long h = v ^ seed;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    // === Framebuffer Copy ===

    /** Creates or resizes the TextureTarget that serves as the screen sampler. */
    private static void ensureTarget(int w, int h) {
        // Created lazily on the first frame with effects and then reused; a window resize resizes
        // it, so the blit always copies matching sizes.
        if (copyTarget == null) {
            copyTarget = new TextureTarget(w, h, false, Minecraft.f_91002_);
        } else if (copyTarget.f_83915_ != w || copyTarget.f_83916_ != h) {
            copyTarget.m_83941_(w, h, Minecraft.f_91002_);
        }
    }

    /**
     * Copies the current main framebuffer contents into copyTarget with glBlitFramebuffer,
     * then rebinds the main framebuffer.
     */
    private static void copyScreen(int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Bind source as read framebuffer (36008) and destination as draw framebuffer (36009).
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.m_91385_().f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyTarget.f_83920_);
        // Both rectangles are the same size, so nothing is scaled and NEAREST copies pixels
        // exactly; only colour is copied.
        GL30.glBlitFramebuffer(0, 0, w, h, 0, 0, w, h, GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);
        // Rebinding the main framebuffer for both read and draw makes the following quads land on
        // screen instead of in copyTarget.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, mc.m_91385_().f_83920_);
    }

    /** Sets the uniforms for one distortion pass. */
    private static void setUniforms(ShaderInstance shader, ScreenFx f, float aspect) {
        // Each uniform is set only if the shader declares it, so a shader lacking one of these
        // names still draws; aspect is resent with every pass although it is constant within a
        // frame.
        if (shader.m_173348_("u_center") != null) shader.m_173348_("u_center").m_7971_(f.cx, f.cy);
        if (shader.m_173348_("u_radius") != null) shader.m_173348_("u_radius").m_5985_(f.radius);
        if (shader.m_173348_("u_strength") != null) shader.m_173348_("u_strength").m_5985_(f.strength);
        if (shader.m_173348_("u_mode") != null) shader.m_173348_("u_mode").m_142617_(f.mode);
        if (shader.m_173348_("u_phase") != null) shader.m_173348_("u_phase").m_5985_(f.phase);
        if (shader.m_173348_("u_aspect") != null) shader.m_173348_("u_aspect").m_5985_(aspect);
    }

    // === Center Ring ===

    /**
     * Draws the center ring while charging. As progress increases, the ring shrinks toward
     * the center like a closing vortex.
     */
    private static void drawChargeRing(Minecraft mc, int w, int h, float charge) {
        float cx = w / 2f, cy = h / 2f;
        // The quad is a square whose side is 20 percent of window height, centred on the screen.
        float size = h * 0.2f;
        // Radius shrinks as charge increases: the ring pulls toward the center.
        float radius = 0.5f - charge * 0.38f;
        ShaderInstance shader = AbilityShaders.voidAdd;
        // A missing additive shader skips only the ring, leaving the distortion passes already
        // drawn.
        if (shader == null) return;
        setRingUniforms(shader, radius, 0.35f + 0.45f * charge);
        drawScreenQuad(shader, cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, w, h);
    }

    /** Draws the center ring during an active effect. */
    private static void drawActiveRing(Minecraft mc, int w, int h) {
        float cx = w / 2f, cy = h / 2f;
        float size = h * 0.16f;
        // pulse cycles between 0 and 1, so the radius breathes between 0.30 and 0.38 at a constant
        // strength of 0.2 on a quad 16 percent of window height.
        float pulse = 0.5f + 0.5f * (float) Math.sin(AbilityDirector.time() * 3.0f);
        ShaderInstance shader = AbilityShaders.voidAdd;
        if (shader == null) return;
        setRingUniforms(shader, 0.30f + 0.08f * pulse, 0.2f);
        drawScreenQuad(shader, cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, w, h);
    }

    /** Sets uniforms for the additive ring pass of the void shader. */
    private static void setRingUniforms(ShaderInstance shader, float radius, float strength) {
        if (shader.m_173348_("u_seed") != null) shader.m_173348_("u_seed").m_5985_(AbilityDirector.time() * 23.0f);
        if (shader.m_173348_("u_strength") != null) shader.m_173348_("u_strength").m_5985_(strength);
        // Both ring methods use mode 1, and u_seed changes with time every frame.
        if (shader.m_173348_("u_mode") != null) shader.m_173348_("u_mode").m_142617_(1);
        if (shader.m_173348_("u_radius") != null) shader.m_173348_("u_radius").m_5985_(radius);
        if (shader.m_173348_("u_time") != null) shader.m_173348_("u_time").m_5985_(AbilityDirector.time());
    }

    // === Screen Quad ===

    /**
     * Draws a screen-space quad with the given shader using a temporary pixel-space
     * orthographic projection. Depth test and culling are disabled while drawing.
     */
    private static void drawScreenQuad(ShaderInstance shader, float x0, float y0, float x1, float y1, float winW, float winH) {
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        // The projection and its vertex sorting are saved for restoring after the draw; the
        // temporary ortho puts pixel y=0 at the top.
        Matrix4f savedProj = RenderSystem.getProjectionMatrix();
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0, winW, winH, 0, -1, 1), VertexSorting.f_276633_);

        // The model-view stack is changed for this draw and restored after it, and
        // applyModelViewMatrix is called after each change so it takes effect.
        PoseStack posestack = RenderSystem.getModelViewStack();
        posestack.m_85836_();
        posestack.m_166856_();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.setShader(() -> shader);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The top edge gets texture v=1 and the bottom gets v=0, because the copied framebuffer's
        // rows start at the bottom while pixel y starts at the top.
        b.m_5483_(x0, y0, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 1.0f).m_5752_();
        b.m_5483_(x1, y0, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 1.0f).m_5752_();
        b.m_5483_(x1, y1, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 0.0f).m_5752_();
        b.m_5483_(x0, y1, 0.0f).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 0.0f).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());

        RenderSystem.setProjectionMatrix(savedProj, savedSorting);
        posestack.m_85849_();
        RenderSystem.applyModelViewMatrix();
        // Depth test and culling always end enabled, whatever their state before the call.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }
}
