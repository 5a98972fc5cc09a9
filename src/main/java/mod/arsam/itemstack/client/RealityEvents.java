/*
 * Rolls random visual and sound glitches on the client while the local player carries the Reality
 * Breaker, keeps them as pooled effect records, and draws them in the world and on the HUD. tick()
 * is the driver: each call ages and moves the live effects in updateExisting(). When the roll
 * timer has run out, it picks one event kind and sets the next roll time from the cooldown and
 * pressure. The spawn methods fill Ev records into the shared active list, set the HUD timers and
 * reseed HUD_SEEDS. render() reads the same list to build camera-relative quads twice, once with
 * normal blending and once additively. renderHud() draws and decays the timer-driven screen
 * effects each frame, and reset() clears the list, the pool and every timer.
 */
package mod.arsam.itemstack.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.ability.AbilityDirector;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * RealityEvents — the procedural "game going wrong" system. While the player
 * carries the Reality Breaker, occasional glitches randomly happen
 * (floating fragments, item glitches, afterimages, micro-glitches, fake world
 * flicker, etc.). Events are generated on the CLIENT per player
 * (trigger chances rise with the item cooldown + movement + Director pressure).
 *
 * World effects are camera-facing quads textured from the block atlas, drawn
 * in a normal pass and an additive pass; screen effects are drawn on the HUD.
 */
@OnlyIn(Dist.CLIENT)
public final class RealityEvents {

    // ---------------- Render kinds ----------------
    private static final int FRAG  = 0;   // rotating textured fragment
    private static final int PIX   = 1;   // small pixel
    private static final int TEAR  = 2;   // tear slit
    private static final int STRIP = 3;   // strip between pos and end

    // ---------------- Event types ----------------
    private static final int MICRO_GLITCH     = 11;  // pixels around the hand
    private static final int FLOATING_FRAG    = 12;  // a colored fragment floating in the air
    private static final int MINI_TEAR        = 13;  // a small tear near the player that shrinks away
    private static final int ITEM_GLITCH      = 14;  // hand pixels + hotbar glitch overlay
    private static final int WORLD_FLICKER    = 15;  // horizontal line shimmer (GUI, cheap)
    private static final int AFTERIMAGE       = 16;  // ghost shards on a nearby player/entity
    private static final int VOID_PIXELS      = 17;  // pixels pulled into the hand
    private static final int GRAVITY_TWITCH   = 18;  // pixels rising from a dropped item
    private static final int REALITY_WHISPER  = 19;  // quiet sound + a micro glitch
    private static final int RARE_EVENT       = 20;  // the rarest: screen burst + tears + fragment burst

    // ---------------- State ----------------
    private static final int CAP = 140;            // max simultaneous effects
    /**
     * Full turn in radians, used as the range for random starting angles and wobble phases.
     */
    private static final float TAU = 6.2831855f;
    /**
     * Live effects in spawn order; updateExisting() removes from it by index while walking
     * backwards, and render() draws in list order.
     */
    private static final List<Ev> active = new ArrayList<>();
    /**
     * Expired Ev objects kept for reuse by alloc(); a new Ev is only built when this is empty and
     * active is below CAP, so active plus pooled objects never exceed 140.
     */
    private static final Deque<Ev> free = new ArrayDeque<>();
    /**
     * One shared generator for every roll, spawn offset and HUD seed.
     */
    private static final Random RND = new Random();

    /** Time of the next roll. */
    private static float nextEvent = 0f;
    /** Idle duration in ticks — more than 160 ticks raises some event chances. */
    private static float idleTicks = 0f;
    /** HUD item-glitch timer, decays each HUD frame. */
    private static float glitchT = 0f;
    /** Flicker timer. */
    private static float flickerT = 0f;
    /** Burst timer (RARE_EVENT). */
    private static float burstT = 0f;
    /**
     * Ten offsets in 0..159 shared by all three HUD effects; seedHud() rewrites them on every item
     * glitch, flicker or rare event, so overlapping HUD effects read the same values.
     */
    private static final int[] HUD_SEEDS = new int[10];

    private RealityEvents() {}

    /**
     * Clears both the live list and the pool, and zeroing nextEvent makes the first tick that
     * finds the item roll straight away.
     */
    public static void reset() {
        active.clear(); free.clear(); nextEvent = 0f; idleTicks = 0f;
        glitchT = 0f; flickerT = 0f; burstT = 0f;
    }

    // ============================================================
    // TICK (events are rolled here)
    // ============================================================
    public static void tick() {
        // Both the client level and the player must exist before anything runs; with either
        // missing, even ageing stops, so effects freeze rather than expire.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Roll times are compared in the units of AbilityDirector.time(), which is the same clock
        // cooldown() results are added to.
        float now = AbilityDirector.time();
        Player p = mc.f_91074_;
        boolean has = hasRealityBreaker(p);
        // Without the item only ageing runs, and idleTicks and nextEvent are left untouched; if
        // nextEvent has passed meanwhile, the next tick with the item rolls immediately.
        if (!has) {
            // No new event is rolled — let existing ones expire.
            updateExisting(); return;
        }

        boolean held = RealityBreakerFx.holdingRealityBreaker();
        float pressure = pressure(p);
        float moving = moving(p);
        // Counts consecutive ticks with horizontal speed under 0.05 and drops back to 0 on any
        // faster tick; weightedKind treats more than 160 as standing still.
        idleTicks = moving < 0.05f ? idleTicks + 1f : 0f;

        // Ageing runs before the roll, so an effect spawned this tick starts at life 0 and first
        // ages on the next tick.
        updateExisting();

        // ROLL: if cooldown expired, we roll (max. 1 event/tick).
        if (now >= nextEvent) {
            rollEvent(p, held, pressure, moving);
            // The next roll time is set after spawning, from the current time, so at most one
            // event happens per tick.
            nextEvent = now + cooldown(held, pressure);
        }
    }

