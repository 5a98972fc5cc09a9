package mod.arsam.itemstack.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "itemstack", value = Dist.CLIENT)
public final class CinematicClientEvents {

    private CinematicClientEvents() {
    }

    /** While the cinematic camera is active, its angles replace the computed view angles. */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        CinematicCamera cam = CinematicCamera.instance();
        if (!cam.active()) return;
        // Only the angles are replaced here. This handler does not apply the camera's position.
        event.setYaw(cam.yaw());
        event.setPitch(cam.pitch());
        event.setRoll(cam.roll());
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        CinematicCamera cam = CinematicCamera.instance();
        if (!cam.active()) return;
        // Scale the live computed FOV by the camera's eased factor.
        event.setFOV(event.getFOV() * cam.fovFactor());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases. Filtering to END runs the update once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        CinematicDirector d = CinematicDirector.instance();
        // Only move the cinematic camera while the director is active; the director itself always ticks.
        if (d.isActive()) {
            // The camera ticks before the director, so anything the director starts during its
            // tick first advances on the next tick.
            CinematicCamera.instance().tick();
        }
        d.tick();
    }

    /** Render the cinematic player model after translucent blocks have been drawn. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for every stage. Drawing in only one stage keeps the model from
        // rendering several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        CinematicPlayerRenderer.renderCinematic(event);
    }

    /** Hide the local player's body while the director asks for it during an active sequence. */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        CinematicDirector d = CinematicDirector.instance();
        if (!d.isActive() || !d.shouldHideLocalPlayer()) return;
        Player p = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        // Only the local player is hidden. Other players still render.
        if (mc.f_91074_ != null && p == mc.f_91074_) {
            event.setCanceled(true);
        }
    }

    /** No first-person hand while the sequence is active. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (CinematicDirector.instance().isActive()) {
            event.setCanceled(true);
        }
    }

    /** QTE input capture: registers space presses while the director accepts QTE input. */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        CinematicDirector d = CinematicDirector.instance();
        int key = event.getKey();
        // Only initial presses count; releases and repeats are ignored.
        if (event.getAction() != 1) return; // GLFW_PRESS
        if (!d.qteInputActive()) return;
        if (key == 32) { // GLFW_KEY_SPACE
            CinematicQte.instance().registerPress(CinematicQte.instance().now());
        }
    }
}
