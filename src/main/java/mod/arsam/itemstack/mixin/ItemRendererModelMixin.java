/*
 * Substitutes the model returned for the REALITY_BREAKER item on the client. After getModel
 * computes its result, the hook recomputes it with m_174264_ for RealityBreakerTextureManager's
 * current item. During a transition, when showPreviousFrame is set, it uses the previous item
 * instead. Other items, empty stacks and an empty current item keep the original model.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.RealityBreakerTextureManager;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@OnlyIn(Dist.CLIENT)
@Mixin(ItemRenderer.class)
public abstract class ItemRendererModelMixin {

	@Inject(method = "getModel(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)Lnet/minecraft/client/resources/model/BakedModel;", at = @At("RETURN"),
			cancellable = true)
	private void itemstack$morphItemModel(ItemStack stack, Level level, LivingEntity entity, int seed, CallbackInfoReturnable<BakedModel> cir) {
		// Null or empty stacks keep the model already computed.
		if (stack == null || stack.m_41619_()) return;
		if (stack.m_41720_() != ItemstackMod.REALITY_BREAKER.get()) return;

		ItemStack current = RealityBreakerTextureManager.currentItem();
		if (current.m_41619_()) return;

		// Defaults to the current item. The previous item is used only when both manager flags
		// hold and it is non-empty, so an empty previous item mid-transition still renders as the
		// current one.
		ItemStack renderAs = current;
		if (RealityBreakerTextureManager.transitioning()
				&& RealityBreakerTextureManager.showPreviousFrame()) {
			ItemStack prev = RealityBreakerTextureManager.previousItem();
			if (!prev.m_41619_()) renderAs = prev;
		}

		ItemRenderer self = (ItemRenderer) (Object) this;
		// Overwrites the original return value with the model for renderAs, using the same level,
		// entity and seed.
		cir.setReturnValue(self.m_174264_(renderAs, level, entity, seed));
	}
}
