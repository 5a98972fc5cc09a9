/*
 * Exposes ItemStack's count field through a raw getter and setter, which ItemStackMixin uses when
 * saving and loading counts.
 */
package mod.arsam.itemstack.mixin;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStack.class)
public interface ItemStackAccessor {

	@Accessor("count")
	int getCountRaw();

	@Accessor("count")
	void setCountRaw(int count);
}
