package mod.arsam.itemstack.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side held-item animation: a small jitter, roll and scale transform for a held stack,
 * driven by the stack's instability intensity.
 */
@OnlyIn(Dist.CLIENT)
public final class HeldItemAnim {
    private static final float TAU = (float) (Math.PI * 2.0);

    private HeldItemAnim() {}

    /**
     * Per-frame transform for a held stack, or {@code null} if none applies. All values are
     * client-local jitter; the intensity derived from the stack count makes the animation
     * sharper as the stack gets more unstable.
     */
    public static HeldTransform compute(ItemStack stack, boolean leftHand, float t) {
        if (!SlotShakeAnim.enabled() || stack == null || stack.m_41619_()) return null;
        float i = SlotShakeAnim.intensity(stack.m_41613_());
        // Uses the raw count intensity without the itemstack_distort_until boost that
        // InstabilityLayers.intensity applies. The 0.02 cutoff matches that class.
        if (i <= 0.02F) return null;

        int id = BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_());
        // Multiplication binds tighter than ^, so this XORs three terms. Changing the item, the
        // count or the hand changes the phases.
        long base = id * 0x9E3779B1L ^ stack.m_41613_() * 0x3FFFFDL
            ^ (leftHand ? 0x5A5A5A5AL : 0x00CAFE00L);
        // fold to 32 bits before spreading with the golden-ratio multiplier
        int folded = (int) (base ^ base >>> 32);
        // folded is sign-extended to long before multiplying, so negative folds still spread over
        // all 64 bits.
        base = folded * 0x9E3779B97F4A7C15L;

        float p1 = frac(hash(base, 1)) * TAU;
        float p2 = frac(hash(base, 2)) * TAU;
        float p3 = frac(hash(base, 3)) * TAU;
        // Ranges from 0.35 at i = 0 to 1.0 at i = 1. For example, i = 0.5 gives 0.35 + 0.65 * 0.25
        // = 0.5125.
        float strength = 0.35F + 0.65F * i * i;

        float waveX = (float) Math.sin(t * 24.0F + p1) * 0.8F;
        float waveY = (float) Math.cos(t * 19.0F + p2) * 0.6F;
        float waveR = (float) Math.sin(t * 31.0F + p3) * 1.1F;
        // Scale only moves during a glitch burst. Outside one it stays exactly 1.0 before strength
        // is applied.
        float waveS = 0.0F;

        float glitchPeriod = Mth.m_14179_(i, 5.0F, 3.0F);
        float gate = glitchGate(t, glitchPeriod, base, i);
        if (gate > 0.0F) {
            waveX += (float) Math.sin(t * 95.0F + p1 * 3.0F) * 1.1F * gate;
            waveY += (float) Math.cos(t * 87.0F + p2 * 3.0F) * 0.9F * gate;
            waveR += (float) Math.sin(t * 103.0F + p3) * 1.4F * gate;
            waveS += (float) Math.sin(t * 66.0F + p1) * 0.014F * gate;
        }

        // The final values are bounded to ±2.4, ±2.0, ±3.6 degrees and 0.98..1.02. A full glitch
        // on top of the base waves can reach 1.9, 1.5 and 2.5 before strength.
        return new HeldTransform(
            Mth.m_14036_(waveX * strength, -2.4F, 2.4F),
            Mth.m_14036_(waveY * strength, -2.0F, 2.0F),
            Mth.m_14036_(waveR * strength, -3.6F, 3.6F),
            Mth.m_14036_(1.0F + waveS * strength, 0.98F, 1.02F));
    }

    /** Held-item post-transform. Immutable — built by {@link #compute(ItemStack, boolean, float)}. */
    @OnlyIn(Dist.CLIENT)
    public static final class HeldTransform {
        public final float dx;
        public final float dy;
        /** Extra roll, degrees. */
        public final float rot;
        public final float scale;

        HeldTransform(float dx, float dy, float rot, float scale) {
            this.dx = dx;
            this.dy = dy;
            this.rot = rot;
            this.scale = scale;
        }
    }

    private static float glitchGate(float t, float glitchPeriod, long h, float i) {
        // floor keeps local within [0, glitchPeriod), even for negative t.
        long w = (long) Math.floor(t / glitchPeriod);
        float local = t - w * glitchPeriod;
        // The chance that a window glitches, from 0.30 at i = 0 up to 0.75 at i = 1.
        float chance = 0.30F + i * 0.45F;
        if (frac(hash(h, w)) >= chance) return 0.0F;
        // The duration is 0.18..0.30 in absolute time units, not a fraction of the window. The
        // sine rises from 0 to 1 and back to 0 within it.
        float dur = 0.18F + frac(hash(h, w ^ 0x9E3779B97F4A7C15L)) * 0.12F;
        if (local >= dur) return 0.0F;
        return (float) Math.sin(Mth.m_14036_(local / dur, 0.0F, 1.0F) * Math.PI);
    }

    private static float frac(long v) {
        // Maps the low 32 bits into [0, 1). For example, 0x80000000 gives 0.5.
        return (float) ((v & 0xFFFFFFFFL) * (1.0 / (1L << 32)));
    }

    /**
     * A deterministic 64-bit avalanche mix. The same (h, v) always yields the same value, so every
     * frame of a window agrees without stored state.
     */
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
