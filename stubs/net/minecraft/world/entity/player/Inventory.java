// Stand-in for net.minecraft.world.entity.player.Inventory of Minecraft 1.20.1, not the real code: 36 slots, four armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND_SLOT = 40;
    public final List<ItemStack> f_35974_ = Arrays.asList(filled(36));
    public final List<ItemStack> f_35975_ = Arrays.asList(filled(4));
    public final List<ItemStack> f_35976_ = Arrays.asList(filled(1));
    public int f_35977_;

    private static ItemStack[] filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return a;
    }

    public int m_6643_() { return 41; }
    /**
     * Slot 40 and above all map to the offhand here, while the game's getter returns empty there
     * and its setter ignores them.
     */
    public ItemStack m_8020_(int slot) { return slot < 36 ? f_35974_.get(slot) : slot < 40 ? f_35975_.get(slot - 36) : f_35976_.get(0); }
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack);
        else if (slot < 40) f_35975_.set(slot - 36, stack);
        else f_35976_.set(0, stack);
    }
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Merges into matching stacks (selected, offhand, then the main slots), then fills empty main slots. */
    public boolean m_36054_(ItemStack stack) {
        // This stub sets no pop time and merges damaged stacks, which the game places whole in a
        // free slot.
        int before = stack.m_41613_();
        while (!stack.m_41619_()) {
            int slot = slotFor(stack);
            if (slot < 0) break;
            ItemStack existing = m_8020_(slot);
            if (existing.m_41619_()) {
                existing = stack.m_41777_();
                existing.m_41764_(0);
                m_6836_(slot, existing);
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
            ItemStack s = m_8020_(slot);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < stack.m_41741_()) return slot;
        }
        for (int i = 0; i < 36; i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }
}
