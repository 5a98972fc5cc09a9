/*
 * Tests that stacks above half the maximum stack size shake and get layered effects while smaller
 * ones stay still. Each test boots, joins and keeps the client player, and the maximum is reset
 * afterwards because one test lowers it. The helpers make a new GuiGraphics for each draw and pass
 * the frame time, so each draw count belongs to one call. The first test plays 60 frames over the
 * inventory menu, the hotbar and two dropped stacks, then checks the short burst after a slot is
 * set. The second checks how intensity grows, the Distort boost, the layer thresholds and a small
 * maximum.
 */
package mod.arsam.itemstack.client;

import static org.junit.jupiter.api.Assertions.*;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.RealityBreaker;
import mod.arsam.itemstack.network.AbilityTriggerPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Big stacks shake and glow. The mixins that call these classes are not applied on the stand-in, so each test calls
 * what they call (GuiGraphicsMixin, GuiItemLayerMixin, ContainerExtraMixin, HotbarSlotExtraMixin, SlotTransferMixin,
 * ItemEntityRendererMixin) with the frame's time, as they take it: game time plus partial tick.
 */
class InstabilityVisualsTest {
    LocalPlayer player;

    @BeforeEach
    void join() {
        StandInHost.boot();
        StandInHost.joinWorld();
        player = StandInHost.minecraft.f_91074_;
    }

    @AfterEach
    void restore() {
        LargeStackHandler.MAX_STACK_SIZE = LargeStackHandler.DEFAULT_MAX_STACK_SIZE;
    }

    static float time() {
        return StandInHost.minecraft.f_91073_.m_46467_() + StandInHost.minecraft.m_91296_();
    }

    static GuiGraphics graphics() {
        return new GuiGraphics(StandInHost.minecraft, StandInHost.minecraft.m_91269_().m_110104_());
    }

    static int slotFx(Slot slot) {
        GuiGraphics g = graphics();
        SlotExtraFx.render(g, slot, time());
        // The count covers this one call, since graphics() returns a new instance each time.
        return g.draws;
    }

