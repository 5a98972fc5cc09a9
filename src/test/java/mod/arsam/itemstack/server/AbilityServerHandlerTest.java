/*
 * Checks the Reality Breaker's server-side abilities. Each test sends an AbilityTriggerPacket
 * through the mod's packet handler, then checks blocks, mobs, items, health and velocity, some at
 * once and some after a set number of StandInHost ticks. join() runs before each test: it boots
 * the host, joins a world and puts the player at (0.5, 64, 0.5) with the Breaker in the main hand.
 * Two tests call join() again partway through to check a second case from a fresh start. The small
 * helpers spawn mobs, set and read blocks, and query the Breaker's cooldown.
 */
package mod.arsam.itemstack.server;

import static org.junit.jupiter.api.Assertions.*;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.RealityBreaker;
import mod.arsam.itemstack.network.AbilityTriggerPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Reality Breaker's abilities, sent as the client sends them and carried out by the server's ticks. */
class AbilityServerHandlerTest {
    /**
     * Set anew by join(), both before each test and whenever a test calls join() itself.
     */
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void join() {
        StandInHost.boot();
        StandInHost.joinWorld();
        level = StandInHost.serverLevel;
        player = StandInHost.serverPlayer;
        StandInHost.placePlayer(0.5, 64, 0.5, 0f, 0f); // looking along +Z
        // Every test starts with the Breaker in the main hand; tests that need it gone or replaced
        // overwrite this slot.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
    }

    /**
     * The checks made right after each call rely on the packet being handled before sendToServer
     * returns; delayed effects then need StandInHost.tick or runTicks.
     */
    static void send(String ability) {
        ItemstackMod.PACKET_HANDLER.sendToServer(new AbilityTriggerPacket(ability));
    }

    /**
     * Untouched mobs are asserted to have 20f health, so each spawned mob is taken to start at 20.
     */
    Mob mob(double x, double y, double z) {
        Mob m = new Mob(level);
        m.m_6034_(x, y, z);
        level.m_7967_(m);
        return m;
    }

