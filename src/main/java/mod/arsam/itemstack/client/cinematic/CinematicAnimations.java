package mod.arsam.itemstack.client.cinematic;

import java.util.HashMap;
import java.util.Map;

import mod.arsam.itemstack.client.cinematic.generated.BlockbenchAnimation;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.world.entity.AnimationState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * Client-side playback of named cinematic animation clips. One clip is active at a
 * time; it is advanced by {@link #tick(float)} and sampled onto a model by
 * {@link #apply(HierarchicalModel)}.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicAnimations {

    // Clip names as exported from Blockbench.
    public static final String ANIM_ASK_START = "use_item_ask_start";
    public static final String ANIM_ASK_IDLE = "use_item_ask_idle";
    public static final String ANIM_ASK_NO = "use_item_ask_no";
    public static final String ANIM_ASK_YES = "use_item_ask_yes";
    public static final String ANIM_SAVE_FORM_PULL = "save_form_pull";
    public static final String ANIM_PULL_IDLE = "in pull idle";
    public static final String ANIM_PULL_SUCCESS = "save form pull: ss";
    public static final String ANIM_PULL_FAIL = "save form pull: f";

    /** Registered clips by name, each with its own playback state. */
    private static final Map<String, Playback> PLAYBACKS = new HashMap<>();
    /**
     * This can name a clip that was never registered; isPlaying() is then false and tick and apply
     * do nothing.
     */
    private static String current = null;

    private CinematicAnimations() {
    }

    /**
     * Registers an animation definition under the given name, replacing any prior
     * definition. Null names or definitions are ignored.
     */
    public static void register(String name, AnimationDefinition definition) {
        if (name == null || definition == null) {
            return;
        }
        // computeIfAbsent keeps an existing Playback, so registering again swaps only the
        // definition and leaves the elapsed time as it was.
        PLAYBACKS.computeIfAbsent(name, k -> new Playback()).definition = definition;
    }

    public static boolean isPlaying() {
        return current != null && PLAYBACKS.containsKey(current);
    }

    public static String currentName() {
        return current;
    }

    public static void start(String name) {
        // The previous clip's state is stopped before switching; starting the clip that is already
        // current restarts it from zero.
        stop();
        // This is set even when the name has no registered clip.
        current = name;
        Playback p = PLAYBACKS.get(name);
        if (p != null) {
            p.state.m_216977_(0);
            p.elapsedTicks = 0f;
        }
    }

    public static void stop() {
        // When nothing is active, get(null) finds no entry in the HashMap and only current is
        // cleared.
        Playback p = PLAYBACKS.get(current);
        if (p != null) {
            p.state.m_216973_();
        }
        current = null;
    }

    /** Advance the active clip by {@code ticksOfAge} (fractional partial tick included). */
    public static void tick(float ticksOfAge) {
        if (current == null) {
            return;
        }
        Playback p = PLAYBACKS.get(current);
        if (p == null) {
            return;
        }
        // The elapsed time is never capped here; apply clamps it and isFinished compares against
        // the clip length.
        p.elapsedTicks += ticksOfAge;
    }

    /**
     * Apply the active clip to the given hierarchical model at the elapsed time,
     * clamped to the clip's length.
     */
    public static void apply(HierarchicalModel<?> model) {
        if (current == null || model == null) {
            return;
        }
        Playback p = PLAYBACKS.get(current);
        if (p == null || p.definition == null) {
            return;
        }
        // Ticks run at 20 per second, so 30 ticks is 1.5 s, which is passed on as 1500 ms.
        float secs = p.elapsedTicks / 20f;
        float clamped = Math.min(secs, p.definition.f_232255_());
        // Once the elapsed time passes the length, the last frame of the clip is held.
        KeyframeAnimations.m_232319_(model, p.definition, (long) (clamped * 1000f), 1.0f, KeyframeTemp.VEC);
    }

    /** Whether the active clip has played past its length (true when none is active). */
    public static boolean isFinished() {
        if (current == null) {
            return true;
        }
        Playback p = PLAYBACKS.get(current);
        if (p == null || p.definition == null) {
            return true;
        }
        float secs = p.elapsedTicks / 20f;
        // Reaching exactly the clip length already counts as finished.
        return secs >= p.definition.f_232255_();
    }

    /** Total runtime of the active clip in seconds (0 when none). */
    public static float currentDuration() {
        if (current == null) {
            return 0f;
        }
        Playback p = PLAYBACKS.get(current);
        return p != null && p.definition != null ? p.definition.f_232255_() : 0f;
    }

    /** Elapsed seconds inside the active clip (0 when none). */
    public static float currentSeconds() {
        if (current == null) {
            return 0f;
        }
        Playback p = PLAYBACKS.get(current);
        return p != null ? p.elapsedTicks / 20f : 0f;
    }

    /** Progress over the active clip in [0, 100]. */
    public static float progressPercent() {
        float dur = currentDuration();
        if (dur <= 0f) {
            return 0f;
        }
        // For example, 3 s into a 2 s clip gives 150, which is capped at 100.
        return Math.min(100f, currentSeconds() / dur * 100f);
    }

    /**
     * Registers the known clip names and then the generated Blockbench clips.
     */
    public static void bindAllKnown() {
        // Null definitions are ignored by register(); the generated clips supply the real ones.
        register(ANIM_ASK_START, null);
        register(ANIM_ASK_IDLE, null);
        register(ANIM_ASK_NO, null);
        register(ANIM_ASK_YES, null);
        register(ANIM_SAVE_FORM_PULL, null);
        register(ANIM_PULL_IDLE, null);
        register(ANIM_PULL_SUCCESS, null);
        register(ANIM_PULL_FAIL, null);
        // The generated clips are registered last, so they supply the definitions that the null
        // registrations above left out.
        BlockbenchAnimation.registerAll();
    }

    public static void reset() {
        // This drops every definition, so bindAllKnown() has to run again before any clip can
        // play.
        PLAYBACKS.clear();
        current = null;
    }

    /** One registered clip and its playback state. */
    private static final class Playback {
        AnimationDefinition definition;
        final AnimationState state = new AnimationState();
        float elapsedTicks;
    }

    /** Small reusable temp vector so apply() does not allocate. */
    private static final class KeyframeTemp {
        /**
         * One vector is shared by every apply() call, so calls must not overlap.
         */
        static final Vector3f VEC = new Vector3f();
    }
}
