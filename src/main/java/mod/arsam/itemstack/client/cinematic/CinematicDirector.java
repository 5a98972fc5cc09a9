package mod.arsam.itemstack.client.cinematic;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityController;
import mod.arsam.itemstack.client.vfx.RealityVfxBridge;
import mod.arsam.itemstack.network.AbilityTriggerPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side director for the Reality Breaker cinematic: runs the
 * {@link CinematicState} machine and its shot timelines, drives the camera,
 * sounds, effects, QTE and confirm GUI, and exposes accessors the renderer reads.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicDirector {

    /**
     * All run state is static, so there is one cinematic at a time and every accessor reads these
     * same fields. While active is true, beginAskSequence refuses to start another run.
     */
    private static boolean active;
    private static CinematicState state = CinematicState.IDLE;
    private static float stateSeconds;

    private static CinematicPlayerModel model;
    /** The procedural black-hole model (null until baked). */
    private static CinematicBlackHoleModel blackHoleModel;
    /** Snapshot of the Breaker stack used by the renderer. */
    private static ItemStack breakerStack;

    /** Captured at activation: world feet position + body yaw for camera anchoring. */
    private static Vec3 feetPos;
    private static float yawAtStart;
    /** Cached local player yaw/pitch at activation, used to restore on exit. */
    private static float prevYawPlayer;
    private static float prevPitchPlayer;

    /** The block being asked about. */
    private static BlockPos collapseTarget;

    /** Eased height of the core above the target block center. */
    private static double coreHeight;

    /** Cinematic timeline state. */
    private static List<CinematicShot> shots = Collections.emptyList();
    private static int shotIndex = -1;      // index of the CURRENTLY-ACTIVE shot (-1 = none)
    /**
     * Reset on every cut as well as on every state entry, because shots loop within a state.
     */
    private static float shotSeconds;       // seconds since this shot began
    private static int eventCursor;         // next event in the current shot to fire

    private CinematicDirector() {
    }
    private static final CinematicDirector INSTANCE = new CinematicDirector();
    public static CinematicDirector instance() {
        return INSTANCE;
    }

    /**
     * Begin the cinematic for an ask against {@code target}, if the local player
     * holds the Reality Breaker.
     */
    public void beginAskSequence(BlockPos target) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // A run already in progress, or no local player, makes this a no-op. Nothing is captured
        // or locked.
        if (active || player == null) {
            return;
        }
        ItemStack main = player.m_21205_();
        if (!main.m_150930_(ItemstackMod.REALITY_BREAKER.get())) {
            return;
        }
        // Clips and black-hole data are bound before the first beginState, which starts the
        // state's animation.
        CinematicAnimations.bindAllKnown();
        CinematicBlackHole.bindAllKnown();
        active = true;
        // With no target, the block at the player's position is used, so collapseTarget stays set
        // for the rest of the run.
        this.collapseTarget = target != null
                ? target.m_7949_() : BlockPos.m_274446_(player.m_20182_());
        this.breakerStack = main.m_41777_();
        this.feetPos = player.m_20182_();
        this.yawAtStart = player.m_146908_();
        // yawAtStart anchors the camera and model for the whole run and is re-applied every tick
        // by lockPlayer. prevYawPlayer and prevPitchPlayer are the values endCinematic writes
        // back.
        this.prevYawPlayer = player.m_146908_();
        this.prevPitchPlayer = player.m_146909_();

        // A bake failure does not abort the cinematic. It runs on with a null model and a null
        // black-hole model, and the accessors hand those nulls to the renderer.
        try {
            model = CinematicPlayerModel.bake();
            model.bindPlayerSkin(player);
            blackHoleModel = CinematicBlackHoleModel.bake();
            // Signal that the procedural model is ready.
            CinematicBlackHole.markModelReady();
        } catch (Exception e) {
            ItemstackMod.LOGGER.error("cinematic player model bake failed", e);
            model = null;
            blackHoleModel = null;
        }

        lockPlayer(true);
        CinematicCamera cam = CinematicCamera.instance();
        // The camera starts from the player's current eye position and view angles, so the first
        // frame matches the view the player had.
        cam.takeControl(
                player.m_20299_(1.0F), prevYawPlayer, prevPitchPlayer, 0.0F);

        // Entering the first state resets the clocks and cuts to its shot 0.
        beginState(CinematicState.USE_ITEM_ASK_START);
    }

    public boolean isActive() {
        return active;
    }

    public CinematicState state() {
        return state;
    }

    /** The cinematic player model. Null if bake failed. */
    public CinematicPlayerModel model() {
        return model;
    }

    /** The procedural cinematic black-hole model. Null if bake failed. */
    public CinematicBlackHoleModel blackHoleModel() {
        return blackHoleModel;
    }

    /** True when a non-empty Breaker stack snapshot exists. */
    public boolean hasBreakerStack() {
        return breakerStack != null && !breakerStack.m_41619_();
    }

    public ItemStack breakerStack() {
        return breakerStack;
    }

    /** Player yaw captured at activation. */
    public float modelYaw() {
        return yawAtStart;
    }

    /** The block being asked about. */
    public BlockPos collapseTarget() {
        return collapseTarget;
    }

    /** True while the HUD should be hidden. */
    public boolean hideHud() {
        return active;
    }

    /** True while normal player rendering should be suppressed. */
    public boolean lockPlayerRender() {
        return active;
    }

    /** True while the local player's own model is hidden. */
    public boolean shouldHideLocalPlayer() {
        return active;
    }

    // --- timeline ---------------------------------------------------

    private void beginState(CinematicState s) {
        // Every state entry, including re-entering the same state, restarts the state clock and
        // the shot timeline from zero.
        state = s;
        stateSeconds = 0.0F;
        shotIndex = -1;
        shotSeconds = 0.0F;
        eventCursor = 0;

        // States flagged continueAnimation keep the previous clip playing across the switch
        // instead of restarting it.
        if (!s.continueAnimation()) {
            CinematicAnimations.start(s.animation());
        }
        // Sync the procedural black hole to the new state.
        CinematicBlackHole.sync(s);

        // Camera breath strength per state: a subtle alive-idle sway in the held
        // poses, nothing in transient beats / cuts.
        boolean breath = s == CinematicState.QTE_ACTIVE
                || s == CinematicState.IN_PULL_IDLE;
        CinematicCamera.instance()
                .setBreath(breath ? 1.4F : 0.0F);

        // Start the QTE controller on entry.
        if (s == CinematicState.QTE_ACTIVE) {
            // Runs on every entry to QTE_ACTIVE, so restartSequence or restartAnimation during the
            // QTE begins a fresh round.
            CinematicQte.instance().begin();
        }

        // Start firing this state's shot timeline from shot 0.
        advanceShot(true);
    }

    /**
     * Activate the next shot in the current state's timeline, cutting camera +
     * apply its params, and reset its event/time cursors. The previous shot
     * stops emitting immediately (events past its end just don't fire).
     */
    private void advanceShot(boolean first) {
        // Re-read on each call so that a state switch picks up its own timeline. An empty timeline
        // leaves shotIndex at -1, and advance then only runs the clocks.
        shots = shotsFor(state);
        if (shots.isEmpty()) {
            shotIndex = -1;
            return;
        }
        if (first || shotIndex < 0) {
            // Example with 3 shots: the index is set to 2, then (2 + 1) % 3 = 0. Later calls from
            // the last shot wrap the same way, so a timeline loops until the state changes.
            shotIndex = shots.size() - 1;    // will +1 → 0
        }
        shotIndex = (shotIndex + 1) % shots.size();
        shotSeconds = 0.0F;
        eventCursor = 0;
        CinematicShot shot = shots.get(shotIndex);
        // Execute the framing once at the cut.
        CinematicCamera cam = CinematicCamera.instance();
        // Framing centres on the raised core whenever there is a target, otherwise on the captured
        // feet position.
        Vec3 anchor = collapseTarget != null
                ? coreWorldCenter() : feetPos;
        cam.executeShot(shot, anchor, feetPos, yawAtStart);
    }

    /** One timeline tick: advance the shot clock, fire due events, tick QTE, decide transitions. */
    private void advance(float dt) {
        // Order matters here. The clocks and events advance before the transition check, so a
        // marker due on the last tick still fires before beginState resets the cursor.
        stateSeconds += dt;
        if (shots.isEmpty() || shotIndex < 0) {
            // No shot timeline in this state (rare) — just step the state clock.
            // Transitions still resolve via isFinished() below.
            shotSeconds += dt;
        } else {
            CinematicShot shot = shots.get(shotIndex);
            shotSeconds += dt;
            // Fire any events whose time has come since the last tick.
            List<CinematicShot.Event> events = shot.events();
            // Several events can fire in one tick when they fall within the same 0.05 s step. The
            // cursor stops at the first event still in the future, so events must be listed in
            // ascending time or later ones are held back.
            while (eventCursor < events.size()
                    && shotSeconds >= events.get(eventCursor).time()) {
                fireMarker(events.get(eventCursor).marker());
                eventCursor++;
            }
            // Cut to the next shot, wrapping around after the last one.
            if (shotSeconds >= shot.duration()) {
                advanceShot(false);
            }
        }

        // A finished state calls beginState, which cuts to the new state's shot 0 on this same
        // tick.
        switch (state) {
            case USE_ITEM_ASK_START -> {
                if (stateFinished()) {
                    beginState(CinematicState.ESTABLISHING);
                }
            }
            case ESTABLISHING -> {
                // Hold the establishing shot until its timeline (or, if the
                // model has no usable timeline, its looped clip) finishes, THEN
                // open the confirm screen.
                if (stateFinished()) {
                    // The state is switched before the screen opens, so inConfirmState is already
                    // true when the confirm GUI appears.
                    beginState(CinematicState.CONFIRMATION);
                    openConfirmGui();
                }
            }
            case USE_ITEM_ASK_YES -> {
                if (stateFinished()) {
                    beginState(CinematicState.SAVE_FORM_PULL);
                }
            }
            case USE_ITEM_ASK_NO -> {
                if (stateFinished()) {
                    // NO ends the run. END_CUTSCENE also makes endCinematic close the confirm
                    // screen.
                    endCinematic(CinematicState.END_CUTSCENE);
                }
            }
            case SAVE_FORM_PULL -> {
                if (stateFinished()) {
                    beginState(CinematicState.PULL_STRUGGLE);
                }
            }
            case PULL_STRUGGLE -> {
                if (stateFinished()) {
                    beginState(CinematicState.IN_PULL_IDLE);
                }
            }
            case IN_PULL_IDLE -> {
                if (stateFinished()) {
                    beginState(CinematicState.QTE_ACTIVE);
                }
            }
            // QTE_ACTIVE never ends on its timeline. Only a WON or LOST result moves it on, and
            // until then its shots keep looping.
            case QTE_ACTIVE -> qteTick(dt);
            case SAVE_FORM_PULL_SUCCESS -> {
                if (stateFinished()) {
                    // The collapse is triggered before the QTE is ended and the camera is
                    // released.
                    fireCollapseNow();
                    CinematicQte.instance().end();
                    endCinematic(CinematicState.NORMAL_GAMEPLAY);
                }
            }
            case SAVE_FORM_PULL_FAIL -> {
                if (stateFinished()) {
                    requestPlayerDeath();
                    CinematicQte.instance().end();
                    endCinematic(CinematicState.PLAYER_DEATH);
                }
            }
            // CONFIRMATION and USE_ITEM_ASK_IDLE have no automatic exit. Only onConfirmed or
            // cancel leaves them.
            default -> { }
        }
    }

    /**
     * A state ends either when the whole timeline has run (states driven by a
     * shot timeline) OR — as a fallback for animations still relying on the
     * legacy looped clip — when the Blockbench clip finishes.
     */
    private boolean stateFinished() {
        // Time decides only when a shot is active. A state with no shots falls back to the
        // animation clip.
        if (!shots.isEmpty() && shotIndex >= 0) {
            List<CinematicShot> s = shotsFor(state);
            float total = CinematicTimeline.totalDuration(s);
            // A timeline with no length can never finish by time, so the clip decides.
            if (total <= 0.0F) {
                return CinematicAnimations.isFinished();
            }
            return switch (state) {
                // These states end only once the full shot timeline has run.
                case ESTABLISHING, PULL_STRUGGLE, IN_PULL_IDLE, QTE_ACTIVE -> stateSeconds >= total;
                // Other states end at whichever comes first: the timeline length or the end of the
                // clip. Example: a 3.5 s timeline at 0.05 s per tick ends after about 70 ticks, or
                // sooner if the clip stops.
                default -> stateSeconds >= total || CinematicAnimations.isFinished();
            };
        }
        return CinematicAnimations.isFinished();
    }

    /** The shot timeline for a state (empty if it has none). */
    private static List<CinematicShot> shotsFor(CinematicState s) {
        return switch (s) {
            case USE_ITEM_ASK_START -> CinematicTimeline.askStart();
            case ESTABLISHING -> CinematicTimeline.establishing();
            case USE_ITEM_ASK_YES -> CinematicTimeline.askYes();
            // The confirm and NO states reuse the establishing timeline, so the framing stays on
            // the same shots.
            case CONFIRMATION, USE_ITEM_ASK_IDLE -> CinematicTimeline.establishing();
            case USE_ITEM_ASK_NO -> CinematicTimeline.establishing();
            case SAVE_FORM_PULL -> CinematicTimeline.saveFormPull();
            case PULL_STRUGGLE -> CinematicTimeline.pullStruggle();
            case IN_PULL_IDLE -> CinematicTimeline.inPullIdle();
            case QTE_ACTIVE -> CinematicTimeline.pullIdle();
            case SAVE_FORM_PULL_SUCCESS -> CinematicTimeline.success();
            case SAVE_FORM_PULL_FAIL -> CinematicTimeline.fail();
            default -> Collections.emptyList();
        };
    }

    /**
     * Plays the sounds and effects for a cinematic marker, placed at the target
     * block center (or the player's feet when there is no target).
     */
    private void fireMarker(CinematicMarker marker) {
        // Null and NONE markers fire nothing, not even the bridge effects.
        if (marker == null || marker == CinematicMarker.NONE) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Sounds need both the local player and the level. Without either, the whole marker is
        // dropped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // Sounds play at the target block center, raised one or two blocks. Particles and
        // shockwaves use coreWorldCenter, so they follow the rising core.
        Vec3 at = collapseTarget != null
                ? Vec3.m_82512_(collapseTarget) : feetPos;
        // Every volume below is scaled by v.
        float v = 1.0F;   // master volume
        float p = 0.7F;
        CinematicVfx vfx = CinematicVfx.instance();
        CinematicCamera cam = CinematicCamera.instance();
        CinematicScreenFx sfx = CinematicScreenFx.instance();

        // Mod effects for this marker, alongside the sounds and effects below.
        RealityVfxBridge.onCinematicMarker(marker);

        // Markers without a case below still reach RealityVfxBridge above.
        switch (marker) {
            case APPROACH_CALM -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11738_, SoundSource.PLAYERS, 0.5F * v, 0.7F, false);
                vfx.setAnchor(coreWorldCenter());
                sfx.setGrain(0.15F);
                cam.beatShake(0.5F, 0.6F);
            }
            case ESCALATE_1 -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12376_, SoundSource.PLAYERS, 0.55F * v, 0.5F, false);
                vfx.moteBurst(coreWorldCenter(), 16);
                sfx.setGrain(0.20F);
                cam.beatShake(0.7F, 0.45F);
            }
            case ESCALATE_2 -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.8F * v, 0.55F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11936_, SoundSource.PLAYERS, 0.6F * v, 0.35F, false);
                vfx.moteBurst(coreWorldCenter(), 26);
                vfx.shockwave(coreWorldCenter(), 3.2F);
                sfx.setGrain(0.35F);
                cam.beatShake(1.2F, 0.50F);
            }
            case ESCALATE_3 -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F * v, 0.8F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8F * v, 0.6F, false);
                vfx.moteBurst(coreWorldCenter(), 34);
                vfx.shockwave(coreWorldCenter(), 4.2F);
                sfx.setGrain(0.55F);
                cam.beatShake(1.8F, 0.60F);
            }
            case PUSH_BACK -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F * v, 0.9F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_11700_, SoundSource.PLAYERS, 0.6F * v, 0.3F, false);
                vfx.shockwave(coreWorldCenter(), 4.5F);
                cam.beatShake(1.5F, 0.50F);
            }
            case BLOCK_RESIST -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11700_, SoundSource.PLAYERS, 0.7F * v, 0.4F, false);
                sfx.setGrain(0.35F);
            }
            case IMPACT -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7F * v, 0.75F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12410_, SoundSource.PLAYERS, 0.7F * v, 0.5F, false);
                vfx.burstSparks(at, 22, 0.9F, 0.9F, 1.0F);
                sfx.setGrain(0.22F);
                cam.beatShake(1.4F, 0.4F);
            }
            case STRUGGLE -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12376_, SoundSource.PLAYERS, 0.7F * v, 0.5F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.8F * v, 0.6F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_11936_, SoundSource.PLAYERS, 0.6F * v, 0.4F, false);
                vfx.moteBurst(coreWorldCenter(), 10);
                cam.beatShake(1.1F, 0.50F);
            }
            case RISE -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_12376_, SoundSource.PLAYERS, 0.8F * v, 0.35F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.9F * v, 0.75F, false);
                vfx.setAnchor(coreWorldCenter());
                vfx.burstSparks(coreWorldCenter(), 14, 0.6F, 0.85F, 1.0F);
                vfx.shockwave(coreWorldCenter(), 3.0F);
                cam.beatShake(1.2F, 0.45F);
            }
            case CORE_IGNITE -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_11859_, SoundSource.PLAYERS, 0.7F * v, 1.5F, false);
                vfx.setAnchor(coreWorldCenter());
                vfx.ignite();
                vfx.moteBurst(coreWorldCenter(), 26);
                sfx.setGrain(0.12F);
            }
            case PULL_START -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12376_, SoundSource.PLAYERS, 0.9F * v, 0.55F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F * v, 1.35F, false);
                vfx.setAnchor(coreWorldCenter());
                vfx.moteBurst(coreWorldCenter(), 18);
                cam.beatShake(1.0F, 0.40F);
            }
            case PLAYER_TURN -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12376_, SoundSource.PLAYERS, 0.8F * v, 0.3F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7F * v, 1.6F, false);
                vfx.moteBurst(coreWorldCenter(), 14);
                sfx.setGrain(0.42F);
                cam.beatShake(2.0F, 0.60F);
            }
            case GRAB -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12019_, SoundSource.PLAYERS, 0.7F * v, 0.5F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 0.5F * v, 1.4F, false);
                vfx.burstSparks(coreWorldCenter(), 20, 0.9F, 0.95F, 1.0F);
                cam.beatShake(1.0F, 0.30F);
            }
            case REALITY_BREAK_START -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11860_, SoundSource.PLAYERS, 1.0F * v, 0.5F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F * v, 0.5F, false);
                vfx.moteBurst(coreWorldCenter(), 40);
                sfx.flash(0.30F, 0.20F, 0.40F, 1.0F, 0.5F);
                sfx.setGrain(0.6F);
                cam.beatShake(2.0F, 0.6F);
            }
            case FINAL_STRIKE -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F * v, 0.6F, false);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_12558_, SoundSource.PLAYERS, 0.9F * v, 0.4F, false);
                vfx.shockwave(coreWorldCenter(), 5.0F);
                vfx.burstSparks(coreWorldCenter(), 60, 1.0F, 1.0F, 1.0F);
                vfx.moteBurst(coreWorldCenter(), 30);
                sfx.flash(0.85F, 0.85F, 0.95F, 1.0F, 0.6F);
                sfx.setGrain(0.0F);
                cam.beatShake(3.5F, 0.9F);
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 2, at.f_82481_,
                        SoundEvents.f_11700_, SoundSource.PLAYERS, 0.9F * v, 0.25F, false);
            }
            case AFTEREFFECT -> {
                mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                        SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F * v, 0.5F, false);
                vfx.moteBurst(coreWorldCenter(), 18);
            }
            default -> { }
        }
    }

    /**
     * QTE progression: reads the result of
     * {@link CinematicQte} and hands off to
     * the win / fail aftermath states.
     */
    private void qteTick(float dt) {
        // The QTE controller was begin()-ed on state entry and tick()-ed in
        // tickSim(). Here we just read its result and transition out.
        CinematicQte qte = CinematicQte.instance();
        // Any result other than WON or LOST leaves the state unchanged, so the QTE keeps running.
        switch (qte.result()) {
            case WON -> beginState(CinematicState.SAVE_FORM_PULL_SUCCESS);
            case LOST -> beginState(CinematicState.SAVE_FORM_PULL_FAIL);
            default -> { }
        }
    }

    // --- inputs -----------------------------------------------------

    public void onConfirmed(boolean yes) {
        if (!active) {
            return;
        }
        // Answers that arrive outside the confirm states, such as a second click after YES, are
        // ignored.
        if (state != CinematicState.USE_ITEM_ASK_IDLE && state != CinematicState.CONFIRMATION) {
            return;
        }
        beginState(yes ? CinematicState.USE_ITEM_ASK_YES : CinematicState.USE_ITEM_ASK_NO);
    }

    public void cancel() {
        endCinematic(CinematicState.END_CUTSCENE);
    }

    /** True while the YES/NO confirm GUI should be open (during the still ask). */
    public boolean inConfirmState() {
        return state == CinematicState.USE_ITEM_ASK_IDLE
                || state == CinematicState.CONFIRMATION;
    }

    /** True while the QTE controller is ticked (QTE and its surrounding states). */
    public boolean inQte() {
        // The aftermath states are included so CinematicQte keeps ticking until end() is called.
        // Input is accepted only in QTE_ACTIVE.
        return active
                && (state == CinematicState.IN_PULL_IDLE
                || state == CinematicState.QTE_ACTIVE
                || state == CinematicState.SAVE_FORM_PULL_SUCCESS
                || state == CinematicState.SAVE_FORM_PULL_FAIL);
    }

    /** True only while QTE input is accepted. */
    public boolean qteInputActive() {
        return active && state == CinematicState.QTE_ACTIVE;
    }

    // --- tick -------------------------------------------------------

    public void tick() {
        if (!active) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) {
            return;
        }
        // Re-applied every tick, paused or not, so the player cannot move or turn while the
        // cinematic holds the camera.
        lockPlayer(true);
        if (paused) {
            if (stepRequested) {
                // The flag is consumed here, so each stepTick call advances exactly one tick.
                stepRequested = false;
                tickSim(DT);     // one-shot step
            }
            return;
        }
        tickSim(DT);
    }

    /** Fixed-step simulation DT — 20 Hz (seconds per {@link #tick}). */
    private static final float DT = 1.0F / 20.0F;

    /** One simulation tick — everything that must freeze along with pause. */
    private void tickSim(float dt) {
        // Animations and the black hole advance in ticks (1 per call). Everything else advances in
        // seconds (dt = 0.05).
        CinematicAnimations.tick(1.0F);
        CinematicBlackHole.tick(1.0F);
        advance(dt);
        // Core height is updated after any state transition and then pushed to the VFX anchor, so
        // effects follow the core on the same tick.
        updateCoreHeight(dt);
        CinematicVfx.instance().setAnchor(coreWorldCenter());
        CinematicVfx.instance().advance(dt);
        CinematicScreenFx.instance().advance(dt);
        if (inQte()) {
            CinematicQte.instance().tick();
        }
    }

    /**
     * Eases the core's rise height (world Y above the target-block center) toward
     * the current state's value.
     */
    private void updateCoreHeight(float dt) {
        double target = 0.0;
        switch (state) {
            case SAVE_FORM_PULL -> target = CinematicBlackHole.coreRise();
            case PULL_STRUGGLE,
                    IN_PULL_IDLE, QTE_ACTIVE, SAVE_FORM_PULL_SUCCESS ->
                    target = 2.5625;
            case SAVE_FORM_PULL_FAIL -> target = 2.0;
            default -> target = 0.0;
        }
        // This is an exponential ease: each tick closes 15% of the gap (0.05 × 3). From 0 toward
        // 2.5625, the first tick gives about 0.384 and the second about 0.711. The factor is
        // capped at 1, so a large dt lands on the target instead of overshooting.
        coreHeight += (target - coreHeight) * Math.min(1.0, dt * 3.0);
    }

    /** World center of the collapse target, including the cinematic core-height offset. */
    public Vec3 coreWorldCenter() {
        // Without a target, this returns the feet position with no height offset.
        if (collapseTarget == null) {
            return feetPos;
        }
        return Vec3.m_82512_(collapseTarget).m_82520_(0.0, coreHeight, 0.0);
    }

    /** Fire the real collapse at the success cut. */
    private void fireCollapseNow() {
        if (collapseTarget == null) {
            return;
        }
        AbilityController.triggerCollapseAt(collapseTarget);
    }

    /** Fail aftermath: ask the server to kill the player. */
    private void requestPlayerDeath() {
        // The client only asks; the kill itself happens on the server.
        ItemstackMod.PACKET_HANDLER.sendToServer(
                new AbilityTriggerPacket("REALITY_COLLAPSE_QTE_KILL"));
    }

    private void lockPlayer(boolean lock) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) {
            return;
        }
        if (lock) {
            // Kill horizontal and upward motion; keep any downward fall velocity.
            p.m_20334_(0.0, Math.min(0.0, p.m_20184_().f_82480_), 0.0);
            p.f_20902_ = 0.0F;
            p.f_20900_ = 0.0F;
            p.m_6862_(false);
            p.m_20260_(false);
            p.m_6858_(false);
            // All yaw fields are set to yawAtStart, so none of them drifts from the value modelYaw
            // reports.
            p.m_146922_(yawAtStart);
            p.m_146926_(prevPitchPlayer);
            p.f_20885_ = yawAtStart;
            p.m_5616_(yawAtStart);
            p.m_5618_(yawAtStart);
        }
    }

    // --- debug controls ---------------------------------------------

    private static boolean debugOverlay;
    private static boolean paused;
    private static boolean stepRequested;
    private static boolean coreTest;
    private static boolean targetMarker;

    public boolean debugOverlay() {
        // The overlay shows only during a run, whatever the toggle says.
        return active && debugOverlay;
    }

    public boolean paused() {
        return paused;
    }

    public void toggleDebugOverlay() {
        debugOverlay = !debugOverlay;
    }

    public void togglePause() {
        paused = !paused;
        if (paused) {
            // A leftover step request is cleared so that pausing does not immediately advance a
            // tick.
            stepRequested = false;
        }
    }

    /** While paused, advance exactly one sim tick (the "next frame" button). */
    public void stepTick() {
        if (!paused) {
            // Stepping while running pauses first, so the requested step is the only tick that
            // runs.
            togglePause();
        }
        stepRequested = true;
    }

    /** Restart the current shot from its beginning. */
    public void restartShot() {
        if (!active || shots.isEmpty()) {
            return;
        }
        // Step back one index, then advanceShot moves forward again, landing on the same shot with
        // its clock and events reset. Example with 3 shots: index 2 → (2 + 2) % 3 = 1 → 2. An
        // index of -1 is treated as 0 → 2 → wraps to 0.
        shotIndex = Math.max(0, shotIndex);
        shotIndex = (shotIndex + shots.size() - 1) % shots.size();
        advanceShot(false);
    }

    /** Restart the whole sequence from the ask start. */
    public void restartSequence() {
        if (!active) {
            return;
        }
        // Restarts the state machine only. The captured positions, the target and coreHeight are
        // kept.
        beginState(CinematicState.USE_ITEM_ASK_START);
    }

    /** Restart only the current state's animation. */
    public void restartAnimation() {
        if (!active) {
            return;
        }
        CinematicAnimations.start(state.animation());
        CinematicBlackHole.sync(state);
        stateSeconds = 0.0F;
        beginState(state);
    }

    public int shotNumber() {
        // Numbering is 1-based for display; 0 means no active shot.
        return shotIndex >= 0 ? shotIndex + 1 : 0;
    }

    public int shotCount() {
        return shots.size();
    }

    public String shotName() {
        return shotIndex >= 0 && shotIndex < shots.size() ? shots.get(shotIndex).name() : "-";
    }

    public float shotSeconds() {
        return shotSeconds;
    }

    public float shotDurationDebug() {
        return !shots.isEmpty() && shotIndex >= 0 && shotIndex < shots.size()
                ? shots.get(shotIndex).duration() : 0.0F;
    }

    public float stateSecondsDebug() {
        return stateSeconds;
    }

    /** Next timeline event text, e.g. {@code PUSH_BACK @ 0.60s}. */
    public String nextEvent() {
        if (shots.isEmpty() || shotIndex < 0 || shotIndex >= shots.size()
                || eventCursor >= shots.get(shotIndex).events().size()) {
            return "-";
        }
        CinematicShot.Event e =
                shots.get(shotIndex).events().get(eventCursor);
        // Locale.ROOT keeps '.' as the decimal separator whatever the user's locale.
        return String.format(Locale.ROOT, "%s @ %.2fs", e.marker(), e.time());
    }

    public boolean coreTest() {
        return coreTest;
    }

    public boolean targetMarker() {
        return targetMarker;
    }

    public void toggleCoreTest() {
        coreTest = !coreTest;
    }

    public void toggleTargetMarker() {
        targetMarker = !targetMarker;
    }

    public Vec3 cameraPos() {
        return CinematicCamera.instance().position();
    }

    public Vec3 cameraTarget() {
        return CinematicCamera.instance().lookTargetWorld();
    }

    public float cameraFov() {
        return CinematicCamera.instance().fov();
    }

    public double coreHeightDebug() {
        return coreHeight;
    }

    public boolean coreVisibleDebug() {
        if (collapseTarget == null || blackHoleModel == null) {
            return false;
        }
        return coreTest || CinematicBlackHole.playing();
    }

    private void endCinematic(CinematicState finalState) {
        CinematicAnimations.stop();
        CinematicBlackHole.stop();
        CinematicVfx.instance().reset();
        CinematicScreenFx.instance().reset();
        // Once active is false, tick does nothing and the hide and lock accessors return false.
        active = false;
        // state keeps the final value so that state() can report how the run ended.
        state = finalState;
        stateSeconds = 0.0F;
        // Clearing shots makes the debug accessors report no shot.
        shots = Collections.emptyList();
        shotIndex = -1;
        lockPlayer(false);
        CinematicCamera cam = CinematicCamera.instance();
        cam.release();
        // Restores the view angles captured at activation. This is skipped if the player is gone.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_146922_(prevYawPlayer);
            Minecraft.m_91087_().f_91074_.m_146926_(prevPitchPlayer);
        }
        // On cancel or NO, close any open screen (such as the confirm GUI).
        if (finalState == CinematicState.END_CUTSCENE && Minecraft.m_91087_().f_91080_ != null) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    private void openConfirmGui() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        mc.m_91152_(new CinematicConfirmScreen());
    }
}
