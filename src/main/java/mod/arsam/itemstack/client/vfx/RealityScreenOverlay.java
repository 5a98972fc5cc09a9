/*
 * Draws full-screen reality effects as a Forge GUI overlay, only while a cinematic runs or an
 * ability is active or charging. Strengths read from the RealityVfx singleton drive, in order, a
 * tinted flash, darkened borders, chromatic slices, glitch slices and a centre ring, and each pass
 * is skipped below a small threshold. Every shape is a rectangle; fillCircle builds the ring from
 * forty segment boxes made by quad. The two slice passes reseed one Random from the clock, so
 * their layout stays fixed within a time bucket.
 */
package mod.arsam.itemstack.client.vfx;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.cinematic.CinematicDirector;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public final class RealityScreenOverlay implements IGuiOverlay {
    /**
     * Reseeded before each slice pass, so its output depends only on the current time bucket and
     * not on earlier frames.
     */
    private final Random rand = new Random();

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int w, int h) {
        boolean cine = CinematicDirector.instance().isActive();
        boolean ability = AbilityDirector.active() || AbilityDirector.charging();
        // Keeps every pass off screen outside cinematics and abilities, even if RealityVfx still
        // holds nonzero strengths.
        if (!cine && !ability) return;

        RealityVfx vfx = RealityVfx.instance();

        // Impact flash: tinted full-screen rect, alpha scales with intensity.
        float flash = vfx.flashStrength();
        if (flash > 0.01f) {
            // Alpha goes into the top byte and each colour channel, scaled from 0..1 to 0..255,
            // into the lower three; e.g. flash 0.5 with pure red gives alpha 127 and colour
            // 0x7FFF0000.
            int a = (int) (255 * flash);
            int color = (a << 24)
                    | ((int) (vfx.flashR() * 255) << 16)
                    | ((int) (vfx.flashG() * 255) << 8)
                    | ((int) (vfx.flashB() * 255));
            graphics.m_280509_(0, 0, w, h, color);
        }

        // Screen collapse: 4-sided darkening edges eating in from the
        // border.
        float vign = vfx.screenVignette();
        if (vign > 0.01f) {
            // On a 480-pixel-high screen, vign 1 gives a border of 480 × 0.42 = 201 pixels at
            // alpha 150; the four strips overlap in the corners, which are therefore darkened
            // twice.
            int border = (int) (Math.min(w, h) * (0.30f + 0.12f * vign));
            int a = (int) (150 * vign);
            int dark = a << 24;
            graphics.m_280509_(0, 0, w, border, dark);
            graphics.m_280509_(0, h - border, w, h, dark);
            graphics.m_280509_(0, 0, border, h, dark);
            graphics.m_280509_(w - border, 0, w, h, dark);
        }

        // Chromatic separation: a few horizontal slices of the screen get
        // blue/red offset bands to fake aberration cheaply.
        float chr = vfx.screenChromatic();
        if (chr > 0.02f) {
            int offset = (int) (chr * 6);
            // Dividing the clock by 50 holds the seed, and so the slice layout, for 50 ms; chr 0.5
            // gives a 3-pixel offset and 8 slices.
            rand.setSeed(System.currentTimeMillis() / 50L);
            int slicesN = 4 + (int) (8 * chr);
            for (int i = 0; i < slicesN; i++) {
                // Math.max keeps nextInt's bound positive on a zero-sized screen, where nextInt
                // would throw.
                int y = rand.nextInt(Math.max(1, h));
                int hh = 1 + rand.nextInt(6);
                int width = 8 + rand.nextInt(Math.max(8, w / 6));
                int x = rand.nextInt(Math.max(1, w - width));
                int a = (int) (90 * chr * (0.3f + rand.nextFloat() * 0.7f));
                graphics.m_280509_(x - offset, y, x + width - offset, y + hh, 0x0000FF | (a << 24));
                graphics.m_280509_(x + offset, y, x + width + offset, y + hh, 0xFF0000 | (a << 24));
            }
        }

        // Glitch + data tear: horizontal translucent black slices displaced
        // sideways. Tear shares the pass with glitch; the stronger of the
        // two drives it.
        float glitch = vfx.screenGlitch();
        float tear = vfx.screenTear();
        float worst = Math.max(glitch, tear);
        if (worst > 0.02f) {
            // At worst 1 this gives 18 slices, each 1 to 7 pixels tall and shifted by at most 11
            // pixels either way.
            int slices = 4 + (int) (14 * worst);
            rand.setSeed(System.currentTimeMillis() / 40L);
            for (int i = 0; i < slices; i++) {
                int y = rand.nextInt(Math.max(1, h));
                int hh = 1 + rand.nextInt(1 + (int) (6 * worst));
                int width = 6 + rand.nextInt(Math.max(6, w / 4));
                int x = rand.nextInt(Math.max(1, w - width));
                int dx = (int) ((rand.nextFloat() - 0.5f) * 22 * worst);
                int a = (int) (120 * worst * (0.4f + rand.nextFloat() * 0.6f));
                graphics.m_280509_(x + dx, y, x + width + dx, y + hh, a << 24);
                // dim sliver fills the gap left by the displaced band
                int gap = (int) (32 * worst);
                // Spans from the band's unshifted left edge to x + dx, so its width equals the
                // displacement; its alpha is 32 × worst, e.g. 16 at worst 0.5.
                graphics.m_280509_(x, y, x + dx, y + hh, gap << 24);
            }
        }

        // Shockwave ripple hint: translucent ring at the screen center.
        float rip = vfx.screenRipple();
        if (rip > 0.02f) {
            Mth.m_14036_(0.3f + 0.7f * (float) Math.sin(partialTick), 0.3f, 1.0f);
            int cx = w / 2;
            int cy = h / 2;
            // With a shorter side of 480 and rip 0.6, r0 = 480 × 0.15 × 1.0 = 72, giving a white
            // 4-pixel ring out to 76 at alpha 66.
            int r0 = (int) (Math.min(w, h) * 0.15f * (0.4f + rip));
            int r1 = r0 + 4;
            int a = (int) (110 * rip);
            fillCircle(graphics, cx, cy, r0, r1, a, 1f, 1f, 1f, 0, 0);
        }
    }

    /**
     * Splits the ring between innerR and outerR into 40 angular segments and hands each segment's
     * two inner and two outer corners to quad; warpU and warpV shift the centre, and r, g, b in
     * 0..1 become the colour bytes.
     */
    private void fillCircle(GuiGraphics graphics, int cx, int cy, int innerR, int outerR,
                             int alpha, float r, float g, float b, int warpU, int warpV) {
        int color = (alpha << 24)
                | ((int) (r * 255) << 16)
                | ((int) (g * 255) << 8)
                | ((int) (b * 255));
        int steps = 40;
        for (int i = 0; i < steps; i++) {
            double a0 = (Math.PI * 2) * i / steps;
            double a1 = (Math.PI * 2) * (i + 1) / steps;
            int x0 = cx + (int) (warpU + Math.cos(a0) * innerR);
            int y0 = cy + (int) (warpV + Math.sin(a0) * innerR);
            int x1 = cx + (int) (warpU + Math.cos(a1) * innerR);
            int y1 = cy + (int) (warpV + Math.sin(a1) * innerR);
            int x2 = cx + (int) (warpU + Math.cos(a1) * outerR);
            int y2 = cy + (int) (warpV + Math.sin(a1) * outerR);
            int x3 = cx + (int) (warpU + Math.cos(a0) * outerR);
            int y3 = cy + (int) (warpV + Math.sin(a0) * outerR);
            quad(graphics, x0, y0, x1, y1, x2, y2, x3, y3, color);
        }
    }

    private static void quad(GuiGraphics graphics, int x0, int y0, int x1, int y1,
                             int x2, int y2, int x3, int y3, int color) {
        List<int[]> all = Arrays.asList(
                new int[]{x0, y0}, new int[]{x1, y1}, new int[]{x2, y2}, new int[]{x3, y3});
        // With four corners in the list, orElse is never reached; the min and max give the box
        // that quad fills in one call.
        int minX = all.stream().mapToInt(a -> a[0]).min().orElse(0);
        int minY = all.stream().mapToInt(a -> a[1]).min().orElse(0);
        int maxX = all.stream().mapToInt(a -> a[0]).max().orElse(0);
        int maxY = all.stream().mapToInt(a -> a[1]).max().orElse(0);
        // fill is axis-aligned, so each segment is drawn as its bounding box.
        graphics.m_280509_(minX, minY, maxX, maxY, color);
    }
}
