/*
 * Client-only visual effects for the Reality Breaker item: a glitch overlay on its slot icon, an
 * animated held-item transform, a colour-cycling and sometimes misspelled name, a rotating
 * tooltip, and a corner frame on screen while it is held. Almost every effect is computed from a
 * time value t and a seeded hash, with no stored state, so a given time slot gives the same look
 * on every frame. The exceptions are the Math.random jitter in three ability cases. drawMorph
 * reads its glitch strength and seed from RealityBreakerTextureManager. heldTransform layers
 * AbilityDirector's charge or active ability on top of an idle sway.
 */
package mod.arsam.itemstack.client;

import java.util.ArrayList;
import java.util.List;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityDirector;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RealityBreakerFx {
    private static final float TAU = (float) (Math.PI * 2.0D);

    /**
     * tooltipLines walks this array by index modulo its length, so entries can be added or removed
     * without other changes.
     */
    private static final String[] SUBTITLES = new String[] {
        "Reality cannot contain this object.",
        "It is trying to decide what to become.",
        "The fabric of Minecraft protests.",
        "Do not drop this.",
        "It whispers in your hand."
    };

    private RealityBreakerFx() {}

    /**
     * With no level loaded this returns 0, so every time-driven effect freezes at its t = 0 pose.
     */
    public static float now() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null ? level.m_46467_() + Minecraft.m_91087_().m_91296_() : 0.0F;
    }

    /**
     * Null and empty stacks fail before the item comparison, so any slot's stack can be passed in.
     */
    public static boolean isRealityBreaker(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ItemstackMod.REALITY_BREAKER.get());
    }

    /**
     * With no player this is false; otherwise it checks the two stacks read from the player and
     * succeeds if either one is the item.
     */
    public static boolean holdingRealityBreaker() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        return isRealityBreaker(mc.f_91074_.m_21205_()) || isRealityBreaker(mc.f_91074_.m_21206_());
    }

    public static float timeTicks() {
        Level level = Minecraft.m_91087_().f_91073_;
        long t = level != null ? level.m_46467_() : 0L;
        return t + Minecraft.m_91087_().m_91296_();
    }

    /**
     * Nothing is drawn unless the texture manager's glitch value is above 0.04, and that value is
     * non-zero only inside its short item-change transition. The red line sits 0 to 11 rows below
     * y, chosen from seed + t·60: seed 5 and t 0.1 give (5 + 6) mod 12 = 11. The cyan column
     * shifts 0 to 3 pixels by seed mod 4. Both fade with the glitch value.
     */
    public static void drawMorph(GuiGraphics g, ItemStack stack, int x, int y, float t) {
        if (!isRealityBreaker(stack)) return;

        float glitch = RealityBreakerTextureManager.glitchAmount();
        if (glitch <= 0.04f) return;

        int seed = RealityBreakerTextureManager.glitchSeed();

        int yy = y + (int) Math.floorMod(seed + (long) (t * 60.0f), 12L);
        g.m_280509_(x, yy, x + 16, yy + 1, withAlpha(0xFF3C4C, (int) (120 * glitch)));

        int vx = x + (seed % 4);
        g.m_280509_(vx, y + 1, vx + 2, y + 15, withAlpha(0x36E0FF, (int) (95 * glitch)));
    }

    public static HeldItemAnim.HeldTransform heldTransform(float t) {
        // Fixed hash inputs give the same phase offset, in [0, 2π), on every call; it shifts all
        // the sine waves below.
        float seed = frac(hash(0xBEA7, 1)) * TAU;

        float idle = (float) Math.sin(t * 0.7 + seed) * 1.4f;
        float glitch = glitchPulse(t);
        float glitchRot = glitch * (float) Math.sin(t * 40.0f + seed) * 1.8f;

        float dx = (float) Math.sin(t * 0.9 + seed * 1.3f) * 0.50f;
        float dy = (float) Math.cos(t * 0.75 + seed) * 0.34f;

        float scale = 1.0f + (float) Math.sin(t * 1.4 + seed * 2.0f) * 0.010f + glitch * 0.012f;
        float rot = idle + glitchRot;

        // Charging is checked first, so an ability that is active at the same time adds nothing.
        // power rises linearly from 0.35 at chargeProgress 0 to 1.25 at 1 and scales fast shake on
        // every axis.
        if (AbilityDirector.charging()) {
            float c = AbilityDirector.chargeProgress();
            float power = 0.35f + 0.90f * c;
            dx += (float) Math.sin(t * 26.0f + seed) * 0.34f * power;
            dy += (float) Math.cos(t * 22.0f + seed) * 0.30f * power;
            rot += (float) Math.sin(t * 34.0f + seed) * (1.00f * power);
            scale += (0.010f * power) * (float) Math.sin(t * 50.0f + seed);
        } else if (AbilityDirector.active()) {
            float a = AbilityDirector.age();
            float ph = Mth.m_14036_(AbilityDirector.phaseLocal(), 0.0f, 1.0f);

            // Each ability adds its own motion, driven by its age a. SHIFT, FRACTURE and COLLAPSE
            // mix in Math.random, so their jitter differs on every call even at the same t.
            switch (AbilityDirector.current()) {
                case SHIFT -> {
                    float snap = 0.22f;
                    dx += (float) Math.sin(a * 70.0f) * snap + ((float) Math.random() - 0.5f) * 0.30f;
                    rot += (float) Math.sin(a * 55.0f) * 0.90f;
                    scale += ((float) Math.random() - 0.5f) * 0.020f;
                }
                case VOID_BURST -> {
                    scale += 0.055f * (float) Math.sin(a * 34.0f);
                    rot += (float) Math.sin(a * 26.0f) * 0.60f;
                }
                case PULL -> {
                    dx += Mth.m_14179_(ph, 0.0f, 0.45f);
                    dy += (float) Math.sin(a * 18.0f) * 0.14f;
                    rot += Mth.m_14179_(ph, 0.0f, 1.60f);
                }
                case BREAK -> {
                    scale += 0.024f * (float) Math.sin(a * 30.0f + seed);
                    dx += (float) Math.sin(a * 12.0f + seed) * 0.30f;
                    rot += 0.80f + (float) Math.sin(a * 20.0f + seed) * 0.50f;
                }
                case FRACTURE -> {
                    scale += ((float) Math.random() - 0.5f) * 0.060f;
                    rot += ((float) Math.random() - 0.5f) * 2.20f;
                }
                case COLLAPSE -> {
                    scale += 0.045f * (float) Math.sin(a * 40.0f + seed) + ((float) Math.random() - 0.5f) * 0.04f;
                    dx += (float) Math.sin(a * 24.0f + seed) * 0.25f;
                    rot += (float) Math.sin(a * 30.0f + seed) * 1.6f;
                }
                case DISTORT -> {
                    dx += (float) Math.sin(a * 44.0f) * 0.18f;
                }
                default -> {}
            }
        }

        // The idle, glitch and ability terms are summed first. Each axis is then passed with its
        // own fixed pair of bounds: ±2, ±1.5, ±4.2, and 0.955 to 1.030 for scale.
        dx = Mth.m_14036_(dx, -2.0f, 2.0f);
        dy = Mth.m_14036_(dy, -1.5f, 1.5f);
        rot = Mth.m_14036_(rot, -4.2f, 4.2f);
        scale = Mth.m_14036_(scale, 0.955f, 1.030f);

        return new HeldItemAnim.HeldTransform(dx, dy, rot, scale);
    }

    /**
     * Time is cut into 7-unit slots. A slot glitches only when its hash fraction is at least 0.55,
     * and then only for its first 0.25 units, as half a sine wave. At t = 14.1 the slot is 2, ft
     * is 0.1 and p is 0.4, so a glitching slot returns sin(0.4π) ≈ 0.95.
     */
    private static float glitchPulse(float t) {
        long slot = (long) Math.floor(t / 7.0f);
        float ft = t - slot * 7.0f;
        boolean hasGlitch = frac(hash(0x6A1CE5, slot)) >= 0.55f;
        if (!hasGlitch) return 0.0f;

        float dur = 0.25f;
        if (ft >= dur) return 0.0f;

        float p = Mth.m_14036_(ft / dur, 0.0f, 1.0f);
        return (float) Math.sin(p * Math.PI);
    }

    /**
     * The text is fixed. nameColor supplies the shifting colour, and corruptName swaps a letter
     * now and then.
     */
    public static Component animatedName(float t) {
        String base = "Reality Breaker";
        String name = corruptName(base, t);

        return Component.m_237113_(name).m_130938_(s -> s.m_178520_(nameColor(t)));
    }

    /**
     * Slots last 1/1.4 units, and a slot is altered only when its hash fraction exceeds 0.90, so
     * about one slot in ten shows a change.
     */
    private static String corruptName(String s, float t) {
        long slot = (long) Math.floor(t * 1.4);
        if (frac(hash(0x5EED, slot)) <= 0.90f) return s;

        char[] c = s.toCharArray();
        // A second hash of the slot, with a different input, picks the position: 1 plus the
        // fraction times (length − 2). For the 15-character name this is 1 to 13, so the first and
        // last characters are never touched. If the chosen character is not a lowercase a, e, i or
        // o, the name comes back unchanged even in an altered slot.
        int i = 1 + (int) (frac(hash(0x5EED, slot ^ 0x9E3779B97F4A7C15L)) * (c.length - 2));
        char ch = c[i];
        if (ch == 'a') c[i] = '4';
        else if (ch == 'e') c[i] = '3';
        else if (ch == 'i') c[i] = '1';
        else if (ch == 'o') c[i] = '0';
        return new String(c);
    }

    /**
     * The three colour stops repeat every 1/0.045 ≈ 22.2 units. x·2 splits into a stop index and a
     * fraction f. At t = 10, x is 0.45 and scaled is 0.9, so idx 0 and f 0.9 are used with the
     * first and second stops. Math.min keeps idx + 1 inside the array.
     */
    private static int nameColor(float t) {
        float x = (t * 0.045f) % 1.0f;
        int[][] stops = new int[][] { {150, 80, 255}, {80, 220, 255}, {255, 80, 160} };
        float scaled = x * (stops.length - 1);
        int idx = Mth.m_14143_(scaled);
        float f = scaled - idx;
        int r = (int) Mth.m_14179_(f, stops[idx][0], stops[Math.min(idx + 1, stops.length - 1)][0]);
        int g = (int) Mth.m_14179_(f, stops[idx][1], stops[Math.min(idx + 1, stops.length - 1)][1]);
        int b = (int) Mth.m_14179_(f, stops[idx][2], stops[Math.min(idx + 1, stops.length - 1)][2]);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * A new list is built from t on each call.
     */
    public static List<Component> tooltipLines(float t) {
        List<Component> out = new ArrayList<>();

        // The subtitle changes every 2.5 units: t = 10 gives 4 mod 5 = 4, which is the last entry.
        int subIdx = ((int) (t * 0.4)) % SUBTITLES.length;
        out.add(Component.m_237113_(SUBTITLES[subIdx]).m_130940_(ChatFormatting.ITALIC).m_130938_(s -> s.m_178520_(subtitleColor(t))));

        out.add(Component.m_237113_(""));
        out.add(Component.m_237113_("Abilities").m_130940_(ChatFormatting.BOLD).m_130938_(s -> s.m_178520_(0x9B7BFF)));

        out.add(Component.m_237113_("Right Click (tap) — Reality Shift").m_130938_(s -> s.m_178520_(0xB0A0FF)));
        out.add(Component.m_237113_("Hold Right Click — Reality Break").m_130938_(s -> s.m_178520_(0xFF6A6A)));
        out.add(Component.m_237113_("Sneak + Right Click — Void Burst").m_130938_(s -> s.m_178520_(0xFF8A5A)));
        out.add(Component.m_237113_("Sneak + Hold Right Click — Reality Fracture").m_130938_(s -> s.m_178520_(0x8FE8FF)));
        out.add(Component.m_237113_("R — Void Pull").m_130938_(s -> s.m_178520_(0x36E0FF)));
        out.add(Component.m_237113_("Sneak + Right Click with a stack in your off-hand — Stack Distortion").m_130938_(s -> s.m_178520_(0x6AD0FF)));

        out.add(Component.m_237113_(""));

        // Slots last 1/0.3 units. About 8 percent of them, where the hash fraction is above 0.92,
        // add the extra line.
        boolean cursed = frac(hash(7, (long) Math.floor(t * 0.3))) > 0.92f;
        if (cursed) out.add(Component.m_237113_("It does not belong here.").m_130940_(ChatFormatting.OBFUSCATED));

        return out;
    }

    /**
     * Red and green follow sine waves offset by 1.2 radians over a cycle of about 33 units, while
     * blue stays at 255. Red spans 0 to 240 and green spans 50 to 230.
     */
    private static int subtitleColor(float t) {
        float x = (t * 0.03f) % 1.0f;
        int r = (int) (120 + 120 * Math.sin((x * TAU)));
        int g = (int) (140 + 90 * Math.sin((x * TAU) + 1.2f));
        int b = 255;
        return (r << 16) | (g << 8) | b;
    }

    public static void renderOverlay(GuiGraphics g, int w, int h) {
        drawIdleFrame(g, w, h);
    }

    /**
     * This draws only while the item is held. Alpha swings from 60 to 180 and the bracket length
     * from 8 to 16 pixels. The colour comes from nameColor at the same t, so the frame matches the
     * item name.
     */
    private static void drawIdleFrame(GuiGraphics g, int w, int h) {
        if (!holdingRealityBreaker()) return;

        float t = now();
        int accent = nameColor(t);
        int alpha = 120 + (int) (60 * (float) Math.sin(t * 2.0f));
        int len = 12 + (int) (4 * (float) Math.sin(t * 1.7f));

        // The corner at the origin uses +1,+1. The far corners start at w−1 or h−1 with −1, so
        // their bars run back into the screen.
        drawCorner(g, 0, 0, len, accent, alpha, 1, 1);
        drawCorner(g, w - 1, 0, len, accent, alpha, -1, 1);
        drawCorner(g, 0, h - 1, len, accent, alpha, 1, -1);
        drawCorner(g, w - 1, h - 1, len, accent, alpha, -1, -1);

        // A 1-pixel strip runs across the top at 40 percent of the corner alpha.
        g.m_280509_(0, 0, w, 1, withAlpha(accent, (int) (alpha * 0.40f)));
    }

    /**
     * Two 1-pixel bars start at (x, y): one runs len pixels in the dx direction and the other len
     * pixels in the dy direction.
     */
    private static void drawCorner(GuiGraphics g, int x, int y, int len, int accent, int alpha, int dx, int dy) {
        g.m_280509_(x, y, x + dx * len, y + 1, withAlpha(accent, alpha));
        g.m_280509_(x, y, x + 1, y + dy * len, withAlpha(accent, alpha));
    }

    /**
     * Alpha goes into the top byte and any top byte already in rgb is dropped, so
     * withAlpha(0xFF3C4C, 60) gives 0x3CFF3C4C.
     */
    private static int withAlpha(int rgb, int a) {
        a = Mth.m_14045_(a, 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * The low 32 bits become a fraction in [0, 1): low bits of 0x80000000 give 0.5. The same hash
     * inputs always give the same fraction, which keeps per-slot decisions steady from frame to
     * frame.
     */
    private static float frac(long v) {
        return (float) (((v & 0xFFFF_FFFFL) * (1.0 / (1L << 32))));
    }

    // SplitMix64-style mixer: deterministic pseudo-random value for (seed, v)
    private static long hash(long seed, long v) {
        long x = v ^ seed;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }
}
