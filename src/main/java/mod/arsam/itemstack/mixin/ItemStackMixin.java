/*
 * Changes ItemStack so counts above the vanilla limit work. getMaxStackSize returns
 * Integer.MAX_VALUE for stacks with a BigIntCount and LargeStackHandler.MAX_STACK_SIZE for
 * stackable ones. When INFINITY_STACK is on, the setCount hooks tag stacks that reach
 * MAX_STACK_SIZE as "Infinite" and then refuse to lower them. They also drop every setCount on
 * BigIntCount stacks. Saving writes the clamped raw count plus any BigIntCount string, and the tag
 * constructor reads both back.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackMixin {
 
	/**
	 * If neither check matches, the return value is left unset and the vanilla result stands.
	 */
	@Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
	private void largeStack$getMaxStackSize(CallbackInfoReturnable<Integer> cir) {
		ItemStack self = (ItemStack) (Object) this;
		// The BigIntCount check comes first, so such stacks get Integer.MAX_VALUE even when
		// isStackable would also match.
		if (LargeStackHandler.hasBigIntCount(self)) {
			cir.setReturnValue(Integer.MAX_VALUE);
			return;
		}
		if (LargeStackHandler.isStackable(self)) {
			cir.setReturnValue(LargeStackHandler.MAX_STACK_SIZE);
		}
	}
	
	@Inject(method = "setCount", at = @At("HEAD"), cancellable = true)
	private void largeStack$preventDecrement(int count, CallbackInfo ci) {
		if (!LargeStackHandler.INFINITY_STACK) return;
		ItemStack self = (ItemStack) (Object) this;
		// Every setCount on a BigIntCount stack is dropped, including one to zero.
		if (LargeStackHandler.hasBigIntCount(self)) {
			ci.cancel();
			return;
		}
		CompoundTag tag = self.m_41783_();
		if (tag == null || !tag.m_128471_("Infinite")) return;
		// Only decreases to a positive count are blocked: 500 to 499 is cancelled, 500 to 0 still
		// empties the stack, and raising the count is allowed.
		if (count > 0 && count < self.m_41613_()) {
			ci.cancel();
		}
	}
	
	/**
	 * Runs after the count is stored, so it sees the new value. A stackable stack raised to
	 * MAX_STACK_SIZE gains Infinite, after which the head hook blocks lowering it.
	 */
	@Inject(method = "setCount", at = @At("RETURN"))
	private void largeStack$markInfinite(int count, CallbackInfo ci) {
		if (!LargeStackHandler.INFINITY_STACK) return;
		ItemStack self = (ItemStack) (Object) this;
		if (LargeStackHandler.hasBigIntCount(self)) return;
		if (self.m_41613_() < LargeStackHandler.MAX_STACK_SIZE) return;
		if (!LargeStackHandler.isStackable(self)) return;
		CompoundTag tag = self.m_41783_();
		// A stack without a tag gets a new one so the flag can be written.
		if (tag == null) {
			tag = new CompoundTag();
			self.m_41751_(tag);
		}
		if (!tag.m_128471_("Infinite")) {
			tag.m_128379_("Infinite", true);
		}
	}
	
	@Inject(method = "save(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"))
	private void largeStack$saveCount(CallbackInfoReturnable<CompoundTag> cir) {
		CompoundTag out = cir.getReturnValue();
		if (out == null) return;
		ItemStack self = (ItemStack) (Object) this;
		String bigInt = LargeStackHandler.getBigIntCount(self);
		if (bigInt != null) {
			out.m_128359_("BigIntCount", bigInt);
		}
		// Replaces the Count written by the original save with the raw field passed through
		// clampCount.
		out.m_128405_("Count", LargeStackHandler.clampCount(((ItemStackAccessor) this).getCountRaw()));
	}
	
	@Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
	private void largeStack$loadCount(CompoundTag tag, CallbackInfo ci) {
		// Without a Count entry, the constructor's own result is kept.
		if (tag == null || !tag.m_128441_("Count")) return;
		ItemStack self = (ItemStack) (Object) this;
		((ItemStackAccessor) this).setCountRaw(LargeStackHandler.clampCount(tag.m_128451_("Count")));
		if (tag.m_128441_("BigIntCount")) {
			String bigInt = tag.m_128461_("BigIntCount");
			LargeStackHandler.setBigIntCount(self, bigInt);
			// A stack with a BigIntCount is raised to at least Integer.MAX_VALUE raw count,
			// matching what getMaxStackSize reports for it.
			if (((ItemStackAccessor) this).getCountRaw() < Integer.MAX_VALUE) {
				((ItemStackAccessor) this).setCountRaw(Integer.MAX_VALUE);
			}
		}
	}
}
