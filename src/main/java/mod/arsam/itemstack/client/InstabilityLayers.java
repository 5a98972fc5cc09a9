package mod.arsam.itemstack.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Layered instability effects driven by one shared item intensity:
 * <ol>
 *   <li><b>Light distortion</b> &rarr; {@link #mixColor} + the subtle scale/tilt/drift animation
 *       methods ({@link #scalePulse}/{@link #tilt}/{@link #driftX}/{@link #driftY}). Starts low and
 *       ramps with intensity.</li>
 *   <li><b>Afterimage</b> &rarr; {@link #afterimage}, with {@link #afterimageOffsetX}/{@link #afterimageOffsetY}.</li>
 *   <li><b>Glitch and energy waves</b> &rarr; {@link #glitch}, {@link #energyWave}.</li>
 *   <li><b>Overload</b> &rarr; {@link #overload}, only near maximum instability.</li>
 * </ol>
 * All values are client-local, return 0 while {@linkplain SlotShakeAnim#enabled() animations are disabled}
 * or the intensity is low, and nothing is synced or persisted.
 *
 * <p>Intensity is {@code SlotShakeAnim.intensity(count)}, boosted by 1.4x while the stack's
 * {@code itemstack_distort_until} timer is still running.
 */
@OnlyIn(Dist.CLIENT)
public final class InstabilityLayers {
    private static final float TAU = (float) (Math.PI * 2.0);

    private InstabilityLayers() {}

    /**
     * Effective instability intensity for {@code stack} this frame — the count-driven
     * {@link SlotShakeAnim#intensity} boosted while the stack's {@code itemstack_distort_until} timer is still
     * running. 0 while the feature is disabled or the intensity is negligible, which makes every layer below a no-op.
     */
    public static float intensity(ItemStack stack) {
        if (!SlotShakeAnim.enabled() || stack == null || stack.m_41619_()) return 0.0F;
        float i = SlotShakeAnim.intensity(stack.m_41613_());
        if (i <= 0.02F) return 0.0F;
        // The boost applies only while m_46467_ is below the stored value. For example, i = 0.5
        // becomes 0.7, and i = 0.8 becomes 1.12, which is held to 1.
        if (stack.m_41783_() != null && stack.m_41783_().m_128441_("itemstack_distort_until")) {
            long until = stack.m_41783_().m_128454_("itemstack_distort_until");
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // With no level loaded, now is 0, so any positive stored value counts as still
            // running.
            long now = level != null ? level.m_46467_() : 0L;
            if (now < until) i = Mth.m_14036_(i * 1.4F, 0.0F, 1.0F);
        }
        return i;
    }

    /**
     * Layer 1 (mix color): a single 0xRRGGBB tint shifting from violet toward red as
     * {@code intensity} rises.
     */
    public static int mixColor(float intensity) {
        // Example values: intensity 0 gives 0x965AE6 and intensity 1 gives 0xFF4650.
        float t = Mth.m_14036_(intensity, 0.0F, 1.0F);
        int r = (int) Mth.m_14179_(t, 150.0F, 255.0F);
        int g = (int) Mth.m_14179_(t, 90.0F, 70.0F);
        int b = (int) Mth.m_14179_(t, 230.0F, 80.0F);
        return (r << 16) | (g << 8) | b;
    }

    /** Layer 1 (scale): a restrained additive scale pulsation about 1.0 — a sharp pulse + quiet breathing. */
    public static float scalePulse(float intensity, int seed, float t) {
        // The return is an offset added to 1.0, so 0 leaves the scale unchanged.
        if (intensity <= 0.02F) return 0.0F;
        float pulse = gate(t, hashSeed(seed, 0x111L), 3.0F);
        float mag = Mth.m_14179_(intensity, 0.008F, 0.030F);
        float under = intensity * 0.65F;
        // Between pulses the scale dips slightly below 1. With mag 0.03 and intensity 1, the
        // offset is -0.0195 between pulses and +0.03 at a pulse peak.
        float sharp = mag * (pulse - under * (1.0F - pulse));
        float breathe = (float) Math.sin(t * 0.5F + fracReseed(seed)) * 0.0016F * intensity * intensity;
        return sharp + breathe;
    }

    /** Layer 1 (tilt): micro-tilt — slow sway plus short transient twitches. */
    public static float tilt(float intensity, int seed, float t) {
        if (intensity <= 0.02F) return 0.0F;
        float sway = (float) Math.sin(t * 0.33F + fracReseed(seed)) * 0.5F * intensity
            + (float) Math.cos(t * 0.14F + fracReseed(seed ^ 0x22)) * 0.35F * intensity;
        // The twitch grows with intensity², so the slow sway dominates at low intensity.
        float twitch = gate(t, hashSeed(seed, 0x333L), 2.4F) * 1.6F * intensity * intensity;
        return sway + twitch;
    }

    /** Layer 1 (drift X): non-uniform horizontal drift. */
    public static float driftX(float intensity, int seed, float t) {
        if (intensity <= 0.02F) return 0.0F;
        float base = ((float) Math.sin(t * 0.55F + fracReseed(seed)) * 0.5F
            + (float) Math.sin(t * 0.21F + fracReseed(seed ^ 0x44)) * 0.5F) * 1.3F * intensity;
        float jitter = gate(t, hashSeed(seed, 0x555L), 5.0F) * 1.5F * intensity * intensity;
        return base + jitter;
    }

    /** Layer 1 (drift Y): non-uniform vertical drift. */
    public static float driftY(float intensity, int seed, float t) {
        if (intensity <= 0.02F) return 0.0F;
        float base = ((float) Math.cos(t * 0.47F + fracReseed(seed ^ 0x55)) * 0.4F
            + (float) Math.cos(t * 0.28F + fracReseed(seed ^ 0x66)) * 0.4F) * 1.0F * intensity;
        float jitter = gate(t, hashSeed(seed, 0x666L), 6.1F) * 1.1F * intensity * intensity;
        return base + jitter;
    }

    /**
     * Layer 2 — afterimage. Returns the echo's 0..1 weight, which fades in above intensity 0.55.
     * Returns 0 when calm so the echo simply does not draw.
     */
    public static float afterimage(float intensity, int seed, float t) {
        // Example: intensity 0.775 gives (0.775 - 0.55) / 0.45 = 0.5.
        float on = Mth.m_14036_((intensity - 0.55F) / 0.45F, 0.0F, 1.0F);
        if (on <= 0.02F) return 0.0F;
        return pulseSat(t, hashSeed(seed, 0x777L)) * on;
    }

    /** Layer 2 — offset that flips sign over time so the afterimage flickers around the item. */
    public static float afterimageOffsetX(int seed, float t) {
        // Switches between two fixed offsets rather than sliding. The sign flips twice per 2π /
        // 6.2 ≈ 1.01 time units.
        return ((float) Math.sin(t * 6.2F + fracReseed(seed)) >= 0.0F) ? -1.4F : 1.4F;
    }

    public static float afterimageOffsetY(int seed, float t) {
        return ((float) Math.cos(t * 5.3F + fracReseed(seed ^ 0x99)) >= 0.0F) ? 1.1F : -1.1F;
    }

    /** Layer 3 — glitch weight 0..1, active above intensity 0.6. */
    public static float glitch(float intensity, int seed, float t) {
        // glitch and energyWave share the 0.6 threshold but use different envelopes and salts, so
        // their events do not coincide.
        float on = Mth.m_14036_((intensity - 0.60F) / 0.40F, 0.0F, 1.0F);
        if (on <= 0.02F) return 0.0F;
        return pulseSat(t, hashSeed(seed, 0xAAAL)) * on;
    }

    /** Layer 3 — energy wave weight 0..1, active above intensity 0.6. */
    public static float energyWave(float intensity, int seed, float t) {
        float on = Mth.m_14036_((intensity - 0.60F) / 0.40F, 0.0F, 1.0F);
        if (on <= 0.02F) return 0.0F;
        return gate(t, hashSeed(seed, 0xBBBL), 4.6F) * on;
    }

    /** Layer 4 — overload weight 0..1, active only very near maximum instability. */
    public static float overload(float intensity, int seed, float t) {
        // Example: intensity 0.97 gives 0.5. The 0.02 cutoff means nothing shows below about
        // 0.9412.
        float on = Mth.m_14036_((intensity - 0.94F) / 0.06F, 0.0F, 1.0F);
        if (on <= 0.02F) return 0.0F;
        return pulseSat(t, hashSeed(seed, 0xCCCL)) * on;
    }

    // --- event-driven intermittent envelope: each pulse fully rises AND decays within its slot ---

    private static float gate(float t, long h, float slot) {
        // local is a fraction of the slot. dur tops out at 0.42, so every pulse ends inside its
        // own slot and never carries into the next.
        long s = (long) Math.floor(t / slot);
        float local = (t - s * slot) / slot;
        // Slots whose hash falls below 0.50 stay silent, so about half of the slots fire.
        if (frac(hash(h, s)) < 0.50F) return 0.0F;
        float dur = 0.12F + frac(hash(h, s ^ 0x9E3779B9L)) * 0.30F;
        if (local >= dur) return 0.0F;
        return (float) Math.sin(Mth.m_14036_(local / dur, 0.0F, 1.0F) * Math.PI);
    }

    /** Dense event stream (4 slots per time unit, fires in about 28% of slots, each pulse Sin-enveloped within its slot). */
    private static float pulseSat(float t, long h) {
        // Four slots per time unit. A slot fires when its hash is at least 0.72, which is about
        // 28% of slots. Each pulse lasts 0.14..0.30 of its quarter-unit slot.
        long s = (long) Math.floor(t * 4.0F);
        float local = t * 4.0F - s;
        if (frac(hash(h, s)) < 0.72F) return 0.0F;
        float dur = 0.14F + frac(hash(h, s ^ 0x1F413B1F24499L)) * 0.16F;
        if (local >= dur) return 0.0F;
        return (float) Math.sin(Mth.m_14036_(local / dur, 0.0F, 1.0F) * Math.PI);
    }

    // --- deterministic per-slot hash primitives (no shared RNG) ---

    private static float fracReseed(int seed) {
        // Turns an int seed into a fixed phase in [0, TAU).
        return frac(hash(seed, 0x9E3779B97F4A7C15L)) * TAU;
    }

    private static long hashSeed(int seed, long salt) {
        // Each layer passes its own salt, so one seed yields an independent event stream per
        // layer.
        return (seed * 0x9E3779B97F4A7C15L) ^ salt;
    }

    private static float frac(long v) {
        return (float) ((v & 0xFFFFFFFFL) * (1.0 / (1L << 32)));
    }

    private static long hash(long h, long v) {
        h ^= v;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return h;
    }
}
