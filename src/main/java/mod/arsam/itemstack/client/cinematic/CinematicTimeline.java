/*
 * Holds the authored camera direction as static factory methods, one per phase. Each builds its
 * shots in play order with CinematicShot.Builder and returns them as a read-only list. Every call
 * builds new lists and new shot objects, so nothing is shared between callers and the methods can
 * be called in any order. Settings a shot leaves out keep the builder defaults: no shot sets a
 * roll other than 0, and every CUT shot keeps enterSeconds at 0. A phase's length is not stored
 * anywhere; totalDuration derives it from the shot data.
 */
package mod.arsam.itemstack.client.cinematic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The authored camera direction: one list of shots per cinematic phase
 * (ask start, establishing, ask yes, save-form pull, pull struggle, in-pull idle, pull idle,
 * success and fail).
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicTimeline {

    /**
     * The private constructor means the class is only used through its static methods.
     */
    private CinematicTimeline() {
    }

    /** Sum of the shot durations, in seconds. */
    public static float totalDuration(List<CinematicShot> shots) {
        // Starts from zero, so an empty list gives 0. For example, askYes sums 0.9 + 1.8 + 1.3909
        // = 4.0909 seconds, and saveFormPull sums its six shots to 6.25. Event times and entry
        // times add nothing, because they fall inside each shot's own duration.
        float t = 0.0F;
        for (CinematicShot s : shots) t += s.duration();
        return t;
    }

    // --- ASK_START ------------------------------------------------------------------------------

    /** Transition from the gameplay camera into the cinematic frame. */
    public static List<CinematicShot> askStart() {
        // The same pattern recurs in every method below: build into a local ArrayList, then return
        // it wrapped, so the caller gets the shots in the order they were added.
        List<CinematicShot> shots = new ArrayList<>();
        // A single ANIMATE shot. It eases in over 1.2 of its 1.8 seconds, which leaves 0.6 seconds
        // held on the final pose. The look target sits 0.6 units behind the MID pivot at negative
        // local Z, while the camera sits at positive Z.
        shots.add(CinematicShot.builder("TRANSITION IN")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(1.2F, 1.7F, 3.2F)
                .lookTarget(0F, 1.8F, -0.6F)
                .fov(58F)
                .roll(0F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(1.2F)
                .duration(1.8F)
                .build());
        // The local list is never kept, so the wrapper is the only reference callers get; trying
        // to add or remove through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(shots);
    }

    // --- ESTABLISHING THE BLOCK -----------------------------------------------------------------

    /** Wide, close-up and low-angle shots establishing the block. */
    public static List<CinematicShot> establishing() {
        // Three 4-second shots, so totalDuration gives 12.0 seconds for this phase.
        List<CinematicShot> shots = new ArrayList<>();
        // Each shot has its own pivot (MID, then BLOCK, then CORE), so the anchor changes between
        // shots. Each entry animates over 1.0 to 1.2 seconds, well inside the 4-second shot.
        shots.add(CinematicShot.builder("ESTABLISHING WIDE")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(2.8F, 1.9F, 6.4F)
                .lookTarget(0F, 1.6F, -0.4F)
                .fov(62F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(1.0F)
                .duration(4.0F)
                .build());
        // The negative X offset places the camera on the opposite side from the wide shot's
        // positive X, and the 50-degree field of view narrows the frame.
        shots.add(CinematicShot.builder("CORE CLOSE-UP")
                .pivot(CinematicShot.Pivot.BLOCK)
                .cameraOffset(-1.4F, 1.1F, 2.6F)
                .lookTarget(0F, 0.2F, 0F)
                .fov(50F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(1.2F)
                .duration(4.0F)
                .build());
        // A camera Y of 0.1 with a look target at Y 2.2 gives the upward low angle that the name
        // describes.
        shots.add(CinematicShot.builder("LOW ANGLE HERO")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(1.2F, 0.1F, 3.4F)
                .lookTarget(0F, 2.2F, 0F)
                .fov(46F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(1.0F)
                .duration(4.0F)
                .build());
        return Collections.unmodifiableList(shots);
    }

    // --- USE_ITEM_ASK_YES: the throw ------------------------------------------------------------

    /** Arm raise, wind-up and the throw; the last shot fires the IMPACT marker. */
    public static List<CinematicShot> askYes() {
        // Mixes CUT and ANIMATE entries: the phase opens with a hard cut, animates into the
        // wind-up, then cuts to the throw.
        List<CinematicShot> shots = new ArrayList<>();
        // As a CUT shot, this one leaves enterSeconds at the default 0.
        shots.add(CinematicShot.builder("ARM RAISE")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(1.2F, 1.5F, 2.8F)
                .lookTarget(0F, 1.9F, 0F)
                .fov(52F)
                .enter(CinematicShot.Enter.CUT)
                .duration(0.9F)
                .build());
        shots.add(CinematicShot.builder("WIND-UP / STANCE")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(-1.7F, 0.9F, 3.3F)
                .lookTarget(0F, 0.4F, -0.6F)
                .fov(44F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.45F)
                .duration(1.8F)
                .build());
        // Only this shot in the phase carries an event. IMPACT fires 0.78 seconds into the
        // 1.3909-second shot, about 2.48 seconds after the phase starts (0.9 + 0.8 + 0.78 = 2.48).
        // The odd duration is kept exactly, because it feeds totalDuration.
        shots.add(CinematicShot.builder("THE THROW")
                .pivot(CinematicShot.Pivot.BLOCK)
                .cameraOffset(1.7F, 1.9F, 5.2F)
                .lookTarget(0F, 0.1F, 0F)
                .fov(58F)
                .enter(CinematicShot.Enter.CUT)
                .duration(1.3909F)
                .event(0.78F, CinematicMarker.IMPACT)
                .build());
        return Collections.unmodifiableList(shots);
    }

    // --- SAVE_FORM_PULL -------------------------------------------------------------------------

    /** The block rising, the pull starting and the drag toward the core. */
    public static List<CinematicShot> saveFormPull() {
        // Six shots totalling 6.25 seconds. Markers are spread across four of them, and each event
        // time is measured from the start of its own shot, not from the start of the phase.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("BLOCK STIRS")
                .pivot(CinematicShot.Pivot.BLOCK)
                .cameraOffset(2.4F, 2.0F, 5.6F)
                .lookTarget(0F, 0.4F, 0F)
                .fov(58F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.5F)
                .duration(0.83F)
                .build());
        // RISE fires almost at once, at 0.05 seconds, and PUSH_BACK at 0.3. Both fall inside the
        // 0.35-second entry animation, so they trigger while the camera is still moving. The
        // negative Y offset puts the camera below the CORE pivot.
        shots.add(CinematicShot.builder("THE RISE")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(-1.1F, -0.2F, 4.0F)
                .lookTarget(0F, 1.4F, 0F)
                .fov(62F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.35F)
                .duration(0.63F)
                .event(0.05F, CinematicMarker.RISE)
                .event(0.3F, CinematicMarker.PUSH_BACK)
                .build());
        // PULL_START fires at 0.03 seconds, right after the cut, and CORE_IGNITE at 0.25. Both
        // come before this long 1.58-second hold ends.
        shots.add(CinematicShot.builder("PLAYER LOOKS UP")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(1.6F, 1.9F, 3.4F)
                .lookTarget(0F, 2.1F, 0F)
                .fov(50F)
                .enter(CinematicShot.Enter.CUT)
                .duration(1.58F)
                .event(0.03F, CinematicMarker.PULL_START)
                .event(0.25F, CinematicMarker.CORE_IGNITE)
                .build());
        // REALITY_BREAK_START is also fired by pullStruggle and fail, so the same marker can occur
        // in several phases.
        shots.add(CinematicShot.builder("PULL / STRUGGLE")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(1.7F, 1.6F, 2.2F)
                .lookTarget(0F, 1.6F, -0.2F)
                .fov(52F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.6F)
                .duration(1.36F)
                .event(0.12F, CinematicMarker.REALITY_BREAK_START)
                .event(0.3F, CinematicMarker.STRUGGLE)
                .build());
        // The second-shortest shot in the phase at 0.73 seconds; its two events fire 0.17 seconds
        // apart.
        shots.add(CinematicShot.builder("THE TURN")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(-1.8F, 1.0F, 2.8F)
                .lookTarget(0F, 0.8F, -0.3F)
                .fov(46F)
                .enter(CinematicShot.Enter.CUT)
                .duration(0.73F)
                .event(0.15F, CinematicMarker.BLOCK_RESIST)
                .event(0.32F, CinematicMarker.PLAYER_TURN)
                .build());
        // The only shot in the phase with no events. It pulls wide, to a Z of 7.4 and a field of
        // view of 62, before the phase ends.
        shots.add(CinematicShot.builder("DRAG CLIMAX")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(2.8F, 1.2F, 7.4F)
                .lookTarget(0F, -0.2F, -0.2F)
                .fov(62F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.5F)
                .duration(1.12F)
                .build());
        return Collections.unmodifiableList(shots);
    }

    // --- PULL_STRUGGLE: escalation beats --------------------------------------------------------

    /** Escalating shots of the player being dragged toward the core. */
    public static List<CinematicShot> pullStruggle() {
        // Six shots of 2.2 to 2.6 seconds, totalling 14.0 seconds. ESCALATE_1, ESCALATE_2 and
        // ESCALATE_3 fire in that order across the first, second and fourth shots.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("FACE CLOSE-UP")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(0.7F, 1.8F, 1.3F)
                .lookTarget(0F, 1.8F, 0F)
                .fov(56F)
                .enter(CinematicShot.Enter.CUT)
                .duration(2.2F)
                .event(0.5F, CinematicMarker.ESCALATE_1)
                .build());
        // A negative Z offset with a positive Z look target points the camera back the other way
        // across the MID pivot. STRUGGLE fires at 0.8 seconds, the same moment the 0.8-second
        // entry animation ends, and ESCALATE_2 follows at 1.6.
        shots.add(CinematicShot.builder("DRAGGED TO THE CORE")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(0.4F, 1.5F, -2.6F)
                .lookTarget(0F, 1.6F, 0.3F)
                .fov(52F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.8F)
                .duration(2.4F)
                .event(0.8F, CinematicMarker.STRUGGLE)
                .event(1.6F, CinematicMarker.ESCALATE_2)
                .build());
        shots.add(CinematicShot.builder("SIDE TRACK")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(2.4F, 1.5F, 0.8F)
                .lookTarget(0F, 1.7F, -0.2F)
                .fov(54F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.7F)
                .duration(2.2F)
                .event(0.6F, CinematicMarker.BLOCK_RESIST)
                .build());
        // Repeats the reversed framing of the earlier MID shot with a slightly deeper Z of -3.0,
        // entered by a cut rather than an animation.
        shots.add(CinematicShot.builder("FRONT / DEPTH")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(0.4F, 1.6F, -3.0F)
                .lookTarget(0F, 1.9F, 0.1F)
                .fov(50F)
                .enter(CinematicShot.Enter.CUT)
                .duration(2.4F)
                .event(0.9F, CinematicMarker.ESCALATE_3)
                .build());
        // Fires REALITY_BREAK_START at 0.6 seconds, a marker saveFormPull has already fired.
        shots.add(CinematicShot.builder("CORE POV")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(0.2F, 1.9F, 2.4F)
                .lookTarget(0F, -0.4F, -1.0F)
                .fov(56F)
                .enter(CinematicShot.Enter.CUT)
                .duration(2.2F)
                .event(0.6F, CinematicMarker.REALITY_BREAK_START)
                .build());
        // The widest shot in this list, with a 64-degree field of view. It carries no events and
        // closes the phase.
        shots.add(CinematicShot.builder("THE SCALE OF IT")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(3.4F, 3.0F, 7.5F)
                .lookTarget(0F, 0.2F, -0.3F)
                .fov(64F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(1.2F)
                .duration(2.6F)
                .build());
        return Collections.unmodifiableList(shots);
    }

    // --- IN_PULL_IDLE ---------------------------------------------------------------------------

    /** Two-shot hold while inside the pull. */
    public static List<CinematicShot> inPullIdle() {
        // Two 1.4-second shots totalling 2.8 seconds: one animated MID shot, then a cut to the
        // player.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("THE REACH")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(-0.8F, 1.2F, 2.2F)
                .lookTarget(0F, 0.8F, 0F)
                .fov(46F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.6F)
                .duration(1.4F)
                .event(0.4F, CinematicMarker.APPROACH_CALM)
                .build());
        // BLOCK_RESIST fires at 0.7 seconds, the midpoint of this shot.
        shots.add(CinematicShot.builder("HOLD")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(0.9F, 1.6F, 1.6F)
                .lookTarget(0F, 1.9F, 0F)
                .fov(48F)
                .enter(CinematicShot.Enter.CUT)
                .duration(1.4F)
                .event(0.7F, CinematicMarker.BLOCK_RESIST)
                .build());
        return Collections.unmodifiableList(shots);
    }

    // --- Pull idle ------------------------------------------------------------------------------

    /** Alternating core and player shots during the pull. */
    public static List<CinematicShot> pullIdle() {
        // Two 0.9-second CUT shots with no events, 1.8 seconds in all. It alternates between the
        // CORE and PLAYER pivots, and neither shot has an entry animation.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("HEAD-ON WITH CORE")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(-0.8F, 1.8F, 6.0F)
                .lookTarget(0F, -0.4F, -0.6F)
                .fov(56F)
                .enter(CinematicShot.Enter.CUT)
                .duration(0.9F)
                .build());
        shots.add(CinematicShot.builder("THE FIGHT")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(1.2F, 1.8F, 2.0F)
                .lookTarget(0F, 1.9F, 0F)
                .fov(58F)
                .enter(CinematicShot.Enter.CUT)
                .duration(0.9F)
                .build());
        return Collections.unmodifiableList(shots);
    }

    /** Success: the grab and final strike, then a wide shot firing the AFTEREFFECT marker. */
    public static List<CinematicShot> success() {
        // Totals 2.1667 seconds (1.6 + 0.5667). GRAB and FINAL_STRIKE both fire in the first shot,
        // 0.38 seconds apart.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("RECOVERY / GRAB")
                .pivot(CinematicShot.Pivot.MID)
                .cameraOffset(-1.4F, 0.7F, 3.0F)
                .lookTarget(0F, 0.5F, 0F)
                .fov(46F)
                .enter(CinematicShot.Enter.CUT)
                .duration(1.6F)
                .event(0.92F, CinematicMarker.GRAB)
                .event(1.3F, CinematicMarker.FINAL_STRIKE)
                .build());
        // AFTEREFFECT is set at time 0.0, so it is due as soon as this shot starts, even though
        // the camera is still in its 0.4-second entry animation of a 0.5667-second shot.
        shots.add(CinematicShot.builder("COLLAPSE / HERO WIDE")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(3.0F, 2.6F, 8.0F)
                .lookTarget(0F, 0F, -0.4F)
                .fov(64F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.4F)
                .duration(0.5667F)
                .event(0.0F, CinematicMarker.AFTEREFFECT)
                .build());
        return Collections.unmodifiableList(shots);
    }

    /** Fail: the player thrown clear, then the aftermath shot firing the AFTEREFFECT marker. */
    public static List<CinematicShot> fail() {
        // Totals 1.5 seconds, the same two-shot shape as success, ending on an AFTEREFFECT shot.
        List<CinematicShot> shots = new ArrayList<>();
        shots.add(CinematicShot.builder("THROWN CLEAR")
                .pivot(CinematicShot.Pivot.PLAYER)
                .cameraOffset(1.9F, 1.2F, 3.4F)
                .lookTarget(0F, 1.4F, 0F)
                .fov(56F)
                .enter(CinematicShot.Enter.CUT)
                .duration(1.3F)
                .event(0.4F, CinematicMarker.REALITY_BREAK_START)
                .build());
        // The shortest shot in this list at 0.2 seconds. Its 0.15-second entry leaves only 0.05
        // seconds on the final pose, and AFTEREFFECT fires at time 0.0, as it does in success.
        shots.add(CinematicShot.builder("HOLE FADES / AFTERMATH")
                .pivot(CinematicShot.Pivot.CORE)
                .cameraOffset(1.5F, 1.9F, 4.5F)
                .lookTarget(0F, 0F, -0.4F)
                .fov(54F)
                .enter(CinematicShot.Enter.ANIMATE)
                .enterSeconds(0.15F)
                .duration(0.2F)
                .event(0.0F, CinematicMarker.AFTEREFFECT)
                .build());
        return Collections.unmodifiableList(shots);
    }
}
