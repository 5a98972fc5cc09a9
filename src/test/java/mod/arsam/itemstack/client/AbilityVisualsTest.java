/*
 * Drives the Reality Breaker's abilities through whole frames and reads what they drew:
 * FrameDraws' per-frame counts, shader uniforms, draw-call and vertex-buffer counters, played
 * sounds and HUD overlay draws. Each test starts in a fresh world with the player at (0.5, 64,
 * 0.5). Small helpers put the Breaker in the main hand and sync it to the client, draw one named
 * overlay directly, and post the pre-overlay event to see whether overlays are cancelled. The
 * tests cover charging on a right-click, each AbilityType running to its end, the sound at the
 * start of each phase, the HUD hidden during the collapse, and the full collapse cinematic with
 * its confirm screen and QTE.
 */
package mod.arsam.itemstack.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityController;
import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityPhase;
import mod.arsam.itemstack.client.ability.AbilityShaders;
import mod.arsam.itemstack.client.ability.AbilityType;
import mod.arsam.itemstack.client.ability.AbilityWorldRenderer;
import mod.arsam.itemstack.client.ability.CollapseCinematic;
import mod.arsam.itemstack.client.cinematic.CinematicConfirmScreen;
import mod.arsam.itemstack.client.cinematic.CinematicDirector;
import mod.arsam.itemstack.client.cinematic.CinematicMarker;
import mod.arsam.itemstack.client.cinematic.CinematicVfx;
import mod.arsam.itemstack.client.vfx.RealityVfx;
import mod.arsam.itemstack.client.vfx.RealityVfxBridge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The visuals and sounds of a charging or running ability, and of the Reality Collapse cinematic. */
class AbilityVisualsTest {
    /**
     * Four blocks ahead of the player's start along +Z and one block up; the abilities are
     * activated from this point.
     */
    static final Vec3 AHEAD = new Vec3(0.5, 65, 4.5);

