/*
 * Draws an animated replacement tooltip for stacks that RealityBreakerFx recognises, and keeps
 * drawing a fading copy for a moment after the tooltip goes away. handlePre renders the panel and
 * marks the frame as shown. handlePost runs after each screen render: it compares that mark with
 * the previous frame's, starts or advances the exit fade (drawn from the last stack and rectangle
 * saved by render), then rolls the marks forward. So within a frame handlePre must come before
 * handlePost. Animation is driven by nowTicks and by hash noise, so equal times give equal glitch
 * patterns; recordAbility and remaining share cdUntil to show cooldowns.
 */
package mod.arsam.itemstack.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.RealityBreaker;
import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;

@OnlyIn(Dist.CLIENT)
public final class RealityBreakerTooltip {
    private RealityBreakerTooltip() {
    }

    /**
     * NAMES, IDS and AB_COLOR are parallel arrays read with the same index in drawAbilities, so
     * they must keep equal lengths; measureWidth and measureHeight size the panel from NAMES, at
     * 11 px of height per entry.
     */
    private static final String[] NAMES = {"REALITY COLLAPSE"};
    private static final String[] IDS = {"REALITY_COLLAPSE"};
    private static final int[] AB_COLOR = {0xCC44FF};
    private static final float ENTRY_SECONDS = 0.16F;
    private static final float EXIT_SECONDS = 0.13F;
    /**
     * Maps an ability id to the tick, in nowTicks units, at which its cooldown ends.
     */
    private static final Map<String, Float> cdUntil = new HashMap<>();
    /**
     * shownThisFrame is set by handlePre and copied into shownLastFrame by handlePost, so the pair
     * tells when the tooltip appears or vanishes.
     */
    private static boolean shownLastFrame;
    private static boolean shownThisFrame;
    private static boolean exitActive;
    /**
     * Ticks elapsed in the current exit fade.
     */
    private static float exitT;
    private static float entryStart;
    private static float lastNow;
    /**
     * Panel rectangle from the last render, reused by the exit fade so the fading copy stays where
     * the tooltip was.
     */
    private static int lastX, lastY, lastW, lastH;
    /**
     * Starts empty so handlePost draws nothing before any tooltip has been shown.
     */
    private static ItemStack lastStack = ItemStack.f_41583_;

    public static void recordAbility(String id) {
        // Overwrites any earlier expiry for the id; with now at 1000 and a cooldown of 200 the
        // entry becomes 1200, which drawAbilities shows as 10.0s.
        cdUntil.put(id, nowTicks() + RealityBreaker.cooldownFor(id));
    }

    public static boolean handlePre(RenderTooltipEvent.Pre e) {
        ItemStack stack = e.getItemStack();
        // Other stacks leave all state untouched, so shownThisFrame stays false and handlePost may
        // start the exit fade.
        if (!RealityBreakerFx.isRealityBreaker(stack)) return false;
        // Restarts the entry animation when the tooltip was hidden last frame or was fading out,
        // so hovering again cancels the fade and reopens from nothing.
        if (!shownLastFrame || exitActive) {
            entryStart = nowTicks();
            exitActive = false;
            exitT = 0F;
        }
        render(e.getGraphics(), e.getFont(), stack, e.getX(), e.getY(), e.getScreenWidth(), e.getScreenHeight());
        shownThisFrame = true;
        return true;
    }

    public static void handlePost(ScreenEvent.Render.Post e) {
        float now = nowTicks();
        // Clamped at zero because the clock can go backwards, for example when nowTicks falls to 0
        // with no level loaded.
        float dt = Math.max(0F, now - lastNow);
        lastNow = now;
        // Shown now: cancel any fade. Just vanished: start a fade from zero. Otherwise an ongoing
        // fade just continues.
        if (shownThisFrame) {
            exitActive = false;
            exitT = 0F;
        } else if (shownLastFrame) {
            exitActive = true;
            exitT = 0F;
        }
        if (exitActive) {
            exitT += dt;
            // The fade lasts 2.6 ticks with p falling linearly; at exitT 1.3, p is 0.5, and drawAt
            // stops drawing once p drops to 0.005 or below.
            float dur = 2.6F;
            if (exitT > dur) {
                exitActive = false;
            } else if (!lastStack.m_41619_()) {
                float p = 1F - exitT / dur;
                drawAt(e.getGuiGraphics(), Minecraft.m_91087_().f_91062_, lastStack,
                        lastX, lastY, lastW, lastH, p, true);
            }
        }
        // Must come last, after the fade decision, which needs both the old and the new mark.
        shownLastFrame = shownThisFrame;
        shownThisFrame = false;
    }

