package mod.arsam.itemstack.client.vfx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityPhase;
import mod.arsam.itemstack.client.cinematic.CinematicDirector;
import mod.arsam.itemstack.client.cinematic.CinematicMarker;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Client-side world and screen effects for the ability and the camera cinematic.
 *
 * <p>Bounded pools of motes, fragments, energy rings, tears, shockwaves, streaks, arcs and
 * trail points are simulated at a fixed 0.05 s step by {@link #update(float)} and drawn in
 * world space by {@link #render(RenderLevelStageEvent)}. Alongside, a set of smoothed screen
 * parameters (warp, chromatic, glitch, vignette, ripple, tear, flash) is exposed through
 * getters for screen post-processing.</p>
 *
 * <p>Each pool has a hard cap; spawns over the cap are dropped, and expired entries are removed
 * by swapping in the last entry.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class RealityVfx {

    /** Hard caps of the world pools — over-budget spawns are dropped. */
    private static final int MAX_MOTES = 200, MAX_FRAG = 90, MAX_RING = 14, MAX_TEAR = 10, MAX_SHOCK = 8, MAX_STREAK = 40, MAX_ARC = 24, MAX_TRAIL = 160;

    private final Random rand = new Random();

    // ── Global anchor and pacing ─────────────────────────────────────────────────────
    private Vec3 anchor = Vec3.f_82478_;
    private float intensity;       // master intensity [0,1]
    private float seq;             // cumulative simulation time (monotonic driver clock)
    private int seed = 777;

    // ── Internal events (drive instantaneous effects such as impacts) ────────────────
    private float impactT = 99f;   // seconds since impact

    // ── Micro particles (swap-recycled) ─────────────────────────────────────────────
    private final Mote[] motes = new Mote[MAX_MOTES];
    private int moteCount;

    // ── State pools ───────────────────────────────────────────────────────────────────
    private final Fragment[] frags = new Fragment[MAX_FRAG];     // reality fragments
    private int fragCount;
    private final EnergyRing[] rings = new EnergyRing[MAX_RING]; // energy rings
    private int ringCount;
    private final Tear[] tears = new Tear[MAX_TEAR];             // reality tears
    private int tearCount;
    private final Shock[] shocks = new Shock[MAX_SHOCK];         // expanding shockwaves
    private int shockCount;
    private final Streak[] streaks = new Streak[MAX_STREAK];     // attract streak curves
    private int streakCount;
    private final Arc[] arcs = new Arc[MAX_ARC];                 // line arcs from fragments to the core
    private int arcCount;
    private final TrailPoint[] trail = new TrailPoint[MAX_TRAIL];
    private int trailHead;

    // ── Screen post-processing ──────────────────────────────────────────────────────
    private float sWarp, sChromatic, sGlitch, sVignette, sRipple, sTear;
    private float flash;           // whiteout intensity [0,1]
    // Flash tint: defaults to white; an impact sets a slightly blue-tinged white.
    private float flashR = 1f, flashG = 1f, flashB = 1f;
    private float recovery;        // aftereffect countdown

    // ── Singleton ───────────────────────────────────────────────────────────────
    private RealityVfx() {}
    private static final RealityVfx INSTANCE = new RealityVfx();
    public static RealityVfx instance() { return INSTANCE; }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Lifecycle driving
     * ──────────────────────────────────────────────────────────────────────────────*/

    /** Last ability phase seen, so that a phase change fires one transition event. */
    private static AbilityPhase lastPhase = AbilityPhase.IDLE;
    private static boolean renderErrorLogged;

    /** Advance the simulation by one 0.05 s step and map the drivers to events. */
    public static void tick() { INSTANCE.tickDriver(); }

    /** Draws the world-space effects. */
    public static void render(RenderLevelStageEvent event) { INSTANCE.renderWorld(event); }

    /**
     * Precedence: the cinematic anchor wins over the ability origin. A cinematic with no active
     * ability only advances the simulation. Charging fires CHARGE every tick. With nothing active,
     * reset() runs every tick without update(), which holds the pools and screen parameters at
     * zero.
     */
    private void tickDriver() {
        Minecraft mc = Minecraft.m_91087_();

        // Camera cinematic: the anchor follows the cinematic core.
        if (CinematicDirector.instance().isActive()) {
            setAnchor(CinematicDirector.instance().coreWorldCenter());
            if (!AbilityDirector.active()) {
                update(0.05f);
                return;
            }
        } else {
            if (!AbilityDirector.active()) {
                if (AbilityDirector.charging()) {
                    // Cosmetic charging: anchored three blocks ahead of the eyes.
                    setAnchor(mc.f_91074_.m_146892_().m_82549_(mc.f_91074_.m_20154_().m_82490_(3.0)));
                    // This runs every tick, so a ring is requested 20 times per second. At full
                    // charge a ring lives 1.0 s (20 steps), more than the 14-ring cap holds, so
                    // the extra rings are dropped. Below amount 0.25 no streaks are spawned.
                    event(VfxEvent.CHARGE, AbilityDirector.chargeProgress());
                    update(0.05f);
                    return;
                }
                reset();                       // no effect before release
                return;
            }
            setAnchor(AbilityDirector.origin());  // follow the ability origin
        }

        // Ability driving: phase intensity + phase-transition events.
        if (AbilityDirector.active()) {
            // The seed is reapplied on every active tick, so a seed set by onCinematicMarker only
            // holds while no ability is active.
            seed(AbilityDirector.seed());
            AbilityDirector.PhaseInfo pi = AbilityDirector.phaseInfo();
            intensity(phaseIntensity(pi.phase, pi.local));

            // lastPhase is static and reset() does not clear it. A new run whose first phase
            // equals the last phase seen therefore fires no transition event for that phase.
            if (pi.phase != lastPhase) {
                lastPhase = pi.phase;
                event(mapPhase(pi.phase), amountFor(pi.phase, pi.local));
            }
        }
        update(0.05f);
    }

    /** Effect intensity per ability phase, in [0,1]. */
    private static float phaseIntensity(AbilityPhase ph, float local) {
        // Ramps run over local in [0,1]. For example, SEIZE goes from 0.18 to 0.38 and TEARING
        // from 0.68 to 0.90.
        return switch (ph) {
            case SEIZE -> 0.18f + 0.2f * local;
            case UPHEAVAL -> 0.3f + 0.25f * local;
            case LEVITATION -> 0.42f + 0.25f * local;
            case CAPTURE -> 0.55f + 0.2f * local;
            case CORE -> 0.62f + 0.18f * local;
            case TEARING -> 0.68f + 0.22f * local;
            case DISTORTION -> 0.55f;
            case SHOCKWAVE -> 0.85f;
            case BREAK -> 0.8f;
            case COLLAPSE -> 0.9f;               // collapse is the climax; intensity keeps high
            case AFTEREFFECT -> 0.35f * (1f - local);   // fades out over the aftereffect
            default -> 0.25f;
        };
    }

    /** Timeline phase → transition event mapping. */
    private static VfxEvent mapPhase(AbilityPhase ph) {
        return switch (ph) {
            case SEIZE, UPHEAVAL -> VfxEvent.CHARGE;
            case LEVITATION, CAPTURE -> VfxEvent.PULL;
            case CORE -> VfxEvent.IGNITE;
            case TEARING -> VfxEvent.TEAR;
            case DISTORTION -> VfxEvent.DISTORT;
            case SHOCKWAVE -> VfxEvent.SHOCK;
            case BREAK -> VfxEvent.DISTORT;
            case COLLAPSE -> VfxEvent.IMPACT;
            case AFTEREFFECT -> VfxEvent.AFTER;
            default -> VfxEvent.CHARGE;
        };
    }

    /** Event strength = phase intensity, at least 0.25; during the aftereffect a brief
     *  periodic window returns full strength. */
    private static float amountFor(AbilityPhase ph, float local) {
        if (ph == AbilityPhase.AFTEREFFECT
                && (System.currentTimeMillis() % 1300L) < 60L) return 1f;
        // Example: AFTEREFFECT at local 0.5 gives 0.175, which is raised to 0.25.
        return Math.max(0.25f, phaseIntensity(ph, local));
    }

    /** Map cinematic markers to events so the effects land in beat with the cinematic. */
    public static void onCinematicMarker(CinematicMarker marker) {
        INSTANCE.setAnchor(CinematicDirector.instance().coreWorldCenter());
        switch (marker) {
            case IMPACT -> { INSTANCE.event(VfxEvent.IMPACT, 0.7f); INSTANCE.intensity(0.5f); }
            case RISE -> { INSTANCE.event(VfxEvent.SHOCK, 0.6f); INSTANCE.intensity(0.55f); }
            case PUSH_BACK -> { INSTANCE.event(VfxEvent.SHOCK, 1.0f); INSTANCE.intensity(0.65f); }
            case PULL_START -> { INSTANCE.event(VfxEvent.PULL, 0.5f); INSTANCE.intensity(0.5f); }
            case CORE_IGNITE -> { INSTANCE.event(VfxEvent.IGNITE, 1.0f); INSTANCE.intensity(0.7f); }
            case REALITY_BREAK_START -> { INSTANCE.event(VfxEvent.DISTORT, 1.0f); INSTANCE.intensity(0.8f); }
            case BLOCK_RESIST -> { INSTANCE.event(VfxEvent.TEAR, 0.4f); }
            case STRUGGLE -> { INSTANCE.event(VfxEvent.PULL, 0.4f); }
            case PLAYER_TURN -> { INSTANCE.event(VfxEvent.DISTORT, 0.6f); INSTANCE.intensity(0.75f); }
            case GRAB -> { INSTANCE.event(VfxEvent.IGNITE, 0.8f); INSTANCE.intensity(0.8f); }
            case FINAL_STRIKE -> { INSTANCE.event(VfxEvent.IMPACT, 1.0f); }
            case AFTEREFFECT -> { INSTANCE.event(VfxEvent.AFTER, 1.0f); }
            default -> { }
        }
        // Reseed so each marker varies the pattern.
        INSTANCE.seed((int) System.nanoTime());
    }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Lifecycle and parameters
     * ──────────────────────────────────────────────────────────────────────────────*/

    public void reset() {
        // This clears pool counts and screen state but leaves seq, seed, the anchor and the flash
        // tint alone, so the tint keeps the last impact's values.
        moteCount = fragCount = ringCount = tearCount = shockCount = streakCount = arcCount = trailHead = 0;
        intensity = 0f;
        impactT = 99f;
        recovery = 0f;
        flash = sWarp = sChromatic = sGlitch = sVignette = sRipple = sTear = 0f;
    }

    /**
     * A null anchor falls back to Vec3.f_82478_.
     */
    public void setAnchor(Vec3 at) { anchor = at == null ? Vec3.f_82478_ : at; }

    public void seed(int s) { seed = s; }

    /**
     * Values outside [0,1] are clipped to the nearest bound.
     */
    public void intensity(float i) { intensity = Mth.m_14036_(i, 0f, 1f); }

    /** Trigger a structured event at {@code amount} ∈ [0,1] strength.
     *  Transition events come from {@link #tickDriver} and cinematic markers. */
    public void event(VfxEvent kind, float amount) {
        amount = Mth.m_14036_(amount, 0f, 1f);
        switch (kind) {
            case IGNITE -> { spawnMotes((int) (10 * amount)); addRing(1.0f + 0.5f * amount, 0.9f, 1.0f, 0f); }
            case CHARGE -> { if (amount > 0.02f) { addRing(0.8f + 1.6f * amount, 0.5f + 0.5f * amount, 0.65f, -0.7f); spawnStreaks((int) (4 * amount)); } }
            case DISTORT -> {
                spawnFragments(6 + (int) (8 * amount), 0, 0.6f);
                spawnTear(1 + (int) (2 * amount), 1.2f, 0.8f);   // small tear disturbance
                spawnTear(1 + (int) (2 * amount), 2.6f, 1.3f);   // medium tear
            }
            case PULL -> { // streams converge on the anchor, plus spiralling fragments
                for (int i = 0; i < 6; i++) {
                    double ang = anchorYaw(i);
                    // Yaws depend only on seed and slot, so under one seed every PULL event reuses
                    // the same six directions.
                    spawnStreak(3 + (int) (3 * amount), 1.2f, 2.0f, ang);
                }
                spawnFragments(4 + (int) (6 * amount), 1, 0.8f);
            }
            case TEAR -> { spawnTear(2 + (int) (2 * amount), 1.0f, 1.0f); spawnFragments(5 + (int) (8 * amount), 0, 1.0f); }
            case SHOCK -> {
                // SHOCK adds nothing else, so when the shock pool is full the whole event is
                // dropped.
                if (shockCount >= MAX_SHOCK) return;
                Shock s = allocShock();
                s.x = (float) anchor.f_82479_; s.y = (float) anchor.f_82480_; s.z = (float) anchor.f_82481_;
                s.maxRadius = 5.0f + 5.0f * amount; s.radius = 1.0f;
                s.life = s.maxLife = 0.9f; s.speed = 16.0f; s.thickness = 0.10f; s.bright = 1.0f;
            }
            case IMPACT -> {
                // impactT and the flash tint are set even when the shock pool is full. The
                // fragments and motes are only spawned when a shock slot was free.
                impactT = 0f;
                flash = 0.95f;                       // slightly blue-tinged white flash
                flashR = 0.95f; flashG = 0.97f; flashB = 1.0f;
                Shock s = allocShock();
                if (s != null) {
                    s.x = (float) anchor.f_82479_; s.y = (float) anchor.f_82480_; s.z = (float) anchor.f_82481_;
                    s.maxRadius = 7.0f + 4.0f * amount; s.radius = 0.5f;
                    s.life = s.maxLife = 1.1f; s.speed = 20.0f; s.thickness = 0.16f; s.bright = 1.0f;
                    spawnFragments(10 + (int) (14 * amount), 2, 1.0f);     // collapse: mass fragments
                    spawnMotes((int) (12 * amount));
                }
            }
            case AFTER -> { recovery = Math.max(recovery, 5.0f); spawnMotes((int) (6 * amount)); }
            case RESIDUAL -> { if (rand.nextFloat() < amount) spawnTear(1, 0.8f, 0.5f); }
        }
    }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Emitters — all strictly bounded by hard capacity
     * ──────────────────────────────────────────────────────────────────────────────*/

    private void spawnMotes(int n) {
        for (int i = 0; i < n && moteCount < MAX_MOTES; i++) {
            Mote m = allocMote();
            double a = rand.nextDouble() * (float) (Math.PI * 2), r = 0.3 + rand.nextDouble() * 1.3;
            m.x = (float) (anchor.f_82479_ + Math.cos(a) * r);
            m.y = (float) (anchor.f_82480_ + (rand.nextDouble() - 0.4) * 1.2);
            m.z = (float) (anchor.f_82481_ + Math.sin(a) * r);
            m.vx = (float) ((rand.nextDouble() - 0.5) * 0.5);
            m.vy = 0.6f + rand.nextFloat() * 1.2f;
            m.vz = (float) ((rand.nextDouble() - 0.5) * 0.5);
            m.life = m.maxLife = 1.0f + rand.nextFloat() * 1.4f;
            m.size = 0.05f + rand.nextFloat() * 0.10f;
            m.grow = (rand.nextFloat() - 0.5f) * 0.05f;
            m.orbitSpeed = (rand.nextFloat() - 0.5f) * 1.5f;
            m.orbitR = (float) r; m.alpha = 0.7f + rand.nextFloat() * 0.3f;
            m.r = 0.3f + rand.nextFloat() * 0.3f; m.g = 0.75f + rand.nextFloat() * 0.25f; m.b = 1.0f;
        }
    }

    /** Spawn reality fragments with seeded position/size/orientation and random burst
     *      velocity; {@code mode} decides the motion (orbit / spiral / burst). */
    private void spawnFragments(int n, int mode, float spread) {
        for (int i = 0; i < n && fragCount < MAX_FRAG; i++) {
            Fragment f = allocFrag();
            // Position, size, orientation, life and orbit come from a hash of seed, seq and index,
            // so the same seed at the same time repeats the layout. Only the burst velocity uses
            // rand. The key advances by 5 per 0.05 s step.
            long h = VfxUnit.hash(seed, (long) (seq * 100) + i);
            double a = VfxUnit.frac(h) * (float) Math.PI * 2, dist = (0.8 + VfxUnit.frac(h ^ 0x33) * 2.2) * spread;
            f.x = (float) (anchor.f_82479_ + Math.cos(a) * dist);
            f.y = (float) (anchor.f_82480_ + VfxUnit.frac(h ^ 0x77) * 2.0 - 0.3);
            f.z = (float) (anchor.f_82481_ + Math.sin(a) * dist);
            f.px = f.x; f.py = f.y; f.pz = f.z;
            f.size = 0.10f + VfxUnit.frac(h ^ 0x5eed) * 0.16f;
            f.ryaw = VfxUnit.frac(h ^ 0xA5) * (float) Math.PI * 2; f.rpitch = VfxUnit.frac(h ^ 0xB6) * (float) Math.PI * 2;
            f.spinYaw = (VfxUnit.frac(h ^ 0x11) - 0.5f) * 3.0f; f.spinPitch = (VfxUnit.frac(h ^ 0x22) - 0.5f) * 2.4f;
            f.mode = mode;
            // Burst fragments live 1.2 to 2.6 s; the other modes live 1.2 to 3.6 s.
            f.life = f.maxLife = 1.2f + VfxUnit.frac(h ^ 0x99) * (mode == 2 ? 1.4f : 2.4f);
            f.orbitR = (float) dist;
            // Mode 1 orbits at 0.4 times the speed. The last factor picks the direction at random.
            f.orbitW = (0.6f + VfxUnit.frac(h ^ 0x44) * 0.9f) * (mode == 1 ? 0.4f : 1.0f) * (VfxUnit.frac(h ^ 0x55) < 0.5f ? 1 : -1);
            f.phase = VfxUnit.frac(h ^ 0x66) * (float) Math.PI * 2;
            f.vx = (float) (Math.cos(a)) * (2.0f + rand.nextFloat() * 4.0f);
            f.vy = 1.0f + rand.nextFloat() * 2.0f;
            f.vz = (float) (Math.sin(a)) * (2.0f + rand.nextFloat() * 4.0f);
            f.gravity = -2.0f; f.drag = 2.0f;
            f.rev = (int) (VfxUnit.frac(h ^ 0x7a) * 3) - 1;          // -1/0/1: three rotation polarities to avoid one direction
            f.colorIdx = (int) (VfxUnit.frac(h ^ 0x8b) * 3);
        }
    }

    private void addRing(float r, float life, float strength, float spin) {
        if (ringCount >= MAX_RING) return;
        EnergyRing e = allocRing();
        e.x = (float) anchor.f_82479_; e.y = (float) anchor.f_82480_; e.z = (float) anchor.f_82481_;
        e.radius = r; e.maxLife = life; e.life = life; e.strength = strength; e.spin = spin; e.phase = 0f;
    }

    /** Reality tears placed around the anchor; size, life, phase, flicker and edge hue
     *  come from the seeded hash. */
    private void spawnTear(int n, float minSize, float maxSize) {
        for (int i = 0; i < n && tearCount < MAX_TEAR; i++) {
            Tear t = allocTear();
            // The cast applies to seq before the multiply, so the key only changes once per whole
            // second. For example, seq 3.95 gives 3*7 + i + 3 = 24 + i. Within one second and one
            // seed, index i always hashes the same.
            long h = VfxUnit.hash(seed, (long) seq * 7 + i + 3);
            double a = VfxUnit.frac(h) * (float) Math.PI * 2, dist = 1.0 + VfxUnit.frac(h ^ 0x12) * 3.0;
            t.x = (float) (anchor.f_82479_ + Math.cos(a) * dist);
            t.y = (float) (anchor.f_82480_ + (VfxUnit.frac(h ^ 0x34) - 0.3) * 2.0);
            t.z = (float) (anchor.f_82481_ + Math.sin(a) * dist);
            t.size = minSize + VfxUnit.frac(h ^ 0x56) * (maxSize - minSize);
            t.life = t.maxLife = 1.2f + VfxUnit.frac(h ^ 0x78) * 1.8f;
            t.phase = VfxUnit.frac(h ^ 0x1a) * (float) Math.PI * 2;
            t.flickerSeed = VfxUnit.frac(h ^ 0x2b) * 1000f;
            t.edgeHue = (int) (VfxUnit.frac(h ^ 0x3c) * 3);
        }
    }

    private void spawnStreaks(int n) {
        for (int i = 0; i < n && streakCount < MAX_STREAK; i++) {
            spawnStreak(1, 1.4f, 2.4f, anchorYaw(i + 1));
        }
    }

    /** Seeded yaw for slot {@code i}: stable within one seed, different across seeds. */
    private double anchorYaw(int i) {
        long h = VfxUnit.hash(seed, i);
        return VfxUnit.frac(h) * (float) Math.PI * 2;
    }

    /** Queue a streak curve around the anchor from radius {@code fromR} to {@code toR},
     *  starting at angle {@code ang}; segments are capped at 6. */
    private void spawnStreak(int segs, float fromR, float toR, double ang) {
        if (streakCount >= MAX_STREAK) return;
        Streak st = allocStreak();
        st.x = (float) anchor.f_82479_; st.y = (float) anchor.f_82480_; st.z = (float) anchor.f_82481_;
        // The cap limits a streak to at most 24 dots, since drawCurve draws segs * 4.
        st.segs = Math.min(segs, 6);
        st.fromR = fromR; st.toR = toR; st.ang = (float) ang;
        st.maxLife = 1.6f; st.life = 1.6f; st.phase = (float) ang;
    }

    /* ── Residue trail ──────────────────────────────────────────────────────────────*/

    private void pushTrail(double x, double y, double z, float life, float size, int colorIdx) {
        if (trailHead >= MAX_TRAIL) return;   // hard cap; excess residue is dropped
        TrailPoint tp = new TrailPoint();
        tp.x = x; tp.y = y; tp.z = z; tp.maxLife = life; tp.life = life; tp.size = size; tp.colorIdx = colorIdx;
        trail[trailHead++] = tp;
    }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Update (fixed step)
     * ──────────────────────────────────────────────────────────────────────────────*/

    /** Advance the whole effect by {@code dt} seconds. */
    public void update(float dt) {
        seq += dt;
        // impactT stops counting at 2.0. Its start value of 99 keeps every impact term at zero
        // until the first IMPACT.
        if (impactT < 2.0f) impactT += dt;
        // flash is recomputed from impactT on every step, so the value event(IMPACT) writes only
        // lasts until the next update. After one step impactT is 0.05 and flash is 1 - 0.05/0.35 ≈
        // 0.86. It reaches 0 at 0.35 s, which is 7 steps.
        flash = Mth.m_14036_(1.0f - impactT / 0.35f, 0f, 1f);
        if (recovery > 0) recovery -= dt;

        float base = intensity;
        // ── Impact impulse: exponential decay over 0.6 s after the impact ─────────
        float k = impactT < 0.6f ? (float) Math.exp(-impactT * 4.0) : 0f, k2 = k * k;
        // r rises from 0 to 1 as the 5 s recovery runs down (2.5 s left gives 0.5). It returns to
        // 0 once recovery is spent, so the recovery vignette term peaks just before the
        // aftereffect ends and then cuts off.
        float r = recovery > 0 ? Math.max(0f, 1f - recovery / 5.0f) : 0f;

        // Screen parameter targets: baseline from intensity + impact impulse.
        float tW = base * (0.35f + 0.4f * k) + 0.25f * k2;
        float tCh = base * (0.5f + 0.6f * k) + 0.6f * k2;
        float tGl = base * (0.25f + 0.5f * k) + 0.3f * k2;
        float tVg = base * (0.4f + 0.35f * k) + 0.2f * (1 - k) * r;
        float tRp = 0.7f * k * (float) (Math.sin(impactT * 20.0) * 0.5 + 0.5);   // ripple with post-impact oscillation
        // Without an impact the tear target is 0.2 even at zero intensity. It stays at 0 only on
        // the idle path of tickDriver, which resets instead of updating.
        float tTe = base * 0.5f * k + 0.2f * (1 - k);
        // Smooth each parameter toward its target at its own rate.
        sWarp = Mth.m_14179_(0.08f, sWarp, tW);
        sChromatic = Mth.m_14179_(0.10f, sChromatic, tCh);
        sGlitch = Mth.m_14179_(0.10f, sGlitch, tGl);
        sVignette = Mth.m_14179_(0.05f, sVignette, tVg);
        sRipple = Mth.m_14179_(0.35f, sRipple, tRp);
        sTear = Mth.m_14179_(0.12f, sTear, tTe);

        // Each step advances seq*30 by 1.5, so the modulo test passes about every other step.
        // (int)(2*intensity) is 0 below 0.5, so motes are only added from intensity 0.5 up, one
        // per passing step until intensity reaches 1.
        if (intensity > 0.25f && (int) (seq * 30) % 3 == 0) spawnMotes((int) (2 * intensity));

        // Micro particles — recycle by swapping with the last item (the order inside pool does not matter).
        for (int i = 0; i < moteCount; i++) {
            Mote m = motes[i];
            m.life -= dt;
            if (m.life <= 0) { freeMote(i--); continue; }
            m.vy -= 0.25f * dt * m.grow;
            float ang = seq * m.orbitSpeed;
            m.x += m.vx * dt + (float) Math.cos(ang + (i)) * 0.02f;
            m.y += m.vy * dt;
            m.z += m.vz * dt;
        }

        // Fragments:
        for (int i = 0; i < fragCount; i++) {
            Fragment f = frags[i];
            f.life -= dt;
            if (f.life <= 0) { freeFrag(i--); continue; }
            float dtImp = 1.0f + 6.0f * k2 + (f.mode == Fragment.MODE_BURST ? 0f : 0f);   // impact speeds up spin
            switch (f.mode) {
                case Fragment.MODE_ORBIT -> { // stable orbit + slight breathing radius
                    float spd = f.orbitW * (1.0f + k2 * 3.0f);
                    // This flip stacks with the random sign already in orbitW.
                    if (f.rev < 0) spd = -spd;
                    f.phase += spd * dt;
                    float rr = f.orbitR * (1.0f + 0.3f * (float) Math.sin(seq * 1.7f + f.phase));
                    f.x = (float) (anchor.f_82479_ + Math.cos(f.phase) * rr);
                    f.z = (float) (anchor.f_82481_ + Math.sin(f.phase) * rr);
                    f.y = (float) (anchor.f_82480_ + 0.6f * (float) Math.sin(seq * 1.2f + i));
                }
                case Fragment.MODE_BURST -> {
                    f.vx += 0f; f.vy += f.gravity * dt; f.vz += 0f;          // trajectory model: velocity + acceleration
                    // Each 0.05 s step keeps 1 - 0.05*2*0.3 = 0.97 of the horizontal speed.
                    // Vertical speed has no drag and loses 0.1 per step to gravity. Math.max stops
                    // the factor going negative for large dt.
                    f.vx *= Math.max(0, 1 - dt * f.drag * 0.3f); f.vz *= Math.max(0, 1 - dt * f.drag * 0.3f);
                    f.x += f.vx * dt; f.y += f.vy * dt; f.z += f.vz * dt;
                }
                default -> { // spiral: radius eases from the anchor out to orbitR as life runs out
                    // life/maxLife is 1 at spawn and falls to 0 at death, so rr grows from 0 at
                    // the anchor out to orbitR. Halfway through life, erp is 0.75 and rr is
                    // 0.25*orbitR.
                    float erp = easeTowards(f.life / f.maxLife, 2.0f);
                    float rr = f.orbitR * (1.0f - erp);
                    f.phase += f.orbitW * dt;
                    f.x = (float) (anchor.f_82479_ + Math.cos(f.phase) * rr);
                    f.z = (float) (anchor.f_82481_ + Math.sin(f.phase) * rr);
                    f.y = (float) (anchor.f_82480_ - 0.5 + 0.6f * (float) Math.sin(seq * 2.0f + i));
                }
            }
            f.ryaw += f.spinYaw * dt * dtImp; f.rpitch += f.spinPitch * dt * dtImp;
            // The point is pushed before px/py/pz are overwritten, so it marks where the fragment
            // was one step earlier. A point lives 0.4 s, about 8 steps, so 20 fragments already
            // fill the 160-point cap. Further points are dropped until older ones expire.
            pushTrail(f.px, f.py, f.pz, 0.4f, f.size * 0.7f, f.colorIdx);   // residue trail
            f.px = f.x; f.py = f.y; f.pz = f.z;
        }

        // Energy rings: spin and grow, slower in the second half of life.
        for (int i = 0; i < ringCount; i++) {
            EnergyRing ring = rings[i];
            ring.life -= dt;
            if (ring.life <= 0) { freeRing(i--); continue; }
            ring.phase += ring.spin * dt;
            // That is 0.0075 blocks per step in the first half of life and 0.003 after.
            float grow = 0.15f * dt * (ring.life > ring.maxLife * 0.5f ? 1.0f : 0.4f);
            ring.radius += grow;
        }

        // Tears: pulse flicker until life runs out.
        for (int i = 0; i < tearCount; i++) {
            Tear t = tears[i];
            t.life -= dt;
            t.flicker = (float) (Math.sin(seq * 18.0f + t.flickerSeed) * 0.5 + 0.5);
            if (t.life <= 0) { freeTear(i--); continue; }
        }

        // Shockwaves: expand at speed until life runs out.
        for (int i = 0; i < shockCount; i++) {
            Shock s = shocks[i];
            s.life -= dt;
            if (s.life <= 0) { freeShock(i--); continue; }
            s.radius += s.speed * dt;
        }

        // Energy streaks: only age; they are drawn from their fixed parameters.
        for (int i = 0; i < streakCount; i++) {
            Streak st = streaks[i];
            st.life -= dt;
            if (st.life <= 0) freeStreak(i--);
        }

        // Line arcs: recycle by time.
        for (int i = 0; i < arcCount; i++) {
            Arc arc = arcs[i];
            arc.life -= dt;
            if (arc.life <= 0) freeArc(i--);
        }

        // Spawn a spark: periodically pick a fragment as source and draw a line arc to the core.
        if (fragCount > 0 && (int) (seq * 22) % 4 == 0 && arcCount < MAX_ARC) {
            Fragment f = frags[rand.nextInt(fragCount)];
            Arc arc = allocArc();
            arc.fx = f.x; arc.fy = f.y; arc.fz = f.z;
            arc.tx = (float) anchor.f_82479_; arc.ty = (float) anchor.f_82480_; arc.tz = (float) anchor.f_82481_;
            arc.life = arc.maxLife = 0.35f + rand.nextFloat() * 0.3f;
        }

        // Residue trail: single pass + compaction, discard expired points.
        int w = 0;
        for (int i = 0; i < trailHead; i++) {
            TrailPoint tp = trail[i];
            tp.life -= dt;
            if (tp.life <= 0) continue;
            trail[w++] = tp;
        }
        trailHead = w;
    }

    /** ease-out: 1 - (1 - p)^k with p clamped to [0,1]; k = 1 is linear. */
    private static float easeTowards(float p, float k) {
        float x = Mth.m_14036_(p, 0f, 1f);
        // Example: p = 0.5 with k = 2 gives 1 - 0.25 = 0.75.
        return 1f - (float) Math.pow(1f - x, k);
    }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  World rendering
     * ──────────────────────────────────────────────────────────────────────────────*/

    private void renderWorld(RenderLevelStageEvent event) {
        if (event.getCamera() == null) return;
        // When every pool is empty this returns before any render state is touched.
        if (moteCount == 0 && fragCount == 0 && ringCount == 0 && tearCount == 0 && shockCount == 0 && streakCount == 0
                && arcCount == 0 && trailHead == 0) return;
        // Positions are camera-relative; the view rotation comes from the event's pose.
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().mul(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        try {
            renderWorldInner(event);
        } catch (Exception ex) {
            // renderErrorLogged is static and never cleared, so only the first failure is logged
            // and later ones go unreported.
            if (!renderErrorLogged) {
                renderErrorLogged = true;
                ItemstackMod.LOGGER.error("[VFX] world render failed: {}", ex.toString());
            }
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    private void renderWorldInner(RenderLevelStageEvent event) {
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        Vector3f leftF = cam.m_252775_(), upF = cam.m_253028_();
        Vec3 right = new Vec3(-leftF.x(), -leftF.y(), -leftF.z());
        Vec3 up = new Vec3(upF.x(), upF.y(), upF.z());

        // RENDER-STATE BOUNDARY. Additive blend, no culling, no depth test; positions are
        // camera-relative. Restored by the enclosing renderWorld try/finally.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Colour is added scaled by source alpha, so overlapping effects brighten and the order of
        // the batches does not change the summed colour. The alpha channel takes the source alpha.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();

        // ── Micro particles ───────────────────────────────────────────────────────
        if (moteCount > 0) {
            // Each pool is drawn as its own QUADS batch, begun and uploaded separately. Every
            // helper must emit vertices in multiples of four, each with a position and a colour,
            // to match this format.
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < moteCount; i++) {
                Mote m = motes[i];
                // On top of the envelope, the last 0.5 s of life fades linearly: at life 0.25 the
                // factor is 0.5.
                int a = (int) (255 * m.alpha * VfxUnit.envelope(1f - m.life / m.maxLife) * Math.max(0f, Math.min(1f, m.life * 2f)));
                quad(bb, m.x - camPos.f_82479_, m.y - camPos.f_82480_, m.z - camPos.f_82481_, right, up, m.size, m.r, m.g, m.b, a);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Residue trail sprites ──────────────────────────────────────
        if (trailHead > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < trailHead; i++) {
                TrailPoint tp = trail[i];
                // Trail alpha falls linearly from 140 to 0 over the point's life.
                int a = (int) (140 * (tp.life / tp.maxLife));
                float[] c = fragColor(tp.colorIdx);
                quad(bb, tp.x - camPos.f_82479_, tp.y - camPos.f_82480_, tp.z - camPos.f_82481_, right, up, tp.size, c[0], c[1], c[2], a);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Reality fragments: axis-aligned cubes tinted by the palette ─
        if (fragCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < fragCount; i++) {
                Fragment f = frags[i];
                int a = (int) (255 * VfxUnit.envelope(1f - f.life / f.maxLife));
                float[] c = fragColor(f.colorIdx);
                drawFragCube(bb, f, right, up, camPos, c, a);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Energy streaks: attract curve with fades ──────────────────────────────
        if (streakCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < streakCount; i++) {
                Streak st = streaks[i];
                int a = (int) (130 * (st.life / st.maxLife));
                drawCurve(bb, st, camPos, right, up, 0.7f, 0.85f, 1f, a);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Energy rings ──────────────────────────────────────────────────────────────
        if (ringCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < ringCount; i++) {
                EnergyRing ring = rings[i];
                int a = (int) (200 * ring.strength * VfxUnit.envelope(1f - ring.life / ring.maxLife));
                drawRingShape(bb, ring.x - camPos.f_82479_, ring.y - camPos.f_82480_, ring.z - camPos.f_82481_, ring.radius,
                        ring.phase, -0.15f, 0.15f, a, 0.55f, 0.8f, 1f, 0.8f, 0.95f, 1f);
                // Echo ring: smaller, counter-rotating, fainter.
                float rr = ring.radius * (0.7f + 0.25f * (float) Math.sin(seq * 1.3f + i));
                drawRingShape(bb, ring.x - camPos.f_82479_, ring.y - camPos.f_82480_, ring.z - camPos.f_82481_, rr,
                        -ring.phase * 1.6f, -0.10f, 0.10f, (int) (a * 0.6f), 0.5f, 0.75f, 1f, 0.75f, 0.9f, 1f);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Reality tears (edge ring + core glow, flickering) ──────
        if (tearCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < tearCount; i++) {
                Tear t = tears[i];
                float env = VfxUnit.envelope(1f - t.life / t.maxLife);       // fade in and out
                int a = (int) (200 * (0.35f + 0.65f * t.flicker) * env);
                float[] edge = edgeColor(t.edgeHue);
                drawTearShape(bb, t.x - camPos.f_82479_, t.y - camPos.f_82480_, t.z - camPos.f_82481_, t.size, t.phase, env, edge, a, right, up);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Line arcs ──────────────────────────────────────────────────────────────
        if (arcCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < arcCount; i++) {
                Arc arc = arcs[i];
                int a = (int) (180 * (arc.life / arc.maxLife));
                drawLine(bb, arc.fx - camPos.f_82479_, arc.fy - camPos.f_82480_, arc.fz - camPos.f_82481_, arc.tx - camPos.f_82479_, arc.ty - camPos.f_82480_, arc.tz - camPos.f_82481_, 0.03f, 0.8f, 0.85f, 1f, a);
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // ── Shockwaves: four concentric waves with staggered speeds and falling alpha ──
        if (shockCount > 0) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < shockCount; i++) {
                Shock s = shocks[i];
                float k = 1f - s.life / s.maxLife;
                // col is indexed by wave number, so it must hold at least four entries.
                float[] col = {1.0f, 0.85f, 0.70f, 1f};
                int a = (int) (255 * VfxUnit.envelope(k));
                for (int w = 0; w < 4; w++) {
                    // A larger fr brings a wave to full radius sooner: wave 3 (fr 2.05) is full
                    // size at about half of life. The alpha scale per wave is 1, 0.56, 0.38 and
                    // 0.29.
                    float fr = 1.0f + w * 0.35f;
                    float p = Mth.m_14036_(k * fr, 0f, 1f);
                    // The drawn radius depends only on age and maxRadius; s.radius is not read
                    // here. p runs 0 to 1 over life, so every wave starts at 0.5 blocks.
                    float rad = 0.5f + (s.maxRadius - 0.5f) * easeOutW(p, w);
                    int wa = (int) (a * (1f / (1f + w * 0.8f)));
                    drawRingShape(bb, s.x - camPos.f_82479_, s.y - camPos.f_82480_, s.z - camPos.f_82481_, rad,
                            seq * 0.5f, -0.12f, 0.12f, wa, col[w], col[w], col[w], 1f, 1f, 1f);
                }
            }
            BufferUploader.m_231202_(bb.m_231175_());
        }

        // RENDER-STATE BOUNDARY (terminal). Restore depth + cull + blend to vanilla so the world and
        // GUI that follow in this pass draw normally. The top try/finally re-asserts these same
        // defaults as a backstop for thrown exceptions.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    private static float easeOutW(float p, int w) {
        // The exponents are 0.85, 1.25, 1.65 and 2.05 for w = 0 to 3, so later waves start
        // expanding more slowly.
        return (float) Math.pow(p, 0.85f + w * 0.4f);
    }

    /** Axis-aligned cube centred on the fragment, in camera-relative coordinates. */
    private void drawFragCube(BufferBuilder bb, Fragment f, Vec3 right, Vec3 up,
                              Vec3 camPos, float[] c, int a) {
        float s = f.size * 0.5f;
        float cx = f.x - (float) camPos.f_82479_, cy = f.y - (float) camPos.f_82480_, cz = f.z - (float) camPos.f_82481_;

        // Six axis-aligned faces.
        // "front"
        boxFace(bb, cx, cy, cz, s, 0, 1, -1, 0f, 1f, 0f, c, a);
        // rear
        boxFace(bb, cx, cy, cz, s, 0, 1, +1, 0f, 1f, 0f, c, a);
        // right side
        boxFace(bb, cx, cy, cz, s, +1, 0, 0, 1f, 0f, 1f, c, a);
        // left side
        boxFace(bb, cx, cy, cz, s, -1, 0, 0, 1f, 0f, 1f, c, a);
        // top face
        boxFace(bb, cx, cy, cz, s, 0, +1, 0, 1f, 0f, 1f, c, a);
        // bottom face
        boxFace(bb, cx, cy, cz, s, 0, -1, 0, 1f, 0f, 1f, c, a);
    }

    /** Render one cube face: the first two corners are tinted by {@code brightF}, the last two
     *  by {@code brightS}; {@code brightB} is unused. */
    private void boxFace(BufferBuilder bb, float cx, float cy, float cz, float s,
                         int nx, int ny, int nz, float brightF, float brightS, float brightB,
                         float[] c, int a) {
        float r = c[0] * brightF, g = c[1] * brightF, b = c[2] * brightF;
        float r2 = c[0] * brightS, g2 = c[1] * brightS, b2 = c[2] * brightS;
        float[] v0, v1, v2, v3;
        // Exactly one of nx, ny, nz is expected to be non-zero. nz is checked first, so the ny = 1
        // passed by the front and rear calls has no effect.
        if (nz != 0) {                    // front/rear faces
            float z = cz + nz * s;
            v0 = new float[]{cx - s, cy - s, z}; v1 = new float[]{cx + s, cy - s, z};
            v2 = new float[]{cx + s, cy + s, z}; v3 = new float[]{cx - s, cy + s, z};
        } else if (nx != 0) {             // left/right side faces
            float x = cx + nx * s;
            v0 = new float[]{x, cy - s, cz - s}; v1 = new float[]{x, cy - s, cz + s};
            v2 = new float[]{x, cy + s, cz + s}; v3 = new float[]{x, cy + s, cz - s};
        } else {                          // top/bottom faces
            float y = cy + ny * s;
            v0 = new float[]{cx - s, y, cz - s}; v1 = new float[]{cx + s, y, cz - s};
            v2 = new float[]{cx + s, y, cz + s}; v3 = new float[]{cx - s, y, cz + s};
        }
        bb.m_5483_(v0[0], v0[1], v0[2]).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(v1[0], v1[1], v1[2]).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(v2[0], v2[1], v2[2]).m_85950_(r2, g2, b2, a / 255f).m_5752_();
        bb.m_5483_(v3[0], v3[1], v3[2]).m_85950_(r2, g2, b2, a / 255f).m_5752_();
    }

    /** Streak curve: {@code segs * 4} billboard dots along a widening arc, fading toward the tail. */
    private static void drawCurve(BufferBuilder bb, Streak st, Vec3 camPos, Vec3 right, Vec3 up,
                                  float r, float g, float b, int a) {
        int seg = st.segs;
        int steps = seg * 4;
        for (int i = 0; i < steps; i++) {
            float t = i / (float) steps;
            // At t = 0.5, rad is a quarter of the way from fromR to toR. t stops at
            // (steps-1)/steps, so toR is never fully reached. The curve sweeps 1.2 rad.
            float rad = st.fromR + (st.toR - st.fromR) * t * t;     // quadratic widening
            double ang = st.ang + t * 1.2;
            double rx = st.x + Math.cos(ang) * rad;
            double rz = st.z + Math.sin(ang) * rad;
            // The height runs from 0.4 above the anchor at t = 0 toward 0.8 below it at the tail.
            double ry = st.y - 0.8f * t + 0.4f * (1 - t);
            int tailA = (int) (a * (1f - t));
            quad(bb, rx - camPos.f_82479_, ry - camPos.f_82480_, rz - camPos.f_82481_, right, up, 0.05f, r, g, b, tailA);
        }
    }

    /** Reality tear: billboard dots around an ellipse in the edge colour, plus a pulsing core glow. */
    private static void drawTearShape(BufferBuilder bb, double ox, double oy, double oz,
                                      float size, float phase, float open, float[] edge, int a,
                                      Vec3 right, Vec3 up) {
        // Both values are half-axes. At open 0 the ellipse has zero width and 0.6 of size as
        // height; at open 1 it is size tall and size/2 wide.
        float h = size * (0.6f + 0.4f * open);
        float w = size * 0.5f * open;
        int segs = 16;
        // Edge ring: alpha peaks at the top and bottom of the ellipse.
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            double x0 = Math.cos(a0) * w, y0 = Math.sin(a0) * h;
            double x1 = Math.cos(a1) * w, y1 = Math.sin(a1) * h;
            // This factor is 0.5 at the sides (sin 0) and 1.0 at the top and bottom.
            int ea = (int) (a * (0.5 + 0.5 * Math.abs(Math.sin(a0))));
            quad(bb, ox + x0, oy + y0, oz + 0, right, up, 0.06f * size, edge[0], edge[1], edge[2], ea);
            quad(bb, ox + x1, oy + y1, oz + 0, right, up, 0.06f * size, edge[0], edge[1], edge[2], ea);
        }
        // Core glow pulsing with the tear's phase.
        float ng = 0.5f + 0.3f * (float) Math.sin(phase);
        quad(bb, ox, oy, oz, right, up, w * 0.5f, ng * 0.6f, ng * 0.3f, 1f, (int) (a * 0.45f));
    }

    /** Horizontal ring band of 24 quads: top edge in the highlight colour, bottom edge in the base colour. */
    private static void drawRingShape(BufferBuilder bb, double ox, double oy, double oz, float rad,
                                      float rot, float lowEdge, float highEdge, int a,
                                      float r, float g, float b, float hr, float hg, float hb) {
        int segs = 24;
        for (int i = 0; i < segs; i++) {
            // rot shifts the start angle so that spinning rings turn. The band spans lowEdge to
            // highEdge around oy. With culling off, the winding does not matter.
            double a0 = rot + Math.PI * 2 * i / segs, a1 = rot + Math.PI * 2 * (i + 1) / segs;
            double x0 = ox + Math.cos(a0) * rad, z0 = oz + Math.sin(a0) * rad;
            double x1 = ox + Math.cos(a1) * rad, z1 = oz + Math.sin(a1) * rad;
            double y0 = oy + lowEdge, y1 = oy + highEdge;
            bb.m_5483_(x0, y1, z0).m_85950_(hr, hg, hb, a / 255f).m_5752_();     // top edge = highlight
            bb.m_5483_(x1, y1, z1).m_85950_(hr, hg, hb, a / 255f).m_5752_();
            bb.m_5483_(x1, y0, z1).m_85950_(r, g, b, a / 255f).m_5752_();
            bb.m_5483_(x0, y0, z0).m_85950_(r, g, b, a / 255f).m_5752_();
        }
    }

    private static void drawLine(BufferBuilder bb, double x0, double y0, double z0,
                                 double x1, double y1, double z1, float wd,
                                 float r, float g, float b, int a) {
        // Thin strip, offset diagonally in x/y.
        bb.m_5483_(x0 - wd, y0 - wd, z0).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(x1 - wd, y1 - wd, z1).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(x1 + wd, y1 + wd, z1).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(x0 + wd, y0 + wd, z0).m_85950_(r, g, b, a / 255f).m_5752_();
    }

    /* ── Color palette ──────────────────────────────────────────── */

    /** 0: cool blue, 1: warm gold, 2: pure white. */
    private static float[] fragColor(int idx) {
        // For a negative idx the remainder is negative and falls to the default, which is white.
        return switch (idx % 3) {
            case 0 -> new float[]{0.6f, 0.8f, 1.0f};
            case 1 -> new float[]{1.0f, 0.9f, 0.55f};
            default -> new float[]{1.0f, 1.0f, 1.0f};
        };
    }

    /** Tear edge colors: violet / pink / cyan. */
    private static float[] edgeColor(int idx) {
        return switch (idx % 3) {
            case 0 -> new float[]{0.5f, 0.2f, 1.0f};
            case 1 -> new float[]{1.0f, 0.3f, 0.6f};
            default -> new float[]{0.3f, 0.9f, 1.0f};
        };
    }

    /** Camera-facing square billboard with half-extent {@code size}, centred on (cx, cy, cz). */
    private static void quad(BufferBuilder bb, double cx, double cy, double cz,
                             Vec3 right, Vec3 up, float size, float r, float g, float b, int a) {
        // size is a half-extent, so the full side is 2*size: a mote of size 0.1 is 0.2 blocks
        // across.
        Vec3 rs = right.m_82490_(size), us = up.m_82490_(size);
        bb.m_5483_(cx - rs.f_82479_ - us.f_82479_, cy - rs.f_82480_ - us.f_82480_, cz - rs.f_82481_ - us.f_82481_).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(cx + rs.f_82479_ - us.f_82479_, cy + rs.f_82480_ - us.f_82480_, cz + rs.f_82481_ - us.f_82481_).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(cx + rs.f_82479_ + us.f_82479_, cy + rs.f_82480_ + us.f_82480_, cz + rs.f_82481_ + us.f_82481_).m_85950_(r, g, b, a / 255f).m_5752_();
        bb.m_5483_(cx - rs.f_82479_ + us.f_82479_, cy - rs.f_82480_ + us.f_82480_, cz - rs.f_82481_ + us.f_82481_).m_85950_(r, g, b, a / 255f).m_5752_();
    }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Screen parameter read-side
     * ──────────────────────────────────────────────────────────────────────────────*/

    public float screenWarp() { return sWarp; }
    public float screenChromatic() { return sChromatic; }
    public float screenGlitch() { return sGlitch; }
    public float screenVignette() { return sVignette; }
    public float screenRipple() { return sRipple; }
    public float screenTear() { return sTear; }
    public float flashStrength() { return flash; }
    public float flashR() { return flashR; }
    public float flashG() { return flashG; }
    public float flashB() { return flashB; }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Pool alloc/free - free swaps the last item into the freed slot
     * ──────────────────────────────────────────────────────────────────────────────*/

    private Mote allocMote() { return motes[moteCount++] = new Mote(); }
    /**
     * Moves the last live entry into slot i. Update loops pass i-- so slot i is visited again, and
     * the moved entry is still aged in the same pass.
     */
    private void freeMote(int i) { motes[i] = motes[--moteCount]; }

    private Fragment allocFrag() { return frags[fragCount++] = new Fragment(); }
    private void freeFrag(int i) { frags[i] = frags[--fragCount]; }

    private EnergyRing allocRing() { return rings[ringCount++] = new EnergyRing(); }
    private void freeRing(int i) { rings[i] = rings[--ringCount]; }

    private Tear allocTear() { return tears[tearCount++] = new Tear(); }
    private void freeTear(int i) { tears[i] = tears[--tearCount]; }

    /**
     * Only allocator that checks its cap and can return null. Every other alloc* assumes the
     * caller has already checked the count against its MAX_* cap; otherwise the array store runs
     * past the end.
     */
    private Shock allocShock() { if (shockCount >= MAX_SHOCK) return null; return shocks[shockCount++] = new Shock(); }
    private void freeShock(int i) { shocks[i] = shocks[--shockCount]; }

    private Streak allocStreak() { return streaks[streakCount++] = new Streak(); }
    private void freeStreak(int i) { streaks[i] = streaks[--streakCount]; }

    private Arc allocArc() { return arcs[arcCount++] = new Arc(); }
    private void freeArc(int i) { arcs[i] = arcs[--arcCount]; }

    /* ──────────────────────────────────────────────────────────────────────────────
     *  Entity classes (package-private field holders)
     * ──────────────────────────────────────────────────────────────────────────────*/

    private static final class Mote {
        float x, y, z, vx, vy, vz, life, maxLife, size;
        float grow, orbitSpeed, orbitR, alpha, r, g, b;
    }

    /** Reality fragment: three motion modes + cube size + palette index + residue trail. */
    private static final class Fragment {
        static final int MODE_ORBIT = 0, MODE_INWARD = 1, MODE_BURST = 2;
        float x, y, z, px, py, pz;             // current and previous position (stored for trail)
        float vx, vy, vz, size;                // velocity (BURST integrates these), cube edge length
        float life, maxLife, orbitR, orbitW, phase;
        float ryaw, rpitch, spinYaw, spinPitch;
        float gravity, drag;
        int mode, rev, colorIdx;
    }

    private static final class EnergyRing {
        float x, y, z, radius, life, maxLife, strength, spin, phase;
    }

    private static final class Tear {
        float x, y, z, size, life, maxLife, phase, flicker, flickerSeed;
        int edgeHue;
    }

    private static final class Shock {
        float x, y, z, radius, maxRadius, speed, thickness, life, maxLife, bright;
    }

    private static final class Streak {
        float x, y, z, fromR, toR, ang, life, maxLife, phase;
        int segs;
    }

    private static final class Arc {
        float fx, fy, fz, tx, ty, tz, life, maxLife;
    }

    private static final class TrailPoint {
        double x, y, z;
        float life, maxLife, size;
        int colorIdx;
    }
}
