/*
 * Registers three GUI overlays on the mod event bus, each above all others: the QTE prompt, the
 * screen effects and the reality VFX. Each registerAboveAll call places its overlay on top, so the
 * reality VFX, registered last, ends up highest.
 */
package mod.arsam.itemstack.client.cinematic;

import mod.arsam.itemstack.client.vfx.RealityScreenOverlay;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the cinematic GUI overlays (QTE prompt, screen effects, reality VFX) above everything else.
 */
@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CinematicOverlayRegistration {

    private CinematicOverlayRegistration() {
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The ids are bare paths, and the event qualifies them with the active mod's namespace.
        event.registerAboveAll("qte", new CinematicQteOverlay());
        event.registerAboveAll("cine_screenfx", new CinematicScreenFxOverlay());
        event.registerAboveAll("cine_reality_vfx", new RealityScreenOverlay());
    }
}
