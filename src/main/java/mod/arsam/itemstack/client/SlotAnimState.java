/*
 * Remembers when each slot last received a stack large enough to shake, and reports the time since
 * then as a fraction of LIFETIME. onSlotSet starts or clears a slot's entry, age reads it, and
 * cleanup drops it once the lifetime has passed.
 */
package mod.arsam.itemstack.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SlotAnimState {
    private static final float LIFETIME = 1.1f;

    // weak keys: a slot that is set but never drawn again goes with its menu
    private static final Map<Slot, Entry> EVENTS = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class Entry {
        final double start;
        Entry(double start) { this.start = start; }
    }

    private SlotAnimState() {}

    public static void onSlotSet(Slot slot, ItemStack newStack) {
        // A null stack, an empty stack or a count of 0 all give c = 0, which clears the entry.
        int c = newStack == null || newStack.m_41619_() ? 0 : newStack.m_41613_();
        if (c <= 0) {
            EVENTS.remove(slot);
            return;
        }
        if (SlotShakeAnim.intensity(c) <= 0.02f) {
            EVENTS.remove(slot);
            return;
        }
        // put replaces any existing entry, so setting the slot again restarts its animation.
        EVENTS.put(slot, new Entry(now()));
    }

    public static float age(Slot slot) {
        Entry e = EVENTS.get(slot);
        if (e == null) return -1f;
        // With start at 100 and the clock at 100.55, the age is 0.5. It has no upper limit and
        // goes past 1 until cleanup removes the entry.
        float a = (float) ((now() - e.start) / LIFETIME);
        return a < 0f ? 0f : a;
    }

    public static void cleanup(Slot slot) {
        Entry e = EVENTS.get(slot);
        if (e == null) return;
        if (now() - e.start >= LIFETIME) EVENTS.remove(slot);
    }

    private static double now() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        long time = level != null ? level.m_46467_() : 0L;
        return time + Minecraft.m_91087_().m_91296_();
    }
}
