/*
 * Plays the Reality Collapse cinematic through simulated input and checks what each ending does on
 * the client and the server. The player holds the Reality Breaker and looks at TARGET; a sneaking
 * right-button hold of the right length starts CinematicDirector. playTo advances ticks while
 * note() records each distinct state, so a test can assert the full state path. answer clicks
 * confirm-screen buttons by index, and space presses the QTE key with real sleeps between presses,
 * because the QTE accepts presses and decays progress by real time. Server effects such as block
 * removal, item use, cooldown and death are read from StandInHost's server level and player.
 */
package mod.arsam.itemstack.client.cinematic;

import static mod.arsam.itemstack.client.cinematic.CinematicState.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityPhase;
import mod.arsam.itemstack.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Reality Collapse as a player drives it: a sneaking right-button hold, the confirm screen, the QTE, the server's answer. */
class RealityCollapseTest {
    /**
     * join places a block here; with the pitch of 20 set in join, the player's view meets it, and
     * the won test expects it removed.
     */
    static final BlockPos TARGET = new BlockPos(0, 64, 3);
    /**
     * Indexes into the confirm screen's widget list, used by answer().
     */
    static final int YES = 0, NO = 1;
    Minecraft mc;
    CinematicDirector director;
    CinematicQte qte;
    /**
     * States in the order seen, with consecutive repeats collapsed; it grows over a whole test, so
     * tests compare either all of it or its tail.
     */
    final List<CinematicState> states = new ArrayList<>();

