/*
 * Stateless float helpers for effects: easing curves over 0..1, envelopes over a time span, and a
 * seeded 64-bit hash with 1D value noise built on it. Inputs go through m_14036_ with bounds 0 and
 * 1 before the curve formulas apply.
 */
package mod.arsam.itemstack.client.vfx;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Shared, small render-side math helpers. */
@OnlyIn(Dist.CLIENT)
public final class VfxUnit {
    public static final float TAU = (float) (Math.PI * 2);

    private VfxUnit() {}

    /**
     * Smoothstep on where value sits between the edges: halfway gives t 0.5 and 0.5 × 0.5 × 2 =
     * 0.5.
     */
    public static float smooth(float edge0, float edge1, float value) {
        float t = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    public static float easeOut(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return 1f - (float) Math.pow(1f - x, 3.0);
    }

    public static float easeIn(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * x;
    }

    public static float easeInOut(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x < 0.5f ? 4f * x * x * x : 1f - (float) Math.pow(-2f * x + 2f, 3.0) / 2f;
    }

    public static float envelope(float progress) {
        return (float) Math.sin(Math.PI * Mth.m_14036_(progress, 0f, 1f));
    }

    /** Trapezoid ease with independent in/out fractions. */
    public static float bell(float time, float duration, float inFrac, float outFrac) {
        // Each divisor is at least 1e-4, so a zero duration or fraction cannot divide by zero;
        // duration 10, inFrac 0.2 and time 1 give progress 0.1 and up 0.5, the result while down
        // stays larger.
        float progress = Mth.m_14036_(time / Math.max(1e-4f, duration), 0f, 1f);
        float up = Mth.m_14036_(progress / Math.max(1e-4f, inFrac), 0f, 1f);
        float down = Mth.m_14036_((1f - progress) / Math.max(1e-4f, outFrac), 0f, 1f);
        return Math.min(up, down);
    }

    public static float frac(long bits) {
        // Keeps the low 32 bits and divides by 2^32, giving a value from 0 up to just under 1.
        return (bits & 0xFFFFFFFFL) / (float) (1L << 32);
    }

    public static long hash(long seed, long v) {
        long h = seed ^ v;
        h = (h ^ (h >>> 30)) * 0xbf58476d1ce4e5b9L;
        h = (h ^ (h >>> 27)) * 0x94d049bb133111ebL;
        return h ^ (h >>> 31);
    }

    /** Deterministic 1D value noise in [0,1]. */
    public static float noise1(long seed, float x) {
        // Math.floor puts negative inputs on the lower lattice point: x = -0.25 gives xi = -1 and
        // frac 0.75.
        int xi = (int) Math.floor(x);
        float frac = x - xi;
        float a = frac(hash(seed, xi));
        float b = frac(hash(seed, xi + 1));
        frac = frac * frac * (3f - 2f * frac);
        return Mth.m_14179_(frac, a, b);
    }
}
