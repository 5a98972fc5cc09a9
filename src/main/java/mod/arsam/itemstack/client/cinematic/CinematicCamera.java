package mod.arsam.itemstack.client.cinematic;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Holds the live state of the scripted cinematic camera. While active, {@link CinematicClientEvents}
 * feeds {@link #yaw()} / {@link #pitch()} / {@link #roll()} / {@link #fovFactor()} into the viewport.
 *
 * All values are smoothly interpolated: moves ease with smoothstep, beat-synced shake is a decaying
 * noise burst, handheld drift is a faint sinusoid, breath is an FOV wobble.
 *
 * Coordinates are world-space; the camera's world position is the shot position plus any shake offset.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicCamera {

    /**
     * Reference FOV. fovFactor divides by it, so a shot FOV equal to it leaves the live FOV
     * unchanged.
     */
    private static final float BASE_FOV = 70f;

    private boolean active;
    // Pose captured when control is taken; restored on release.
    private Vec3 prevPos = Vec3.f_82478_;
    private float prevYaw, prevPitch, prevRoll, prevFov = BASE_FOV;

    private Vec3 pos = Vec3.f_82478_;
    private float yaw, pitch, roll;
    // Absolute world point the current shot looks at.
    private Vec3 lookTargetWorld = Vec3.f_82478_;
    private float fov = BASE_FOV;

    // smooth move interpolation
    private boolean moving;
    private Vec3 fromPos = Vec3.f_82478_, toPos = Vec3.f_82478_;
    private float fromYaw, toYaw, fromPitch, toPitch, fromFov = BASE_FOV, toFov = BASE_FOV;
    private float moveElapsed, moveDuration;

    // beat-synced shake (transient angular jitter)
    private final Random shakeRand = new Random();
    /**
     * Idle state. The shake branch in tick runs only while shakeT < shakeDur, and 1 and 0 never
     * satisfy that.
     */
    private float shakeT = 1f, shakeDur = 0f;
    private float shakeAmp = 0f;
    private float offX, offY, offZ, offYaw, offPitch, offRoll;

    // handheld continuous drift + breath
    private float handheldPhase;
    private float breathAmp, breathPhase;

    private CinematicCamera() {
    }

    private static final CinematicCamera INSTANCE = new CinematicCamera();

    public static CinematicCamera instance() {
        return INSTANCE;
    }

    public boolean active() {
        return active;
    }

    /** Activate, capturing the actual live camera as the start. */
    public void takeControl(Vec3 fromPos, float yaw, float pitch, float roll) {
        this.active = true;
        this.pos = fromPos;
        this.prevPos = fromPos;
        this.yaw = yaw;
        this.prevYaw = yaw;
        this.pitch = pitch;
        this.prevPitch = pitch;
        this.roll = roll;
        this.prevRoll = roll;
        this.fov = BASE_FOV;
        this.prevFov = BASE_FOV;
        this.moving = false;
    }

    /**
     * Restores the pose captured by takeControl and clears shake and breath. handheldPhase and
     * lookTargetWorld are kept.
     */
    public void release() {
        this.active = false;
        this.pos = prevPos;
        this.yaw = prevYaw;
        this.pitch = prevPitch;
        this.roll = prevRoll;
        this.fov = prevFov;
        this.moving = false;
        this.shakeT = 1f;
        this.shakeDur = 0f;
        offX = offY = offZ = 0f;
        offYaw = offPitch = offRoll = 0f;
        breathAmp = 0f;
        breathPhase = 0f;
    }

    /** Begin a (possibly moving) jump to a shot. Offsets are pivot-relative, rotated by the facing yaw. */
    public void executeShot(CinematicShot shot, Vec3 blockCenter, Vec3 playerFeet, float yawDeg) {
        // Anchor point: the pivot the shot offsets are measured from.
        Vec3 pivot = pivotWorld(shot.pivot(), blockCenter, playerFeet);
        // Offsets are relative to the player's facing yaw.
        float rad = (float) Math.toRadians(yawDeg);
        Vec3 camOff = CinematicShot.localToWorld((float) shot.cameraOffset().f_82479_, (float) shot.cameraOffset().f_82480_,
                (float) shot.cameraOffset().f_82481_, rad);
        Vec3 lookOff = CinematicShot.localToWorld((float) shot.lookTarget().f_82479_, (float) shot.lookTarget().f_82480_,
                (float) shot.lookTarget().f_82481_, rad);
        Vec3 targetPos = pivot.m_82549_(camOff);
        Vec3 look = pivot.m_82549_(lookOff);
        this.lookTargetWorld = look;
        Vec3 dir = look.m_82546_(targetPos).m_82541_();
        // Yaw 0 faces +Z and grows toward -X. A dir of (0,0,1) gives 0°, and (-1,0,0) gives 90°.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        float horizDist = (float) Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Positive pitch looks down. A straight-down dir of (0,-1,0) gives 90°.
        float targetPitch = (float) Math.toDegrees(Math.atan2(-dir.f_82480_, horizDist));
        float targetFov = shot.fov();

        if (shot.enter() == CinematicShot.Enter.CUT) {
            pos = targetPos;
            yaw = targetYaw;
            pitch = targetPitch;
            roll = shot.roll();
            fov = targetFov;
            moving = false;
            return;
        }
        // animate from here to the target over enterSeconds
        this.fromPos = this.pos;
        this.fromYaw = this.yaw;
        this.fromPitch = this.pitch;
        this.toPos = targetPos;
        this.toYaw = targetYaw;
        this.toPitch = targetPitch;
        this.fromFov = this.fov;
        this.toFov = targetFov;
        this.roll = shot.roll();
        this.moveElapsed = 0f;
        // The move lasts at least one 0.05 s tick, so tick never divides by zero and a zero-second
        // enter still animates.
        this.moveDuration = Math.max(0.05f, shot.enterSeconds());
        this.moving = true;
    }

    /** Per-client-tick (20Hz) update: eased moves, beat-synced shake decay, handheld drift, breath. */
    public void tick() {
        // Eased position / orientation / fov move toward the active shot.
        if (moving) {
            moveElapsed += 0.05f;
            float t = Mth.m_14036_(moveElapsed / moveDuration, 0f, 1f);
            float e = CinematicShot.smoothStep(t);
            pos = fromPos.m_165921_(toPos, e);
            yaw = lerpAngle(fromYaw, toYaw, e);
            pitch = fromPitch + (toPitch - fromPitch) * e;
            fov = fromFov + (toFov - fromFov) * e;
            if (t >= 1f) moving = false;
        }

        // Beat-synced shake: brief angular burst per beat, decaying back to zero.
        if (shakeT < shakeDur) {
            shakeT += 0.05f;
            // Decay is linear from full to zero over shakeDur. Example: amp 4 and dur 0.5 give k
            // 0.5 after 5 ticks, so yaw stays within ±2°, pitch ±1.2°, roll ±0.4° and position
            // ±0.06 blocks.
            float k = Math.max(0f, 1f - (shakeT / shakeDur));
            float a = shakeAmp * k;
            // noise jitter (organic), not a clean oscillation
            offYaw = (shakeRand.nextFloat() * 2f - 1f) * a;
            offPitch = (shakeRand.nextFloat() * 2f - 1f) * a * 0.6f;
            offRoll = (shakeRand.nextFloat() * 2f - 1f) * a * 0.2f;
            // a hair of positional punch on the hit
            offX = (shakeRand.nextFloat() * 2f - 1f) * a * 0.03f;
            offY = (shakeRand.nextFloat() * 2f - 1f) * a * 0.03f;
            offZ = (shakeRand.nextFloat() * 2f - 1f) * a * 0.03f;
        } else {
            // Drift is added with += below, and without this reset it would pile up every tick.
            offX = offY = offZ = offYaw = offPitch = offRoll = 0f;
        }

        // Faint handheld drift on top: continuous, low amplitude, slow.
        float drift = (float) (Math.sin(handheldPhase) * 0.08 + Math.sin(handheldPhase * 1.7 + 1.3) * 0.05);
        float driftPitch = (float) (Math.cos(handheldPhase * 1.3 + 0.7) * 0.06);
        // The phase advances about 0.5 rad per tick. Drift (at most ±0.13°) varies that to roughly
        // 0.36 to 0.64 rad, so the sway period wanders.
        handheldPhase += (10f + drift * 22f) / 20f;
        offYaw += drift;
        offPitch += driftPitch;

        // Breath: a slow field-of-view wobble (applied in fov()).
        if (breathAmp > 0f) breathPhase += 0.05f;
    }

    /** Kick a decaying shake impulse with a freshly seeded noise burst. */
    public void beatShake(float ampDeg, float dur) {
        shakeAmp = Math.max(0f, ampDeg);
        shakeDur = Math.max(0.05f, dur);
        shakeT = 0f;
        shakeRand.setSeed(System.nanoTime());
    }

    /** Enable breathing (amount 0 = off). */
    public void setBreath(float amp) {
        breathAmp = Math.max(0f, amp);
        if (breathAmp == 0f) breathPhase = 0f;
    }

    // --- getters ---
    public Vec3 position() {
        return pos.m_82520_(offX, offY, offZ);
    }

    /** Absolute world point the camera is aimed at for the current shot. */
    public Vec3 lookTargetWorld() {
        return lookTargetWorld;
    }

    public float yaw() {
        return yaw + offYaw;
    }

    public float pitch() {
        return pitch + offPitch;
    }

    public float roll() {
        return roll + offRoll;
    }

    /** Multiplier to apply onto the live computed FOV so it eases toward the shot FOV smoothly. */
    public float fovFactor() {
        // Example: a shot FOV of 35 gives 0.5, so a live FOV of 90 becomes 45.
        return fov() / BASE_FOV;
    }

    public float fov() {
        float breath = breathAmp > 0f ? (float) (Math.sin(breathPhase * 2.0 * Math.PI) * breathAmp) : 0f;
        return fov + breath;
    }

    public boolean moving() {
        return moving;
    }

    private static Vec3 pivotWorld(CinematicShot.Pivot pivot, Vec3 blockCenter, Vec3 playerFeet) {
        return switch (pivot) {
            case PLAYER -> playerFeet;
            case BLOCK, CORE -> blockCenter;
            default -> {
                // midpoint between the player's head and the block
                Vec3 head = new Vec3(playerFeet.f_82479_, playerFeet.f_82480_ + 1.6, playerFeet.f_82481_);
                yield head.m_82549_(blockCenter).m_82490_(0.5);
            }
        };
    }

    /** Interpolate angles along the shortest arc. */
    private static float lerpAngle(float a, float b, float t) {
        // Java % keeps the sign of the dividend, so 540 is added before the second % to keep d in
        // [-180, 180). Example: a 170 and b -170 give d 20, so the turn passes through 180 instead
        // of back through 0.
        float d = ((b - a) % 360f + 540f) % 360f - 180f;
        return a + d * Mth.m_14036_(t, 0f, 1f);
    }
}
