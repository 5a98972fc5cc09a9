/*
 * Paints the full-screen effects held by the CinematicScreenFx singleton, only while the cinematic
 * director is active. A non-zero flash becomes one full-screen rectangle in the stored colour,
 * with an alpha taken from its strength. Grain becomes short random white strokes whose number and
 * opacity scale with the grain strength.
 */
package mod.arsam.itemstack.client.cinematic;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public final class CinematicScreenFxOverlay implements IGuiOverlay {

    /**
     * This generator is reused and reseeded every frame, so no state carries over between frames.
     */
    private final Random rand = new Random();

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        if (!CinematicDirector.instance().isActive()) return;
        CinematicScreenFx fx = CinematicScreenFx.instance();

        // colour flash
        float flash = fx.flashStrength();
        if (flash > 0.01f) {
            int a = (int)(255 * flash);
            int col = ((int)(fx.flashR()*255)<<16) | ((int)(fx.flashG()*255)<<8)
                    | (int)(fx.flashB()*255) | (a<<24);
            g.m_280509_(0, 0, w, h, col);
        }

        // grain
        float grain = fx.grainStrength();
        if (grain > 0.01f) {
            int count = 8 + (int)(grain * 26);
            // Seeding from the clock in 30 ms buckets keeps the same strokes for 30 ms whatever
            // the frame rate; grain 1 gives 34 strokes.
            rand.setSeed(System.currentTimeMillis()/30);
            for (int i = 0; i < count; i++) {
                int y = rand.nextInt(h);
                // The max guards keep nextInt's bound positive on tiny screens; strokes are 4 to
                // w/8 + 3 px wide and fit within the width.
                int bw = rand.nextInt(Math.max(2, w/8)) + 4;
                int x = rand.nextInt(Math.max(1, w - bw));
                int gh = 1 + rand.nextInt(4);
                int a = (int)(32 * grain * (0.4f + rand.nextFloat()*0.6f));
                g.m_280509_(x, y, x + bw, Math.min(h, y + gh), 0xFFFFFF | (a << 24));
            }
        }

    }
}
