/*
 * Cycles the Reality Breaker's shown item through every other registered item on a pseudo-random
 * schedule. It exposes the current and previous items and a short transition window after each
 * change. Every public getter except glitchSeed and showPreviousFrame first calls update(), which
 * advances a step counter each time the clock passes nextChange. Each step's item and duration are
 * hashed from the step number, so for a given pool the sequence repeats from every restart. All
 * state is static and shared by every caller.
 */
package mod.arsam.itemstack.client;

import java.util.ArrayList;
import java.util.List;

import mod.arsam.itemstack.ItemstackMod;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RealityBreakerTextureManager {
    /**
     * After each change, transition progress runs from 0 to 1 over this many ticks.
     */
    private static final float TRANSITION_TICKS = 4.0f;

    /**
     * Filled on the first itemAt call and then kept for the rest of the run.
     */
    private static List<ItemStack> pool;

    /**
     * previous equals current until the first change.
     */
    private static ItemStack current;
    private static ItemStack previous;

    private static long step;
    private static double nextChange = -1f; // double: a float stops moving on by a period once the clock is past 2^28 ticks
    /**
     * Stays −1 until the first change, which makes transitionProgress report 0.
     */
    private static float changeAt = -1f;

    private RealityBreakerTextureManager() {}

    public static float timeTicks() {
        Level level = Minecraft.m_91087_().f_91073_;
        return level != null ? level.m_46467_() + Minecraft.m_91087_().m_91296_() : 0.0f;
    }

    public static ItemStack currentItem() {
        update();
        return current != null ? current : ItemStack.f_41583_;
    }

    public static ItemStack previousItem() {
        update();
        return previous != null ? previous : ItemStack.f_41583_;
    }

    /**
     * With changeAt at 100 and the clock at 102, the value is (102 − 100) / 4 = 0.5.
     */
    public static float transitionProgress() {
        update();
        float t = timeTicks();
        if (changeAt < 0) return 0f;
        return Mth.m_14036_((t - changeAt) / TRANSITION_TICKS, 0f, 1f);
    }

    public static boolean transitioning() {
        float p = transitionProgress();
        return p > 0.0f && p < 1.0f;
    }

    /**
     * For p of 0.5 this gives sin(π/2) = 1, the peak halfway through the transition.
     */
    public static float glitchAmount() {
        float p = transitionProgress();
        if (p <= 0f || p >= 1f) return 0f;
        return (float) Math.sin(Math.PI * p);
    }

    /**
     * The value is 0 to 65535 and changes only when step advances, so glitch offsets stay put for
     * a whole transition.
     */
    public static int glitchSeed() {
        return (int) (hash(0x6A1CE5, step) & 0xFFFF);
    }

    /**
     * True during one in four 1/30-tick intervals, which makes the old frame flicker in.
     */
    public static boolean showPreviousFrame() {
        float t = timeTicks();
        return ((int) (t * 30.0f) & 3) == 0;
    }

    private static void update() {
        float t = timeTicks();

        // A first call, or a clock that jumped (another world): the schedule starts over from now
        if (nextChange < 0 || Math.abs(t - nextChange) > 21.0f) {
            step = 0;
            nextChange = t + period(step);
            current = itemAt(step);
            previous = current;
            changeAt = -1f;
            return;
        }

        // The loop catches up over several elapsed periods. changeAt takes the scheduled time
        // rather than the current clock, so progress is measured from when the change was due.
        while (t >= nextChange) {
            step++;
            previous = current;
            current = itemAt(step);
            changeAt = (float) nextChange;
            nextChange += period(step);
        }
    }

    /**
     * Periods run from 10 up to just under 21 ticks. The 21-tick jump check in update can
     * therefore not be crossed by one ordinary period.
     */
    private static float period(long step) {
        return 10.0f + frac(hash(0xC0FFEEL, step)) * 11.0f;
    }

    private static ItemStack itemAt(long step) {
        List<ItemStack> items = pool();
        if (items.isEmpty()) return ItemStack.f_41583_;

        // floorMod keeps the index non-negative when the hash is negative.
        int idx = Math.floorMod(hash(0xB00F5, step), items.size());
        return items.get(idx);
    }

    // Every registered item except air and the Reality Breaker itself, built once
    private static List<ItemStack> pool() {
        if (pool != null) return pool;

        List<ItemStack> list = new ArrayList<>();
        Item air = Items.f_41852_;
        Item rb = ItemstackMod.REALITY_BREAKER.get();

        for (Item item : BuiltInRegistries.f_257033_) {
            if (item == air || item == rb) continue;
            list.add(new ItemStack(item, 1));
        }

        pool = list;
        return pool;
    }

    private static float frac(long v) {
        return (float) (((v & 0xFFFF_FFFFL) * (1.0 / (1L << 32))));
    }

    // SplitMix64-style mixer: deterministic pseudo-random value for (seed, v)
    private static long hash(long seed, long v) {
        long x = v ^ seed;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }
}
