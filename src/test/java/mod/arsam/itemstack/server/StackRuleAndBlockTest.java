/*
 * Checks two server-side behaviours. First, the UnstackableRulePacket turns
 * LargeStackHandler.ALLOW_UNSTACKABLE_STACKING off and splits a stacked f_42388_ stack into single
 * items, putting them in free slots and dropping the rest. Second, the glitched reality block
 * gives light 6, adds particles over repeated m_214162_ calls, has a negative m_60800_ and is not
 * removed by the collapse ability. As in the ability tests, join() boots the host and joins a
 * world before each test.
 */
package mod.arsam.itemstack.server;

import static org.junit.jupiter.api.Assertions.*;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.network.UnstackableRulePacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StackRuleAndBlockTest {
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void join() {
        StandInHost.boot();
        StandInHost.joinWorld();
        level = StandInHost.serverLevel;
        player = StandInHost.serverPlayer;
    }

    @Test
    void unstackableRuleSplitsStacksAndDropsWhatDoesNotFit() {
        // Set true first so that the packet turning it off shows.
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = true;
        Inventory inv = player.m_150109_();
        // Slot 0 holds five, slot 1 thirty stackable items, and slots 2 to 33 are filled, leaving
        // 34 and 35 free: slot 0 keeps one, 34 and 35 take one each and two are dropped, 1 + 2 + 2
        // = 5.
        inv.m_6836_(0, new ItemStack(Items.f_42388_, 5));
        inv.m_6836_(1, new ItemStack(Items.f_42415_, 30));
        for (int i = 2; i < 34; i++) inv.m_6836_(i, new ItemStack(Items.f_42398_, 64));

        ItemstackMod.PACKET_HANDLER.sendToServer(new UnstackableRulePacket());

        assertFalse(LargeStackHandler.ALLOW_UNSTACKABLE_STACKING);
        int swords = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(Items.f_42388_)) {
                assertEquals(1, s.m_41613_());
                swords++;
            }
        }
        assertEquals(30, inv.m_8020_(1).m_41613_(), "stackable stacks are left alone");
        assertEquals(3, swords, "slot 0, 34 and 35");
        // Dropped items are looked for within 5 of the player.
        var dropped = level.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(5));
        assertEquals(2, dropped.size());
        assertTrue(dropped.stream().allMatch(e -> e.m_32055_().m_150930_(Items.f_42388_) && e.m_32055_().m_41613_() == 1));
    }

    @Test
    void glitchedRealityGlowsTicksAndResistsTheCollapse() {
        Block glitched = ItemstackMod.GLITCHED_REALITY.get();
        BlockState state = glitched.m_49966_();
        BlockPos pos = new BlockPos(0, 64, 3);
        level.m_7731_(pos, state, 3);
        assertEquals(6, glitched.getLightEmission(state, level, pos));
        assertEquals(6, state.m_60791_());
        assertTrue(glitched.m_6724_(state));
        // A negative m_60800_; the collapse at the end must then leave this exact state in place.
        assertTrue(state.m_60800_(level, pos) < 0);

        int before = level.particlesAdded;
        // Sixty calls with the level's own random; at least one must add a particle.
        for (int i = 0; i < 60; i++) glitched.m_214162_(state, level, pos, level.f_46441_);
        assertTrue(level.particlesAdded > before);

        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 0f);
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        // The ability name goes in as a literal string, with the collapse aimed straight at the
        // glitched block.
        ItemstackMod.PACKET_HANDLER.sendToServer(new mod.arsam.itemstack.network.AbilityTriggerPacket("REALITY_COLLAPSE", pos));
        assertSame(state, level.m_8055_(pos));
    }
}
