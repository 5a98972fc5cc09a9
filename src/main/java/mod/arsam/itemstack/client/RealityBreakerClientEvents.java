/*
 * Routes Forge client events to the reality-breaker effects. At the end of each client tick with a
 * level loaded, it advances ability sounds, the VFX and RealityEvents. World rendering draws the
 * VFX and then the events, but only at the after-translucent-blocks stage. Tooltips can be
 * suppressed before they draw, and the tooltip code runs again after each screen render. The GUI
 * post pass draws the overlay, the HUD and any active cinematic, while every HUD overlay is
 * cancelled whenever the cinematic hides the HUD.
 */
package mod.arsam.itemstack.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class RealityBreakerClientEvents {
    private RealityBreakerClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The level field is null when no world is loaded, and in that case none of the tick calls
        // run.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;
        mod.arsam.itemstack.client.ability.AbilityDirector.tickSounds();
        mod.arsam.itemstack.client.vfx.RealityVfx.tick();
        RealityEvents.tick();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // This event fires once for every render stage, so without the filter the effects would
        // draw several times per frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            mod.arsam.itemstack.client.vfx.RealityVfx.render(event);
            RealityEvents.render(event);
        }
    }

    @SubscribeEvent
    public static void onTooltipPre(RenderTooltipEvent.Pre event) {
        // When handlePre returns true, the event is cancelled so the vanilla tooltip is not drawn.
        if (RealityBreakerTooltip.handlePre(event)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        RealityBreakerTooltip.handlePost(event);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        var mc = Minecraft.m_91087_();
        var g = event.getGuiGraphics();
        // The overlay, HUD and cinematic only draw while both client fields are non-null.
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            RealityBreakerFx.renderOverlay(g, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            RealityEvents.renderHud(g, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            if (mod.arsam.itemstack.client.ability.CollapseCinematic.interactiveSceneActive()) {
                mod.arsam.itemstack.client.ability.CollapseCinematic.render(g, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            }
            return;
        }
    }

    @SubscribeEvent
    public static void onRenderOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Every overlay pre-event is cancelled while the cinematic hides the HUD.
        if (mod.arsam.itemstack.client.ability.CollapseCinematic.hudHidden()) {
            event.setCanceled(true);
        }
    }
}