    void set(int x, int y, int z, Block block) {
        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    Block at(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    /**
     * Each ability that goes off is expected to start this cooldown; the last test shows that a
     * refused attempt starts none.
     */
    boolean onCooldown() {
        return player.m_36335_().m_41519_(ItemstackMod.REALITY_BREAKER.get());
    }

    @Test
    void breakShattersBreakableBlocksAheadThenShockwaves() {
        set(0, 65, 3, Blocks.f_50069_);
        set(1, 65, 3, Blocks.f_50493_);
        set(0, 66, 3, Blocks.f_50080_);
        set(0, 64, 3, Blocks.f_50752_);
        // Eight blocks ahead on the look line: still at 20 health after 31 ticks, hurt on the
        // 32nd.
        Mob m = mob(0.5, 64, 8.5);
        Mob corner = mob(7.5, 59, 10.5); // in the shockwave's box, about 11.9 from the core: beyond its radius
        // Ahead of the player at z 7.5; after one tick its f_82481_ must be negative, which the
        // test reads as a pull toward the core.
        ItemEntity pulled = new ItemEntity(level, 0.5, 65.62, 7.5, new ItemStack(Items.f_42415_));
        level.m_7967_(pulled);
        send(RealityBreaker.ABILITY_BREAK);
        assertTrue(onCooldown());
        // Of the four blocks set at z 3, the first two break; one stays for being harder than 6
        // and one for being unbreakable.
        assertSame(Blocks.f_50016_, at(0, 65, 3));
        assertSame(Blocks.f_50016_, at(1, 65, 3));
        assertSame(Blocks.f_50080_, at(0, 66, 3), "harder than 6 stays");
        assertSame(Blocks.f_50752_, at(0, 64, 3), "unbreakable stays");
        // Three entities: the two drops from the broken blocks plus the item entity spawned above.
        assertEquals(3, level.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(10)).size(), "two drops");
        StandInHost.tick();
        assertTrue(pulled.m_20184_().f_82481_ < 0, "a pull toward the core");
        // Counting from the send, 1 tick above plus 30 here makes 31 with the mob unhurt; the next
        // tick, the 32nd, brings the shockwave.
        StandInHost.runTicks(30);
        assertEquals(20f, m.m_21223_());
        StandInHost.tick();
        assertTrue(m.m_21223_() < 20f, "the shockwave");
        assertEquals(20f, player.m_21223_(), "the caster is spared");
        assertEquals(0, corner.m_20184_().f_82479_, "beyond the radius: not drawn in");
    }

    @Test
    void voidBurstHurtsAtOnceAndKnocksBackLater() {
        Mob m = mob(0.5, 64, 2.5);
        Mob corner = mob(4.5, 59.5, 4.5); // in the search box, about 7.9 from the centre: a falloff below zero
        send(RealityBreaker.ABILITY_BURST);
        assertTrue(m.m_21223_() < 20f);
        assertEquals(20f, corner.m_21223_(), "beyond the radius: neither hurt nor healed");
        assertEquals(20f, player.m_21223_(), "the caster is spared");
        // Only f_82480_ is tracked: it must stay as the hit left it for 23 ticks, then rise by
        // exactly 0.5 on the 24th.
        double vyAfterHit = m.m_20184_().f_82480_;
        StandInHost.runTicks(23);
        assertEquals(vyAfterHit, m.m_20184_().f_82480_);
        StandInHost.tick();
        assertEquals(vyAfterHit + 0.5, m.m_20184_().f_82480_, 1e-9);
        assertTrue(corner.m_20184_().f_82479_ >= 0, "beyond the radius: not drawn toward the blast");
        assertEquals(0, player.m_20184_().f_82480_, "nor is the caster shoved");
    }

    @Test
    void pullDrawsItemsAndCreaturesForAHundredTicks() {
        // The mob is six blocks along +X, so a pull shows as a negative f_82479_; the item is five
        // along +Z and must get a negative f_82481_.
        Mob m = mob(6.5, 64, 0.5);
        ItemEntity item = new ItemEntity(level, 0.5, 65, 5.5, new ItemStack(Items.f_42415_));
        level.m_7967_(item);
        send(RealityBreaker.ABILITY_PULL);
        StandInHost.tick();
        assertTrue(m.m_20184_().f_82479_ < 0, "drawn toward the player");
        assertTrue(item.m_20184_().f_82481_ < 0);
        // That makes 1 + 99 = 100 ticks of pull; the velocity is then zeroed so any pull on tick
        // 101 would show, and none must.
        StandInHost.runTicks(99);
        m.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        StandInHost.tick();
        assertEquals(0, m.m_20184_().f_82479_);
    }

    @Test
    void fractureHitsThreeTimesLater() {
        Mob m = mob(0.5, 64, 1.0); // inside every hit's radius, whatever its random offset
        send(RealityBreaker.ABILITY_FRACTURE);
        float h = m.m_21223_();
        int hits = 0;
        // Hits must fall on ticks 24, 40 and 56 after the send, 16 apart, and no other tick of the
        // 60 may lower health.
        for (int t = 1; t <= 60; t++) {
            StandInHost.tick();
            if (m.m_21223_() < h) {
                assertTrue(t == 24 || t == 40 || t == 56, "hit at tick " + t);
                hits++;
                h = m.m_21223_();
            }
        }
        assertEquals(3, hits);
        assertEquals(20f, player.m_21223_(), "the caster is spared");
    }

    @Test
    void shiftDashesAlongTheLookUntilAnObstacle() {
        send(RealityBreaker.ABILITY_SHIFT);
        // With nothing in the way, the dash moves the player 6.8 along +Z, from 0.5 to 7.3.
        assertEquals(0.5 + 6.8, player.m_20189_(), 1e-6);

        join();
        set(0, 64, 4, Blocks.f_50069_);
        send(RealityBreaker.ABILITY_SHIFT);
        assertEquals(3.7, player.m_20189_(), 1e-6, "stops before the wall");

        join();
        set(0, 65, 1, Blocks.f_50069_);
        send(RealityBreaker.ABILITY_SHIFT);
        assertEquals(0.5, player.m_20189_(), 1e-9, "too little room: stays put");
        assertTrue(onCooldown());
    }

    @Test
    void distortTagsAnOffhandStackOfTwoOrMore() {
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 2));
        StandInHost.runTicks(5);
        send(RealityBreaker.ABILITY_DISTORT);
        // The tag holds the level's game time plus 400, checked here after 5 ticks have passed.
        assertEquals(level.m_46467_() + 400, player.m_21206_().m_41783_().m_128454_(RealityBreaker.NBT_DISTORT));