    /** Moves, ages and removes effects. */
    private static void updateExisting() {
        // Shared by every effect kind: each tick adds one to life, applies the kind's own motion
        // and then adds vel to pos once for all kinds.
        if (active.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player p = mc.f_91074_;
        Vec3 hand = handPos(mc);
        // Walking from the end lets active.remove(i) run without skipping the element that shifts
        // into slot i.
        for (int i = active.size() - 1; i >= 0; i--) {
            Ev e = active.get(i);
            e.life++;
            // An effect is removed at life == maxLife, so the last life it is drawn with is
            // maxLife - 1; the object goes to the pool for alloc() to reuse.
            if (e.life >= e.maxLife) { active.remove(i); free.push(e); continue; }
            if (e.kind == FRAG) {
                // Adds a small sine term to vertical velocity each tick, phased by the effect's
                // seed, so fragments bob; the term accumulates into vel instead of being reset.
                e.vel = e.vel.m_82520_(0, Math.sin(e.life * 0.09 + e.seed) * 0.0005, 0);
                e.rot += e.rotSpd;
                e.wob += e.wobSpd;
            } else if (e.kind == PIX) {
                // Pulled toward the hand, otherwise slows down
                if (e.pull > 0 && p != null) {
                    // Pulling pixels move pull blocks per tick straight toward the current hand
                    // point on top of their own velocity; the damping branch below is skipped for
                    // them, so their vel never slows.
                    Vec3 dir = hand.m_82546_(e.pos).m_82541_();
                    e.pos = e.pos.m_82549_(dir.m_82490_(e.pull));
                } else e.vel = e.vel.m_82490_(0.94);
            } else if (e.kind == TEAR) {
                // Tears shrink by 1.5% per tick, for example scale 0.30 becomes about 0.22 after
                // 20 ticks, and turn slowly.
                e.scale *= 0.985f;
                e.rot += 0.03f;
            } else if (e.kind == STRIP) {
                e.pos = e.pos.m_82549_(e.vel);
            }
            // Universal mover
            e.pos = e.pos.m_82549_(e.vel);
        }
    }

    // ---------------- Roll algorithm ----------------
    /** Chooses 1 event and spawns it; the active cap limits what is generated. */
    private static void rollEvent(Player p, boolean held, float pressure, float moving) {
        // The rare check runs before the weighted pick, so RARE_EVENT never goes through
        // weightedKind; pressure is at least 0.18, giving about 6.1% at minimum and 11% at
        // pressure 1.
        boolean rare = RND.nextFloat() < (0.05f + 0.06f * pressure); // 5-11% -> RARE_EVENT
        int kind;
        if (rare) kind = RARE_EVENT;
        else kind = weightedKind(pressure, moving);
        switch (kind) {
            case MICRO_GLITCH     -> spawnMicroGlitch();
            case FLOATING_FRAG    -> spawnFloatingFragment(p);
            case MINI_TEAR        -> spawnMiniTear(p);
            case ITEM_GLITCH      -> spawnItemGlitch(p);
            case WORLD_FLICKER    -> spawnWorldFlicker();
            case AFTERIMAGE       -> spawnAfterimage(p);
            case VOID_PIXELS      -> spawnVoidPixels(p);
            case GRAVITY_TWITCH   -> spawnGravityTwitch(p);
            case REALITY_WHISPER  -> spawnWhisper(p);
            case RARE_EVENT       -> spawnRareEvent(p);
            default -> {}
        }
    }

    /** Weighted choice of a regular event — weights depend on pressure, movement, idling and combat. */
    private static int weightedKind(float pressure, float moving) {
        // Slot i holds the weight of event kind MICRO_GLITCH + i, so the nine slots cover kinds 11
        // to 19 in declaration order.
        float[] w = new float[9];
        boolean combat = AbilityDirector.active() || AbilityDirector.charging();
        boolean staticPlayer = idleTicks > 160f;
        // Example with pressure 0, no movement bonus, no idling and no combat: the weights are
        // 2.2, 1.6, 1.2, 1.3, 1.2, 1.0, 1.4, 1.1 and 0, for a total of 11.0, so a micro glitch has
        // a 2.2/11 = 20% chance.
        w[MICRO_GLITCH - MICRO_GLITCH]    = 2.2f + pressure;
        w[FLOATING_FRAG - MICRO_GLITCH]   = 1.6f + (staticPlayer ? 1.0f : 0f) + (moving > 0.4f ? 0.6f : 0f);
        w[MINI_TEAR - MICRO_GLITCH]       = 1.2f + pressure * 2.0f;
        w[ITEM_GLITCH - MICRO_GLITCH]     = 1.3f + (combat ? 1.2f : 0f);
        w[WORLD_FLICKER - MICRO_GLITCH]   = 1.2f + pressure;
        w[AFTERIMAGE - MICRO_GLITCH]      = 1.0f + (moving > 0.4f ? 1.2f : 0f);
        w[VOID_PIXELS - MICRO_GLITCH]     = 1.4f + pressure;
        w[GRAVITY_TWITCH - MICRO_GLITCH]  = 1.1f;
        // A zero weight adds nothing to the total, and subtracting it cannot take r from positive
        // to zero or below, so the weighted pick does not return this kind.
        w[REALITY_WHISPER - MICRO_GLITCH] = 0.0f;

        float total = 0f;
        for (float v : w) total += v;
        // Roulette selection: r is uniform in [0, total) and the first slot whose running sum
        // reaches r wins.
        float r = RND.nextFloat() * total;
        for (int i = 0; i < w.length; i++) {
            r -= w[i];
            if (r <= 0f) return MICRO_GLITCH + i;
        }
        // Reached only when float rounding leaves r slightly above zero after the last slot.
        return MICRO_GLITCH;
    }

    /** Delay until the next roll: shorter while held, shrinks with pressure. */
    private static float cooldown(boolean held, float pressure) {
        float base;
        // Held gives 900 plus up to 1800 time units, carried gives 3600 plus up to 3600, before
        // the pressure factor.
        if (held) {  base = 60 * 15 + RND.nextFloat() * 60 * 30; }
        else      {  base = 60 * 60 + RND.nextFloat() * 60 * 60; }
        // When the pressure rises, the next event arrives earlier
        base *= (1f - pressure * 0.55f);
        // The pressure factor runs from 0.901 at the minimum pressure of 0.18 down to 0.45 at
        // pressure 1; held with a random draw of 0.5 and pressure 0.18 gives 1800 * 0.901 =
        // 1621.8.
        return base;
    }

    /** Pressure = item cooldown + active ability + charge -> [0..1]. */
    private static float pressure(Player p) {
        Minecraft mc = Minecraft.m_91087_();
        // Cooldown value of the Reality Breaker item at the current partial tick, which supplies
        // most of the pressure range.
        float cd = p.m_36335_().m_41521_(ItemstackMod.REALITY_BREAKER.get(), mc.m_91296_());
        float acc = 0.18f;
        acc += cd * 0.62f;
        if (AbilityDirector.active()) acc += 0.28f;
        if (AbilityDirector.charging()) acc += 0.16f * AbilityDirector.chargeProgress();
        // Example: cooldown 0.5 with an active ability gives 0.18 + 0.31 + 0.28 = 0.77; the clamp
        // caps sums such as a full cooldown plus an active ability (1.08) at 1.
        return Mth.m_14036_(acc, 0f, 1f);
    }

    private static float moving(Player p) {
        var dm = p.m_20184_();
        // Only horizontal speed counts, so falling or jumping in place still counts as idle for
        // idleTicks.
        return (float) dm.m_165924_(); // horizontal speed
    }

    /**
     * Checks the two hand slots and then the inventory list f_35974_, returning on the first
     * match.
     */
    private static boolean hasRealityBreaker(Player p) {
        if (RealityBreakerFx.isRealityBreaker(p.m_21205_())) return true;
        if (RealityBreakerFx.isRealityBreaker(p.m_21206_()))  return true;
        for (ItemStack s : p.m_150109_().f_35974_) if (RealityBreakerFx.isRealityBreaker(s)) return true;
        return false;
    }

    private static Vec3 handPos(Minecraft mc) {
        if (mc.f_91074_ == null) return Vec3.f_82478_;
        // Effects gather at 0.6 times m_20192_() above the player's position vector, on the
        // player's vertical axis rather than at the drawn hand.
        double base = mc.f_91074_.m_20192_() * 0.6;
        return mc.f_91074_.m_20182_().m_82520_(0, base, 0);
    }

    // ============================================================
    // SPAWN (and its recycler)
    // ============================================================
    private static Ev alloc() {
        // Returns null once 140 effects are live; every spawn loop returns on null, so a burst
        // near the cap is cut short rather than evicting older effects.
        if (active.size() >= CAP) return null;
        Ev e = free.poll();
        if (e == null) e = new Ev();
        // Marks the record as undrawable until the caller sets a kind; every other field keeps
        // whatever the previous user left, so spawners assign each field they rely on.
        e.kind = -1;
        return e;
    }

    /** MICRO GLITCH: 2 pixels in the area of the player's hand. */
    private static void spawnMicroGlitch() {
        // Both pixels scatter around the hand point with a Gaussian spread of 1.4 blocks
        // horizontally and up to 0.4 blocks vertically.
        Vec3 h = handPos(Minecraft.m_91087_());
        for (int i = 0; i < 2; i++) {
            Ev e = alloc(); if (e == null) return;
            e.kind = PIX;
            e.pos = h.m_82520_(
                RND.nextGaussian() * 1.4, (RND.nextFloat() - 0.5f) * 0.8, RND.nextGaussian() * 1.4);
            e.vel = new Vec3(RND.nextGaussian() * 0.02, RND.nextGaussian() * 0.02,
                RND.nextGaussian() * 0.02);
            e.scale = 0.05f + RND.nextFloat() * 0.04f;
            e.life = 0;
            // Lifetimes of 7 to 12 ticks, since the cast truncates 7 plus a value below 6.
            e.maxLife = (int)(7 + RND.nextFloat() * 6);
            // Each pixel picks one of two colors with equal chance.
            e.rgb = RND.nextBoolean() ? 0x3C4CFF : 0xFF3C6C;
            e.seed = RND.nextLong();
            e.wob = RND.nextFloat() * TAU;
            e.wobSpd = 0;
            e.pull = 0;
            active.add(e);
        }
    }

    /** FLOATING FRAGMENT: one colored fragment floating in the air near the player. */
    private static void spawnFloatingFragment(Player p) {
        // A single fragment; if the cap is reached, nothing spawns.
        Ev e = alloc(); if (e == null) return;
        e.kind = FRAG;
        e.pos = p.m_20182_().m_82520_(RND.nextGaussian() * 2.5, 1.0 + RND.nextFloat() * 0.6,
            RND.nextGaussian() * 2.5);
        // Starts with an upward drift of 0.003 to 0.007 blocks per tick, which the bobbing in
        // updateExisting then adds to.
        e.vel = new Vec3(0, 0.003 + RND.nextFloat() * 0.004, 0);
        e.scale = 0.28f + RND.nextFloat() * 0.20f;
        e.rot = RND.nextFloat() * TAU;
        e.rotSpd = (RND.nextFloat() - 0.5f) * 0.12f;
        e.wob = RND.nextFloat() * TAU;
        e.wobSpd = (RND.nextFloat() - 0.5f) * 0.40f;
        e.life = 0;
        // Lives 26 to 39 ticks, the longest of the single-fragment events.
        e.maxLife = (int)(26 + RND.nextFloat() * 14);
        e.rgb = 0xE8D9FF;
        e.seed = RND.nextLong();
        e.pull = 0;
        active.add(e);
    }

    /** MINI TEAR: a small tear opens near the player, shrinks and then disappears. */
    private static void spawnMiniTear(Player p) {
        Ev e = alloc(); if (e == null) return;
        // Placed with a 4-block Gaussian spread around the player, so some tears land well away
        // from view, and 0.4 to 1.6 blocks up.
        Vec3 at = p.m_20182_().m_82520_(RND.nextGaussian() * 4.0, 0.4 + RND.nextFloat() * 1.2,
            RND.nextGaussian() * 4.0);
        e.kind = TEAR;
        e.pos = at;
        e.vel = Vec3.f_82478_;
        e.scale = 0.24f + RND.nextFloat() * 0.16f;
        e.rot = 0; e.rotSpd = 0;
        e.life = 0;
        // Lives 14 to 23 ticks while shrinking each tick and narrowing through the opening factor
        // in quad().
        e.maxLife = (int)(14 + RND.nextFloat() * 10);
        e.rgb = 0xA64CFF;
        e.seed = RND.nextLong();
        e.pull = 0;
        e.wob = 0; e.wobSpd = 0;
        active.add(e);
        // Bonus: a dark pixel drifting up below the tear.
        Ev c = alloc(); if (c != null) {
            // The companion pixel is allocated separately, so at the cap the tear can appear
            // without it.
            c.kind = PIX;
            c.pos = at.m_82520_(0, -0.4, 0);
            c.vel = new Vec3(0, 0.005, 0);
            c.scale = 0.03f; c.life = 0; c.maxLife = 12;
            c.rgb = 0x0A0020; c.seed = RND.nextLong();
            c.pull = 0; c.wob = 0; c.wobSpd = 0;
            active.add(c);
        }
    }

    /** ITEM GLITCH: a short hotbar glitch overlay plus pixels around the hand. */
    private static void spawnItemGlitch(Player p) {
        // Drives the hotbar overlay for about six HUD frames, since renderHud takes 0.05 off per
        // frame.
        glitchT = 0.30f;
        seedHud();
        // In addition, 4 quick pixels around the hand, pulled back into it
        Vec3 h = handPos(Minecraft.m_91087_());
        for (int i = 0; i < 4; i++) {
            // Returning on a failed alloc stops the remaining pixels; the HUD timer above is
            // already set.
            Ev e = alloc(); if (e == null) return;
            e.kind = PIX;
            e.pos = h.m_82520_(RND.nextGaussian() * 0.6, (RND.nextFloat() - 0.5f) * 0.5,
                RND.nextGaussian() * 0.6);
            e.vel = new Vec3(RND.nextGaussian() * 0.03, RND.nextGaussian() * 0.02,
                RND.nextGaussian() * 0.03);
            e.scale = 0.04f + RND.nextFloat() * 0.05f;
            e.life = 0; e.maxLife = 10;
            e.rgb = RND.nextBoolean() ? 0x36E0FF : 0xFF4CF0; e.seed = RND.nextLong();
            // A pull of 0.006 per tick is added to the random velocity, so these pixels wander out
            // and are then drawn back to the hand.
            e.pull = 0.006f;
            e.wob = 0; e.wobSpd = 0;
            active.add(e);
        }
    }

    /** WORLD FLICKER: on the GUI layer a few horizontal lines shimmer with an offset. */
    private static void spawnWorldFlicker() {
        // Only HUD state changes; no world effect is allocated, so this event still shows when the
        // cap is full.
        flickerT = 0.18f;
        seedHud();
    }

    /** AFTERIMAGE: 6 ghost shards on a nearby player/entity that then disappear. */
    private static void spawnAfterimage(Player p) {
        // When no target is found, the event turns into a void-pixel event instead of spawning
        // nothing.
        Entity target = nearestEntity(p);
        // A missing target leads to the void-pixel spawn, and this method then returns without
        // spawning shards.
        if (target == null) { spawnVoidPixels(p); return; }
        AABB bb = target.m_20191_();
        for (int i = 0; i < 6; i++) {
            Ev e = alloc(); if (e == null) return;
            e.kind = FRAG; // reuses the billboard
            // Random point inside the target's bounding box
            double x = bb.f_82288_ + RND.nextFloat() * (bb.f_82291_ - bb.f_82288_);
            double y = bb.f_82289_ + RND.nextFloat() * (bb.f_82292_ - bb.f_82289_);
            double z = bb.f_82290_ + RND.nextFloat() * (bb.f_82293_ - bb.f_82290_);
            e.pos = new Vec3(x, y, z);
            e.vel = new Vec3(RND.nextGaussian() * 0.01, RND.nextGaussian() * 0.01,
                RND.nextGaussian() * 0.01);
            e.scale = 0.06f + RND.nextFloat() * 0.08f;
            e.rot = RND.nextFloat() * TAU;
            e.rotSpd = (RND.nextFloat() - 0.5f) * 0.2f;
            e.wob = RND.nextFloat() * TAU;
            e.wobSpd = (RND.nextFloat() - 0.5f) * 0.5f;
            e.life = 0; e.maxLife = 12 + RND.nextInt(6);
            e.rgb = 0x9B8CFF; e.seed = RND.nextLong();
            e.pull = 0;
            active.add(e);
        }
    }

    /** VOID PIXELS: pixels around the player get pulled into the hand and vanish. */
    private static void spawnVoidPixels(Player p) {
        // Seven pixels with zero velocity, so their motion comes from pull alone.
        Vec3 h = handPos(Minecraft.m_91087_());
        for (int i = 0; i < 7; i++) {
            Ev e = alloc(); if (e == null) return;
            e.kind = PIX;
            e.pos = h.m_82520_(RND.nextGaussian() * 2.0, (RND.nextFloat() - 0.5f) * 1.4,
                RND.nextGaussian() * 2.0);
            e.vel = Vec3.f_82478_;
            e.scale = 0.03f + RND.nextFloat() * 0.04f;
            e.life = 0;
            e.maxLife = (int)(16 + RND.nextFloat() * 12);
            // Roughly 30% teal and the rest near-black.
            e.rgb = RND.nextFloat() < 0.3f ? 0x4CFFC8 : 0x0A0020; // mostly dark
            e.seed = RND.nextLong();
            // A pull of 0.012 to 0.018 blocks per tick means a pixel 2 blocks from the hand moves
            // about 0.3 to 0.5 blocks in the 16 to 27 ticks it lives.
            e.pull = 0.012f + RND.nextFloat() * 0.006f;
            e.wob = 0; e.wobSpd = 0;
            active.add(e);
        }
    }

    /** GRAVITY TWITCH: a few pixels rise from the nearest dropped item (or beside the player). */
    private static void spawnGravityTwitch(Player p) {
        // To find a dropped item: the nearest ItemEntity.
        Entity d = nearestItem(p);
        // Without an item entity within 7 blocks, the pixels start 1 block along +X from the
        // player.
        Vec3 at = d != null ? d.m_20182_() : p.m_20182_().m_82520_(1.0, 0, 0);
        for (int i = 0; i < 3; i++) {
            Ev e = alloc(); if (e == null) return;
            e.kind = PIX;
            e.pos = at.m_82520_(RND.nextGaussian() * 0.3, 0.2,
                RND.nextGaussian() * 0.3);
            e.vel = new Vec3((RND.nextFloat() - 0.5f) * 0.02, 0.003 + RND.nextFloat() * 0.005,
                (RND.nextFloat() - 0.5f) * 0.02);
            e.scale = 0.04f + RND.nextFloat() * 0.04f;
            e.life = 0; e.maxLife = 12;
            e.rgb = 0x6CE0FF; e.seed = RND.nextLong();
            e.pull = 0;
            e.wob = 0; e.wobSpd = 0;
            active.add(e);
        }
    }

    /** REALITY WHISPER: a quiet sound plus a micro glitch. */
    private static void spawnWhisper(Player p) {
        // The sound is played at the player's position at quarter volume with a pitch from 0.6 to
        // 1.4.
        playSound(p, SoundEvents.f_215762_, 0.25f, 0.6f + RND.nextFloat() * 0.8f);
        spawnMicroGlitch();
    }

    /** RARE EVENT: all-together burst (screen burst + 2 tears + fragment burst). */
    private static void spawnRareEvent(Player p) {
        // Sets the longest HUD timers: the burst lasts about 12 frames at 0.08 per frame and the
        // hotbar glitch about 12 frames at 0.05.
        burstT = 0.9f;
        glitchT = 0.6f;
        seedHud();
        // Each tear call allocates up to two effects, so the fragment loop below gets whatever
        // room is left under the cap.
        spawnMiniTear(p);
        spawnMiniTear(p);
        // Burst: 10 fragments around the player
        for (int i = 0; i < 10; i++) {
            // A failed alloc returns before the two sounds below, so near the cap the rare event
            // runs silent.
            Ev e = alloc(); if (e == null) return;
            e.kind = FRAG;
            e.pos = p.m_20182_().m_82520_(RND.nextGaussian() * 5.0, 0.5 + RND.nextFloat() * 1.5,
                RND.nextGaussian() * 5.0);
            e.vel = new Vec3(RND.nextGaussian() * 0.02, 0.004 + RND.nextFloat() * 0.006,
                RND.nextGaussian() * 0.02);
            e.scale = 0.10f + RND.nextFloat() * 0.12f;
            e.rot = RND.nextFloat() * TAU;
            e.rotSpd = (RND.nextFloat() - 0.5f) * 0.30f;
            e.wob = RND.nextFloat() * TAU;
            e.wobSpd = (RND.nextFloat() - 0.5f) * 0.60f;
            e.life = 0; e.maxLife = 20 + RND.nextInt(12);
            e.rgb = 0xFFE0FF; e.seed = RND.nextLong();
            e.pull = 0;
            active.add(e);
        }
        // Two sounds at the player's position, the second lower and quieter.
        playSound(p, SoundEvents.f_11738_, 0.5f, 0.9f);
        playSound(p, SoundEvents.f_144243_, 0.3f, 0.4f);
    }

    /** Nearest other player within 7 blocks, else the nearest living entity — or null. */
    private static Entity nearestEntity(Player p) {
        // The player search covers every player the level lists, with no box query, and skips the
        // caller.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        Entity best = null;
        // Distances are squared, so 49 means 7 blocks; the living-entity search keeps this limit
        // because it only runs when no player beat it.
        double bestD = 7 * 7;
        for (Player other : level.m_6907_()) {
            if (other == p) continue;
            double d = other.m_20280_(p);
            if (d < bestD) { bestD = d; best = other; }
        }
        if (best == null) {
            // The box is the player's box grown by 7 on each side, which can reach past 7 blocks
            // at the corners; the squared-distance test keeps only those within 7.
            AABB box = p.m_20191_().m_82400_(7.0);
            for (Entity en : level.m_45976_(LivingEntity.class, box)) {
                if (en == p) continue;
                double d = en.m_20280_(p);
                if (d < bestD) { bestD = d; best = en; }
            }
        }
        return best;
    }

    /** The nearest dropped item near the player (in a 7-block radius). */
    private static Entity nearestItem(Player p) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        ItemEntity best = null;
        // Same squared 7-block limit as nearestEntity; an item exactly 7 blocks away is not chosen
        // because the comparison is strict.
        double bestD = 7 * 7;
        AABB box = p.m_20191_().m_82400_(7.0);
        for (ItemEntity it : level.m_45976_(ItemEntity.class, box)) {
            double d = it.m_20280_(p);
            if (d < bestD) { bestD = d; best = it; }
        }
        return best;
    }

