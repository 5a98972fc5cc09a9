package mod.arsam.itemstack.client.cinematic;

import java.util.HashMap;
import java.util.Map;

import mod.arsam.itemstack.client.cinematic.generated.GlathiBlockAnimation;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AnimationState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * Playback of the black-hole animation clips used during the Pull stages of the
 * cinematic, selected from the current {@link CinematicState}.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicBlackHole {

    public static final String ANIM_PULL_GLITH = "glith_start";
    public static final String ANIM_PULL_BIG_HOLE = "big_black_hole";
    public static final String ANIM_PULL_END = "blackhole_end";

    private static final Map<String, Playback> PLAYBACKS = new HashMap<>();
    /**
     * As in CinematicAnimations, this can name a clip with no registration, and tick and apply
     * then do nothing.
     */
    private static String current = null;

    /** Set through {@link #markModelReady()}. */
    private static boolean modelReady = false;

    private CinematicBlackHole() {
    }

    public static void register(String name, AnimationDefinition definition) {
        if (name == null || definition == null) {
            return;
        }
        PLAYBACKS.computeIfAbsent(name, k -> new Playback()).definition = definition;
    }

    /** State -> animation name, or null if this state is not black-hole-driven. */
    private static String nameForState(CinematicState s) {
        // A null state throws from the switch, so s must not be null.
        switch (s) {
            case SAVE_FORM_PULL:
                return ANIM_PULL_GLITH;
            case PULL_STRUGGLE:
            case IN_PULL_IDLE:
            case QTE_ACTIVE:
                return ANIM_PULL_BIG_HOLE;
            case SAVE_FORM_PULL_SUCCESS:
            case SAVE_FORM_PULL_FAIL:
                return ANIM_PULL_END;
            default:
                return null;
        }
    }

    /**
     * Sync the active black-hole clip to the given cinematic state. States without a
     * clip stop playback. If the state continues its animation and the same clip is
     * already running, it keeps playing; otherwise the clip restarts.
     */
    public static void sync(CinematicState s) {
        String name = nameForState(s);
        if (name == null) {
            stop();
            return;
        }
        // The clip is kept only when the state continues its animation, maps to the same clip and
        // that clip's state still reports it running. For example, PULL_STRUGGLE followed by
        // QTE_ACTIVE can keep big_black_hole going.
        if (s.continueAnimation() && name.equals(current)) {
            Playback p = PLAYBACKS.get(current);
            if (p != null && p.state.m_216984_()) {
                return; // already running; keep it going
            }
        }
        // Every other case restarts from zero, including the same clip in a state that does not
        // continue it.
        start(name);
    }

    public static void start(String name) {
        stop();
        current = name;
        Playback p = PLAYBACKS.get(name);
        if (p != null) {
            p.state.m_216977_(0);
            p.elapsedTicks = 0f;
        }
    }

    public static void stop() {
        Playback p = PLAYBACKS.get(current);
        if (p != null) {
            p.state.m_216973_();
        }
        current = null;
    }

    public static String currentName() {
        return current;
    }

    public static float currentSeconds() {
        if (current == null) {
            return 0f;
        }
        Playback p = PLAYBACKS.get(current);
        return p == null ? 0f : p.elapsedTicks / 20f;
    }

    /**
     * Rise of the core during {@code glith_start}: 0 until 0.833s, then a smoothstep
     * up to 2.5625 by 1.0s, held afterwards. 0 for every other clip.
     */
    public static float coreRise() {
        if (current == null || !current.equals(CinematicBlackHole.ANIM_PULL_GLITH)) {
            return 0f;
        }
        float secs = currentSeconds();
        // The first 0.833 s of glith_start leaves the core at 0.
        if (secs <= 0.833f) {
            return 0f;
        }
        // The span of 0.167 s ends the rise at 1.0 s. Halfway, at about 0.9165 s, t is 0.5, the
        // smoothstep gives 0.5 and the rise is 1.28125.
        float t = Mth.m_14036_((secs - 0.833f) / 0.167f, 0f, 1f);
        return (float) (2.5625 * (t * t * (3f - 2f * t)));
    }

    /** Advance the active clip by the render tick's fractional ageInTicks. */
    public static void tick(float ticksOfAge) {
        if (current == null) {
            return;
        }
        Playback p = PLAYBACKS.get(current);
        if (p == null) {
            return;
        }
        p.elapsedTicks += ticksOfAge;
    }

    /** Apply the active clip to the given model, clamping the time to the clip's length. */
    public static void apply(HierarchicalModel<?> model) {
        if (current == null || model == null) {
            return;
        }
        Playback p = PLAYBACKS.get(current);
        if (p == null || p.definition == null) {
            return;
        }
        float secs = p.elapsedTicks / 20f;
        float clamped = Math.min(secs, p.definition.f_232255_());
        KeyframeAnimations.m_232319_(model, p.definition, (long) (clamped * 1000f), 1.0f, VEC);
    }

    public static boolean playing() {
        return current != null && PLAYBACKS.containsKey(current);
    }

    public static void bindAllKnown() {
        register(ANIM_PULL_GLITH, null);
        register(ANIM_PULL_BIG_HOLE, null);
        register(ANIM_PULL_END, null);
        GlathiBlockAnimation.registerAll();
    }

    public static void reset() {
        PLAYBACKS.clear();
        current = null;
    }

    /**
     * Nothing here clears this flag; reset() leaves it true.
     */
    public static void markModelReady() {
        modelReady = true;
    }

    public static boolean modelReady() {
        return modelReady;
    }

    private static final class Playback {
        AnimationDefinition definition;
        final AnimationState state = new AnimationState();
        float elapsedTicks;
    }

    /**
     * One vector is shared by every apply() call, so calls must not overlap.
     */
    private static final Vector3f VEC = new Vector3f();
}