    @Test
    void bigStacksShakeAndGlowInSlotsTheHotbarAndOnTheGround() {
        // Slot 0 holds 9000, slot 1 holds 64 and slot 9 holds 9999 of another item, so only slots
        // 0 and 9 are above 5000.
        StandInHost.serverPlayer.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_, 9000));
        StandInHost.serverPlayer.m_150109_().m_6836_(1, new ItemStack(Items.f_42415_, 64));
        StandInHost.serverPlayer.m_150109_().m_6836_(9, new ItemStack(Items.f_41905_, 9999));
        StandInHost.syncToClient();
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(player);
        StandInHost.minecraft.m_91152_(screen);
        InventoryMenu menu = new InventoryMenu(player.m_150109_());
        ItemEntity bigDrop = new ItemEntity(StandInHost.minecraft.f_91073_, 2, 64, 2, new ItemStack(Items.f_42415_, 9000));
        ItemEntity smallDrop = new ItemEntity(StandInHost.minecraft.f_91073_, 3, 64, 2, new ItemStack(Items.f_42415_, 64));
        for (int frame = 0; frame < 60; frame++) {
            StandInHost.play(1);
            float t = time();
            for (Slot slot : menu.f_38839_) {
                ItemStack stack = slot.m_7993_();
                // Each slot's seed is derived from its x and y position, so slots in different
                // places shake differently.
                int seed = slot.f_40220_ + slot.f_40221_ * 176;
                SlotShakeAnim.Shake shake = SlotShakeAnim.compute(stack, seed, t);
                float layers = InstabilityLayers.intensity(stack);
                // Above 5000, a stack must shake, have a layer intensity over 0.02 and draw at
                // least four times around its slot; at or below 5000 it must do none of these.
                if (stack.m_41613_() > 5000) {
                    assertNotNull(shake);
                    assertTrue(layers > 0.02f);
                    assertTrue(slotFx(slot) >= 4, "the core frame around the slot");
                } else {
                    assertNull(shake, "a stack of " + stack.m_41613_() + " stays still");
                    assertEquals(0f, layers);
                    assertEquals(0, slotFx(slot));
                }
            }
            for (int i = 0; i < 9; i++) {
                GuiGraphics g = graphics();
                // Of the hotbar indices 0 to 8, only index 0 holds a big stack (9000), so only it
                // may draw.
                SlotExtraFx.render(g, 100 + i * 20, 200, player.m_150109_().m_8020_(i), i, t);
                assertEquals(i == 0, g.draws > 0, "hotbar slot " + i);
            }
            // Dropped stacks follow the same rule, with the entity id as the seed.
            assertNotNull(SlotShakeAnim.computeEntity(bigDrop.m_32055_(), bigDrop.m_19879_(), t));
            assertNull(SlotShakeAnim.computeEntity(smallDrop.m_32055_(), smallDrop.m_19879_(), t));
        }

        // A stack moved into a slot bursts there for a little over a tick; the same slot unmoved does not.
        Slot moved = menu.f_38839_.get(20), still = new Slot(player.m_150109_(), 20, moved.f_40220_, moved.f_40221_);
        // Menu slot 20 gets 9500, and a second Slot on the same container index and position
        // serves as the unmoved comparison.
        moved.m_5852_(new ItemStack(Items.f_42415_, 9500));
        SlotAnimState.onSlotSet(moved, moved.m_7993_());
        assertTrue(slotFx(moved) > slotFx(still));
        StandInHost.play(1);
        // One frame later the moved slot is still bursting.
        assertTrue(slotFx(moved) > slotFx(still));
        StandInHost.play(1);
        slotFx(moved); // expired: drawn a last time, then dropped
        // Once the burst has expired, both slots draw the same.
        assertEquals(slotFx(still), slotFx(moved));
        // A 64 stack set into the slot starts no burst, so the slot draws nothing.
        moved.m_5852_(new ItemStack(Items.f_42415_, 64));
        SlotAnimState.onSlotSet(moved, moved.m_7993_());
        assertEquals(0, slotFx(moved), "no burst for a calm stack");
    }

    @Test
    void intensityRisesAboveHalfTheMaximumAndDistortBoostsIt() {
        // At exactly half the maximum the intensity is zero.
        assertEquals(0f, SlotShakeAnim.intensity(LargeStackHandler.MAX_STACK_SIZE / 2));
        float last = 0f;
        // Going from 5100 up to the maximum in steps of 700, each intensity must be larger than
        // the one before.
        for (int c = 5100; c <= LargeStackHandler.MAX_STACK_SIZE; c += 700) {
            float i = SlotShakeAnim.intensity(c);
            assertTrue(i > last, "grows with the count at " + c);
            last = i;
        }
        // At the maximum, the intensity equals the configured INSTABILITY_INTENSITY.
        assertEquals(LargeStackHandler.INSTABILITY_INTENSITY, SlotShakeAnim.intensity(LargeStackHandler.MAX_STACK_SIZE), 1e-6);

        // The Distort ability tags the offhand stack: its instability is 1.4 times as strong until the tag runs out.
        StandInHost.serverPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        StandInHost.serverPlayer.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 7500));
        // Distort is sent through the packet while the Breaker is in the main hand and a 7500
        // stack is in the off hand; the boost is then read from the client's copy after the sync.
        ItemstackMod.PACKET_HANDLER.sendToServer(new AbilityTriggerPacket(RealityBreaker.ABILITY_DISTORT));
        StandInHost.syncToClient();
        float base = SlotShakeAnim.intensity(7500);
        assertEquals(base * 1.4f, InstabilityLayers.intensity(player.m_21206_()), 1e-6);
        // After 400 ticks the tag has run out and the plain value comes back.
        StandInHost.runTicks(400);
        assertEquals(base, InstabilityLayers.intensity(player.m_21206_()), 1e-6);

        // The layers switch on at their thresholds: afterimage above 0.55, glitch and wave above 0.6, overload above 0.94.
        boolean[] full = new boolean[4];
        // With seed 7, t runs from 0 to 200 in steps of 0.05. At each threshold intensity the
        // layer must stay off at every time, and at intensity 1 each layer must be on at some
        // time.
        for (float t = 0; t < 200; t += 0.05f) {
            assertEquals(0f, InstabilityLayers.afterimage(0.55f, 7, t));
            assertEquals(0f, InstabilityLayers.glitch(0.6f, 7, t));
            assertEquals(0f, InstabilityLayers.energyWave(0.6f, 7, t));
            assertEquals(0f, InstabilityLayers.overload(0.94f, 7, t));
            full[0] |= InstabilityLayers.afterimage(1f, 7, t) > 0;
            full[1] |= InstabilityLayers.glitch(1f, 7, t) > 0;
            full[2] |= InstabilityLayers.energyWave(1f, 7, t) > 0;
            full[3] |= InstabilityLayers.overload(1f, 7, t) > 0;
        }
        assertArrayEquals(new boolean[] {true, true, true, true}, full);

        // At a maximum of 64 or less nothing is unstable, however full the stack.
        LargeStackHandler.MAX_STACK_SIZE = 64;
        ItemStack full64 = new ItemStack(Items.f_42415_, 64);
        assertNull(SlotShakeAnim.compute(full64, 0, time()));
        assertNull(SlotShakeAnim.computeEntity(full64, 1, time()));
        assertEquals(0f, InstabilityLayers.intensity(full64));
        GuiGraphics g = graphics();
        SlotExtraFx.render(g, 0, 0, full64, 0, time());
        assertEquals(0, g.draws);
    }
}
