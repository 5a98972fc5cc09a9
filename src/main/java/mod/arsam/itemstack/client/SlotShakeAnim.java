package mod.arsam.itemstack.client;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Trillen van grote, instabiele stacks: langzame drift, snelle trillingen en
 * zeldzame pieken, plus ghosts en splinters in de GUI. Deterministisch per
 * item, aantal en seed.
 */
@OnlyIn(Dist.CLIENT)
public final class SlotShakeAnim {
    /** Boven deze maximale stapelgrootte is instabiliteit actief. */
    public static final int UNSTABLE_ABOVE = 64;
    private static final float TAU = 6.2831855F;

    private SlotShakeAnim() {
    }

    /** Is instabiliteit actief? */
    public static boolean enabled() {
        // With a maximum stack size of 64 or less, every compute method returns null.
        return LargeStackHandler.MAX_STACK_SIZE > UNSTABLE_ABOVE;
    }

    /**
     * Intensiteit voor een stapelgrootte: 0 tot de helft van de maximale
     * grootte, dan zacht oplopend, geschaald met INSTABILITY_INTENSITY.
     */
    public static float intensity(int count) {
        int max = LargeStackHandler.MAX_STACK_SIZE;
        if (count <= 0 || max <= 0)
            return 0f;
        float f = (float) count / max;
        // The ramp starts at half the maximum. With max 1000 and count 750, t is 0.5, the
        // smoothstep is 0.5, so the result is 0.5 times INSTABILITY_INTENSITY.
        float t = Mth.m_14036_((f - 0.5f) * 2f, 0f, 1f);
        return t * t * (3f - 2f * t) * LargeStackHandler.INSTABILITY_INTENSITY;
    }

    /** Trilling in de GUI. */
    public static Shake compute(ItemStack stack, int seed, float time) {
        return compute(stack, seed, time, Space.GUI);
    }

