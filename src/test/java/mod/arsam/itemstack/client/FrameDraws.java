package mod.arsam.itemstack.client;

import com.mojang.blaze3d.vertex.BufferUploader;

import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityType;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.StandInHost;

/** What one game tick and frame drew: world passes before the hand, screen passes and HUD fills on the GUI. */
record FrameDraws(int world, int screen, int hud) {
    /**
     * Draw-call counts taken at the start of the frame, at the hand event and at the GUI post
     * event.
     */
    private static int start, atHand, atGui, hudDraws;
    private static boolean listening;

    /** The probe listens after the mod's listeners (registered later), so it sees what they drew. */
    public static final class Probe {
        @SubscribeEvent public void hand(RenderHandEvent e) { atHand = BufferUploader.drawCalls; }
        @SubscribeEvent public void gui(RenderGuiEvent.Post e) { atGui = BufferUploader.drawCalls; hudDraws = e.getGuiGraphics().draws; }
    }

    static FrameDraws play() {
        if (!listening) {
            // Registered only once. A second probe would write the same snapshots twice.
            MinecraftForge.EVENT_BUS.register(new Probe());
            listening = true;
        }
        start = BufferUploader.drawCalls;
        StandInHost.play(1);
        // For example, a count of 10 at the start, 14 at the hand and 20 at the GUI gives world 4
        // and screen 6.
        return new FrameDraws(atHand - start, atGui - atHand, hudDraws);
    }

    /**
     * A fresh world on the client side: AbilityDirector and RealityEvents keep their state across worlds, and an
     * ability started at a later game time of an earlier world counts as running in a new one (its age is negative),
     * so such an ability is run out first.
     */
    static void joinFreshWorld() {
        StandInHost.boot();
        StandInHost.joinWorld();
        if (AbilityDirector.active()) {
            AbilityDirector.activate(AbilityType.DISTORT, Vec3.f_82478_);
            // Running DISTORT for its full duration leaves no ability active.
            StandInHost.runTicks((int) AbilityDirector.totalDuration(AbilityType.DISTORT));
        }
        RealityEvents.reset();
    }

    boolean none() { return world == 0 && screen == 0 && hud == 0; }
}
