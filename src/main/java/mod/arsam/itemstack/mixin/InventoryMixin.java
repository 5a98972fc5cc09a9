/*
 * Replaces two Inventory helpers at their start so that merging into the inventory honors
 * LargeStackHandler's limit. hasRemainingSpaceForItem is answered entirely by the injected check.
 * addResource fills the given slot up to the limit and returns how many incoming items did not
 * fit. When the slot is empty, it first seeds the slot with a zero-count copy of the incoming
 * stack.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
public abstract class InventoryMixin {

	@Inject(method = "hasRemainingSpaceForItem(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
	private void largeStack$hasRemainingSpaceForItem(ItemStack existing, ItemStack incoming, CallbackInfoReturnable<Boolean> cir) {
		// Every condition must hold, and the count must be strictly below the enlarged limit, so a
		// stack at exactly the limit reports no space.
		boolean fits = !existing.m_41619_()
				&& ItemStack.m_150942_(existing, incoming)
				&& existing.m_41753_()
				&& existing.m_41613_() < LargeStackHandler.getMaxStackSize(existing);
		cir.setReturnValue(fits);
	}

	@Inject(method = "addResource(ILnet/minecraft/world/item/ItemStack;)I", at = @At("HEAD"), cancellable = true)
	private void largeStack$addResource(int slot, ItemStack incoming, CallbackInfoReturnable<Integer> cir) {
		Inventory self = (Inventory) (Object) this;
		int remaining = incoming.m_41613_();
		ItemStack existing = self.m_8020_(slot);
		if (existing.m_41619_()) {
			// An empty slot is seeded with a copy of the incoming stack set to count 0, so the
			// fill below starts from zero with the same item.
			existing = incoming.m_41777_();
			existing.m_41764_(0);
			if (incoming.m_41782_()) {
				existing.m_41751_(incoming.m_41783_().m_6426_());
			}
			self.m_6836_(slot, existing);
		}
		// Clamped at 0 so a stack already above the limit yields no negative space. With a limit
		// of 100, 95 present and 20 incoming, 5 move and 15 are returned.
		int space = Math.max(0, LargeStackHandler.getMaxStackSize(existing) - existing.m_41613_());
		int moved = Math.min(remaining, space);
		// When nothing fits, all incoming items are reported back as remaining, and the slot is
		// left unchanged.
		if (moved == 0) {
			cir.setReturnValue(remaining);
			return;
		}
		existing.m_41769_(moved);
		existing.m_41754_(5);
		cir.setReturnValue(remaining - moved);
	}
}