    /** Trilling van een stack in de hand; seed uit item, aantal en hand. */
    public static Shake computeHeld(ItemStack stack, boolean leftHand, float time) {
        // Null means no shake, and callers must handle it.
        if (!enabled() || stack == null || stack.m_41619_())
            return null;
        int itemId = BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_());
        // The left and right hands get different constants, so the same stack in both hands does
        // not shake in sync.
        long h = itemId * 2654435761L ^ stack.m_41613_() * 4194301L
                ^ (leftHand ? 1515870810L : 13303296L);
        // Folds the high 32 bits into the int seed instead of dropping them.
        return compute(stack, (int) (h ^ (h >>> 32)), time, Space.HELD);
    }

    /** Trilling van een stack als entity; seed uit item, aantal en entity-id. */
    public static Shake computeEntity(ItemStack stack, int entityId, float time) {
        if (!enabled() || stack == null || stack.m_41619_())
            return null;
        int itemId = BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_());
        // The entity id makes two entities with the same stack move independently.
        long h = itemId * 2654435761L ^ stack.m_41613_() * 4194301L
                ^ (entityId * 7919L);
        return compute(stack, (int) (h ^ (h >>> 32)), time, Space.ENTITY);
    }

    /**
     * Berekent de pose: langzame drift, snelle trilling binnen een omhullende
     * en zeldzame pieken. Schaal van verschuiving en rotatie hangt af van de ruimte.
     */
    private static Shake compute(ItemStack stack, int seed, float time, Space space) {
        if (!enabled() || stack == null || stack.m_41619_())
            return null;
        float ins = intensity(stack.m_41613_());
        if (ins <= 0.02f)
            return null;

        // Rises quickly at low intensity. For example, ins 0.5 gives 0.75.
        float aEase = 1f - (float) Math.pow(1f - ins, 2.0);
        int itemId = BuiltInRegistries.f_257033_.m_7447_(stack.m_41720_());
        long h = seed * 2654435761L ^ itemId * 0x4FL;

        // Vaste frequentiefactor per seed
        float dev = frac(hash(h, 0x111));
        // The frequency factor lies in [0.6, 1.3).
        float freqMul = 0.6f + dev * 0.7f;

        // Omhullenden: snelle trilling en zeldzame pieken
        float qEnv = smo(0.55f, 0.85f, noise(time * 0.5f, h ^ 0x100));
        // Noise only exceeds 0.82 now and then, which keeps the spikes rare.
        float spike = smo(0.82f, 0.99f, noise(time * 0.22f, h ^ 0x200));
        // Rustige periodes dempen de amplitude
        float unrest = 1f - smo(0.28f, 0.5f, noise(time * 0.07f, h ^ 0x300));
        // Ranges from 0.35*aEase in calm periods up to the full aEase.
        float swell = aEase * (0.35f + 0.65f * unrest);

        float wLR = freqMul * 5.4f;
        float wUD = freqMul * 4.3f;
        float wQ = freqMul * 23f;
        float wV = freqMul * 47f;

        // Each phase uses its own salt, so the axes and layers stay uncorrelated.
        float pah = frac(hash(h, 1L)) * TAU;
        float pbh = frac(hash(h, 2L)) * TAU;
        float pqx = frac(hash(h, 3L)) * TAU;
        float pqy = frac(hash(h, 4L)) * TAU;
        float pvx = frac(hash(h, 5L)) * TAU;
        float pvy = frac(hash(h, 6L)) * TAU;

        float lr = (float) Math.sin(time * wLR + pah);
        float ud = (float) Math.sin(time * wUD + pbh);
        float qq = (float) Math.sin(time * wQ + pqx);
        // The 1.13 factor keeps x and y from sharing a frequency, which would move along a fixed
        // line.
        float qv = (float) Math.sin(time * wQ * 1.13f + pqy);
        float vq = (float) Math.sin(time * wV + pvx);
        float vv = (float) Math.sin(time * wV * 1.21f + pvy);

        float dx, dy, rot;
        if (space == Space.GUI) {
            dx = (lr * 0.85f + qq * 1.8f * qEnv + vq * 4.3f * spike) * swell;
            dy = (ud * 0.65f + qv * 1.4f * qEnv + vv * 3.5f * spike) * swell;
            float maxShift = 4.5f;
            dx = softLimit(dx, maxShift);
            dy = softLimit(dy, maxShift);
            float pir = frac(hash(h, 7L)) * TAU;
            float pro = frac(hash(h, 8L)) * TAU;
            rot = ((float) Math.sin(time * freqMul * 4f + pir) * 0.5f
                    + (float) Math.sin(time * freqMul * 12f + pro) * 2.5f * spike) * aEase;
            rot = softLimit(rot, 4f);
        } else if (space == Space.ENTITY) {
            // The entity and held scales are far smaller than the GUI scale.
            dx = (lr * 0.004f + qq * 0.007f * qEnv + vq * 0.016f * spike) * swell;
            dy = (ud * 0.003f + qv * 0.006f * qEnv + vv * 0.013f * spike) * swell;
            dx = softLimit(dx, 0.022f);
            dy = softLimit(dy, 0.018f);
            float pir = frac(hash(h, 7L)) * TAU;
            float pro = frac(hash(h, 8L)) * TAU;
            rot = (float) Math.sin(time * freqMul * 4f + pir) * 1.6f * aEase
                    + (float) Math.sin(time * freqMul * 12f + pro) * 3.4f * spike * aEase;
            rot = softLimit(rot, 10f);
        } else {
            dx = (lr * 0.006f + qq * 0.011f * qEnv + vq * 0.024f * spike) * swell;
            dy = (ud * 0.005f + qv * 0.009f * qEnv + vv * 0.020f * spike) * swell;
            dx = softLimit(dx, 0.031f);
            dy = softLimit(dy, 0.026f);
            float pir = frac(hash(h, 7L)) * TAU;
            float pro = frac(hash(h, 8L)) * TAU;
            rot = ((float) Math.sin(time * freqMul * 4f + pir) * 0.35f
                    + (float) Math.sin(time * freqMul * 12f + pro) * 2.0f * spike) * aEase;
            rot = softLimit(rot, 3.2f);
        }

        // Schaal: opzwellen bij pieken, korte inkrimping bij flikkering
        float flick = smo(0.90f, 0.97f, noise(time * 22f, h ^ 0x400));
        float jitter = ((float) Math.sin(time * 53f * 1.0f + pqx) * 0.3f
                + (float) Math.cos(time * 71f * 1.0f + pqy) * 0.2f) * 0.012f * aEase;
        float sc = 1f + spike * 0.05f * aEase - flick * 0.080f * aEase + jitter;
        // Asymmetrisch: breder en lager tijdens een piek
        float sx = sc + spike * 0.045f * aEase;
        // Never below 0.90, so a spike together with a flicker cannot squash the item flat.
        float sy = Math.max(0.90f, sc - spike * 0.030f * aEase);

        // Ghost en splinter, alleen in de GUI
        boolean ghost = false;
        int gx = 0, gy = 0;
        boolean frag = false;
        int fx = 0, fy = 0;
        if (space == Space.GUI) {
            ghost = (spike > 0.18f && aEase > 0.3f);
            // Ghost ligt tegen de bewegingsrichting in
            gx = Math.round((dx > 0 ? -(2f + spike * 2.5f) : (2f + spike * 2.5f)));
            gy = Math.round((dy > 0 ? -(1.5f + spike * 1.5f) : (1.5f + spike * 1.5f)));
            frag = (spike > 0.50f && aEase > 0.6f);
            // Splinterpositie verspringt met vaste stappen in de tijd
            fx = (int) (frac(hash(h, (long) Math.floor(time * 4f) * 30011L)) * 11f) + 2;
            fy = (int) (frac(hash(h, (long) Math.floor(time * 5f) * 65423L)) * 11f) + 3;
        }

        return new Shake(dx, dy, rot, sx, sy, ghost, gx, gy, frag, fx, fy);
    }

    /** Onderste 32 bits van een hash als waarde in [0..1). */
    private static float frac(long v) {
        v &= 0xFFFFFFFFL;
        // Lower 32 bits divided by 2^32, so always in [0, 1).
        return (float) (v * (1.0 / 4294967296.0));
    }

    private static long hash(long a, long b) {
        long x = b ^ a;
        x ^= x >>> 30;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 27;
        x *= 0x94D049BB133111EBL;
        x ^= x >>> 31;
        return x;
    }

    /** Waarde-ruis: vloeiend geinterpoleerd tussen gehashte gehele punten. */
    private static float noise(float t, long seed) {
        int i = Mth.m_14143_(t);
        float f = t - i;
        float s = f * f * (3f - 2f * f);
        // Neighbouring integer points blend with smoothstep, so the curve is continuous and flat
        // at each integer.
        float a = frac(hash(seed, i));
        float b = frac(hash(seed, i + 1L));
        return a + (b - a) * s;
    }

    /** Zachte begrenzing: buiten de grens telt het overschot nog maar voor 35%. */
    private static float softLimit(float v, float mark) {
        // For example, v 6 with mark 4.5 gives 4.5 + 1.5*0.35 = 5.025.
        if (v >= -mark && v <= mark)
            return v;
        float over = Math.abs(v) - mark;
        float sign = v >= 0 ? 1f : -1f;
        return sign * (mark + over * 0.35f);
    }

    private static float smo(float a, float b, float v) {
        // Requires a < b. With a == b this divides by zero.
        float t = Mth.m_14036_((v - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Ruimte waarin de stack getekend wordt; alleen GUI heeft ghosts/splinters. */
    @OnlyIn(Dist.CLIENT)
    public enum Space {
        GUI,
        HELD,
        ENTITY
    }

    /** Berekende pose van een trillende stack. */
    @OnlyIn(Dist.CLIENT)
    public static final class Shake {
        /** Verschuiving. */
        public final float dx, dy;
        /** Rotatie [graden]. */
        public final float rot;
        /** Schaal per as. */
        public final float sx, sy;
        /** Ghost en splinter actief. */
        public final boolean ghost, frag;
        /** Verschuiving van de ghost. */
        public final int ghostDx, ghostDy;
        /** Splinterpositie. */
        public final int fx, fy;

        Shake(float dx, float dy, float rot, float sx, float sy,
                boolean ghost, int ghostDx, int ghostDy, boolean frag, int fx, int fy) {
            this.dx = dx;
            this.dy = dy;
            this.rot = rot;
            this.sx = sx;
            this.sy = sy;
            this.ghost = ghost;
            this.ghostDx = ghostDx;
            this.ghostDy = ghostDy;
            this.frag = frag;
            this.fx = fx;
            this.fy = fy;
        }
    }
}
