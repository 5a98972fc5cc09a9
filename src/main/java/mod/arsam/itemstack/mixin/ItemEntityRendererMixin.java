/*
 * Applies a per-entity shake from SlotShakeAnim to the pose while an item entity is rendered on
 * the client. The head hook computes a Shake from the entity's stack, its m_19879_ value and a
 * tick time, then applies the shake's offset, rotation and scale to the pose. The return hook
 * undoes that pose change. itemstack$entityDepth counts how many changes the head hook has made,
 * so the return hook only undoes a change that was actually made.
 */
package mod.arsam.itemstack.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.arsam.itemstack.client.SlotShakeAnim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@OnlyIn(Dist.CLIENT)
@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererMixin {

    /**
     * Incremented only when a shake is applied and decremented when it is undone. At zero the
     * return hook leaves the pose alone, for example when shaking is disabled or computeEntity
     * returns null.
     */
    @Unique private int itemstack$entityDepth;

    @Inject(
        method = "render(Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("HEAD"))
    private void itemstack$entityShakeBefore(ItemEntity entity, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // Returning here leaves the depth unchanged, so the matching return hook does nothing.
        if (!SlotShakeAnim.enabled() || entity == null) return;
        ItemStack stack = entity.m_32055_();
        float time = timeTicks();
        SlotShakeAnim.Shake shake = SlotShakeAnim.computeEntity(stack, entity.m_19879_(), time);
        if (shake == null) return;
        // Paired with m_85849_ in the return hook; the translation, rotation and scale that follow
        // apply only between these two calls.
        pose.m_85836_();
        pose.m_252880_(shake.dx, shake.dy, 0f);
        pose.m_252781_(Axis.f_252403_.m_252977_(shake.rot));
        pose.m_85841_(shake.sx, shake.sy, 1f);
        itemstack$entityDepth++;
    }

    @Inject(
        method = "render(Lnet/minecraft/world/entity/item/ItemEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At("RETURN"))
    private void itemstack$entityShakeAfter(ItemEntity entity, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // This guard keeps the return hook from calling m_85849_ unless the head hook made the
        // matching call.
        if (itemstack$entityDepth > 0) {
            itemstack$entityDepth--;
            pose.m_85849_();
        }
    }

    @Unique
    private static float timeTicks() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a loaded level, the time falls back to 0 plus m_91296_().
        long gameTime = level != null ? level.m_46467_() : 0L;
        return gameTime + Minecraft.m_91087_().m_91296_();
    }
}