    @BeforeEach
    void join() {
        StandInHost.boot();
        StandInHost.joinWorld();
        mc = StandInHost.minecraft;
        director = CinematicDirector.instance();
        qte = CinematicQte.instance();
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        StandInHost.syncToClient();
        StandInHost.serverLevel.m_7731_(TARGET, Blocks.f_50069_.m_49966_(), 3);
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 20f); // the eyes look at TARGET, 2.5 blocks ahead
        StandInHost.play(1);
    }

    @AfterEach
    void leave() {
        // Cancels a cinematic still running so its state does not carry into the next test, then
        // rejoins a fresh world.
        if (director.isActive()) director.cancel();
        StandInHost.joinWorld();
    }

    /** The client's collapse effects run on the level clock; start them far enough back that no later world sees them. */
    @AfterAll
    static void endCollapseEffects() {
        StandInHost.joinWorld();
        StandInHost.minecraft.partialTick = 0f;
        // Also run with partial tick 0, so the jump does not depend on wherever the last frame
        // left the partial tick.
        AbilityDirector.jumpToCollapsePhase(9, 1f);
    }

    void sneakHold(int ticks) {
        // Sneaking is set on the client player before the press, and the hold is counted in ticks:
        // 30 ticks is 1.5 s at 20 ticks a second.
        mc.f_91074_.m_20260_(true);
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        StandInHost.play(ticks);
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_RELEASE);
    }

    /** Plays ticks until the cinematic is in the given state, noting each state it passes. */
    void playTo(CinematicState target) {
        // The 3000-tick cap makes a wrong path fail with the states recorded so far instead of
        // looping. Because note() runs once per tick, a state that begins and ends within one tick
        // is not recorded.
        for (int i = 0; i < 3000 && note() != target; i++) StandInHost.play(1);
        assertEquals(target, director.state(), "states so far: " + states);
    }

    CinematicState note() {
        if (states.isEmpty() || states.get(states.size() - 1) != director.state()) states.add(director.state());
        return director.state();
    }

    void answer(int button) {
        AbstractWidget b = mc.f_91080_.m_6702_().get(button);
        // Clicks the centre of the chosen button.
        StandInHost.click(b.m_252754_() + b.m_5711_() / 2, b.m_252907_() + b.m_93694_() / 2);
    }

    void toQte() {
        sneakHold(30);
        playTo(CONFIRMATION);
        answer(YES);
        playTo(QTE_ACTIVE);
    }

    void space(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(70); // slower than the fastest accepted presses
            StandInHost.pressKey(GLFW_KEY_SPACE);
        }
    }

    static Block at(BlockPos pos) {
        return StandInHost.serverLevel.m_8055_(pos).m_60734_();
    }

    void assertNothingSent() {
        // Each check is something the collapse would change: the target block, the Breaker in the
        // main hand, its cooldown, and the player being alive.
        assertSame(Blocks.f_50069_, at(TARGET));
        assertTrue(StandInHost.serverPlayer.m_21205_().m_150930_(ItemstackMod.REALITY_BREAKER.get()));
        assertFalse(StandInHost.serverPlayer.m_36335_().m_41519_(ItemstackMod.REALITY_BREAKER.get()));
        assertTrue(StandInHost.serverPlayer.m_6084_());
    }

    @Test
    void wonQteCollapsesTheTarget() throws InterruptedException {
        BlockPos ground = new BlockPos(20, 63, 3);
        StandInHost.serverLevel.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        sneakHold(30);
        playTo(CONFIRMATION);
        assertInstanceOf(CinematicConfirmScreen.class, mc.f_91080_);
        CinematicCamera cam = CinematicCamera.instance();
        // The camera has turned more than 1 degree away from the player's yaw of 0. The host's
        // angle and FOV hooks report the camera's values, so the FOV is the base 70 times the
        // camera's factor.
        assertNotEquals(0f, cam.yaw(), 1f);
        assertEquals(cam.yaw(), StandInHost.angles.getYaw(), 0.05, "the cinematic camera's angles");
        assertEquals(cam.pitch(), StandInHost.angles.getPitch(), 0.05);
        assertNotEquals(1f, cam.fovFactor(), 0.01);
        assertEquals(70 * cam.fovFactor(), StandInHost.fov.getFOV(), 1e-4);
        assertFalse(StandInHost.handDrawn);
        assertFalse(StandInHost.playerDrawn);

        answer(YES);
        assertNull(mc.f_91080_);
        CinematicScreenFx fx = CinematicScreenFx.instance();
        // Stops on the first tick with a nonzero flash. 0.30 × (1 − 0.05 / 0.5) = 0.27 is a flash
        // of 0.30 fading linearly over 0.5 s, read one tick (0.05 s) in.
        for (int i = 0; i < 3000 && fx.flashStrength() == 0f && note() != QTE_ACTIVE; i++) StandInHost.play(1);
        assertEquals(0.30f * (1f - 0.05f / 0.5f), fx.flashStrength(), 1e-4, "the pull's flash of 0.30 fades from 0.30");
        playTo(QTE_ACTIVE);
        int required = Config.QTE_PRESSES_REQUIRED.get();
        // One press short of the configured count keeps the QTE running, and the last press wins
        // it.
        space(required - 1);
        assertEquals(CinematicQte.Result.RUNNING, qte.result());
        space(1);
        assertEquals(CinematicQte.Result.WON, qte.result());
        playTo(NORMAL_GAMEPLAY);
        assertEquals(List.of(USE_ITEM_ASK_START, ESTABLISHING, CONFIRMATION, USE_ITEM_ASK_YES, SAVE_FORM_PULL,
                PULL_STRUGGLE, IN_PULL_IDLE, QTE_ACTIVE, SAVE_FORM_PULL_SUCCESS, NORMAL_GAMEPLAY), states);
        assertTrue(StandInHost.handDrawn);
        // The player's own yaw and pitch are still the 0 and 20 from join: the cinematic camera
        // never moved them.
        assertEquals(0f, mc.f_91074_.m_146908_());
        assertEquals(20f, mc.f_91074_.m_146909_());

        assertSame(Blocks.f_50016_, at(TARGET), "the target is removed");
        assertTrue(StandInHost.serverPlayer.m_21205_().m_41619_(), "the Breaker is consumed");
        // The cooldown fraction at partial tick 0 times 12000 is about 11999, which means a
        // 12000-tick cooldown with one tick already gone.
        assertEquals(11999, 12000 * StandInHost.serverPlayer.m_36335_().m_41521_(ItemstackMod.REALITY_BREAKER.get(), 0f), 0.5);
        StandInHost.play(25);
        // The ground block lies 20 blocks from TARGET along x and one block lower; 25 ticks after
        // the collapse it has become the glitched block.
        assertSame(ItemstackMod.GLITCHED_REALITY.get(), at(ground), "the glitched ring");

        // Phases are recorded as they change; each new phase except BREAK must play a sound in the
        // tick it begins, measured by the level's sound counter.
        List<AbilityPhase> phases = new ArrayList<>(List.of(AbilityDirector.phase()));
        while (AbilityDirector.active()) {
            int sounds = mc.f_91073_.soundsPlayed;
            StandInHost.play(1);
            AbilityPhase p = AbilityDirector.phase();
            if (AbilityDirector.active() && (phases.isEmpty() || phases.get(phases.size() - 1) != p)) {
                phases.add(p);
                if (p != AbilityPhase.BREAK) assertTrue(mc.f_91073_.soundsPlayed > sounds, p + " plays its sound");
            }
        }
        assertEquals(List.of(AbilityPhase.SEIZE, AbilityPhase.UPHEAVAL, AbilityPhase.LEVITATION, AbilityPhase.CAPTURE,
                AbilityPhase.CORE, AbilityPhase.TEARING, AbilityPhase.SHOCKWAVE, AbilityPhase.BREAK,
                AbilityPhase.COLLAPSE, AbilityPhase.AFTEREFFECT), phases);
    }

    @Test
    void lostQteKillsThePlayerWhenTimeRunsOut() throws InterruptedException {
        toQte();
        // QTE_TIME_SECONDS × 20 ticks is the time allowed. Two ticks short it is still running;
        // three more ticks pass the limit and lose.
        StandInHost.play(Config.QTE_TIME_SECONDS.get() * 20 - 2);
        assertEquals(CinematicQte.Result.RUNNING, qte.result(), "still within the time");
        StandInHost.play(3);
        assertEquals(CinematicQte.Result.LOST, qte.result());
        Set<Integer> qteDraws = new HashSet<>();
        // Twelve renders 20 ms apart with no tick in between; differing draw counts show the
        // failure glitch changes with real time, not with ticks.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(20);
            GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            StandInHost.overlays.get("qte").render(new ForgeGui(), g, 0.5f, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
            qteDraws.add(g.draws);
        }
        assertTrue(qteDraws.size() > 1, "the failure glitch flickers from frame to frame: " + qteDraws);
        playTo(PLAYER_DEATH);
        // Only the tail is compared, since the path before QTE_ACTIVE was checked in the won test.
        assertEquals(List.of(QTE_ACTIVE, SAVE_FORM_PULL_FAIL, PLAYER_DEATH), states.subList(states.size() - 3, states.size()));
        assertFalse(StandInHost.serverPlayer.m_6084_());
        // A lost QTE leaves the target in place, even though the player has died.
        assertSame(Blocks.f_50069_, at(TARGET));
    }

    @Test
    void noEndsTheCinematicAndSendsNothing() {
        sneakHold(30);
        playTo(CONFIRMATION);
        answer(NO);
        assertNull(mc.f_91080_);
        playTo(END_CUTSCENE);
        assertEquals(List.of(USE_ITEM_ASK_START, ESTABLISHING, CONFIRMATION, USE_ITEM_ASK_NO, END_CUTSCENE), states);
        assertFalse(director.isActive());
        assertTrue(StandInHost.handDrawn);
        assertNothingSent();
    }

    @Test
    void escOnTheConfirmScreenCancelsAndTheGameGoesOn() {
        sneakHold(30);
        playTo(CONFIRMATION);
        // Esc goes straight to END_CUTSCENE and closes the screen, without the No path's
        // USE_ITEM_ASK_NO state.
        StandInHost.pressKey(GLFW_KEY_ESCAPE);
        assertNull(mc.f_91080_);
        assertFalse(director.isActive());
        assertEquals(END_CUTSCENE, director.state());
        // Twenty ticks later nothing has reached the server, and a new hold starts the cinematic
        // again.
        StandInHost.play(20);
        assertNothingSent();
        sneakHold(30);
        assertTrue(director.isActive(), "the Breaker asks again");
    }

    @Test
    void onlyASneakingHoldOfOneAndAHalfSecondsAsks() {
        // A 40-tick hold without sneaking does nothing; a sneaking hold of 29 ticks (1.45 s) also
        // falls short of the 30 needed.
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        StandInHost.play(40);
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_RELEASE);
        assertFalse(director.isActive(), "not sneaking");
        sneakHold(29);
        assertFalse(director.isActive(), "1.45 s");
        sneakHold(30);
        assertTrue(director.isActive());
        assertEquals(TARGET, director.collapseTarget());
        // While the cinematic plays, a right press does not start the ability's charge.
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_PRESS);
        assertFalse(AbilityDirector.charging(), "right-clicks are swallowed while the cinematic plays");
        StandInHost.mouseButton(GLFW_MOUSE_BUTTON_RIGHT, GLFW_RELEASE);
    }

    @Test
    void anOffhandStackOfTwoAsksAtOnceOnlyWithABlockInReach() {
        // An offhand stack of two of this item makes a one-tick sneaking hold enough. A stack of
        // one is not enough, and neither is looking up 60 degrees, which leaves no block in reach.
        StandInHost.serverPlayer.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 1));
        StandInHost.syncToClient();
        sneakHold(1);
        assertFalse(director.isActive(), "a stack of one");
        StandInHost.serverPlayer.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 2));
        StandInHost.syncToClient();
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, -60f);
        sneakHold(1);
        assertFalse(director.isActive(), "no block in reach");
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 20f);
        sneakHold(1);
        assertTrue(director.isActive());
    }

    @Test
    void qtePressesAreGatedAndDecayAfterAPause() throws InterruptedException {
        toQte();
        // Two presses with no pause count once. space(2) sleeps 70 ms before each press, so both
        // count, for 3 in total; ten quick ticks then bring no decay.
        StandInHost.pressKey(GLFW_KEY_SPACE);
        StandInHost.pressKey(GLFW_KEY_SPACE);
        assertEquals(1, qte.presses(), "a second press at once is not taken");
        space(2);
        StandInHost.play(10);
        assertEquals(3, qte.presses(), "no decay without a pause");
        Thread.sleep(900);
        StandInHost.play(20);
        // After the 900 ms pause, the 20 ticks give one second of decay at 2.2 presses a second,
        // leaving 3 − 2.2 = 0.8 presses, shown as a fraction of the required count.
        assertEquals((3 - 2.2f) / Config.QTE_PRESSES_REQUIRED.get(), qte.progress(), 1e-4,
                "a second of the first stage's decay, 2.2 presses a second");
    }
}
