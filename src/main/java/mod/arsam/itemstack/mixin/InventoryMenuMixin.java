/*
 * Takes over quickMoveStack in the player's inventory menu when an armor-type stack can merge into
 * a matching, occupied slot in the range 5 to 8, filling it up to LargeStackHandler's limit. When
 * something moves, the hook sets the return value to a copy of the source taken before the move,
 * which cancels the vanilla body. In every other case it returns early and the vanilla
 * quickMoveStack runs unchanged.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InventoryMenu.class)
public class InventoryMenuMixin {
	
    @Inject(
        method = "quickMoveStack(Lnet/minecraft/world/entity/player/Player;I)Lnet/minecraft/world/item/ItemStack;",
        at = @At("HEAD"),
        cancellable = true
    )
	private void largeStack$armorQuickMerge(Player player, int index,
			CallbackInfoReturnable<ItemStack> cir) {
		InventoryMenu self = (InventoryMenu) (Object) this;
		// Sources already in slots 5 to 8 go to the vanilla handling, so a stack is never merged
		// back into that range.
		if (index >= 5 && index < 9) {
			return;
		}
		Slot source = self.f_38839_.get(index);
		if (!source.m_6657_()) {
			return;
		}
		ItemStack stack = source.m_7993_();
		EquipmentSlot equipmentslot = Mob.m_147233_(stack);
		// The target counts down from 8: m_20749_() of 0 gives slot 8 and 3 gives slot 5. The
		// range test below rejects any other result.
		int targetIndex = 8 - equipmentslot.m_20749_();
		if (equipmentslot.m_20743_() != EquipmentSlot.Type.ARMOR || targetIndex < 5 || targetIndex >= 9) {
			return;
		}
		Slot target = self.f_38839_.get(targetIndex);
		// Only an occupied target that accepts the stack is used; an empty target is left to the
		// vanilla code.
		if (!target.m_6657_() || !target.m_5857_(stack)) {
			return;
		}
		if (!ItemStack.m_150942_(target.m_7993_(), stack)) {
			return;
		}
		// Uses the enlarged limit: with a limit of 100 and 90 already in the target, space is 10.
		int space = LargeStackHandler.getMaxStackSize(stack) - target.m_7993_().m_41613_();
		if (space <= 0) {
			return;
		}
		// The copy is taken before shrinking, so the returned stack reports the count as it was
		// before the move.
		ItemStack copy = stack.m_41777_();
		// For example, 25 in the source with 10 space moves 10 and leaves 15.
		int moved = Math.min(stack.m_41613_(), space);
		stack.m_41774_(moved);
		target.m_7993_().m_41769_(moved);
		target.m_6654_();
		if (stack.m_41619_()) {
			source.m_269060_(ItemStack.f_41583_);
		} else {
			source.m_6654_();
		}
		source.m_142406_(player, stack);
		cir.setReturnValue(copy);
	}
}