    @BeforeEach
    void join() {
        // joinFreshWorld also runs out any ability left over from an earlier test and resets
        // RealityEvents, so each test begins idle.
        FrameDraws.joinFreshWorld();
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 0f); // looking along +Z
    }

    static void holdBreaker() {
        // The stack is set on the server player and then synced, so the client sees the Breaker in
        // hand before any input is sent.
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        StandInHost.syncToClient();
    }

    /** What a registered HUD overlay draws now, as the frame would call it. */
    static int overlay(String id) {
        GuiGraphics g = new GuiGraphics(StandInHost.minecraft, StandInHost.minecraft.m_91269_().m_110104_());
        // The overlay gets a partial tick of 0.5 and a 427 by 240 screen. Because a new
        // GuiGraphics is made on each call, the returned draws count only this call.
        StandInHost.overlays.get(id).render(new ForgeGui(), g, 0.5f, 427, 240);
        return g.draws;
    }

    static boolean overlaysCancelled() {
        // The Forge bus returns true from post when a listener cancelled the event, so true means
        // overlays are being hidden.
        return MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre());
    }

    @Test
    void chargingAndEachAbilityDrawEveryFrameThenStop() {
        holdBreaker();
        // A right-click press while the Breaker is held starts the charge at once, which the next
        // line checks.
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS);
        assertTrue(AbilityDirector.charging());
        int screenOverlay = 0;
        for (int i = 0; i < 20; i++) {
            FrameDraws d = FrameDraws.play();
            // Only frames from the third one on are checked; the first two are played but not
            // inspected.
            if (i < 2) continue;
            assertTrue(d.world() > 0 && d.screen() > 0);
            // the world core (voidCore) and the screen's charge pass (screenDistort, mode 0) were drawn this frame
            assertEquals(AbilityDirector.time(), AbilityShaders.voidCore.m_173348_("u_time").floats[0]);
            assertEquals(0, AbilityShaders.screenDistort.m_173348_("u_mode").ints[0]);
            // The charge pass strength grows linearly with progress: 0.28 with no charge and 0.88
            // at full charge.
            assertEquals(0.28f + 0.6f * AbilityDirector.chargeProgress(), AbilityShaders.screenDistort.m_173348_("u_strength").floats[0], 1e-6);
            screenOverlay += overlay("cine_reality_vfx");
        }
        assertTrue(screenOverlay > 0);
        // A single world-pass event is built here and handed to each renderer in turn, so the draw
        // calls of each renderer can be told apart.
        var pass = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), StandInHost.minecraft.f_91063_.m_109153_());
        int draws = BufferUploader.drawCalls; // the charge's motes, then its core, each by its own world pass
        RealityVfx.render(pass);
        assertTrue(BufferUploader.drawCalls > draws, "the motes are drawn with their vertices");
        draws = BufferUploader.drawCalls;
        AbilityWorldRenderer.onRenderLevel(pass);
        assertTrue(BufferUploader.drawCalls > draws, "the core is drawn with its vertices");
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE);
        assertFalse(AbilityDirector.charging());
        // Releasing the button ends the charge, and the main hand is then emptied and synced so
        // that no ability stays active.
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        StandInHost.syncToClient();
        StandInHost.runTicks(50); // the Breaker's ambient events (rolled on the first tick) die out
        assertTrue(FrameDraws.play().none());

        // The block sits just under AHEAD: x 0.5 and z 4.5 fall in block (0, 4), and y 64 is the
        // block below AHEAD's 65.
        StandInHost.serverLevel.m_7731_(new BlockPos(0, 64, 4), Blocks.f_50069_.m_49966_(), 3); // for COLLAPSE to seize
        // Each ability type is activated at AHEAD and played frame by frame until the director
        // reports it inactive, while its world, screen and HUD draws are summed.
        for (AbilityType type : AbilityType.values()) {
            AbilityDirector.activate(type, AHEAD);
            // The item-render and vertex-buffer counters are read before the run so they can be
            // compared after it.
            int world = 0, screen = 0, hud = 0, items = StandInHost.minecraft.m_91291_().rendered, buffers = BufferBuilder.created;
            while (AbilityDirector.active()) {
                FrameDraws d = FrameDraws.play();
                world += d.world();
                screen += d.screen();
                hud += d.hud();
            }
            assertTrue(world > 0 && screen > 0, type + " world and screen passes");
            // COLLAPSE is not expected to draw a HUD overlay; instead, its seized block must be
            // rendered as an item.
            if (type != AbilityType.COLLAPSE) assertTrue(hud > 0, type + " screen overlay");
            else assertTrue(StandInHost.minecraft.m_91291_().rendered > items, "the seized block is drawn as its item");
            // Equal buffer counts before and after the run show that it reused its buffers instead
            // of creating one per draw.
            assertEquals(buffers, BufferBuilder.created, type + " makes no vertex buffer per draw");
            assertTrue(FrameDraws.play().none(), type + " leaves nothing behind");
        }
    }

    @Test
    void screenEffectFadesInFromTheFirstPhaseOnTheOriginsSide() {
        // With the look along +Z, x -2.5 is on the player's right, so after one frame u_center's
        // first value must be above 0.5.
        AbilityDirector.activate(AbilityType.BREAK, new Vec3(-2.5, 65, 4.5)); // ahead, to the right of a look along +Z
        FrameDraws.play();
        // One frame is enough to be in CRACK with a strength already above zero.
        assertEquals(AbilityPhase.CRACK, AbilityDirector.phase());
        assertTrue(AbilityShaders.screenDistort.m_173348_("u_strength").floats[0] > 0, "fading in");
        assertTrue(AbilityShaders.screenDistort.m_173348_("u_center").floats[0] > 0.5f, "right of the centre");
    }

    @Test
    void chargingAfterTheCinematicStartsCalm() {
        // The GRAB marker leaves RealityVfx warping the screen; a charge started 40 frames later
        // must read a warp of zero, not the leftover value.
        RealityVfxBridge.onCinematicMarker(CinematicMarker.GRAB); // as the cinematic sends it: intensity 0.8
        StandInHost.play(40);
        holdBreaker();
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS);
        StandInHost.play(10);
        assertEquals(0f, RealityVfx.instance().screenWarp(), "no warp left over from the cinematic");
        // The release ends the charge before the test returns.
        StandInHost.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE);
    }

    @Test
    void eachPhasePlaysItsSoundOnceAsItBegins() {
        var level = StandInHost.minecraft.f_91073_;
        AbilityDirector.activate(AbilityType.BREAK, AHEAD);
        List<AbilityPhase> sounded = new ArrayList<>();
        AbilityPhase last = AbilityPhase.IDLE;
        // The test steps tick by tick. Within an unchanged phase no sound may play, and a phase
        // change that plays any sound records that phase.
        while (AbilityDirector.active()) {
            int before = level.soundsPlayed;
            StandInHost.tick();
            AbilityPhase phase = AbilityDirector.phase();
            int played = level.soundsPlayed - before;
            if (phase == last) assertEquals(0, played, "no repeat within " + phase);
            else if (played > 0) sounded.add(phase);
            last = phase;
        }
        assertEquals(List.of(AbilityPhase.CRACK, AbilityPhase.CORE, AbilityPhase.TEARING, AbilityPhase.SHOCKWAVE,
                AbilityPhase.FAILURE, AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT), sounded, "DISTORTION is silent");
        // Five idle ticks after the run must play nothing more.
        int after = level.soundsPlayed;
        StandInHost.runTicks(5);
        assertEquals(after, level.soundsPlayed);

        // A new activation starts over with its first phase's sound, even in the middle of another.
        AbilityDirector.activate(AbilityType.BREAK, AHEAD);
        StandInHost.runTicks(30);
        // The second activation comes 30 ticks into the first one, and on the next tick it must be
        // back in CRACK with exactly two sounds played.
        AbilityDirector.activate(AbilityType.BREAK, AHEAD);
        int before = level.soundsPlayed;
        StandInHost.tick();
        assertEquals(AbilityPhase.CRACK, AbilityDirector.phase());
        assertEquals(2, level.soundsPlayed - before);
    }

    @Test
    void hudOverlaysAreHiddenWhileTheCollapseRuns() {
        holdBreaker();
        BlockPos target = new BlockPos(0, 64, 3);
        StandInHost.serverLevel.m_7731_(target, Blocks.f_50069_.m_49966_(), 3);
        // triggerCollapseAt starts COLLAPSE and takes the Breaker from the server player, as the
        // checks after the sync confirm.
        AbilityController.triggerCollapseAt(target);
        StandInHost.syncToClient();
        assertTrue(StandInHost.serverPlayer.m_21205_().m_41619_(), "the server took the Breaker");
        assertEquals(AbilityType.COLLAPSE, AbilityDirector.current());
        int frames = 0, wouldDraw = 0;
        // On each frame while the HUD is hidden, overlays are cancelled and the frame's HUD count
        // is 0, yet the mod's overlay, when drawn directly, still draws.
        while (CollapseCinematic.hudHidden()) {
            assertTrue(overlaysCancelled());
            assertEquals(0, FrameDraws.play().hud());
            wouldDraw += overlay("cine_reality_vfx");
            frames++;
        }
        // The number of hidden frames must match COLLAPSE's total duration to within one.
        assertEquals(AbilityDirector.totalDuration(AbilityType.COLLAPSE), frames, 1);
        assertTrue(wouldDraw > 0, "overlays that would draw are skipped: the mod's own too");
        // Once the HUD is no longer hidden, the overlays are not cancelled.
        assertFalse(overlaysCancelled());

        AbilityDirector.activate(AbilityType.BREAK, AHEAD);
        StandInHost.play(5);
        assertFalse(overlaysCancelled(), "other abilities keep the HUD");
    }

    @Test
    void collapseCinematicDrawsItsEffectsAndOverlaysUntilItEnds() {
        holdBreaker();
        BlockPos target = new BlockPos(0, 64, 3);
        StandInHost.serverLevel.m_7731_(target, Blocks.f_50069_.m_49966_(), 3);
        CinematicDirector director = CinematicDirector.instance();
        // The sequence opens the confirm screen first, and the loop answers it as soon as it
        // appears.
        director.beginAskSequence(target);
        // The cinematic player model does not bake here (its ModelPart accessor mixin is not applied), so the
        // renderer stops before the effects; they are drawn as it would draw them, at the frame's camera.
        var effectsPass = new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), StandInHost.minecraft.f_91063_.m_109153_());
        boolean answered = false;
        int effects = 0, grain = 0, qteFrames = 0;
        // The loop runs at most 3000 frames and ends earlier once the director is inactive.
        for (int tick = 0; tick < 3000 && director.isActive(); tick++) {
            FrameDraws.play();
            if (StandInHost.minecraft.f_91080_ instanceof CinematicConfirmScreen) {
                Screen s = StandInHost.minecraft.f_91080_;
                // Yes is clicked at the screen's centre, 20 pixels down.
                StandInHost.click(s.f_96543_ / 2, s.f_96544_ / 2 + 20); // Yes
                answered = true;
            }
            // Only the draw calls made by this render are added, measured as a difference of the
            // counter.
            int before = BufferUploader.drawCalls;
            CinematicVfx.instance().render(effectsPass);
            effects += BufferUploader.drawCalls - before;
            grain += overlay("cine_screenfx");
            int qte = overlay("qte");
            // While the QTE takes input its panel must draw, and outside the QTE it must draw
            // nothing. Frames in the QTE that do not take input are not checked.
            if (director.qteInputActive()) {
                assertTrue(qte > 0, "the QTE panel shows while it takes presses");
                qteFrames++;
            } else if (!director.inQte()) {
                assertEquals(0, qte);
            }
        }
        assertTrue(answered);
        assertFalse(director.isActive());
        // No key is ever pressed for the QTE, so it runs out and the player dies.
        assertFalse(StandInHost.serverPlayer.m_6084_(), "no presses: the QTE ran out and the player died");
        assertTrue(effects > 0 && grain > 0 && qteFrames > 0);
        // After the end, one more render of the effects adds no draw calls, and all three overlays
        // draw nothing.
        int before = BufferUploader.drawCalls;
        CinematicVfx.instance().render(effectsPass);
        assertEquals(before, BufferUploader.drawCalls, "the effects are cleared at the end");
        assertEquals(0, overlay("cine_screenfx") + overlay("qte") + overlay("cine_reality_vfx"));
    }
}
