package mod.arsam.itemstack.client.cinematic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * One camera beat: a pivot anchor, a camera offset and look target relative to that pivot, field of
 * view, roll, how the shot is entered, its duration and the gameplay events fired during it.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicShot {

    /** Anchor the camera offset and look target are measured from. */
    public enum Pivot { PLAYER, BLOCK, CORE, MID }

    /** How this shot is entered. */
    public enum Enter {
        /** The camera jumps straight to this shot's pose. */
        CUT,
        /** The camera moves to this shot's pose over {@code enterSeconds}. */
        ANIMATE
    }

    /** Gameplay marker fired at {@code time} seconds into the shot. */
    public record Event(float time, CinematicMarker marker) {}

    private final String name;
    private final Pivot pivot;
    /** Camera position relative to the pivot, in the local frame. */
    private final Vec3 cameraOffset;
    /** Look-at relative to the pivot (local frame). */
    private final Vec3 lookTarget;
    private final float fov;
    private final float roll;
    private final Enter enter;
    private final float enterSeconds;
    private final float duration;
    private final List<Event> events;

    /**
     * Package-private and unvalidated: values are stored as given. Other packages build shots
     * through builder(), and nothing checks times, durations or nulls.
     */
    CinematicShot(String name, Pivot pivot, Vec3 cameraOffset, Vec3 lookTarget, float fov,
                  float roll, Enter enter, float enterSeconds, float duration, List<Event> events) {
        this.name = name;
        this.pivot = pivot;
        this.cameraOffset = cameraOffset;
        this.lookTarget = lookTarget;
        this.fov = fov;
        this.roll = roll;
        this.enter = enter;
        this.enterSeconds = enterSeconds;
        this.duration = duration;
        // The copy detaches the shot from the builder's list, so later event() calls leave it
        // unchanged. Events keep insertion order and are not sorted by time.
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static Builder builder(String name) { return new Builder(name); }

    public String name() { return name; }
    public Pivot pivot() { return pivot; }
    public Vec3 cameraOffset() { return cameraOffset; }
    public Vec3 lookTarget() { return lookTarget; }
    public float fov() { return fov; }
    public float roll() { return roll; }
    public Enter enter() { return enter; }
    public float enterSeconds() { return enterSeconds; }
    public float duration() { return duration; }
    public List<Event> events() { return events; }

    /**
     * Rotates a model-local offset about the vertical axis by the given yaw (radians) into a world
     * offset; the local X and Z axes are mirrored.
     */
    public static Vec3 localToWorld(float x, float y, float z, float yawRad) {
        double c = Math.cos(yawRad);
        double s = Math.sin(yawRad);
        // At yaw 0 the offset (1.4, 1.6, 3.0) becomes (-1.4, 1.6, -3.0). At yaw π/2 it becomes
        // (3.0, 1.6, -1.4). Y always passes through unchanged.
        return new Vec3(-x * c + z * s, y, -x * s - z * c);
    }

    /** Cubic ease-in-out, with {@code t} clamped to [0, 1]. */
    public static float smoothStep(float t) {
        // Clamping holds out-of-range progress at the ends. Both halves give 0.5 at t = 0.5, t =
        // 0.25 gives 0.0625 and t = 0.75 gives 0.9375.
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t < 0.5F ? 4.0F * t * t * t : 1.0F - (float) Math.pow(-2.0F * t + 2.0F, 3.0) / 2.0F;
    }

    public static final class Builder {
        private final String name;
        /**
         * Defaults for any setter left uncalled give a MID-pivot CUT shot of 2 seconds with no
         * move-in time and no events.
         */
        private Pivot pivot = Pivot.MID;
        private Vec3 cameraOffset = new Vec3(1.4, 1.6, 3.0);
        private Vec3 lookTarget = Vec3.f_82478_;
        private float fov = 60;
        private float roll = 0;
        private Enter enter = Enter.CUT;
        private float enterSeconds = 0;
        private float duration = 2;
        private final List<Event> events = new ArrayList<>();

        Builder(String name) { this.name = name; }

        public Builder pivot(Pivot p) { this.pivot = p; return this; }

        public Builder cameraOffset(float x, float y, float z) {
            this.cameraOffset = new Vec3(x, y, z);
            return this;
        }

        public Builder lookTarget(float x, float y, float z) {
            this.lookTarget = new Vec3(x, y, z);
            return this;
        }

        public Builder fov(float f) { this.fov = f; return this; }
        public Builder roll(float r) { this.roll = r; return this; }
        public Builder enter(Enter e) { this.enter = e; return this; }
        public Builder enterSeconds(float s) { this.enterSeconds = s; return this; }
        public Builder duration(float s) { this.duration = s; return this; }

        /**
         * Events are appended in call order, and the time is not checked against the duration.
         */
        public Builder event(float time, CinematicMarker marker) {
            this.events.add(new Event(time, marker));
            return this;
        }

        /**
         * Can be called repeatedly; each shot copies the events gathered so far.
         */
        public CinematicShot build() {
            return new CinematicShot(name, pivot, cameraOffset, lookTarget, fov,
                    roll, enter, enterSeconds, duration, events);
        }
    }
}
