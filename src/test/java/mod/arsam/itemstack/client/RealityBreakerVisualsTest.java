package mod.arsam.itemstack.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityDirector;
import mod.arsam.itemstack.client.ability.AbilityType;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Reality Breaker's own visuals: its tooltip, the ambient events while carried, its overlay frame and its morph. */
class RealityBreakerVisualsTest {
    ItemStack breaker;

    @BeforeEach
    void join() {
        FrameDraws.joinFreshWorld();
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 0f);
        breaker = new ItemStack(ItemstackMod.REALITY_BREAKER.get());
    }

    static GuiGraphics graphics() {
        return new GuiGraphics(StandInHost.minecraft, StandInHost.minecraft.m_91269_().m_110104_());
    }

    /** One tick, then a container screen's frame: the tooltip of the hovered stack (if any), then Render.Post. */
    record ScreenFrame(boolean cancelled, int tooltip, int post, List<String> texts) {
        static ScreenFrame hovering(ItemStack hovered) {
            StandInHost.tick();
            GuiGraphics g = graphics();
            // Only a hovered stack posts a tooltip event, so hovering(null) stands for the pointer
            // having left every slot, and cancelled stays false.
            boolean cancelled = hovered != null && MinecraftForge.EVENT_BUS.post(
                    new RenderTooltipEvent.Pre(hovered, g, 200, 100, 427, 240, StandInHost.minecraft.f_91062_));
            // Draws are counted before Render.Post so the frame splits into tooltip and exit fade.
            // For example, 40 draws here and still 40 after Post gives tooltip 40, post 0.
            int tooltip = g.draws;
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(g));
            return new ScreenFrame(cancelled, tooltip, g.draws - tooltip, g.texts);
        }
    }

    @Test
    void breakerTooltipReplacesTheVanillaOneAndFadesOutAfter() {
        ScreenFrame first = ScreenFrame.hovering(breaker);
        assertTrue(first.cancelled());
        for (int i = 0; i < 10; i++) {
            ScreenFrame f = ScreenFrame.hovering(breaker);
            assertTrue(f.cancelled());
            // More than 30 draws tells the Breaker's own panel apart from an empty or vanilla
            // tooltip.
            assertTrue(f.tooltip() > 30, "its own panel: name, status, ability, pressure");
            assertEquals(0, f.post(), "no exit fade while shown");
            assertTrue(f.texts().stream().allMatch(s -> StandInHost.minecraft.f_91062_.m_92895_(s) <= 427), "every line fits the screen");
            assertTrue(f.texts().stream().anyMatch(s -> s.endsWith("item).")), "the Collapse hint, wrapped, whole");
        }
        // Hovered away: the exit fade draws in Render.Post for 2.6 ticks, then nothing.
        assertTrue(ScreenFrame.hovering(null).post() > 0);
        assertTrue(ScreenFrame.hovering(null).post() > 0);
        // The third frame after hovering away is past the 2.6-tick fade.
        assertEquals(0, ScreenFrame.hovering(null).post());

        ScreenFrame other = ScreenFrame.hovering(new ItemStack(Items.f_42415_, 5));
        assertFalse(other.cancelled(), "other stacks keep the vanilla tooltip");
        assertEquals(0, other.tooltip() + other.post());
    }

    /**
     * After a reset the first roll comes on the next tick; this gives the tick of that first showing and of the next
     * roll (-1: none). A roll shows at once, as world quads or HUD glitches, and its effects end within 40 ticks; the
     * next roll comes 405 ticks later or more. The Breaker's overlay frame is the rest of the HUD, while held only.
     */
    static int[] rolls(int limit, boolean held) {
        RealityEvents.reset();
        int first = -1;
        for (int tick = 1; tick <= limit; tick++) {
            FrameDraws d = FrameDraws.play();
            GuiGraphics frame = graphics();
            // The overlay is drawn into its own graphics so its draws can be taken out of the HUD
            // total; what is left is ambient events.
            RealityBreakerFx.renderOverlay(frame, 427, 240);
            assertEquals(held, frame.draws > 0, "the overlay frame shows while held only");
            assertTrue(d.hud() >= frame.draws);
            int events = d.world() + d.hud() - frame.draws;
            if (events > 0 && first < 0) first = tick;
            // A roll's effects end within 40 ticks and the next roll is at least 405 ticks away,
            // so any event after tick 100 belongs to the second roll. The gap between the rolls is
            // returned.
            if (events > 0 && tick > 100) return new int[] {first, tick - first};
        }
        return new int[] {first, -1};
    }

    @Test
    void carriedBreakerRollsAmbientEventsSoonerWhenHeldOrUnderPressure() {
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, breaker.m_41777_());
        StandInHost.syncToClient();
        int world = 0;
        // A reset forces a roll on the next tick. Ten rolls are summed because one roll may show
        // only as HUD glitches, with no world quads.
        for (int i = 0; i < 10; i++) {
            RealityEvents.reset();
            world += FrameDraws.play().world();
        }
        assertTrue(world > 0, "world quads drawn with their vertices");
        // 900 x (1 - 0.55 x 0.18) = 810.9 and 2700 x 0.901 = 2432.7. A limit of 2434 reaches the
        // latest possible second roll at 1 + 2433.
        int[] held = rolls(2434, true); // 900..2700 ticks, less 55% of the pressure (0.18 at rest)
        assertEquals(1, held[0]);
        assertTrue(held[1] >= 810 && held[1] <= 2433, "held: " + held[1]);

        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        StandInHost.serverPlayer.m_150109_().m_6836_(20, breaker.m_41777_());
        StandInHost.syncToClient();
        // 3600 x 0.901 = 3243.6, so no second roll can fall within 3243 ticks.
        assertArrayEquals(new int[] {1, -1}, rolls(3243, false), "only carried: 3600..7200 ticks, less 55% of 0.18");

        // Full pressure (a fresh cooldown and an ability running) brings the next roll forward to 1620..3240 ticks.
        StandInHost.serverPlayer.m_36335_().m_41524_(ItemstackMod.REALITY_BREAKER.get(), 6000);
        StandInHost.syncToClient();
        AbilityDirector.activate(AbilityType.DISTORT, new Vec3(0.5, 65, 3.5));
        // 3600 x 0.45 = 1620 and 7200 x 0.45 = 3240. A limit of 3241 covers a second roll at 1 +
        // 3240.
        int[] pressed = rolls(3241, false);
        assertTrue(pressed[1] >= 1620, "under pressure: " + pressed[1]);

        StandInHost.serverPlayer.m_150109_().m_6836_(20, ItemStack.f_41583_);
        StandInHost.syncToClient();
        assertArrayEquals(new int[] {-1, -1}, rolls(200, false), "nothing without the Breaker");
    }

    @Test
    void shownItemSwitchesEveryTenToTwentyOneTicksWithAGlitchBetween() {
        // The last world's clock was ahead: in a fresh world the items switch from its start all the same.
        StandInHost.play(400);
        // The item is read once while the old world's clock is at 400, so the fresh world starts
        // behind the last clock the manager has seen.
        RealityBreakerTextureManager.currentItem();
        FrameDraws.joinFreshWorld();
        List<Integer> starts = new ArrayList<>();
        ItemStack shown = ItemStack.f_41583_;
        boolean wasTransitioning = false, glitched = true;
        for (int tick = 0; starts.size() < 12 && tick < 20000; tick++) {
            StandInHost.play(1);
            boolean transitioning = RealityBreakerTextureManager.transitioning();
            ItemStack current = RealityBreakerTextureManager.currentItem();
            // The shown item is never empty and never the Breaker itself.
            assertFalse(current.m_41619_() || current.m_150930_(ItemstackMod.REALITY_BREAKER.get()));
            GuiGraphics g = graphics(), other = graphics();
            RealityBreakerFx.drawMorph(g, breaker, 10, 10, RealityBreakerFx.timeTicks());
            RealityBreakerFx.drawMorph(other, new ItemStack(Items.f_42415_), 30, 10, RealityBreakerFx.timeTicks());
            // Only the Breaker morphs; any other stack draws nothing.
            assertEquals(0, other.draws);
            if (!transitioning) assertEquals(0, g.draws, "the glitch shows only between two items");
            // The first switch has no earlier item to compare against.
            if (transitioning && !wasTransitioning && !starts.isEmpty()) {
                assertTrue(glitched, "every switch glitched");
                // shown still holds the item from the tick before this switch.
                assertSame(shown, RealityBreakerTextureManager.previousItem(), "the item before is kept for the glitch");
            }
            if (transitioning && !wasTransitioning) {
                starts.add(tick);
                glitched = false;
            }
            // A tick with exactly two draws counts as the glitch for the current switch.
            glitched |= g.draws == 2;
            wasTransitioning = transitioning;
            shown = current;
        }
        assertEquals(12, starts.size());
        assertTrue(starts.get(0) <= 22, "first switch at " + starts.get(0));
        // Gaps are checked from the second switch to the third onward; the first gap is not
        // bounded.
        for (int i = 2; i < starts.size(); i++) {
            int gap = starts.get(i) - starts.get(i - 1);
            assertTrue(gap >= 10 && gap <= 21, "switched after " + gap + " ticks");
        }
    }
}