    /**
     * Plays at the player's coordinates in the player sound category; the final false is passed as
     * the last argument of the level's sound call.
     */
    private static void playSound(Player p, SoundEvent s, float vol, float pitch) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) level.m_7785_(p.m_20185_(), p.m_20186_(), p.m_20189_(),
            s, SoundSource.PLAYERS, vol, pitch, false);
    }

    private static void seedHud() {
        // Fills all ten slots with values from 0 to 159.
        for (int i = 0; i < HUD_SEEDS.length; i++) HUD_SEEDS[i] = RND.nextInt(160);
    }

    // ============================================================
    // RENDER — 3D billboard quads on the world pass
    // + mini HUD glitches on the GUI layer.
    // ============================================================
    public static void render(RenderLevelStageEvent event) {
        // No GL state is touched when nothing is live, and the camera and level are checked before
        // the model-view stack is pushed, so each early return leaves the stack balanced.
        if (active.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = event.getCamera();
        if (cam == null) return;
        if (mc.f_91073_ == null) return;
        Vec3 camPos = cam.m_90583_();
        // The camera's look and up vectors are copied into Vec3; right is taken as up crossed with
        // look and normalized, and billboards are built on this basis.
        Vec3 look = new Vec3(cam.m_253058_());
        Vec3 up = new Vec3(cam.m_253028_());                  // real camera up (pitch-aware)
        Vec3 right = up.m_82537_(look).m_82541_();   // real camera right
        // Positions are camera-relative; the view rotation comes from the event's pose.
        PoseStack modelView = RenderSystem.getModelViewStack();
        // Pushes the model-view stack and multiplies in the event's pose matrix, so
        // camera-relative vertex positions get the view rotation; the matching pop near the end
        // must stay paired with this push.
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().mul(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();

        // Cull is disabled so quads show from both sides, which matters for tears, as they are not
        // turned to face the camera.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();

        // Normal blend pass
        boolean drew = false;
        // One shader and one bound texture serve both passes, so every sprite must come from the
        // block atlas that bindBlockAtlas binds.
        RenderSystem.setShader(GameRenderer::m_172820_);
        bindBlockAtlas();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        // Vertices carry position, color and texture coordinates in that order, matching the calls
        // in billboard, quadCol and the strip case.
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (Ev e : active) {
            if (quad(e, camPos, right, up, b)) drew = true;
        }
        // The begun buffer is always finished; it is uploaded only if at least one quad went in,
        // otherwise the empty result is dropped.
        if (drew) BufferUploader.m_231202_(b.m_231175_()); else b.m_231175_();

        // Additive pass — for the overall glow
        drew = false;
        // The second pass draws the same quads again with additive blending, so each effect is
        // layered once normally and once as glow.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE);
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (Ev e : active) {
            if (quad(e, camPos, right, up, b)) drew = true;
        }
        if (drew) BufferUploader.m_231202_(b.m_231175_()); else b.m_231175_();

        // Pops the pushed matrix and reapplies it before restoring default blending and culling;
        // depth testing is left enabled.
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
    }

    /** Writes one effect's quads into the buffer; false if nothing was drawn. */
    private static boolean quad(Ev e, Vec3 camPos, Vec3 right, Vec3 up, BufferBuilder b) {
        // Effects more than about 31.6 blocks from the camera (squared distance over 1000) are
        // skipped.
        Vec3 rel = e.pos.m_82546_(camPos);
        if (rel.m_82556_() > 1000) return false;

        // ---- Determine the sprite ----
        switch (e.kind) {
            case FRAG -> {
                TextureAtlasSprite sp = sprite(1);
                // A null sprite, for example when atlas lookup failed, or a non-positive scale
                // draws nothing and reports false.
                if (sp == null || e.scale <= 0) return false;
                float a = alpha(e);
                float hw = e.scale * 0.5f, hh = hw;
                // The drawn angle is the running rotation plus up to 0.3 radians of sine wobble.
                billboard(b, rel, right, up, hw, hh, e.rot + (float)Math.sin(e.wob) * 0.3f, sp,
                        e.rgb, a, true);
                return true;
            }
            case PIX -> {
                TextureAtlasSprite sp = sprite(0);
                if (sp == null || e.scale <= 0) return false;
                float a = alpha(e);
                float hw = e.scale * 0.5f, hh = hw;
                billboard(b, rel, right, up, hw, hh, 0f, sp, e.rgb, a, true);
                return true;
            }
            case TEAR -> {
                TextureAtlasSprite sp = sprite(2);
                if (sp == null || e.scale <= 0) return false;
                // Dark slit with a glow border and a bright rim on top
                float open = Mth.m_14036_((1f - ((float)e.life / e.maxLife)) * 2.4f, 0f, 1f);
                // The opening factor stays at 1 until life passes about 58% of maxLife and then
                // falls to 0; with maxLife 20 and life 15 it is 0.25 * 2.4 = 0.6, so the
                // half-width is scale * 0.76.
                float w = e.scale * (0.4f + 0.6f * open);
                // Half-height is 2.4 times scale, so a tear is a tall slit; its quads lie in the
                // world X-Y plane at the effect's Z and are not turned toward the camera.
                float h = e.scale * 2.4f;
                float a = alpha(e);
                // Three layers in draw order: a near-black slit, a faint glow 0.12 blocks larger
                // on each side and a 0.2-block rim band at the top edge, all using the sprite's
                // full UV range.
                float[] dark = unpack(0x0A0000, a * 0.92f);
                float[] rim = unpack(e.rgb, a * 0.80f);
                float[] glow = unpack(e.rgb, a * 0.30f);
                // dark slit
                quadCol(b, rel.f_82479_ - w, rel.f_82480_ - h, rel.f_82481_,
                        rel.f_82479_ + w, rel.f_82480_ - h, rel.f_82481_,
                        rel.f_82479_ + w, rel.f_82480_ + h, rel.f_82481_,
                        rel.f_82479_ - w, rel.f_82480_ + h, rel.f_82481_, dark, sp);
                // glow border, slightly larger than the slit
                quadCol(b, rel.f_82479_ - w - .12f, rel.f_82480_ - h - .12f, rel.f_82481_,
                        rel.f_82479_ + w + .12f, rel.f_82480_ - h - .12f, rel.f_82481_,
                        rel.f_82479_ + w + .12f, rel.f_82480_ + h + .12f, rel.f_82481_,
                        rel.f_82479_ - w - .12f, rel.f_82480_ + h + .12f, rel.f_82481_, glow, sp);
                // rim cap
                quadCol(b, rel.f_82479_ - w, rel.f_82480_ + h - .2f, rel.f_82481_,
                        rel.f_82479_ + w, rel.f_82480_ + h - .2f, rel.f_82481_,
                        rel.f_82479_ + w, rel.f_82480_ + h, rel.f_82481_,
                        rel.f_82479_ - w, rel.f_82480_ + h, rel.f_82481_, rim, sp);
                return true;
            }
            case STRIP -> {
                TextureAtlasSprite sp = sprite(0);
                if (sp == null) return false;
                // A strip runs from pos to end; its width comes from dir crossed with camera up
                // and is 0.8 times scale across.
                Vec3 a = e.pos.m_82546_(camPos);
                Vec3 bb = e.end.m_82546_(camPos);
                Vec3 dir = bb.m_82546_(a).m_82541_();
                if (dir.m_82556_() < 1e-4) return false;
                // If dir is parallel to camera up, this cross product is zero and the strip has no
                // width.
                Vec3 tang = dir.m_82537_(up).m_82541_();
                float[] col = unpack(e.rgb, alpha(e));
                Vec3 n = tang.m_82490_(e.scale * 0.4f);
                b.m_5483_(a.f_82479_ + n.f_82479_, a.f_82480_ + n.f_82480_, a.f_82481_ + n.f_82481_)
                    .m_85950_(col[0], col[1], col[2], col[3]).m_7421_(sp.m_118409_(), sp.m_118411_()).m_5752_();
                b.m_5483_(bb.f_82479_ + n.f_82479_, bb.f_82480_ + n.f_82480_, bb.f_82481_ + n.f_82481_)
                    .m_85950_(col[0], col[1], col[2], col[3]).m_7421_(sp.m_118410_(), sp.m_118411_()).m_5752_();
                b.m_5483_(bb.f_82479_ - n.f_82479_, bb.f_82480_ - n.f_82480_, bb.f_82481_ - n.f_82481_)
                    .m_85950_(col[0], col[1], col[2], col[3]).m_7421_(sp.m_118410_(), sp.m_118412_()).m_5752_();
                b.m_5483_(a.f_82479_ - n.f_82479_, a.f_82480_ - n.f_82480_, a.f_82481_ - n.f_82481_)
                    .m_85950_(col[0], col[1], col[2], col[3]).m_7421_(sp.m_118409_(), sp.m_118412_()).m_5752_();
                return true;
            }
            default -> { return false; }
        }
    }

    /** Camera-facing quad on the right/up basis, rotated by rot. */
    private static void billboard(BufferBuilder b, Vec3 rel, Vec3 right, Vec3 up,
                                   double hw, double hh, float rot,
                                   TextureAtlasSprite sp, int rgb, float alpha, boolean tex) {
        // Turns the right/up basis by rot within the camera plane; at rot 0 the quad lines up with
        // the camera axes.
        float cr = (float)Math.cos(rot), sr = (float)Math.sin(rot);
        Vec3 rotRight = right.m_82490_(cr).m_82549_(up.m_82490_(sr));
        Vec3 rotUp = up.m_82490_(cr).m_82546_(right.m_82490_(sr));
        // Corners go from bottom-left to bottom-right, top-right and top-left, and the sprite's UV
        // corners are assigned in the same order.
        Vec3 p0 = rel.m_82549_(rotRight.m_82490_(-hw)).m_82549_(rotUp.m_82490_(-hh));
        Vec3 p1 = rel.m_82549_(rotRight.m_82490_( hw)).m_82549_(rotUp.m_82490_(-hh));
        Vec3 p2 = rel.m_82549_(rotRight.m_82490_( hw)).m_82549_(rotUp.m_82490_( hh));
        Vec3 p3 = rel.m_82549_(rotRight.m_82490_(-hw)).m_82549_(rotUp.m_82490_( hh));
        float[] col = unpack(rgb, alpha);
        // Every vertex takes the same color with alpha, so the sprite texture is tinted flat by
        // rgb.
        b.m_5483_(p0.f_82479_, p0.f_82480_, p0.f_82481_).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118409_(), sp.m_118411_()).m_5752_();
        b.m_5483_(p1.f_82479_, p1.f_82480_, p1.f_82481_).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118410_(), sp.m_118411_()).m_5752_();
        b.m_5483_(p2.f_82479_, p2.f_82480_, p2.f_82481_).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118410_(), sp.m_118412_()).m_5752_();
        b.m_5483_(p3.f_82479_, p3.f_82480_, p3.f_82481_).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118409_(), sp.m_118412_()).m_5752_();
    }

    /** Any 4 vertices with flat color. */
    private static void quadCol(BufferBuilder b, double x0, double y0, double z0,
                                 double x1, double y1, double z1,
                                 double x2, double y2, double z2,
                                 double x3, double y3, double z3,
                                 float[] col, TextureAtlasSprite sp) {
        // The caller supplies the four corners in winding order, and each gets the flat color and
        // the matching sprite UV corner.
        b.m_5483_(x0, y0, z0).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118409_(), sp.m_118411_()).m_5752_();
        b.m_5483_(x1, y1, z1).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118410_(), sp.m_118411_()).m_5752_();
        b.m_5483_(x2, y2, z2).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118410_(), sp.m_118412_()).m_5752_();
        b.m_5483_(x3, y3, z3).m_85950_(col[0], col[1], col[2], col[3])
            .m_7421_(sp.m_118409_(), sp.m_118412_()).m_5752_();
    }

    private static float alpha(Ev e) {
        // Fades in over the first three lives: 0, 1/3 and 2/3, so an effect is invisible on the
        // frames before its first ageing.
        if (e.life < 3) return Mth.m_14036_(e.life / 3.0f, 0f, 1f);
        float tail = e.maxLife - e.life;
        // The fade-out runs over the last quarter of the lifetime, but at least 1 life; with
        // maxLife 20 the window is 5, so life 17 gives 3/5 = 0.6.
        float a = Mth.m_14036_(tail / Math.max(1f, e.maxLife * 0.25f), 0f, 1f);
        // the last tick is invisible (disappears abruptly)
        if (e.life >= e.maxLife - 1) a = 0f;
        // With removal at maxLife, the last drawn life is maxLife - 1, which the line above makes
        // fully transparent.
        return a;
    }

    // ============================================================
    // HUD GLITCH (GUI layer) — hotbar glitch + line flicker + burst
    // ============================================================
    public static void renderHud(GuiGraphics g, int w, int h) {
        // The timers fall per HUD frame, not per tick, so on-screen time depends on frame rate:
        // about 6 frames for a 0.30 glitch, 5 for a 0.18 flicker and 12 for a 0.9 burst.
        if (glitchT > 0f) {
            itemGlitch(g, w, h);
            // Each timer is drawn first and decremented after, so the timer value used for offsets
            // is the one from before this frame's decrement.
            glitchT -= 0.05f;
        }
        if (flickerT > 0f) {
            worldFlicker(g, w, h);
            flickerT -= 0.04f;
        }
        if (burstT > 0f) {
            burst(g, w, h);
            burstT -= 0.08f;
        }
    }

    private static void itemGlitch(GuiGraphics g, int w, int h) {
        // Rows are placed from 22 pixels above the bottom edge and centered horizontally.
        int cx = w / 2, base = h - 22;
        // Three flickering 1-pixel slices near the hotbar
        for (int i = 0; i < 3; i++) {
            // Uses seeds 0, 3 and 6, shifted by the decaying timer so the slice jumps each frame;
            // seed 100 at glitchT 0.30 gives (100 + 60) % 24 - 12 = 4, and the range is -12 to 11.
            int o = ((HUD_SEEDS[i * 3 % HUD_SEEDS.length] + (int)(glitchT * 200)) % 24) - 12;
            g.m_280509_(cx + o, base + i * 16, cx + o + 16, base + i * 16 + 1,
                    withAlpha(0x36E0FF, 0.60f));
            // The second slice in each row starts 40, 35 or 38 pixels left of center for rows 0 to
            // 2, 16 pixels wide and 6 pixels below the first.
            g.m_280509_(cx + (i * 5 % 8) - 40, base + i * 16 + 6, cx + (i * 5 % 8) - 24,
                    base + i * 16 + 7, withAlpha(0xFF4CF0, 0.50f));
        }
    }

    private static void worldFlicker(GuiGraphics g, int w, int h) {
        // Horizontal slips, shifted left-right
        for (int i = 0; i < 4; i++) {
            // Uses seeds 0, 7, 4 and 1, wrapped to screen height; seeds stay below 160, so on
            // taller screens the lines keep to the upper 160 pixels.
            int y = (HUD_SEEDS[i * 7 % HUD_SEEDS.length]) % h;
            int sh = ((i * 13 + (int)(flickerT * 120)) % 18) - 9;
            // The shift runs from -9 to 8; even lines start at the left edge and odd lines start
            // at the shift, and each spans the screen width moved by the shift at very low alpha.
            g.m_280509_(i % 2 == 0 ? 0 : sh, y, w + sh, y + 1, withAlpha(0xFFFFFF, 0.04f));
            g.m_280509_(i % 2 == 0 ? sh : 0 + i * 100, y + 3, (i % 2 == 0 ? sh : 0) + 60 + i * 40,
                    y + 4, withAlpha(0x8C7CFF, 0.05f));
        }
    }

    private static void burst(GuiGraphics g, int w, int h) {
        // Glowing bands across the screen
        for (int i = 0; i < 8; i++) {
            // The index i * 11 % 10 equals i for i up to 7, so bands use seeds 0 to 7, spread
            // further by 37 pixels per index.
            int y = (HUD_SEEDS[i * 11 % HUD_SEEDS.length] + i * 37) % h;
            int x = (i * 53) % w;
            int len = 20 + (i * 29) % 120;
            int col = (i % 3 == 0) ? withAlpha(0xFFE0FF, 0.5f) : withAlpha(0x8C7CFF, 0.35f);
            g.m_280509_(x, y, x + len, y + 1, col);
            // A second band 5 pixels lower uses x - len as its other edge, so the pair lies on
            // both sides of the shared x.
            g.m_280509_(x, y + 5, x - len, y + 6, col);
        }
        // faint full-screen tint
        g.m_280509_(0, 0, w, h, withAlpha(0x0A0018, 0.10f));
    }

    private static int withAlpha(int rgb, float a) {
        // Alpha is scaled to 0..255 and clamped; 0.6 gives 153 (0x99) in the top byte above the
        // low 24 bits of rgb.
        int al = (int)(a * 255f);
        al = Mth.m_14045_(al, 0, 255);
        return (al << 24) | (rgb & 0xFFFFFF);
    }

    // ============================================================
    // Textures & sprites
    // ============================================================
    // Block atlas sprites used as quad textures
    private static final String[] SPRITES = new String[]{
        "minecraft:block/end_stone",
        "minecraft:block/obsidian",
        "minecraft:block/purpur_block",
        "minecraft:block/amethyst_block",
        "minecraft:block/purple_glazed_terracotta",
        "minecraft:block/crying_obsidian",
        "minecraft:block/magenta_glazed_terracotta"
    };
    /**
     * Resolved sprites by index into SPRITES, filled lazily by sprite().
     */
    private static final TextureAtlasSprite[] SPRITE_CACHE = new TextureAtlasSprite[SPRITES.length];

    /**
     * Binds the block atlas to shader texture unit 0 for both world passes; any exception is
     * swallowed, leaving the previous texture bound.
     */
    private static void bindBlockAtlas() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            var tex = mc.m_91097_().m_118506_(
                TextureAtlas.f_118259_);
            if (tex != null) RenderSystem.setShaderTexture(0, tex.m_117963_());
        } catch (Exception ignored) {
        }
    }

    /**
     * Out-of-range indexes fall back to 0; quad() asks for indexes 0, 1 and 2.
     */
    private static TextureAtlasSprite sprite(int idx) {
        if (idx < 0 || idx >= SPRITES.length) idx = 0;
        // A failed lookup returns null without storing anything, so the lookup is tried again on
        // the next call.
        if (SPRITE_CACHE[idx] == null) {
            try {
                SPRITE_CACHE[idx] = Minecraft.m_91087_()
                    .m_91258_(TextureAtlas.f_118259_)
                    .apply(new ResourceLocation(SPRITES[idx]));
            } catch (Exception ignored) { return null; }
        }
        return SPRITE_CACHE[idx];
    }

    /**
     * Splits a 0xRRGGBB value into 0..1 floats with a clamped alpha; 0xA64CFF gives about 0.651,
     * 0.298 and 1.0.
     */
    private static float[] unpack(int rgb, float alpha) {
        float a = Mth.m_14036_(alpha, 0f, 1f);
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, a};
    }

    // ============================================================
    // Event struct
    // ============================================================
    private static final class Ev {
        /**
         * One pooled effect record; kind -1 makes quad() draw nothing for it.
         */
        int kind = -1;
        Vec3 pos = Vec3.f_82478_;
        Vec3 vel = Vec3.f_82478_;
        Vec3 end = Vec3.f_82478_;
        /**
         * Scale is the full size for billboards and the half-width base for tears; rot and wob are
         * radians advanced by rotSpd and wobSpd; pull is the per-tick step toward the hand for
         * pixels.
         */
        float scale, rot, rotSpd, wob, wobSpd, pull;
        /**
         * life counts updates since spawn and the record is removed when it reaches maxLife; rgb
         * is 0xRRGGBB without alpha.
         */
        int life, maxLife, rgb = 0xFFFFFF;
        long seed;
    }
}
