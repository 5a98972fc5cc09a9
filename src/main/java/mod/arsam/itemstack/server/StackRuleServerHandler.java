/*
 * Splits every inventory slot holding more than one of an item with a max stack size of 1 into
 * single copies. The copies go back into the inventory, and any that do not fit drop at the
 * player. Before scanning, it clears a static flag on LargeStackHandler.
 */
package mod.arsam.itemstack.server;

import java.util.ArrayList;
import java.util.List;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class StackRuleServerHandler {
    private StackRuleServerHandler() {
    }

    public static void enforceUnstackableRule(Player player) {
        if (player == null) return;
        if (player.m_9236_().f_46443_) return;

        // Static field, so this setting persists for every later reader, not just this player.
        LargeStackHandler.ALLOW_UNSTACKABLE_STACKING = false;

        Inventory inv = player.m_150109_();
        List<ItemStack> singles = new ArrayList<>();

        // Break up stacks of unstackable items into single copies
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_().getMaxStackSize(stack) > 1) continue;
            if (stack.m_41613_() <= 1) continue;

            // The copy is taken before the slot is emptied so the item's data is kept. A slot of 5
            // ends empty and adds 5 one-count copies.
            ItemStack base = stack.m_41777_();
            base.m_41764_(1);
            int count = stack.m_41613_();
            inv.m_6836_(i, ItemStack.f_41583_);
            for (int k = 0; k < count; k++) {
                singles.add(base.m_41777_());
            }
        }

        if (singles.isEmpty()) return;

        // Put the singles back; whatever does not fit is dropped
        for (ItemStack single : singles) {
            // Insertion shrinks the stack it takes, so a single still non-empty afterwards did not
            // fit.
            inv.m_36054_(single);
            if (!single.m_41619_()) {
                player.m_36176_(single, false);
            }
        }
    }
}
