/*
 * Runs a timed button-mash challenge as one client-side instance. begin reads the press target and
 * time limit from config and resets all state; registerPress accepts presses that respect a
 * minimum gap and grades them into combo tiers; tick counts each call as 0.05 s, drains effect
 * levels, removes progress after an idle delay and sets LOST when time runs out. Progress (presses
 * over required presses) picks one of four stages, whose tables shorten the minimum gap and idle
 * delay and raise the decay rate as progress grows. After a win or loss, tick only fades the
 * effects and advances successT or failT; end sets the result back to NONE. Sounds and VFX events
 * fire on start, on each accepted press, at progress thresholds, and on win and loss.
 */
package mod.arsam.itemstack.client.cinematic;

import java.util.Locale;

import mod.arsam.itemstack.client.vfx.RealityVfx;
import mod.arsam.itemstack.client.vfx.VfxEvent;
import mod.arsam.itemstack.config.Config;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * REALITY BREAK — "Fight the Core" QTE.
 *
 * 4 stages, each with a tighter input gate and faster decay. Progress decays if the
 * player stops pressing (hold-decay). Fast presses build a combo.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicQte {

    public enum Result { NONE, RUNNING, WON, LOST }

    public static final int STAGES = 4;
    /**
     * Lower progress bound of each stage; stage i runs from STAGE_FRAC[i] up to the next entry, or
     * to 1 for the last stage.
     */
    public static final float[] STAGE_FRAC = {0.00f, 0.25f, 0.50f, 0.75f};
    /**
     * Minimum seconds between accepted presses in each stage; presses that come sooner are
     * rejected.
     */
    private static final float[] PRESS_INTERVAL_S = {0.060f, 0.050f, 0.045f, 0.040f};
    /**
     * Seconds without an accepted press before progress starts to drain, per stage.
     */
    private static final float[] DECAY_DELAY_S = {0.80f, 0.60f, 0.50f, 0.40f};
    /**
     * Presses drained per second, applied as rate times 0.05 on each tick, e.g. stage 0 loses 0.11
     * press per tick.
     */
    private static final float[] DECAY_PER_SEC = {2.2f, 3.0f, 4.0f, 5.5f};
    /**
     * Press gaps up to these values score combo 0.6, and gaps up to the VERY_FAST values score 1;
     * slower presses score 0.25.
     */
    private static final float[] FAST_INTERVAL_S = {0.28f, 0.25f, 0.22f, 0.20f};
    private static final float[] VERY_FAST_INTERVAL_S = {0.16f, 0.14f, 0.12f, 0.11f};

    private final Minecraft mc;
    private Result result = Result.NONE;
    /**
     * presses is a float because decay removes fractional amounts; begin keeps requiredPresses at
     * 1 or more.
     */
    private int requiredPresses; private float presses;
    private float timeLeft, totalTime;
    private int comboCount;

    /**
     * Effect levels set to 1 (shake to 0.25 to 1) by a press and reduced on every tick; showT
     * rises from 0 to 1 as the challenge appears.
     */
    private float pulse, flash, shake, fade, showT, keyPress, ripple;
    /**
     * Measured in seconds since startMillis, on the same clock as now().
     */
    private float lastPressAt;
    private long startMillis;
    private float lastInterval = 1f;
    private float combo;

    /**
     * -1 means no win or loss yet; each is set to 0 when the result is decided and then grows by
     * 0.05 per tick.
     */
    private float successT = -1f;
    private float failT = -1f;
    /**
     * Latches that keep the warning and buildup sounds from repeating on every tick.
     */
    private boolean warnPlayed, builtPlayed;

    private CinematicQte(Minecraft mc) { this.mc = mc; }

    private static final CinematicQte INSTANCE = new CinematicQte(Minecraft.m_91087_());

    public static CinematicQte instance() { return INSTANCE; }

    // ── API ──

    public void begin() {
        // Config values are clamped, so 0 presses becomes 1 and a time under 1 second becomes 1
        // second.
        requiredPresses = Math.max(1, Config.QTE_PRESSES_REQUIRED.get());
        totalTime = Math.max(1f, Config.QTE_TIME_SECONDS.get());
        timeLeft = totalTime;
        presses = 0;
        comboCount = 0;
        shake = flash = pulse = 0;
        fade = 1f; showT = 0;
        keyPress = ripple = combo = 0;
        lastInterval = 1f;
        // Negative infinity makes the first press pass any interval gate and score the slow combo
        // tier of 0.25.
        lastPressAt = Float.NEGATIVE_INFINITY;
        startMillis = Util.m_137550_();
        failT = successT = -1f;
        builtPlayed = warnPlayed = false;
        result = Result.RUNNING;
        playStartSound();
        // Progress is 0 here, below 0.2, so the warning sound plays at the start.
        soundTick();
    }

    public int stage() {
        // Scans from the highest bound down, e.g. progress 0.6 returns stage 2.
        float p = progress();
        for (int i = STAGE_FRAC.length - 1; i >= 0; i--) {
            if (p >= STAGE_FRAC[i]) return i;
        }
        return 0;
    }

    public float stageLocal() {
        int s = stage();
        float lo = STAGE_FRAC[s];
        float hi = (s + 1 < STAGES) ? STAGE_FRAC[s + 1] : 1f;
        // Position inside the current stage, e.g. progress 0.6 in stage 2 gives (0.6 − 0.5) / 0.25
        // = 0.4.
        return progress() <= lo ? 0f : (progress() - lo) / (hi - lo);
    }

    /**
     * nowSeconds must be on the same clock as now(), since tick and pressure compare now() against
     * lastPressAt. Rejected presses return false and leave lastPressAt unchanged.
     */
    public boolean registerPress(float nowSeconds) {
        if (result != Result.RUNNING) return false;
        int s = stage();
        float sinceLast = nowSeconds - lastPressAt;
        if (sinceLast < PRESS_INTERVAL_S[s]) return false;
        lastInterval = sinceLast;
        lastPressAt = nowSeconds;
        // E.g. in stage 0, a 0.2 s gap is above 0.16 but within 0.28, so it scores 0.6.
        combo = sinceLast <= VERY_FAST_INTERVAL_S[s] ? 1f
            : sinceLast <= FAST_INTERVAL_S[s] ? 0.6f
            : 0.25f;
        comboCount++;
        presses = Math.min(requiredPresses, presses + 1);
        pulse = 1f;
        flash = 1f;
        // Taking the maximum keeps a weak press from cutting short a stronger shake already
        // running.
        shake = Math.max(shake, 0.25f + 0.75f * combo);
        keyPress = 1f;
        ripple = 1f;
        RealityVfx.instance().event(VfxEvent.SHOCK, 0.15f + 0.35f * combo);
        RealityVfx.instance().event(VfxEvent.RESIDUAL, 0.25f * combo);
        playImpactSound(combo);
        // The press that reaches the target wins at once, before any time check.
        if (presses >= requiredPresses) {
            result = Result.WON;
            successT = 0f;
            playSuccessSound();
            RealityVfx.instance().event(VfxEvent.IMPACT, 1f);
        }
        return true;
    }

    public void tick() {
        if (result == Result.WON || result == Result.LOST) {
            pulse = Math.max(0, pulse - 0.06f);
            flash = Math.max(0, flash - 0.05f);
            shake = Math.max(0, shake - 0.04f);
            keyPress = Math.max(0, keyPress - 0.1f);
            ripple = Math.max(0, ripple - 0.08f);
            if (result == Result.WON && successT >= 0) successT += 0.05f;
            if (result == Result.LOST && failT >= 0) failT += 0.05f;
            // After a win, fade stays 1 until successT reaches 1.2 (24 ticks), then falls to 0
            // over the next 0.5 (10 ticks); after a loss it drops 0.06 per tick.
            fade = result == Result.WON
                ? Math.max(0, successT >= 1.2f ? 1f - (successT - 1.2f) / 0.5f : 1f)
                : Math.max(0, fade - 0.06f);
            return;
        }
        if (result != Result.RUNNING) return;
        // 0.11111112 is one ninth, so the entry animation completes in 9 ticks.
        showT = Math.min(1f, showT + 0.11111112f);
        timeLeft -= 0.05f;
        pulse = Math.max(0, pulse - 0.07f);
        flash = Math.max(0, flash - 0.05f);
        shake = Math.max(0, shake - 0.06f);
        keyPress = Math.max(0, keyPress - 0.12f);
        ripple = Math.max(0, ripple - 0.08f);
        // Hold-decay: after a stage-dependent delay without presses, progress drops.
        int s = stage();
        float delay = DECAY_DELAY_S[s];
        float rate = DECAY_PER_SEC[s];
        // Idle time is measured on the wall clock but removed per tick; e.g. in stage 3, after 0.4
        // s idle, each tick removes 0.275 presses. Draining can drop the stage, which then
        // lengthens the delay and slows the rate.
        if (now() - lastPressAt > delay && presses > 0) {
            presses = Math.max(0, presses - rate * 0.05f);
        }
        soundTick();
        if (timeLeft <= 0f) {
            timeLeft = 0f;
            result = Result.LOST;
            failT = 0f;
            playFailSound();
            RealityVfx.instance().event(VfxEvent.DISTORT, 1f);
        }
    }

    private void soundTick() {
        if (result != Result.RUNNING) return;
        float p = progress();
        // The warning re-arms once progress reaches 0.2, but the buildup sound re-arms only after
        // progress falls below 0.5, so decay hovering near 0.75 does not repeat it.
        if (p < 0.20f && !warnPlayed) { warnPlayed = true; play(WarnSound); } else if (p >= 0.20f) warnPlayed = false;
        if (p >= 0.75f && !builtPlayed) { builtPlayed = true; play(BuildupSound); } else if (p < 0.50f) builtPlayed = false;
    }

    public void end() { result = Result.NONE; fade = 0f; }

    // ── Sounds ──
    private static final int StartSound = 0;
    private static final int PressSound = 1;
    private static final int ComboSound = 2;
    private static final int FastComboSound = 3;
    private static final int WarnSound = 4;
    private static final int BuildupSound = 5;
    private static final int SuccessSound = 6;
    private static final int FailSound = 7;

    /**
     * Sounds are played at the local player's position one block up, and nothing plays without a
     * player and world.
     */
    private void play(int kind) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        double x = mc.f_91074_.m_20185_(), y = mc.f_91074_.m_20186_() + 1, z = mc.f_91074_.m_20189_();
        switch (kind) {
            case StartSound -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12214_.get(), SoundSource.PLAYERS, 0.4f, 0.55f, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11689_.get(), SoundSource.PLAYERS, 0.3f, 0.5f, false);
            }
            case PressSound -> mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12170_.get(),
                SoundSource.PLAYERS, 0.5f, 0.9f + combo * 0.7f, false);
            case ComboSound -> mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12216_.get(),
                SoundSource.PLAYERS, 0.5f, 1.1f + combo, false);
            case FastComboSound -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.3f, 0.5f + combo * 0.8f, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 0.4f, 1.4f + combo, false);
            }
            case WarnSound -> mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11700_, SoundSource.PLAYERS, 0.5f, 0.35f, false);
            case BuildupSound -> mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.5f, 0.6f, false);
            case SuccessSound -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.9f, 0.7f, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12216_.get(), SoundSource.PLAYERS, 0.8f, 1.6f, false);
            }
            case FailSound -> {
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11700_, SoundSource.PLAYERS, 0.7f, 0.25f, false);
                mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6f, 0.45f, false);
            }
        }
    }

    private void playImpactSound(float c) {
        // Combo scores map to sounds directly: 1 gives the fast combo sound, 0.6 the combo sound
        // and 0.25 the plain press sound.
        if (c >= 0.85f) play(FastComboSound);
        else if (c >= 0.5f) play(ComboSound);
        else play(PressSound);
    }

    private void playStartSound() { play(StartSound); }
    private void playSuccessSound() { play(SuccessSound); }
    private void playFailSound() { play(FailSound); }

    // ── Getters ──
    public Result result() { return result; }
    public boolean running() { return result == Result.RUNNING; }
    public boolean won() { return result == Result.WON; }
    public boolean lost() { return result == Result.LOST; }
    /**
     * Returns 0 before begin sets a target; negative press counts are clamped to 0.
     */
    public float progress() { return requiredPresses == 0 ? 0 : Math.max(0, presses) / requiredPresses; }
    /**
     * Truncates the fractional count left by decay.
     */
    public int presses() { return (int) presses; }
    public int requiredPresses() { return requiredPresses; }
    public float timeLeft() { return Math.max(0f, timeLeft); }
    public String timeDisplay() { return String.format(Locale.ROOT, "%.1fs", Math.max(0f, timeLeft)); }
    /**
     * Reports 1 outside a running challenge, so won or lost screens show fully entered.
     */
    public float entry() { return result == Result.RUNNING ? showT : 1f; }
    public float pulse() { return pulse; }
    public float flash() { return flash; }
    public float shake() { return shake; }
    public float fade() { return fade; }
    public float keyPress() { return keyPress; }
    public float ripple() { return ripple; }
    public float combo() { return combo; }
    public int comboCount() { return comboCount; }
    public float successT() { return successT; }
    public float failT() { return failT; }
    public float now() { return (Util.m_137550_() - startMillis) / 1000f; }

    public enum Urgency { NORMAL, LOW, WARNING, CRITICAL }

    /**
     * These thresholds are separate from the stage bounds, e.g. progress 0.5 is stage 2 but shows
     * "HOLD!".
     */
    public String prompt() {
        float p = progress();
        if (p < 0.25f) return "FIGHT THE CORE";
        if (p < 0.45f) return "PULL!";
        if (p < 0.65f) return "HOLD!";
        if (p < 0.85f) return "FASTER!";
        return "BREAK THE CORE!";
    }

    public Urgency urgency() {
        if (totalTime <= 0) return Urgency.CRITICAL;
        // E.g. 10 s total with 2 s left gives 0.2, which is WARNING.
        float frac = timeLeft / totalTime;
        if (frac <= 0.10f) return Urgency.CRITICAL;
        if (frac <= 0.25f) return Urgency.WARNING;
        if (frac <= 0.50f) return Urgency.LOW;
        return Urgency.NORMAL;
    }

    /** Hold-decay pressure (0-1), rising once the idle delay has passed. */
    public float pressure() {
        // Rises linearly over 2.5 s past the stage delay, e.g. stage 1 idle for 1.85 s gives (1.85
        // − 0.6) / 2.5 = 0.5.
        if (result != Result.RUNNING) return 0;
        int s = stage();
        float idle = now() - lastPressAt;
        if (idle <= DECAY_DELAY_S[s]) return 0;
        return Math.min(1f, (idle - DECAY_DELAY_S[s]) / 2.5f);
    }
}
