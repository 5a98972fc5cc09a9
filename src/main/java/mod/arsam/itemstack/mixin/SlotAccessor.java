/*
 * Declares an empty Mixin interface on Slot; it adds no accessors or methods.
 */
package mod.arsam.itemstack.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Slot.class)
public interface SlotAccessor {
}
