// Stand-in for net.minecraft.world.entity.player.Inventory of Minecraft 1.20.1, not the real code: 36 slots, four armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND_SLOT = 40;
    private final ItemStack[] slots = new ItemStack[41];
    public int f_35977_;

    public Inventory() {
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    public int m_6643_() { return slots.length; }
    public ItemStack m_8020_(int slot) { return slots[slot]; }
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }
    public ItemStack m_36056_() { return slots[f_35977_]; }

    /** Merges into matching stacks (selected, offhand, then the main slots), then fills empty main slots. */
    public boolean m_36054_(ItemStack stack) {
        int before = stack.m_41613_();
        while (!stack.m_41619_()) {
            int slot = slotFor(stack);
            if (slot < 0) break;
            ItemStack existing = slots[slot];
            if (existing.m_41619_()) {
                existing = stack.m_41777_();
                existing.m_41764_(0);
                slots[slot] = existing;
            }
            int moved = Math.min(stack.m_41613_(), stack.m_41741_() - existing.m_41613_());
            existing.m_41769_(moved);
            stack.m_41774_(moved);
        }
        return stack.m_41613_() < before;
    }

    private int slotFor(ItemStack stack) {
        int[] order = new int[37];
        order[0] = f_35977_;
        order[1] = OFFHAND_SLOT;
        for (int i = 0, k = 2; i < 36; i++) if (i != f_35977_) order[k++] = i;
        for (int slot : order) {
            ItemStack s = slots[slot];
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < stack.m_41741_()) return slot;
        }
        for (int i = 0; i < 36; i++) if (slots[i].m_41619_()) return i;
        return -1;
    }
}
