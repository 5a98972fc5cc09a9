/*
 * Static entry points that forward cinematic markers to RealityVfx and format its current
 * strengths as one debug line.
 */
package mod.arsam.itemstack.client.vfx;

import java.util.Locale;

import mod.arsam.itemstack.client.cinematic.CinematicMarker;

public final class RealityVfxBridge {
    private RealityVfxBridge() {}

    public static void onCinematicMarker(CinematicMarker marker) {
        RealityVfx.onCinematicMarker(marker);
    }

    /**
     * Locale.ROOT keeps the decimal point a period in any locale; each of the seven values prints
     * with two decimals.
     */
    public static String debugLine() {
        RealityVfx vfx = RealityVfx.instance();
        return String.format(Locale.ROOT,
                "VFX   warp %.2f chr %.2f glit %.2f vign %.2f rip %.2f tear %.2f flash %.2f",
                vfx.screenWarp(), vfx.screenChromatic(), vfx.screenGlitch(),
                vfx.screenVignette(), vfx.screenRipple(), vfx.screenTear(),
                vfx.flashStrength());
    }
}
