package mod.arsam.itemstack.client.ability;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side coordinator for one active ability sequence. Holds the singular active instance, its phase timeline and visual seeds.
 */
@OnlyIn(Dist.CLIENT)
public final class AbilityDirector {

    /**
     * Full charge takes 1.5 × 20 = 30 ticks of game time.
     */
    private static final float CHARGE_SECONDS = 1.5F;
    /**
     * A hold counts as intentional after 0.45 × 20 = 9 ticks.
     */
    private static final float HOLD_ANNOUNCE_SECONDS = 0.45F;

    /**
     * Never cleared once set: after the timeline runs out, active() turns false but current()
     * still returns the last type.
     */
    private static AbilityType active; // null = nothing active
    private static Vec3 origin = Vec3.f_82478_;
    private static float startT = Float.NEGATIVE_INFINITY;
    private static boolean charging;
    private static float chargeStart = Float.NEGATIVE_INFINITY;
    private static boolean chargeAnnounced;
    private static AbilityPhase lastPhase = AbilityPhase.IDLE;
    private static int seed = 12345;

    // Ages in ticks marking the steps of the collapse block animation.
    public static final float SEIZE_END = 30.0F;
    /**
     * SEIZE_END, RISE_END and FLOAT_END equal the running COLLAPSE durations 30, 30+140 and
     * 170+120. GRAB_END and SNAP_END fall inside CAPTURE (290–520) and HOLD_END inside TEARING
     * (565–635). Changing durations() moves none of them.
     */
    public static final float RISE_END = 170.0F;
    public static final float FLOAT_END = 290.0F;
    public static final float GRAB_END = 415.0F;
    public static final float SNAP_END = 505.0F;
    public static final float HOLD_END = 590.0F;

    /** Ticks per second. */
    private static final float TICKS_PER_SECOND = 20.0F;

    private AbilityDirector() {}

