package mod.arsam.itemstack.client.cinematic;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Screen flash and grain state for the cinematic overlay:
 *  - a colour flash with linear decay
 *  - screen grain
 *
 * Cinematic code sets the values; this class only animates them.
 * Keeps the overlay dumb.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicScreenFx {

    /**
     * flashPeak is kept so the decay is linear from the kicked value, not from the current one.
     */
    private float flash;      private float flashPeak; private float flashT; private float flashDur; private float flashR=1f,flashG=1f,flashB=1f;

    private float grain;  private float grainT;              // screen grain bursts

    private CinematicScreenFx() {}
    private static final CinematicScreenFx INSTANCE = new CinematicScreenFx();
    public static CinematicScreenFx instance() { return INSTANCE; }

    /**
     * Zeroing flash stops the decay in advance. Colour and peak are left as they are.
     */
    public void reset() { flash = 0; grain = 0; grainT=0; }

    /** kick a colour flash. */
    public void flash(float strength, float r, float g, float b, float dur) {
        // A new kick never lowers the current strength, but it restarts the timer and takes the
        // new colour and duration. The 0.05 minimum keeps the division in advance away from zero.
        flash = flashPeak = Math.max(flash, Math.min(1f, strength)); flashR=r; flashG=g; flashB=b; flashDur=Math.max(0.05f,dur); flashT=0;
    }

    /** screen grain ramp. */
    public void setGrain(float strength) { grain = Math.max(0f, Math.min(1f, strength)); }

    /** per-frame decay. */
    public void advance(float dt) {
        // Peak 0.8 with duration 0.5 gives 0.4 after 0.25.
        if (flash > 0f) { flashT += dt; flash = Math.max(0f, flashPeak * (1f - (flashT/flashDur))); }
        if (grain > 0f) { grainT += dt; }
    }

    public float flashStrength() { return flash; }
    public float flashR() { return flashR; }
    public float flashG() { return flashG; }
    public float flashB() { return flashB; }
    /**
     * 40% strength for the first 0.12 of grainT. After that, one 40 ms slice in four is at full
     * strength and the rest are at 85%.
     */
    public float grainStrength() { return grain * Mth.m_14036_(grainT < 0.12f ? 0.4f : 1f, 0f, 1f)
            * (System.currentTimeMillis()/40L%4==0 ? 1f : 0.85f); }
}
