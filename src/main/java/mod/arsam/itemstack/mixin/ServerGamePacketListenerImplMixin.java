/*
 * Replaces every int constant 64 in handleSetCreativeModeSlot with
 * LargeStackHandler.MAX_STACK_SIZE, so checks there that used 64 compare against the enlarged
 * size.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.LargeStackHandler;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(ServerGamePacketListenerImpl.class)
public class ServerGamePacketListenerImplMixin {

	/**
	 * The original value is ignored, so every matched occurrence gets the same replacement.
	 */
	@ModifyConstant(method = "handleSetCreativeModeSlot", constant = @Constant(intValue = 64))
	private int largeStack$creativeSlotMax(int original) {
		return LargeStackHandler.MAX_STACK_SIZE;
	}
}