    /** Absolute animation time in ticks: game time plus the partial tick. */
    public static float time() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null ? level.m_46467_() + Minecraft.m_91087_().m_91296_() : 0F;
    }

    /**
     * Repeat calls while already charging keep the first start time, so progress keeps climbing
     * instead of restarting every tick.
     */
    public static void beginCharge() {
        if (!charging) {
            charging = true;
            chargeStart = time();
            chargeAnnounced = false;
        }
    }

    /**
     * Leaves chargeStart as it is; the next beginCharge sets a new one.
     */
    public static void endCharge() { charging = false; }

    public static boolean charging() { return charging; }

    /** 0..1 charge build-up for the charging visuals. */
    public static float chargeProgress() {
        // 15 ticks into a charge gives 15 / 30 = 0.5. Before any charge, chargeStart is negative
        // infinity and the raw ratio is infinite.
        return Mth.m_14036_((time() - chargeStart) / (CHARGE_SECONDS * TICKS_PER_SECOND), 0F, 1F);
    }

    /** True once the hold was marked as an intentional charge-up. */
    public static boolean holdAnnounced() { return chargeAnnounced; }

    public static void markHoldAnnounced() { chargeAnnounced = true; }

    public static boolean isHoldingLongEnough(float age) {
        return age >= HOLD_ANNOUNCE_SECONDS * TICKS_PER_SECOND;
    }

    /** Starts an ability at the given position; the visual seed mixes the current time with the origin. */
    public static void activate(AbilityType type, Vec3 at) {
        // Replaces any running sequence, since there is only one slot. The charging flag is left
        // untouched.
        active = type;
        origin = at;
        startT = time();
        // Reset so tickSounds sees the first phase as a change and plays its sound.
        lastPhase = AbilityPhase.IDLE;
        chargeAnnounced = false;
        // Cleared so the captured block is looked up again at the new origin. seizeLight keeps its
        // old value until a new capture succeeds.
        seizeState = null;
        // The double-to-long casts drop the fraction of x and z, and the int cast keeps the low 32
        // bits of the mix.
        seed = (int) (System.nanoTime() ^ ((long) origin.f_82479_ * 31L) ^ ((long) origin.f_82481_ * 17L));
    }

    /**
     * False both before any activation and once age reaches the type's total duration.
     */
    public static boolean active() { return active != null && age() < totalDuration(active); }

    public static AbilityType current() { return active; }

    public static Vec3 origin() { return origin; }

    /** Ticks since activation. */
    public static float age() { return time() - startT; }

    public static int seed() { return seed; }
    /** True while the PRESENT phase is playing for an active COLLAPSE. */
    public static boolean presenting() {
        return active != null && active == AbilityType.COLLAPSE && phase() == AbilityPhase.PRESENT;
    }

    /** True while the BREAK phase is playing for an active COLLAPSE. */
    public static boolean breaking() {
        return active != null && active == AbilityType.COLLAPSE && phase() == AbilityPhase.BREAK;
    }

    /** Progress within the PRESENT phase, or 0 when not presenting. */
    public static float presentLocal() {
        PhaseInfo pi = phaseInfo();
        return pi.phase == AbilityPhase.PRESENT ? pi.local : 0F;
    }

    /** Progress within the BREAK phase, or 0 when not breaking. */
    public static float breakLocal() {
        PhaseInfo pi = phaseInfo();
        return pi.phase == AbilityPhase.BREAK ? pi.local : 0F;
    }

    /** 0..5 staged breakup during BREAK, 5 during the following COLLAPSE phase, 0 otherwise. */
    public static int breakStage() {
        // BREAK is cut into six equal slices by floor(local × 6), so local 0.5 gives stage 3.
        if (!active() || active != AbilityType.COLLAPSE) return 0;
        PhaseInfo pi = phaseInfo();
        if (pi.phase != AbilityPhase.BREAK) return pi.phase == AbilityPhase.COLLAPSE ? 5 : 0;
        return Mth.m_14045_((int) Math.floor(pi.local * 6F), 0, 5);
    }

    /** 1..5 staircase during ESCALATION, 0 outside. */
    public static int escalationStage() {
        if (!active() || active != AbilityType.COLLAPSE) return 0;
        PhaseInfo pi = phaseInfo();
        if (pi.phase != AbilityPhase.ESCALATION) return 0;
        return Mth.m_14045_((int) Math.floor(pi.local * 5F), 1, 5);
    }

    // ---- phase timeline ----

    /**
     * The phase at the current age plus its progress within that phase and the overall progress 0..1, as one consistent snapshot.
     */
    public static final class PhaseInfo {
        public final AbilityPhase phase;
        public final float local;
        public final float overall;

        PhaseInfo(AbilityPhase phase, float local, float overall) {
            this.phase = phase;
            this.local = local;
            this.overall = overall;
        }
    }

    /** Computes the phase, local progress and overall progress for the current age in a single pass. */
    public static PhaseInfo phaseInfo() {
        if (active == null) {
            return new PhaseInfo(AbilityPhase.IDLE, 0F, 0F);
        }
        // phases() and durations() must have the same length for each type, because ds is indexed
        // by the phase index.
        AbilityPhase[] ps = phases(active);
        float[] ds = durations(active);
        // For COLLAPSE at age 400, 30+140+120 = 290 ticks pass first, so the phase is CAPTURE with
        // 110 of 230 ticks gone. That gives local ≈ 0.478 and overall 400/905 ≈ 0.442.
        float t = age();
        float acc = 0F;
        float total = 0F;
        for (float d : ds) total += d;
        for (int i = 0; i < ps.length; i++) {
            // A zero-length phase never matches for a non-negative t and is skipped.
            if (t < ds[i]) {
                return new PhaseInfo(ps[i], total <= 0F ? 0F : Mth.m_14036_(t / ds[i], 0F, 1F), Mth.m_14036_((acc + t) / total, 0F, 1F));
            }
            t -= ds[i];
            acc += ds[i];
        }
        // Past the end, the last phase is reported with full progress rather than IDLE.
        return new PhaseInfo(ps[ps.length - 1], 1F, 1F);
    }

    public static AbilityPhase phase() { return phaseInfo().phase; }

    public static float phaseLocal() { return phaseInfo().local; }

    public static float overall() { return phaseInfo().overall; }

    /**
     * COLLAPSE sums to 905 ticks, BREAK to 140, FRACTURE to 104, PULL to 81, VOID_BURST to 60,
     * SHIFT to 37.6 and DISTORT to 28.
     */
    public static float totalDuration(AbilityType type) {
        float sum = 0F;
        for (float d : durations(type)) sum += d;
        return sum;
    }

    private static AbilityPhase[] phases(AbilityType type) {
        switch (type) {
            case SHIFT: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.DISTORTION, AbilityPhase.FAILURE, AbilityPhase.AFTEREFFECT};
            case VOID_BURST: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.CORE, AbilityPhase.DISTORTION, AbilityPhase.SHOCKWAVE, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT};
            case PULL: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.CORE, AbilityPhase.DISTORTION, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT};
            case DISTORT: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.FAILURE, AbilityPhase.AFTEREFFECT};
            case BREAK: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.DISTORTION, AbilityPhase.CORE, AbilityPhase.TEARING, AbilityPhase.SHOCKWAVE, AbilityPhase.FAILURE, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT};
            case FRACTURE: return new AbilityPhase[]{AbilityPhase.CRACK, AbilityPhase.TEARING, AbilityPhase.DISTORTION, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT};
            case COLLAPSE: return new AbilityPhase[]{AbilityPhase.SEIZE, AbilityPhase.UPHEAVAL, AbilityPhase.LEVITATION, AbilityPhase.CAPTURE, AbilityPhase.CORE, AbilityPhase.TEARING, AbilityPhase.SHOCKWAVE, AbilityPhase.BREAK, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT};
            default: return new AbilityPhase[]{AbilityPhase.AFTEREFFECT};
        }
    }

    /**
     * Ticks per phase, in the same order as phases(). A new type must be added to both switches.
     */
    private static float[] durations(AbilityType type) {
        switch (type) {
            case SHIFT: return new float[]{3.6000001F, 12F, 6F, 16F};
            case VOID_BURST: return new float[]{6F, 11F, 6F, 8F, 9F, 20F};
            case PULL: return new float[]{5F, 22F, 16F, 10F, 28F};
            case DISTORT: return new float[]{6F, 10F, 12F};
            case BREAK: return new float[]{10F, 10F, 18F, 24F, 8F, 10F, 16F, 44F};
            case FRACTURE: return new float[]{8F, 40F, 12F, 12F, 32F};
            case COLLAPSE: return new float[]{30F, 140F, 120F, 230F, 45F, 70F, 45F, 50F, 25F, 150F};
            default: return new float[]{10F};
        }
    }

    // ---- intensity curves used for camera shake / screen effects ----

    /** Overall influence of the ability field on nearby senses, 0..1. */
    public static float environmentStrength() {
        if (!active()) return 0F;
        PhaseInfo pi = phaseInfo();
        // Fades in over the first 12% and back out over the last 15% of the sequence.
        float o = pi.overall;
        // o = 0.06 gives fadeIn 0.5, and o = 0.94 gives fadeOut 0.4.
        float fadeIn = Math.min(1F, o / 0.12F);
        float fadeOut = Math.min(1F, (1F - o) / 0.15F);
        // The sine term is 0.5 at every phase boundary and 1 at mid-phase, so the strength dips at
        // each transition.
        float field = Math.min(fadeIn, fadeOut) * (0.5F + 0.5F * (float) Math.sin(Math.PI * pi.local));
        return field;
    }

    /** Camera shake intensity 0..1. Peaks during the shockwave. */
    public static float cameraShake() {
        if (!active()) return 0F;
        AbilityType type = current();
        // COLLAPSE follows its own curve based on overall progress. For other types, DISTORTION
        // and AFTEREFFECT give no shake.
        if (type == AbilityType.COLLAPSE) return collapseShake();
        float base = environmentStrength();
        return switch (phase()) {
            case CRACK -> 0.1F * base;
            case CORE -> 0.28F * base;
            case TEARING -> 0.30F * base;
            case SHOCKWAVE -> 0.55F * base;
            case FAILURE -> 0.38F * base;
            case COLLAPSE -> 0.26F * base;
            default -> 0F;
        };
    }

    /** Screen corruption intensity 0..1, strongest during the shockwave. */
    public static float screenStrength() {
        if (!active()) return 0F;
        AbilityType type = current();
        if (type == AbilityType.COLLAPSE) return collapseScreen();
        float base = environmentStrength();
        return switch (phase()) {
            case CRACK -> 0.3F * base;
            case CORE -> 0.6F * base;
            case TEARING -> 0.55F * base;
            case SHOCKWAVE -> 0.85F * base;
            case FAILURE -> 0.75F * base;
            case COLLAPSE -> 0.5F * base;
            case DISTORTION -> 0.45F * base;
            case AFTEREFFECT -> 0.12F * base;
            default -> 0F;
        };
    }

    /** Distortion-field progression for the collapse sequence. */
    private static float collapseScreen() {
        float o = overall();
        float base = environmentStrength();
        // 0.72 of COLLAPSE's 905 ticks is about tick 652, inside SHOCKWAVE. Below that, the factor
        // climbs from 0.2 to 0.5.
        if (o < 0.72F) return base * (0.2F + 0.3F * (o / 0.72F)); // field reveal + lift
        float b = (o - 0.72F) / 0.28F; // release burst
        // For b in 0..1 this is 0.95 − 0.9b: it steps up to 0.95 at o = 0.72 and falls to 0.05 at
        // the end.
        return base * (0.5F + 0.45F * Math.max(0F, 1F - b) - 0.45F * Math.min(1F, b));
    }

    /** Pressure ramp for the collapse sequence, with a spike at the final release. */
    private static float collapseShake() {
        float o = overall();
        float base = environmentStrength();
        // 0.68 × 905 is about tick 615, inside TEARING. Up to there, the factor climbs from 0.04
        // to 0.18.
        if (o < 0.68F) return base * (0.04F + 0.14F * (o / 0.68F));
        float b = (o - 0.68F) / 0.32F; // final violent release
        // exp(−5b) falls to about 0.007 at b = 1, so the oscillation dies out and the factor
        // settles near 0.18.
        return base * (0.18F + 0.45F * (float) Math.exp(-5.0 * b) * (float) Math.sin(16.0 * o));
    }

    /** Short FOV kick fired on a shockwave, 0 outside it. */
    public static float fovPulse() {
        if (!active() || phase() != AbilityPhase.SHOCKWAVE) return 0F;
        float l = phaseLocal();
        // This is 0.05 at the start of SHOCKWAVE and about 0.05 × e^−4 ≈ 0.0009 at its end. It
        // applies to every type with a SHOCKWAVE phase, COLLAPSE included.
        return 0.05F * (float) Math.exp(-4.0 * l);
    }

    // ---- collapse capture / anchor / jump ----

    /** The ground block the collapse captures. Cached at first use. */
    private static BlockState seizeState;
    /**
     * << binds tighter than |, so this is (15 << 20) | (15 << 4) = 15728880, used until a capture
     * succeeds.
     */
    private static int seizeLight = 15 << 20 | 15 << 4;

    public static BlockState seizeState() {
        if (seizeState == null) {
            Minecraft mc = Minecraft.m_91087_();
            // Nothing is cached while there is no level, the ability is not COLLAPSE, or the block
            // fails the checks. In those cases every later call looks again.
            if (mc.f_91073_ != null && active == AbilityType.COLLAPSE) {
                // Half a block below the origin, the same point collapseBlockPos starts from.
                BlockPos b = BlockPos.m_274561_(origin.f_82479_, origin.f_82480_ - 0.5, origin.f_82481_);
                BlockState st = mc.f_91073_.m_8055_(b);
                if (!st.m_60795_() && st.m_60799_() == RenderShape.MODEL) {
                    seizeState = st;
                    seizeLight = LevelRenderer.m_109541_(mc.f_91073_, b);
                }
            }
        }
        return seizeState;
    }

    public static int seizeLight() { return seizeLight; }

    /** Eased 0..1 helper. */
    private static float easeInOut(float x) {
        x = Mth.m_14036_(x, 0F, 1F);
        // Quadratic ease: 0.25 → 0.125, 0.5 → 0.5, 0.75 → 0.875.
        return x < 0.5F ? 2F * x * x : 1F - (float) Math.pow(-2F * x + 2F, 2) / 2F;
    }

    /** Horizontal direction from the player toward the origin. */
    private static Vec3 collapseBehindDir() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return new Vec3(0, 0, -1);
        Vec3 p = mc.f_91074_.m_20182_();
        Vec3 d = new Vec3(origin.f_82479_ - p.f_82479_, 0, origin.f_82481_ - p.f_82481_);
        // A player on the origin's vertical line gives a near-zero offset, so a fixed direction is
        // used instead.
        if (d.m_82556_() < 1.0E-6) d = new Vec3(0, 0, -1);
        return d.m_82541_();
    }

    /**
     * Animated render position of the captured block: it jitters in place, rises, floats with a wobble,
     * flies to the held position with an elastic overshoot, then lifts above it.
     */
    public static Vec3 collapseBlockPos() {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 fnd = origin.m_82520_(0, -0.5, 0);
        float t = age();
        if (t < SEIZE_END) { // the object jitters in place
            float jb = (float) (Math.sin(t * 40.0) * 0.03 + Math.sin(t * 23.0 + 2.0) * 0.04);
            return fnd.m_82520_(jb, 0, jb);
        }
        if (t < RISE_END) { // eased lift with a growing shudder
            float u = (t - SEIZE_END) / (RISE_END - SEIZE_END);
            // The block rises 4 blocks by RISE_END, and the later branches start from this 4-block
            // height.
            float rise = easeInOut(u) * 4F;
            float shake = (float) (Math.sin(t * 9.0) * 0.1 * u + Math.sin(t * 31.0) * 0.03);
            return fnd.m_82520_(shake * 0.35, rise, shake * 0.35);
        }
        // This branch covers ticks 170–415, across FLOAT_END, which is not used here.
        if (t < GRAB_END) { // held aloft with a slow wobble
            float wob = (float) (Math.sin(t * 1.3) * 0.14 + Math.sin(t * 0.53 + 1.7) * 0.10);
            return fnd.m_82520_(0, 4.0 + wob, 0);
        }
        // Without a player, the held position is built around the origin.
        Vec3 player = mc.f_91074_ != null ? mc.f_91074_.m_20182_() : origin;
        Vec3 held = collapseHeldPos(player);
        if (t < SNAP_END) { // fly to the held position, then an elastic thrust out
            Vec3 top = fnd.m_82520_(0, 4.0, 0);
            float cg = Mth.m_14036_((t - GRAB_END) / (SNAP_END - GRAB_END), 0F, 1F);
            Vec3 lerped = top.m_165921_(held, easeInOut(cg));
            // The thrust ramps over cg 0.35–0.80, and amp peaks at 1.5 × 0.6 = 0.9 when st = 1.
            float st = Mth.m_14036_((cg - 0.35F) / 0.45F, 0F, 1F); // thrust starts mid-flight
            double amp = st * 1.5 * (1.0 - 0.4 * st);
            // damp reaches 0 at cg = 1, so the block lands exactly on held at SNAP_END.
            double damp = 1.0 - Mth.m_14036_((cg - 0.85F) / 0.15F, 0F, 1F);
            double osc = Math.sin(cg * 28.0) * amp * damp;
            // Uses half of osc, at most 0.45 blocks, along the player-to-origin direction.
            return lerped.m_82549_(collapseBehindDir().m_82490_(osc * 0.5));
        }
        // Afterwards the block lifts above the held position.
        float uo = Mth.m_14036_((t - SNAP_END) / (HOLD_END - SNAP_END), 0F, 1F);
        // The block lifts 1.6 blocks over 85 ticks and stays there after HOLD_END.
        double headY = held.f_82480_ + 1.6 * easeInOut(uo);
        return new Vec3(held.f_82479_, headY, held.f_82481_);
    }

    /** The position beside and above the player where the block is held. */
    public static Vec3 collapseHeldPos(Vec3 player) {
        Vec3 back = collapseBehindDir();
        // Offset is 0.85 along the player-to-origin direction, 0.7 to the side and 1.45 up.
        // Direction (0,0,−1) gives x + 0.7 and z − 0.85.
        return new Vec3(player.f_82479_ + back.f_82479_ * 0.85 - back.f_82481_ * 0.7, player.f_82480_ + 1.45,
            player.f_82481_ + back.f_82481_ * 0.85 + back.f_82479_ * 0.7);
    }

    /** Block yaw, turning faster while it is grabbed. */
    public static float collapseBlockYaw() {
        Minecraft.m_91087_();
        float t = age();
        if (t < SEIZE_END) return (float) (Math.sin(t * 2.2) * 0.06);
        if (t < RISE_END) return (t - SEIZE_END) / (RISE_END - SEIZE_END) * 0.9F + (float) (Math.sin(t * 13.0) * 0.12);
        if (t < GRAB_END) return t * 0.25F + (float) (Math.sin(t * 1.7) * 0.28);
        if (t < SNAP_END) { float cg = Mth.m_14036_((t - GRAB_END) / (SNAP_END - GRAB_END), 0F, 1F); return cg * 3.0F + (float) (Math.sin(cg * 40.0) * 0.5); } // spin curl
        return (float) (Math.sin(t * 0.8) * 0.15);
    }

    /** 0..1 pulse of the grab flash, rising with the thrust and dying before the hand-off. */
    public static float collapseGrabPulse() {
        // cg runs 0..1 over the 90 ticks from GRAB_END to SNAP_END.
        float cg = Mth.m_14036_((age() - GRAB_END) / (SNAP_END - GRAB_END), 0F, 1F);
        // cg = 0.8 gives 1, and cg = 0.915 gives 0.5 as the fade over 0.85–0.98 takes over.
        if (cg < 0.30F || cg > 0.98F) return 0F;
        float st = Mth.m_14036_((cg - 0.35F) / 0.45F, 0F, 1F);
        return st * (1F - Mth.m_14036_((cg - 0.85F) / 0.13F, 0F, 1F));
    }

    /** 0..1 snap shock, spikes at the end of the grab. */
    public static float collapseSnapPulse() {
        float d = SNAP_END - age();
        // The window runs from 4 ticks before SNAP_END to 8 after: d = 2 gives 0.5 rising, and d =
        // −4 gives 0.5 falling.
        if (d > 4F || d < -8F) return 0F;
        return (d < 0 ? 1f : 1f - d / 4f) * (1f - (d < 0 ? -d : 0) / 8f);
    }

    /** 0..1 pull acceleration used for the sucking-void effect on objects. */
    public static float collapsePullSpeed() {
        float t = age();
        if (t < FLOAT_END || t > SNAP_END) return 0F;
        // u is scaled to GRAB_END but the cut-off is SNAP_END. u × 1.4 reaches 1 about 89 ticks
        // after FLOAT_END, near tick 379, and stays full until tick 505.
        float u = (t - FLOAT_END) / (GRAB_END - FLOAT_END);
        return Mth.m_14036_(u * 1.4F, 0F, 1F);
    }

    /**
     * Dev helper: jumps the active COLLAPSE to the start of a given phase index, plus a 0..1 fraction into
     * it, so that phase's sound plays again.
     */
    public static void jumpToCollapsePhase(int phaseIndex, float frac) {
        if (active != AbilityType.COLLAPSE) return;
        float[] ds = durations(active);
        if (phaseIndex < 0 || phaseIndex >= ds.length) return;
        float acc = 0F;
        for (int i = 0; i < phaseIndex; i++) acc += ds[i];
        // Phase 3 with frac 0.5 sets the age to 290 + 115 = 405.
        startT = time() - (acc + ds[phaseIndex] * Mth.m_14036_(frac, 0F, 1F));
        lastPhase = AbilityPhase.IDLE; // so the new phase plays its sound once
    }

    /**
     * Called each client tick; triggers phase transition sounds exactly once per change and resets the tracked phase when finished.
     */
    public static void tickSounds() {
        // Resetting while inactive lets the next activation's first phase count as a change.
        if (!active()) { lastPhase = AbilityPhase.IDLE; return; }
        AbilityPhase ph = phase();
        if (ph != lastPhase) {
            lastPhase = ph;
            playPhaseSound(ph);
        }
    }

    private static void playPhaseSound(AbilityPhase ph) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Sounds are placed one block above the player, not at the origin.
        double x = mc.f_91074_.m_20185_(), y = mc.f_91074_.m_20186_() + 1.0, z = mc.f_91074_.m_20189_();
        switch (ph) {
            case CRACK -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.9F, 1.5F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.5F, 0.3F, false);
            }
            case CORE -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6F, 0.45F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.7F, 0.6F, false);
            }
            case TEARING ->
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.4F, 0.4F, false);
            case SHOCKWAVE -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.55F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 0.3F, false);
            }
            case FAILURE ->
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 0.5F, false);
            case COLLAPSE -> { // final low hit
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 0.25F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 0.6F, false);
            }
            case AFTEREFFECT ->
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.25F, 0.75F, false);
            case SEIZE -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.35F, 0.35F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.35F, 0.9F, false);
            }
            case UPHEAVAL -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.5F, 0.4F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.8F, 0.75F, false);
            }
            case LEVITATION -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 0.5F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11739_, SoundSource.PLAYERS, 0.5F, 0.35F, false);
            }
            case CAPTURE -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11700_, SoundSource.PLAYERS, 0.45F, 0.4F, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.35F, 1.2F, false);
            }
            // PRESENT, BREAK, ESCALATION, DISTORTION, CHARGING and IDLE play nothing.
            default -> { }
        }
    }
}