        join();
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 1));
        send(RealityBreaker.ABILITY_DISTORT);
        assertNull(player.m_21206_().m_41783_());
    }

    @Test
    void collapseStrikesAndSpreadsTheGlitchedRing() {
        // Two floor rows at y 63 reach past radius 120: along x from -125 to 125 at z 3, and along
        // +Z from z 4 to 130.
        for (int x = -125; x <= 125; x++) set(x, 63, 3, Blocks.f_50069_);
        for (int z = 4; z <= 130; z++) set(0, 63, z, Blocks.f_50069_);
        set(0, 63, -10, Blocks.f_50069_);
        set(5, 63, 3, Blocks.f_50752_);
        set(0, 64, 3, Blocks.f_50069_);
        set(2, 64, 3, Blocks.f_50069_);
        // At x 40.5 and 100.5 on the row: the near mob must die at once and the far one survive.
        Mob near = mob(40.5, 64, 3.5);
        Mob far = mob(100.5, 64, 3.5);
        ItemEntity item = new ItemEntity(level, 10, 64, 3, new ItemStack(Items.f_42415_));
        level.m_7967_(item);

        ItemstackMod.PACKET_HANDLER.sendToServer(new AbilityTriggerPacket(RealityBreaker.ABILITY_COLLAPSE, new BlockPos(0, 64, 3)));
        assertSame(Blocks.f_50016_, at(0, 64, 3), "target removed");
        assertSame(Blocks.f_50069_, at(2, 64, 3), "the explosion breaks no block");
        assertFalse(near.m_6084_());
        assertTrue(far.m_6084_());
        assertFalse(item.m_6084_());
        assertTrue(player.m_6084_());
        assertTrue(player.m_21205_().m_41619_(), "the Breaker is consumed");
        assertTrue(onCooldown());

        // After 25 ticks: x from -119 to 119 and z up to 122 are glitched, but x 121 is not, and
        // neither is z -10 behind the player.
        StandInHost.runTicks(25);
        Block glitched = ItemstackMod.GLITCHED_REALITY.get();
        for (int x : new int[] {-119, -60, 0, 60, 119}) assertSame(glitched, at(x, 63, 3), "x=" + x);
        for (int z : new int[] {4, 60, 122}) assertSame(glitched, at(0, 63, z), "z=" + z);
        assertSame(Blocks.f_50069_, at(121, 63, 3), "beyond radius 120");
        assertSame(Blocks.f_50069_, at(0, 63, -10), "only the +Z line");
        assertSame(Blocks.f_50752_, at(5, 63, 3), "unbreakable stays");
    }

    @Test
    void qteKillKillsWhateverIsHeld() {
        // An empty main hand, yet the player still dies, so this ability needs no Breaker held.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        send(RealityBreaker.ABILITY_QTE_KILL);
        assertFalse(player.m_6084_());
    }

    @Test
    void nothingWithoutTheBreakerOrOnCooldown() {
        set(0, 65, 3, Blocks.f_50069_);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42415_));
        send(RealityBreaker.ABILITY_BREAK);
        assertSame(Blocks.f_50069_, at(0, 65, 3));
        assertFalse(onCooldown());

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemstackMod.REALITY_BREAKER.get()));
        send(RealityBreaker.ABILITY_DISTORT);
        assertTrue(onCooldown());
        // CD_DISTORT - 1 ticks leave one tick of cooldown, so break is still refused; one more
        // tick ends it and the next break works.
        StandInHost.runTicks(RealityBreaker.CD_DISTORT - 1);
        send(RealityBreaker.ABILITY_BREAK);
        assertSame(Blocks.f_50069_, at(0, 65, 3), "still on cooldown");
        StandInHost.tick();
        send(RealityBreaker.ABILITY_BREAK);
        assertSame(Blocks.f_50016_, at(0, 65, 3), "cooldown over");
    }
}