    private static void render(GuiGraphics g, Font font, ItemStack stack, int mx, int my, int sw, int sh) {
        lastStack = stack;
        // Refreshing lastNow here keeps handlePost's dt for a visible frame close to zero.
        lastNow = nowTicks();
        float now = nowTicks();
        // Entry takes 3.2 ticks, then smoothstep shapes it: a raw 0.25 becomes 0.25·0.25·2.5 =
        // 0.15625, and 0.5 stays 0.5.
        float prog = Mth.m_14036_((now - entryStart) / 3.1999998F, 0F, 1F);
        prog = prog * prog * (3F - 2F * prog);
        // For the first 0.13 ticks, about 60% of 1/40-tick slots nudge the cursor x by −1, 0 or +1
        // (floorMod by 3 gives 0..2, minus 1).
        if (now - entryStart < 0.13F) {
            if (frac(hash(0x71E5, (long) Math.floor(now * 40F))) < 0.6F) {
                mx += (int) Math.floorMod(hash(0x71E5, (long) Math.floor(now * 40F)), 3L) - 1;
            }
        }
        float pressure = pressure(stack, now);
        // Size is needed before placement so the panel can be flipped and clamped on screen.
        int w = measureWidth(font, now, pressure);
        int h = measureHeight(font, w);
        // Placed 12 px right of and 12 px above the cursor; with sw 400, w 150 and mx 300, x is
        // 312, which overflows, so it flips to max(300 − 24 − 150, 4) = 126.
        int x = mx + 12;
        int y = my - 12;
        if (x + w > sw) x = Math.max(mx - 24 - w, 4);
        if (y + h + 3 > sh) y = sh - h - 3;
        // Final clamp keeps a 4 px margin; the Math.max keeps the range valid when the panel is
        // wider or taller than the screen, in which case it pins to 4.
        x = Mth.m_14045_(x, 4, Math.max(4, sw - w));
        y = Mth.m_14045_(y, 4, Math.max(4, sh - h));
        // Saved for handlePost's exit fade.
        lastX = x;
        lastY = y;
        lastW = w;
        lastH = h;
        drawAt(g, font, stack, x, y, w, h, prog, false);
    }

