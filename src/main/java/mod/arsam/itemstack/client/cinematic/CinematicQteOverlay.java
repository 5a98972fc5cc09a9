/*
 * Draws the quick-time-event overlay each frame from the shared CinematicQte state, and only while
 * CinematicDirector reports a QTE and the QTE fade is above zero. render derives one base alpha
 * from fade and entry, plus pixel offsets for shake and breathing. It then paints in order: glitch
 * bands, a title chosen by progress, the prompt, framed panel, animated SPACE key, combo badge,
 * meters, timer, full-screen flash, centre ring and any win or loss ending. Helpers receive that
 * alpha and the QTE clock t and pack ARGB ints through rgb, so every colour pulses on the same
 * clock. rand is a pure hash of (seed, k), so shake and glitch positions are fixed for a given t
 * and change only as t advances.
 */
package mod.arsam.itemstack.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public final class CinematicQteOverlay implements IGuiOverlay {

    private CinematicQte qte() { return CinematicQte.instance(); }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        CinematicQte qte = qte();
        CinematicDirector director = CinematicDirector.instance();
        float fade = qte.fade();
        // Nothing is drawn unless the QTE is both visible (fade > 0) and active in the director.
        if (fade <= 0f || !director.inQte()) return;

        Font font = Minecraft.m_91087_().f_91062_;
        final int cw = w / 2;
        float t = qte.now();
        float entry = animate(qte.entry());

        // Entry scales opacity from 25% to 100%: with fade 1, entry 0 gives 63 and entry 1 gives
        // 255; an alpha of 2 or less is skipped as invisible.
        int baseAlpha = (int) (255 * fade * (0.25f + 0.75f * entry));
        if (baseAlpha <= 2) return;

        // shake offsets
        float sh = qte.shake();
        // rand returns 0..1, remapped to -1..1, so at shake 1 the offset reaches about ±6 px
        // horizontally and ±5 px vertically.
        int sx = (int) (((rand(t, 0) - 0.5f) * 2f) * sh * 6f);
        int sy = (int) (((rand(t, 1) - 0.5f) * 2f) * sh * 5f);

        // dark panel dead-center
        int panelW = 430, panelH = 188;
        // The panel is centred at 52% of the screen height and sits up to 30 px lower until entry
        // reaches 1, so it slides up as it enters.
        int py = (int) (h * 0.52f) - panelH / 2 + (int) ((1f - entry) * 30f);
        int px = cw - panelW / 2;

        // breathing
        int breathe = (int) (Math.sin(t * 2.2f) * 3);
        // breathe is -3..3 px; x moves by half of that, so the panel drifts mostly vertically.
        int bpx = px + breathe / 2;
        int bpy = py + breathe;

        // Black with an alpha byte of 0x10 ORed with baseAlpha, e.g. baseAlpha 0x80 gives 0x90.
        int panelCol = 0x10000000 | (baseAlpha << 24);

        // glitch bands (top)
        float glitch = Math.min(1f, qte.combo() * 0.6f + qte.pressure() * 0.8f);
        drawGlitchBands(g, bpx - 6, bpy - 34, panelW + 12, 22, glitch, t, baseAlpha, sx, sy);

        // title
        int titleCol = rgb(t, 0.45f, 0.9f, 1.0f, baseAlpha, 0.55f + 0.25f * pulseTitle(t));
        String title = "RESIST THE PULL";
        // Thresholds are checked from highest to lowest, so only the first match applies; progress
        // 0.25 or below keeps the default title.
        if (qte.progress() > 0.85f) title = "BREAK THE CORE";
        else if (qte.progress() > 0.55f) title = "THE CORE FIGHTS BACK";
        else if (qte.progress() > 0.25f) title = "HOLD YOUR GROUND";
        // drawScaledTitle uses this scale only for its shadow offset, truncated, so 1.08 still
        // gives 4 px.
        float titleScale = 1f + 0.06f * qte.flash() + 0.02f * (float) Math.sin(t * 6f);
        drawScaledTitle(g, font, title, cw + sx, bpy - 26, titleScale, titleCol);

        // prompt
        String sub = qte.prompt();
        int subCol = rgb(t, 0.9f, 0.95f, 1.0f, baseAlpha, 0.9f);
        g.m_280137_(font, sub, cw + sx, bpy - 4, subCol);

        // cyan frame, pulse
        int aFrame = baseAlpha;
        int frameC = 0x2FD6FF;
        // The frame alpha swings between 0x66 and 0xA6 with sin(3t), then is scaled by fade and
        // entry.
        int frameA = (int) ((0x66 + (int) (64 * (Math.sin(t * 3f) * 0.5 + 0.5))) * fade * entry);
        drawFrame(g, bpx - 4, bpy, bpx + panelW + 4, bpy + panelH, 3, frameC, frameA);

        // panel
        g.m_280509_(bpx, bpy, bpx + panelW, bpy + panelH, panelCol);
        drawFrame(g, bpx + 4, bpy + 4, bpx + panelW - 4, bpy + panelH - 4, 1, 0xFFFFFF,
                (int) (0x2A * fade * entry));

        // ===== the SPACE key =====
        int keyW = 150, keyH = 74;
        // The key sits at the panel's left; with keyW 150 it ends at bpx + 176, left of the meters
        // that start at bpx + 196.
        int kx = bpx + 26 + sx, ky = bpy + 46 + sy;
        float press = easeOut(qte.keyPress());
        drawSpaceKey(g, font, kx, ky, keyW, keyH, press, qte.pulse(), qte.flash(),
                qte.ripple(), t, baseAlpha, glitch);

        // combo badge
        if (qte.combo() > 0.45f) {
            // An empty label is drawn when the combo count is zero, so only a count above zero
            // shows text.
            String comboBadge = (qte.comboCount() > 0) ? ("SPEED x" + qte.comboCount() + "!") : "";
            g.m_280137_(font, comboBadge, kx + keyW / 2, ky + keyH + 8,
                    rgb(t, 1.0f, 0.7f, 0.2f, baseAlpha, 0.5f + 0.5f * qte.combo()));
        }

        // ===== reality + resistance meters =====
        // reality bar (right): progress toward victory
        int mx = bpx + 196;
        // 430 - 226 = 204 px, which leaves a 30 px gap between the meters and the panel's right
        // edge.
        int mw = panelW - 226;
        int lineY = bpy + 52;
        int barH = 16;
        float prog = qte.progress();
        // danger marker when pressure is high or time is critical
        int danger = qte.pressure() > 0.5f || qte.urgency()==CinematicQte.Urgency.CRITICAL ? 1 : 0;
        // danger is passed as the int 1 or 0; drawMeter checks only for exactly 1.
        drawMeter(g, font, mx + sx, lineY, mw, barH, prog, 0.55f, 0.9f, 1.0f, t, baseAlpha, danger,
                "REALITY", "%");

        // resistance bar (what you must shove)
        float resist = 1f - prog;
        // Resistance is the complement of progress, so the two bars always sum to the full width.
        drawThinMeter(g, font, mx + sx, lineY + barH + 26, mw, resist, t, baseAlpha, 1f, 0.35f, 0.35f,
                "CORE RESISTANCE");

        // timer
        int cx = mx + sx;
        g.m_280488_(font, "TIME", cx, lineY + barH + 44,
                rgb(t, 0.75f, 0.85f, 1f, baseAlpha, 0.6f));
        String timeStr = qte.timeDisplay();
        int timerCol = urgencyCol(qte, baseAlpha, t);
        g.m_280488_(font, timeStr, cx + 42, lineY + barH + 44, timerCol);

        // screen-wide pressure flash
        float flash = qte.flash();
        // The full-screen tint peaks at alpha 0x34 (52) with flash 1 and fade 1, below the
        // threshold it is skipped.
        if (flash > 0.02f) {
            int fa = (int) (0x34 * flash * fade);
            g.m_280509_(0, 0, w, h, (0x2FD6FF) | (fa << 24));
        }

        // core pulse ring center of screen
        cxGlowPulse(g, cw, bpy + panelH/2, qte.pulse(), t, baseAlpha);

        // ===== endings =====
        if (qte.won()) {
            // won is checked first, so if both won and lost were set, only the success ending is
            // drawn.
            renderSuccess(g, font, qte, w, h, cw, t, fade, qte.successT());
        } else if (qte.lost()) {
            renderFailure(g, font, qte, w, h, cw, t, fade, qte.failT());
        }
    }

    /** meter bar (0..1) with label, percentage, moving sheen and border. */
    private void drawMeter(GuiGraphics g, Font font, int x, int y, int w, int h, float frac,
                           float r, float gr, float bl, float t, int alpha, int danger,
                           String label, String suffix) {
        // frac is clamped before use, so both the fill width and the percent text stay within 0..w
        // and 0..100.
        frac = Math.max(0f, Math.min(1f, frac));
        int track = 0x14000000 | (alpha << 24);
        int fillW = (int) (w * frac);

        // label above
        g.m_280488_(font, label, x, y - 10, rgb(t, 0.6f, 0.8f, 1f, alpha, 0.8f));
        // percent
        String pctStr = ((int)(frac*100)) + suffix;
        // Right-aligned by subtracting the rendered text width from the bar's right edge; the
        // percent is truncated, so 0.999 shows as 99.
        g.m_280488_(font, pctStr, x + w - font.m_92895_(pctStr), y - 10,
                rgb(t, 0.9f, 0.95f, 1f, alpha, 0.95f));

        // track
        g.m_280509_(x, y, x + w, y + h, track);

        // red line on top of the track when in danger
        if (danger == 1) {
            // Toggles every 1/8 second: (long)(t * 8) changes parity eight times per second.
            boolean blink = ((long)(t * 8f)) % 2L == 0L;
            int dcol = (0xFF3030 | (blink ? 0 : 0x88000000) | (alpha << 24));
            g.m_280509_(x, y, x + w, y + 1, 0xFF2020 | (alpha << 24));
        }

        // fill + shading
        if (fillW > 0) {
            int fillCol = rgb(t, r, gr, bl, alpha, 0.85f);
            g.m_280509_(x, y, x + fillW, y + h, fillCol);
            // darker lower half
            g.m_280509_(x, y + h/2, x + fillW, y + h, (0xFFFFFF & 0) | ((int)(alpha * 0.55f) << 24));
            // tiny moving sheen
            float hlx = (t * 90f) % w;
            int sheenW = 16;
            for (float hx = hlx; hx < fillW; hx += 40f) {
                int hx0 = (int) hx;
                g.m_280509_(x + hx0, y + 2, x + Math.min(fillW, hx0 + sheenW), y + h - 2,
                        (0x50FFFFFF | (alpha << 24)));
            }
        }

        // border
        g.m_280509_(x, y, x + w, y + 1, 0xFFFFFF | (alpha << 24));
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFFFFFF | (alpha << 24));
        g.m_280509_(x, y, x + 1, y + h, 0xFFFFFF | (alpha << 24));
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFFFFFF | (alpha << 24));
    }

    /** thin resistance bar (no border). */
    private void drawThinMeter(GuiGraphics g, Font font, int x, int y, int w, float frac,
                               float t, int alpha, float r, float gr, float bl, String label) {
        frac = Math.max(0f, Math.min(1f, frac));
        // The bar is a fixed 5 px high, with no percent text, and the fill is skipped entirely at
        // zero.
        int h = 5;
        g.m_280488_(font, label, x, y - 9, rgb(t, 0.7f, 0.7f, 0.8f, alpha, 0.6f));
        g.m_280509_(x, y, x + w, y + h, 0x14000000 | (alpha << 24));
        if (frac > 0f) {
            int col = rgb(t, r, gr, bl, alpha, 0.7f);
            g.m_280509_(x, y, x + (int)(w * frac), y + h, col);
        }
    }

    /** The SPACE key. Presses in, glows, ripples, cracks. */
    private void drawSpaceKey(GuiGraphics g, Font font, int x, int y, int w, int h, float press,
                              float pulse, float flash, float ripple, float t, int alpha, float glitch) {
        // press offset
        int pressInset = (int) (press * 6f);
        int kx = x + pressInset, ky = y + pressInset;
        int kw = w - pressInset * 2, kh = h - pressInset * 2;

        // glow under key
        int glowA = (int) ((0x40 + 0x30 * flash + 0x18 * press + 0x20 * Math.sin(t*7f)) * alpha / 255.0);
        g.m_280509_(x - 10, y - 10, x + w + 10, y + h + 10, 0x2FD6FF | (glowA << 24));

        // expanding power ripple hugging the key
        float rip = 1f - ripple;
        if (ripple > 0.02f) {
            // As ripple falls from 1 to 0 the radius grows from 0.4w to 1.3w, 60 to 195 px for w =
            // 150, while its alpha fades with ripple.
            int ringR = (int) (w * 0.4f + rip * w * 0.9f);
            int ringA = (int) (0x66 * ripple * alpha / 255f);
            drawRing(g, x + w/2, y + h/2, ringR, 2, 0x2FD6FF, ringA);
        }

        // key body
        int body = 0x22242E | (alpha << 24);
        g.m_280509_(kx, ky, kx + kw, ky + kh, body);
        // top highlight bevel
        g.m_280509_(kx, ky, kx + kw, ky + 8, 0xFFFFFF | ((0x40 * alpha / 255) << 24));
        g.m_280509_(kx, ky, kx + 8, ky + kh, 0xFFFFFF | ((0x22 * alpha / 255) << 24));
        // bottom shadow
        g.m_280509_(kx, ky + kh - (press > 0.5f ? 11 : 7), kx + kw, ky + kh,
                (0x000000 | ((0x50 * alpha / 255) << 24)));

        // cracks when under pressure (glitch)
        if (glitch > 0.1f) {
            // The crack row is a hashed position within the top h - 10 px of the key, changing as
            // t changes.
            int slice = y + (int) (rand(t, 3) * (h - 10));
            g.m_280509_(x, slice, x + w, slice + 2, (0x000000) | ((int)(0x66 * glitch * alpha / 255f) << 24));
        }

        // outer border of key
        int aOutline = Math.min(255, (int) ((0x99 + 0x40 * flash + 0x2A * Math.sin(t*9f)) * alpha / 255f));
        drawFrame(g, kx, ky, kx + kw, ky + kh, 2, 0x2FD6FF, aOutline);

        // "SPACE" label
        String label = "SPACE";
        int lx = kx + kw / 2 - font.m_92895_(label) / 2;
        int ly = ky + kh / 2 - font.f_92710_ / 2;
        // drawn twice while heavily glitched
        int txt = 0xFFFFFF | (alpha << 24);
        // Above 0.4 glitch the label is drawn twice at the same spot, making it denser.
        if (glitch > 0.4f) g.m_280137_(font, label, kx + kw/2, ly, txt);
        g.m_280137_(font, label, kx + kw/2, ly, txt);
    }

    /**
     * Places 24 th-by-th squares at 15° steps; the jitter term uses a fixed seed and k, so it is
     * the same for every square and rotates the whole ring by 0 to 8°, set by the centre position.
     */
    private void drawRing(GuiGraphics g, int cx, int cy, int r, int th, int col, int a) {
        // draw a ring of pixels by rotating small dashes
        int segs = 24;
        long seed = cx * 31 + cy * 7;
        for (int i = 0; i < segs; i++) {
            double ang = Math.toRadians(i * (360.0 / segs) + rand(seed, 0) * 8);
            int x0 = cx + (int) (Math.cos(ang) * r);
            int y0 = cy + (int) (Math.sin(ang) * r);
            g.m_280509_(x0, y0, x0 + th, y0 + th, (col & 0xFFFFFF) | (a << 24));
        }
    }

    /**
     * Four strips of thickness t lie inside the rectangle from (x0, y0) to (x1, y1); the colour's
     * own alpha is replaced by a.
     */
    private void drawFrame(GuiGraphics g, int x0, int y0, int x1, int y1, int t, int col, int a) {
        g.m_280509_(x0, y0, x1, y0 + t, (col & 0xFFFFFF) | (a << 24));
        g.m_280509_(x0, y1 - t, x1, y1, (col & 0xFFFFFF) | (a << 24));
        g.m_280509_(x0, y0, x0 + t, y1, (col & 0xFFFFFF) | (a << 24));
        g.m_280509_(x1 - t, y0, x1, y1, (col & 0xFFFFFF) | (a << 24));
    }

    private void drawGlitchBands(GuiGraphics g, int x, int y, int w, int h, float strength,
                                 float t, int alpha, int sx, int sy) {
        if (strength < 0.02f) return;
        // strength 0.5 gives 5 bands and 1 gives 7; each is a 26x2 strip at a hashed row within h,
        // shifted right by up to strength * 30 px.
        int n = 3 + (int)(strength*4);
        for (int i = 0; i < n; i++) {
            int by = y + (int)(rand(t*3f + i, i)*h);
            int bx = x + (int)(rand(t, i*7)*(strength*30f));
            g.m_280509_(bx + sx, by, bx + 26 + sx, by + 2,
                    (0xFF2020 | (((int)(0x55*strength*alpha/255f))<<24)));
        }
    }

    private void cxGlowPulse(GuiGraphics g, int cx, int cy, float pulse, float t, int alpha) {
        if (pulse < 0.03f) return;
        // Radius shrinks as pulse rises: 130 px at pulse 0 and 40 px at pulse 1; below 0.03
        // nothing is drawn.
        int r = (int) (40 + (1f - pulse) * 90);
        drawRing(g, cx, cy, r, 2, 0x2FD6FF, (int)(0x60 * pulse * alpha / 255f));
    }

    private void drawScaledTitle(GuiGraphics g, Font font, String title, int cx, int cy,
                                 float scale, int col) {
        // shadow passes for depth
        int off = (int)(4 * scale);
        g.m_280488_(font, title, cx - font.m_92895_(title)/2 + off, cy + off, 0x40000000);
        g.m_280488_(font, title, cx - font.m_92895_(title)/2 - off, cy - off, 0x40101030);
        g.m_280137_(font, title, cx, cy, col);
    }

    private void renderSuccess(GuiGraphics g, Font font, CinematicQte qte, int w, int h,
                               int cw, float t, float fade, float st) {
        // Text stays fully opaque until st 1.2, then fades linearly toward 0 at st 2.2.
        int a = (int) (255 * fade * (st < 1.2f ? 1f : Math.max(0f, 1f - (st-1.2f))));
        // expanding white ring from center
        if (st < 2.0f) {
            drawRing(g, cw, h/2, (int)(60 + st*80), 3, 0xFFFFFF,
                    (int)(0x90 * fade * (1f - st*0.5f)));
            g.m_280137_(font, "THE CORE SHATTERS", cw, h/2 - 30, 0xFFFFFF | (a<<24));
        }
    }

    private void renderFailure(GuiGraphics g, Font font, CinematicQte qte, int w, int h,
                               int cw, float t, float fade, float ft) {
        int a = (int) (255 * fade);
        // Flickers every 1/30 second: the dark veil is drawn on even steps of (long)(t * 30).
        boolean glitch = ((long)(t*30f)) % 2L == 0L;
        if (glitch) g.m_280509_(0, 0, w, h, 0x101030 | ((int)(0x30 * fade) << 24));
        // red ring around the center
        drawRing(g, cw, h/2, (int)(50 + ft*40), 3, 0xFF3030,
                (int)(0x80 * fade * (1f - ft*0.5f)));
        // The failure text shows until ft reaches 1.6, while the ring keeps growing 40 px per unit
        // of ft.
        if (ft < 1.6f) g.m_280137_(font, "THE PULL OVERWHELMS YOU", cw, h/2 - 30, 0xFF4040 | (a << 24));
    }

    private int urgencyCol(CinematicQte qte, int alpha, float t) {
        switch (qte.urgency()) {
            case LOW: return rgb(t, 1f, 0.8f, 0.2f, alpha, 0.9f);
            case WARNING: return rgb(t, 1f, 0.55f, 0.1f, alpha, 1f);
            case CRITICAL: {
                boolean blink = ((long)(t*8f)) % 2L == 0L;
                // On odd 1/8-second steps the RGB bits are all set, so the timer alternates
                // between red and white.
                return 0xFF3030 | (alpha << 24) | (blink ? 0 : 0xFFFFFF);
            }
            default: return rgb(t, 0.9f, 1f, 1f, alpha, 0.95f);
        }
    }

    /**
     * Clamps to 0..1, then applies a quadratic ease-out: 0.5 becomes 0.75 and 1 stays 1.
     */
    private static float animate(float v) { v = Math.max(0f, Math.min(1f, v)); return 1f - (1f - v) * (1f - v); }
    /**
     * The same curve without clamping, so it relies on keyPress being passed in 0..1.
     */
    private static float easeOut(float v) { return 1f - (1f - v) * (1f - v); }
    private static float pulseTitle(float t) { return (float)(Math.sin(t*5f)*0.5+0.5); }
    private static float rand(float seed, int k) {
        // Scales the seed by 1000 into a long, offsets it by k * 7919 and xor-shift mixes it; the
        // low 16 bits over 65535 give a value in 0..1.
        long v = (long)(seed*1000f) + k*7919L; v ^= v<<13; v ^= v>>17; v ^= v<<5;
        return ((v & 0xFFFFL) / 65535.0f);
    }

    private static int rgb(float t, float r, float g, float b, int alpha, float boost) {
        // pulse runs from 0 to boost with sin(5t); each channel is scaled between 60% and 100% of
        // its base, so r = 1 and boost 1 swings from 153 to 255.
        float pulse = boost * (0.5f + 0.5f*(float)Math.sin(t*5f));
        int rr = (int)(255*r*(0.6f+0.4f*pulse));
        int gg = (int)(255*g*(0.6f+0.4f*pulse));
        int bb = (int)(255*b*(0.6f+0.4f*pulse));
        // alpha must be 0..255 and each channel factor at most 1 for the fields not to overlap.
        return (alpha<<24)|(rr<<16)|(gg<<8)|bb;
    }
}
