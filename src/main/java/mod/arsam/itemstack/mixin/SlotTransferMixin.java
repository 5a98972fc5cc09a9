/*
 * After Slot.set returns on the client, passes the slot and the stack it was given to
 * SlotAnimState.onSlotSet, so every placement through set is reported.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.client.SlotAnimState;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
@Mixin(Slot.class)
public abstract class SlotTransferMixin {

    @Inject(method = "set(Lnet/minecraft/world/item/ItemStack;)V", at = @At("RETURN"))
    private void itemstack$trackSlot(ItemStack stack, CallbackInfo ci) {
        // Passes the argument to set, not a value read back from the slot.
        SlotAnimState.onSlotSet((Slot) (Object) this, stack);
    }
}