    private static void drawAt(GuiGraphics g, Font font, ItemStack stack, int x, int y, int w, int h, float prog, boolean exiting) {
        // Skips drawing when the panel is close to fully transparent.
        if (prog <= 0.005F) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400F);
        // The finally keeps the call after drawing paired with the one before it, even if
        // drawAtInner throws.
        try {
            drawAtInner(g, font, stack, x, y, w, h, prog, exiting);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    private static void drawAtInner(GuiGraphics g, Font font, ItemStack stack, int x, int y, int w, int h, float prog, boolean exiting) {
        float t = nowTicks();
        float pressure = pressure(stack, t);
        // At prog 0 each side is pulled in by 8% of the size, and at prog 1 not at all; with w 160
        // and prog 0.5, insetX is (int) 6.4 = 6 and w becomes 148.
        float inset = (1F - prog);
        int insetX = (int) Mth.m_14179_(inset, 0F, w * 0.08F);
        int insetY = (int) Mth.m_14179_(inset, 0F, h * 0.08F);
        x += insetX;
        y += insetY;
        w -= insetX * 2;
        h -= insetY * 2;
        int shadowAlpha = exiting ? 40 : 70;
        // Layers are painted back to front: offset shadow, two glow rings, dark body, faint
        // gradient; later fills cover earlier ones.
        g.m_280509_(x + 3, y + 3, x + w + 3, y + h + 3, pack(0x050208, shadowAlpha));
        int glowRgb = borderColor(t, pressure);
        int glowA = (int) (14 + 10 * Math.sin(t * 1.9F));
        if (glowA < 0) glowA = 0;
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, pack(glowRgb, glowA));
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, pack(glowRgb, glowA + 4));
        g.m_280509_(x, y, x + w, y + h, pack(0x0C0612, 205));
        g.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, pack(0x25104A, 30), pack(0x501010, 26));
        // glitch zone
        glitchGate(t, pressure);
        // Speckle grid every 4 px whose pattern changes every 2 ticks; about 10% of points get a
        // purple dot and a further 6% a black one.
        for (int gx = x + 1; gx < x + w - 1; gx += 4) {
            for (int gy = y + 1; gy < y + h - 1; gy += 4) {
                long hs = hash(0xABCD, gx * 31L + gy * 7L + (long) Math.floor(t * 0.5F));
                if (frac(hs) < 0.10F) g.m_280509_(gx, gy, gx + 1, gy + 1, pack(0x241038, 50));
                else if (frac(hs) < 0.16F) g.m_280509_(gx, gy, gx + 1, gy + 1, pack(0x000000, 60));
            }
        }
        drawBands(g, x, y, w, h, t, pressure, exiting);
        drawBorder(g, x, y, w, h, t, pressure, exiting);
        drawCorners(g, x, y, w, h, t, pressure);

        // Each section returns its bottom edge and fixed gaps are added between sections; these
        // steps must stay in line with the constants in measureHeight or content spills past the
        // panel.
        int cy = y + 2;
        int pad = 4;
        // Uses 0.990, slightly above the 0.985 at which statusText already reports BROKEN.
        boolean heavy = pressure >= 0.990F;
        cy = drawName(g, font, x + pad, cy, x + w - pad, t, pressure, prog, exiting, heavy);
        cy += 1;
        cy = drawStatus(g, font, x + pad, cy, x + w - pad, t, pressure, prog, heavy);
        cy += 3;
        g.m_280509_(x + pad, cy, x + w - pad, cy + 1, pack(borderColor(t, pressure), 26));
        cy += 3;
        cy = drawAbilities(g, font, x, y, w, cy, t, pressure, prog, exiting, heavy);
        cy += 2;
        g.m_280509_(x + pad, cy, x + w - pad, cy + 1, pack(borderColor(t, pressure), 26));
        cy += 3;
        cy = drawPressure(g, font, x + pad, cy, x + w - pad, t, pressure, prog, heavy);
        cy += 1;
        drawCore(g, font, x + pad, cy, x + w - pad, t, pressure, prog, heavy);
        // drawCore returns nothing, so its height is a fixed 13 px.
        cy += 13;
        drawCollapseHint(g, font, x + pad, cy, x + w - pad, t, prog);
    }

    private static int drawCollapseHint(GuiGraphics g, Font font, int left, int top, int right, float t, float prog) {
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        // Hint colour turns pink while a COLLAPSE ability is running, the same condition
        // collapseHint uses to pick its text.
        boolean present = AbilityDirector.active() && AbilityDirector.current() == AbilityType.COLLAPSE;
        String text = collapseHint();
        int col = present ? pack(0xFF88AA, alpha) : pack(0xB0A0FF, alpha);
        int baseX = left;
        int y = top;
        // Each wrapped line gets a half-alpha shadow 1 px down and right, and lines are 9 px
        // apart.
        for (String line : wrap(font, text, right - left)) {
            g.m_280488_(font, line, baseX + 1, y + 1, pack(0x05050F, alpha / 2));
            g.m_280488_(font, line, baseX, y, col);
            y += 9;
        }
        return y;
    }

    private static String collapseHint() {
        // The text changes with the director's state, which can change the wrapped line count;
        // measureHeight calls this too, so the panel height follows.
        return AbilityDirector.active() && AbilityDirector.current() == AbilityType.COLLAPSE
                ? "Reality Collapse active \u2014 hold on... it cannot be stopped if confirmed."
                : "Sneak + aim at a block + HOLD right-click to commence a Reality Collapse (consumes the item).";
    }

    // Splits text at spaces into lines no wider than width (a word wider than that keeps a line of its own).
    private static List<String> wrap(Font font, String text, int width) {
        // Always returns at least one line; empty text yields a single empty string.
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.m_92895_(next) > width) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        lines.add(line);
        return lines;
    }

    /**
     * Takes the widest of the name, status, ability-row and pressure-row widths, plus 8 for the 4
     * px padding on each side.
     */
    private static int measureWidth(Font font, float t, float pressure) {
        String status = statusText(pressure);
        int statusW = font.m_92895_("\u25c6 " + status + " \u25c6");
        int nameW = 0;
        // Measured letter by letter with 1 px spacing, matching how drawName advances.
        for (char c : "Reality Breaker".toCharArray()) nameW += font.m_92895_(String.valueOf(c)) + 1;
        int rowW = 6;
        // Mirrors the drawAbilities row: 8 for glyph and gap, name, 10 gap, READY, 4 gap, 22 px
        // bar; rowW starts at 6 so an empty NAMES still gives a width.
        for (String n : NAMES) rowW = Math.max(rowW, 8 + font.m_92895_(n) + 10 + font.m_92895_("READY") + 4 + 22);
        // Label, 8 gap, a 56 px bar (14 cells of 4 px), 4 gap and room for "100%", as laid out in
        // drawPressure.
        int pressureW = font.m_92895_("Stack Pressure") + 8 + 56 + 4 + font.m_92895_("100%");
        int w = Math.max(nameW, Math.max(statusW, Math.max(rowW, pressureW)));
        return w + 8;
    }

    private static int measureHeight(Font font, int w) {
        // Sums the fixed section heights and gaps, then adds 9 px per wrapped hint line after the
        // first; wrapping at w − 8 matches the padded width drawCollapseHint gets at full size.
        return 30 + NAMES.length * 11 + 2 + 1 + 3 + 9 + 3 + 12 + 13 + 4 + 9 * (wrap(font, collapseHint(), w - 8).size() - 1);
    }

    private static int drawName(GuiGraphics g, Font font, int left, int top, int right, float t, float pressure, float prog, boolean exiting, boolean heavy) {
        int x = left;
        int baseY = top;
        float slide = exiting ? 0F : (1F - prog) * 2F;
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        // The glitch seed changes about every 0.9 ticks; per seed, 6% of the time the whole name
        // shifts 1 px and 10% of the time about half the letters (chosen by seed ^ c) get a glitch
        // block.
        int seed = (int) Math.floor(t * 1.1F);
        boolean shiftLine = frac(hash(0x51EA, seed)) < 0.06F;
        boolean glitchChar = frac(hash(0x52FB, seed)) < 0.10F;
        for (char c : "Reality Breaker".toCharArray()) {
            int gw = font.m_92895_(String.valueOf(c));
            // Blocks are drawn in a first pass so the letters in the second pass cover them.
            if (glitchChar && frac(hash(0x053C, seed ^ c)) < 0.5F) {
                maybeCharGlitch(g, font, x, baseY, c, t, pressure);
            }
            x += gw + 1;
        }
        x = left;
        int offset = shiftLine ? (frac(hash(0x054D, seed)) < 0.5F ? 1 : -1) : 0;
        for (char c : "Reality Breaker".toCharArray()) {
            int gw = font.m_92895_(String.valueOf(c));
            int col = charColor(c, x, t, pressure);
            // Three faint copies (above, below, right) drawn before the solid letter give a glow
            // around it.
            g.m_280488_(font, String.valueOf(c), x + offset, baseY + 1, pack(col, Math.max(0, alpha / 3)));
            g.m_280488_(font, String.valueOf(c), x + offset, baseY - 1, pack(col, Math.max(0, alpha / 3)));
            g.m_280488_(font, String.valueOf(c), x + offset + 1, baseY, pack(col, Math.max(0, alpha / 4)));
            g.m_280488_(font, String.valueOf(c), x + offset, baseY, alphaColor(col, alpha));
            x += gw + 1;
        }
        // slide only moves the small underline mark after the name; it falls from 2 px to 0 as the
        // entry finishes and is 0 while exiting.
        x = (int) (x + slide);
        g.m_280509_(x, baseY + 8, x + 3, baseY + 9, pack(0x9B5BFF, alpha / 3));
        return top + 9;
    }

    private static void maybeCharGlitch(GuiGraphics g, Font font, int x, int y, char c, float t, float pressure) {
        int col = pack(0x36E0FF, 200);
        // The block jumps 1 px left or right about 30 times per tick and keeps a fixed alpha of
        // 200 regardless of fade.
        g.m_280488_(font, String.valueOf('\u2588'), x + (frac(hash(0x60, (long) (t * 30F))) < 0.5F ? 1 : -1), y, col);
    }

    private static int drawStatus(GuiGraphics g, Font font, int left, int top, int right, float t, float pressure, float prog, boolean heavy) {
        String status = statusText(pressure);
        int color = statusColor(pressure, t);
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        String full = "\u25c6 " + status + " \u25c6";
        int x = left;
        g.m_280488_(font, full, x + 1, top + 1, pack(0x05050F, alpha / 2));
        g.m_280488_(font, full, x, top, alphaColor(color, alpha));
        // Side ticks flicker between alpha 4 and 28, with phase shifted by pressure.
        int glow = 16 + (int) (12 * Math.sin(t * 3F + pressure * 6F));
        g.m_280509_(x - 2, top + 3, x - 1, top + 6, pack(color, glow));
        g.m_280509_(x + font.m_92895_(full) + 1, top + 3, x + font.m_92895_(full) + 2, top + 6, pack(color, glow));
        return top + 9;
    }

    private static int drawAbilities(GuiGraphics g, Font font, int bx, int by, int bw, int cy, float t, float pressure, float prog, boolean exiting, boolean heavy) {
        int pad = 4;
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        // READY is dimmed while the director is active or charging, even if the cooldown has
        // ended.
        boolean ready = isReady();
        for (int i = 0; i < NAMES.length; i++) {
            String id = IDS[i];
            int x = bx + pad;
            int glyphX = x;
            int glyphY = cy + 4;
            int icol = pack(AB_COLOR[i], 140 + (int) (80 * Math.sin(t * 2.4F + i)));
            boolean flick = frac(hash(0x71A1, (long) (t * 6F) + i)) < 0.06F;
            if (flick) icol = pack(0xFFFFFF, 220);
            drawDiamond(g, glyphX, glyphY, icol);
            int nx = x + 6 + 2;
            g.m_280488_(font, NAMES[i], nx, cy, alphaColor(AB_COLOR[i], alpha));
            float remain = remaining(id);
            int textW = font.m_92895_("READY");
            // The text column ends 4 px before the 22 px bar; countdown text is right-aligned
            // within READY's width.
            int colX = bx + bw - pad - 22 - 4 - textW;
            if (remain <= 0F) {
                int readyAlpha = ready ? 140 : 60;
                int rc = pack(0x66FF99, readyAlpha + (int) (40 * Math.sin(t * 2F + i)));
                g.m_280488_(font, "READY", colX, cy, alphaColor(rc, alpha));
            } else {
                // remain is in ticks, so 37 ticks becomes 1.85 s, printed with one decimal in the
                // default locale.
                String sec = String.format("%.1fs", remain / 20F);
                int rc = pack(0xFFC24A, 220);
                float pulse = Math.max(0, (int) (40 * Math.sin(t * 11F)));
                g.m_280488_(font, sec, colX + (textW - font.m_92895_(sec)), cy, alphaColor(rc, alpha));
            }
            int barX = bx + bw - pad - 22;
            int barY = cy + 3;
            // Bar is full when ready, otherwise the fraction of the cooldown left: 50 of 200 gives
            // 0.25 and round(5.5) = 6 px.
            float fillFrac = remain <= 0F ? 1F : Mth.m_14036_((remain / RealityBreaker.cooldownFor(id)), 0F, 1F);
            int fillW = Math.round(22 * fillFrac);
            g.m_280509_(barX, barY, barX + 22, barY + 3, pack(0x05050C, 150));
            g.m_280509_(barX, barY, barX + fillW, barY + 3, pack(AB_COLOR[i], 220));
            if (heavy) g.m_280509_(barX, barY - 1, barX + fillW, barY, pack(0xFF3344, 200));
            cy += 11;
        }
        return cy;
    }

    private static int drawPressure(GuiGraphics g, Font font, int left, int top, int right, float t, float pressure, float prog, boolean heavy) {
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        int col = pack(0xB0A0FF, alpha);
        g.m_280488_(font, "Stack Pressure", left, top, col);
        // Bar is right-aligned so the percentage, at most the width of "100%", fits after it.
        int barX = right - 56 - 4 - font.m_92895_("100%");
        int barY = top + 2;
        int cells = 14;
        int cellW = 4;
        int barW = cells * cellW;
        // Pressure can reach 1.1, giving round(15.4) = 15, which still lights only the 14 cells;
        // 0.62 lights round(8.68) = 9.
        int fill = Math.round(pressure * cells);
        // Lit cells pulse up to 18 alpha only at pressure 0.5 or more.
        int pulse = (int) (18 * Math.abs(Math.sin(t * 2.6F))) * (pressure >= 0.5F ? 1 : 0);
        for (int i = 0; i < cells; i++) {
            int bx = barX + i * cellW;
            boolean on = i < fill;
            int c = on ? mixColor(pressure, t) : 0x120A20;
            int a = on ? 200 + pulse : 120;
            g.m_280509_(bx, barY, bx + cellW - 1, barY + 5, pack(c, Math.min(255, a + (i == cells - 1 && heavy ? 40 : 0))));
        }
        // At pressure 0.5 or more, a quarter of 1/8-tick slots put a red marker over a random
        // cell.
        if (pressure >= 0.5F && frac(hash(0x81, (long) (t * 8F))) < 0.25F) {
            int idx = (int) (frac(hash(0x82, (long) (t * 8F))) * cells);
            g.m_280509_(barX + idx * cellW, barY - 1, barX + idx * cellW + 2, barY + 6, pack(0xFF2244, 200));
        }
        // Can read up to 110% because pressure is clamped to 1.1; 90 and above is red, 50 and
        // above amber.
        int pct = Math.round(pressure * 100F);
        int pcol = pct >= 90 ? 0xFF4444 : pct >= 50 ? 0xFFC24A : 0x9BFF9B;
        g.m_280488_(font, pct + "%", barX + barW + 4, top, alphaColor(pack(pcol, 255), alpha));
        return top + 9;
    }

    private static void drawCore(GuiGraphics g, Font font, int left, int top, int right, float t, float pressure, float prog, boolean heavy) {
        int alpha = (int) (Mth.m_14036_(prog, 0F, 1F) * 255F);
        String label = pressure >= 0.990F ? "REALITY BROKEN" : statusText(pressure);
        // Places the core glyph half the label width in from the left.
        int cx = left + 6 + font.m_92895_(label) / 2;
        int cy = top + 6;
        float pr = pressure >= 0.5F ? 5.5F : 4.5F;
        int r = (int) (pr + 0.6F * Math.sin(t * 3F));
        int coreCol = mixColor(pressure, t);
        drawDiamond(g, cx, cy, pack(coreCol, 110));
        drawDiamond(g, cx + 1, cy, pack(coreCol, 150));
        int fillA = heavy ? 240 : 170;
        int inner = heavy ? 0xFF3344 : 0xFFFFFF;
        // Cycles 0..4 every 2.5 ticks; its integer part picks axis points (0, 2) or diagonal
        // points (1, 3) in drawPixelRing.
        float rot = (t * 1.6F) % 4F;
        int rr = (int) rot;
        drawPixelRing(g, cx, cy, rr, pack(coreCol, 200));
        if (heavy || frac(hash(0x9A, (long) (t * 5F))) < 0.08F) {
            g.m_280509_(cx - r - 1, cy + r - 2, cx - r, cy + r - 1, pack(0x36E0FF, 200));
        }
        g.m_280488_(font, label, left + 2, top + 4, alphaColor(pack(heavy ? 0xFF2244 : coreCol, 255), alpha));
        g.m_280488_(font, "\u25c9", cx - 2, top + 2, alphaColor(pack(inner, 255), alpha));
    }

    private static void drawPixelRing(GuiGraphics g, int cx, int cy, int rot, int color) {
        int[][] diag = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        int[][] diag2 = {{-1, -1}, {1, 1}, {-1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            // Even steps draw the four points 2 px out on the axes, odd steps the four diagonal
            // neighbours.
            int[] p = rot == 0 || rot == 2 ? diag[i] : diag2[i];
            g.m_280509_(cx + p[0], cy + p[1], cx + p[0] + 1, cy + p[1] + 1, color);
        }
    }

    private static void drawBorder(GuiGraphics g, int x, int y, int w, int h, float t, float pressure, boolean exiting) {
        int col = borderColor(t, pressure);
        int alpha = exiting ? 150 : 230;
        int pulse = (int) (14 * Math.sin(t * 2.2F));
        alpha += pulse;
        alpha = Mth.m_14045_(alpha, 60, 255);
        // Chooses one of −1, 0 or 1 per 1/1.3-tick slot; each edge compares it with an offset
        // segment index to leave one 8 px gap.
        int skip = (int) Math.floorMod(hash(0xB1, (long) Math.floor(t * 1.3F)), 3L) - 1;
        int seg = 8;
        // Segments are 8 px long, with the last one cut to what remains.
        for (int i = 0; i < w; i += seg) {
            if (i / seg == skip) continue;
            int l = Math.min(seg, w - i);
            g.m_280509_(x + i, y, x + i + l, y + 1, pack(col, alpha));
        }
        for (int i = 0; i < w; i += seg) {
            // Math.max(1, …) avoids a modulo by zero when the panel is under 8 px.
            if ((i / seg + 1) % Math.max(1, w / seg) == skip) continue;
            int l = Math.min(seg, w - i);
            g.m_280509_(x + i, y + h - 1, x + i + l, y + h, pack(col, alpha));
        }
        for (int i = 0; i < h; i += seg) {
            if ((i / seg + 2) % Math.max(1, h / seg) == skip) continue;
            int l = Math.min(seg, h - i);
            g.m_280509_(x, y + i, x + 1, y + i + l, pack(col, alpha));
        }
        for (int i = 0; i < h; i += seg) {
            if ((i / seg + 3) % Math.max(1, h / seg) == skip) continue;
            int l = Math.min(seg, h - i);
            g.m_280509_(x + w - 1, y + i, x + w, y + i + l, pack(col, alpha));
        }
        if (pressure >= 0.90F) {
            int rc = pack(0xFF2244, 120 + (int) (70 * Math.sin(t * 5F)));
            // Every 1/6 tick a 6 px red tear appears at an 8 px-aligned slot on both top and
            // bottom edges.
            int rip = Math.floorMod(hash(0xC2, (long) Math.floor(t * 6F)), Math.max(1, w / 8)) * 8;
            g.m_280509_(x + rip, y, x + rip + 6, y + 1, rc);
            g.m_280509_(x + rip, y + h - 1, x + rip + 6, y + h, rc);
        }
        if (exiting) {
            // Needs h above zero, since floorMod by zero throws; picks a scanline row about 30
            // times per tick.
            int gy = y + (int) Math.floorMod(hash(0xC3, (long) (t * 30F)), (long) h);
            g.m_280509_(x, gy, x + w, gy + 1, pack(0x36E0FF, 120));
        }
    }

    private static void drawCorners(GuiGraphics g, int x, int y, int w, int h, float t, float pressure) {
        int col = borderColor(t, pressure);
        // Corner alpha swings between 120 and 220.
        int a = 170 + (int) (50 * Math.sin(t * 2F));
        drawCornerPiece(g, x, y, +1, +1, col, a);
        drawCornerPiece(g, x + w - 1, y, -1, +1, col, a);
        drawCornerPiece(g, x, y + h - 1, +1, -1, col, a);
        drawCornerPiece(g, x + w - 1, y + h - 1, -1, -1, col, a);
        if (frac(hash(0xD4, (long) Math.floor(t * 2F))) < 0.35F) {
            // A sparkle lands 1..4 px inside the top-left corner, with a cyan twin mirrored near
            // the top-right.
            int sx = x + (int) Math.floorMod(hash(0xD5, (long) (t * 20F)), 4L) + 1;
            int sy = y + (int) Math.floorMod(hash(0xD6, (long) (t * 20F)), 4L) + 1;
            g.m_280509_(sx, sy, sx + 1, sy + 1, pack(0xFFFFFF, 160));
            g.m_280509_(x + w - sx, sy, x + w - sx + 1, sy + 1, pack(0x36E0FF, 140));
        }
    }

    private static void drawCornerPiece(GuiGraphics g, int x, int y, int sx, int sy, int col, int alpha) {
        // sx and sy are ±1 so each 3 px arm points inward from its corner.
        g.m_280509_(x, y, x + sx * 3, y + 1, pack(col, alpha));
        g.m_280509_(x, y, x + 1, y + sy * 3, pack(col, alpha));
    }

    private static void drawBands(GuiGraphics g, int x, int y, int w, int h, float t, float pressure, boolean exiting) {
        // Bands only appear at critical pressure; a third, cyan band is added while exiting.
        if (pressure < 0.90F) return;
        int bandCount = exiting ? 3 : 2;
        for (int i = 0; i < bandCount; i++) {
            float speed = 2F + i * 0.6F;
            // Each band scrolls down at its own speed and wraps over h + 4; the clamps keep it
            // inside the body.
            float yPos = (t * speed * 2F + i * 37F) % (h + 4);
            int by = y + (int) yPos - 2;
            int off = (int) Math.floorMod(hash(0xE0, (long) (t * 20F) + i), 5L) - 2;
            g.m_280509_(x + 1, Mth.m_14045_(by, y + 1, y + h - 2), Mth.m_14045_(x + w - 1 + off, x + 1, x + w - 1),
                    Mth.m_14045_(by + 1, y + 2, y + h - 1),
                    pack(exiting ? 0x36E0FF : 0xFF2244, 55 + (int) (50 * Math.sin(t * 8F + i))));
        }
    }

    private static void drawDiamond(GuiGraphics g, int cx, int cy, int color) {
        // Four-pixel diamond: one pixel above, two across the middle and one below.
        g.m_280509_(cx, cy - 1, cx + 1, cy, color);
        g.m_280509_(cx - 1, cy, cx + 1, cy + 1, color);
        g.m_280509_(cx, cy + 1, cx + 1, cy + 2, color);
    }

    /**
     * Sums a 0.12 base, 0.62 × the player's cooldown value for REALITY_BREAKER (0 with no player),
     * 0.20 while the director is active and an aura of 0.04..0.16, clamped to [0, 1.1]; with none
     * of these and aura 0.10 it is 0.22, and with cd 1, active and aura 0.16 it reaches 1.10.
     */
    private static float pressure(ItemStack stack, float t) {
        float cd = 0F;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null)
            cd = mc.f_91074_.m_36335_().m_41521_(ItemstackMod.REALITY_BREAKER.get(), mc.m_91296_());
        float activeBoost = AbilityDirector.active() ? 0.20F : 0F;
        float aura = 0.10F + 0.06F * (float) Math.sin(t * 0.11F);
        float base = 0.12F;
        return Mth.m_14036_(base + 0.62F * cd + activeBoost + aura, 0F, 1.1F);
    }

    private static String statusText(float pressure) {
        // Thresholds are checked from highest down, so the first match wins.
        if (pressure >= 0.985F) return "REALITY BROKEN";
        if (pressure >= 0.90F) return "REALITY CRITICAL";
        if (pressure >= 0.50F) return "REALITY UNSTABLE";
        return "REALITY STABLE";
    }

    private static int statusColor(float pressure, float t) {
        if (pressure >= 0.985F) return pulse(0xFF1122, 0xFFFFFF, t, 14F);
        if (pressure >= 0.90F) return pulse(0xFF5511, 0xFFAA33, t, 4F);
        if (pressure >= 0.50F) return pulse(0xFFC24A, 0xFFFF88, t, 2F);
        return 0x9BFFE0;
    }

    private static int pulse(int a, int b, float t, float speed) {
        // Weight swings 0..1 at the given speed, so higher speeds flash faster.
        float w = 0.5F + 0.5F * (float) Math.sin(t * speed);
        return lerpColor(a, b, w);
    }

    private static int borderColor(float t, float pressure) {
        // Moves from purple to red as pressure rises, then blends with a cyan-tinted version at a
        // weight of 0.46..0.54.
        int base = lerpColor(0x9B5BFF, 0xFF2244, Mth.m_14036_(pressure, 0F, 1F));
        float w = 0.08F * (float) Math.sin(t * 1.4F);
        return lerpColor(lerpColor(base, 0x6AD0FF, 0.25F), base, 0.5F + 0.5F * w);
    }

    private static boolean glitchGate(float t, float pressure) {
        // Splits time into half-tick slots; at critical pressure 50% of slots glitch, otherwise
        // 12%, and only during the first 15% of a slot.
        long slot = (long) Math.floor(t * 2F);
        float ft = t * 2F - slot;
        if (frac(hash(0xF1, slot)) < (pressure >= 0.90F ? 0.5F : 0.12F)) return ft < 0.15F;
        return false;
    }

    private static int charColor(char c, int x, float t, float pressure) {
        // Colour scrolls through three stops by time and x; u 0.75 gives f 1.5, i 1, w 0.5, so
        // halfway from cyan to pink: (167, 150, 207).
        float u = (t * 0.06F + x * 0.07F) % 1F;
        int[][] stops = {{150, 80, 255}, {80, 220, 255}, {255, 80, 160}};
        float f = u * (stops.length - 1);
        int i = Mth.m_14143_(f);
        float w = f - i;
        int r = (int) Mth.m_14179_(w, stops[i][0], stops[Math.min(i + 1, stops.length - 1)][0]);
        int gr = (int) Mth.m_14179_(w, stops[i][1], stops[Math.min(i + 1, stops.length - 1)][1]);
        int b = (int) Mth.m_14179_(w, stops[i][2], stops[Math.min(i + 1, stops.length - 1)][2]);
        int out = (r << 16) | (gr << 8) | b;
        // At critical pressure each letter is whitened about half the time, re-rolled every 0.1
        // tick.
        if (pressure >= 0.90F && frac(hash(0x31, (long) (t * 10F) + x)) < 0.5F) {
            out = lerpColor(out, 0xFFFFFF, 0.7F);
        }
        return out;
    }

    private static int mixColor(float pressure, float t) {
        int base = lerpColor(0x7744FF, 0xFF3344, Mth.m_14036_(pressure, 0F, 1F));
        // Flashes towards white at a speed that rises from 4 to 12.8 as pressure goes from 0 to 1.
        return pulse(base, 0xFFFFFF, t, 4F + pressure * 8F);
    }

    private static boolean isReady() {
        return !AbilityDirector.active() && !AbilityDirector.charging();
    }

    private static float remaining(String id) {
        // An id never recorded defaults to negative infinity, so it reads as 0 ticks left and
        // shows READY.
        float until = cdUntil.getOrDefault(id, Float.NEGATIVE_INFINITY);
        return Math.max(0F, until - nowTicks());
    }

    /**
     * Clears cooldowns and visibility marks, stopping any fade; the saved stack and rectangle are
     * kept.
     */
    public static void reset() {
        cdUntil.clear();
        shownLastFrame = false;
        shownThisFrame = false;
        exitActive = false;
    }

    private static float nowTicks() {
        ClientLevel l = Minecraft.m_91087_().f_91073_;
        // World game time plus the partial tick, so time is smooth between ticks; 0 while no level
        // is loaded.
        return l != null ? l.m_46467_() + Minecraft.m_91087_().m_91296_() : 0F;
    }

    private static int alphaColor(int rgb, int alpha) {
        // Alpha is clamped to 0..255 and the input's alpha bits are dropped.
        int a = Mth.m_14045_(alpha, 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private static int pack(int rgb, int alpha) {
        return alphaColor(rgb, alpha);
    }

    private static int lerpColor(int a, int b, float t) {
        float w = Mth.m_14036_(t, 0F, 1F);
        // Interpolates each channel separately and truncates; alpha is not carried.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int outR = (int) Mth.m_14179_(w, ar, br);
        int outG = (int) Mth.m_14179_(w, ag, bg);
        int outB = (int) Mth.m_14179_(w, ab, bb);
        return (outR << 16) | (outG << 8) | outB;
    }

    // Maps the low 32 bits of a hash to [0, 1).
    private static float frac(long v) {
        return (float) ((v & 0xFFFFFFFFL) * (1.0 / 4294967296.0));
    }

    // SplitMix64-style bit mixer for deterministic per-frame noise.
    private static long hash(long seed, long v) {
        // The seed separates noise streams per effect; equal seed and input always give the same
        // value.
        long h = v ^ seed;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
