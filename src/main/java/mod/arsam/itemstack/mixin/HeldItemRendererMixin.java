/*
 * Wraps ItemInHandRenderer.renderArmWithItem so a held item can be offset, rotated and scaled
 * before it is drawn. The head hook takes a transform from RealityBreakerFx for the reality
 * breaker and from HeldItemAnim for anything else, applies it to the pose stack and counts it. The
 * return hook pairs each counted m_85836_ call with one m_85849_ call, so the stack is left as it
 * was found.
 */
package mod.arsam.itemstack.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.arsam.itemstack.client.HeldItemAnim;
import mod.arsam.itemstack.client.RealityBreakerFx;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
@Mixin(ItemInHandRenderer.class)
public abstract class HeldItemRendererMixin {

    /**
     * The counter exists because the head hook can return without touching the pose; without it,
     * the return hook could not tell whether there is anything to match.
     */
    @Unique private int itemstack$heldDepth;

    @Inject(
        method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD"))
    private void itemstack$heldBefore(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swing, ItemStack stack, float equip, PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // One time sample feeds whichever source is chosen, so both see the same moment of the
        // frame.
        float t = RealityBreakerFx.now();
        HeldItemAnim.HeldTransform held = RealityBreakerFx.isRealityBreaker(stack)
                ? RealityBreakerFx.heldTransform(t)
                : HeldItemAnim.compute(stack, hand == InteractionHand.OFF_HAND, t);
        // A null transform leaves the pose and the counter unchanged, so the return hook does
        // nothing for this call.
        if (held == null) return;
        pose.m_85836_();
        // The offsets are in sixteenths: a dx of 8 moves the item by 0.5.
        pose.m_252880_(held.dx / 16f, held.dy / 16f, 0f);
        pose.m_252781_(Axis.f_252403_.m_252977_(held.rot));
        // One factor is applied on all three axes, so the item keeps its proportions.
        pose.m_85841_(held.scale, held.scale, held.scale);
        // The count goes up only after m_85836_ has been called.
        itemstack$heldDepth++;
    }

    @Inject(
        method = "renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("RETURN"))
    private void itemstack$heldAfter(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
            float swing, ItemStack stack, float equip, PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        if (itemstack$heldDepth > 0) {
            itemstack$heldDepth--;
            pose.m_85849_();
        }
    }
}
