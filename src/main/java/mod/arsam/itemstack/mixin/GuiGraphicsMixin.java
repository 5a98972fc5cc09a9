/*
 * Wraps the six-argument renderItem with a pose push at HEAD and a pop at RETURN so
 * SlotShakeAnim's rotation, scale and offset move the item about its slot centre, and draws
 * instability fragments and faded ghost copies inside that pose before popping. The HEAD half
 * passes its Shake to the RETURN half through instance fields. Reality Breaker morph effects
 * follow the three-argument renderItem.
 */
package mod.arsam.itemstack.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.arsam.itemstack.client.RealityBreakerFx;
import mod.arsam.itemstack.client.SlotShakeAnim;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The inventory-slot item animations, applied around the slot item render call.
 *
 *  - Shake (infinite stacks / overstuffed tiers) — see {@link SlotShakeAnim}.
 *  - Reality Breaker morphing — see {@link RealityBreakerFx}.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsMixin {

    @Unique
    private static final int MIXIN_FRAGMENT_COLOR = 0x4C0A0A0A;

    /**
     * The reentry guard: the ghost copies are drawn by re-invoking renderItem, which
     * fires these injectors again — the copy must not itself shake, glitch or morph.
     */
    @Unique
    private boolean itemstack$ghostCopy;

    /**
     * Set only when HEAD pushed a pose, so RETURN pops once per push and never for unshaken items.
     */
    @Unique
    private boolean itemstack$posePushed;

    @Unique
    private SlotShakeAnim.Shake itemstack$shake;

    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/world/item/ItemStack;IIII)V",
            at = @At("HEAD")
    )
    private void itemstack$shakeBefore(
            LivingEntity entity, Level level, ItemStack stack,
            int x, int y, int seed, int extraZ, CallbackInfo ci
    ) {
        if (itemstack$ghostCopy) {
            return;
        }
        if (!SlotShakeAnim.enabled()) {
            return;
        }
        float time = timeTicks(level);
        SlotShakeAnim.Shake shake = SlotShakeAnim.compute(stack, seed, time);
        if (shake == null) {
            return;
        }
        PoseStack pose = ((GuiGraphics) (Object) this).m_280168_();
        pose.m_85836_();
        // The pose steps act on the item in reverse: shift the slot centre (x = 20, y = 30 gives
        // 28, 38) to the origin, offset by dx/dy, scale, rotate, then shift back, so rotation and
        // scale pivot on the centre and the offset is scaled and rotated too.
        pose.m_252880_(x + 8.0F, y + 8.0F, 0.0F);
        if (shake.rot != 0.0F) {
            pose.m_252781_(Axis.f_252403_.m_252977_(shake.rot));
        }
        pose.m_85841_(shake.sx, shake.sy, 1.0F);
        pose.m_252880_(shake.dx, shake.dy, 0.0F);
        pose.m_252880_(-(x + 8.0F), -(y + 8.0F), 0.0F);
        itemstack$posePushed = true;
        // stash the decided effects for the RETURN half
        itemstack$shake = shake;
    }

    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/world/item/ItemStack;IIII)V",
            at = @At("RETURN")
    )
    private void itemstack$shakeAfter(
            LivingEntity entity, Level level, ItemStack stack,
            int x, int y, int seed, int extraZ, CallbackInfo ci
    ) {
        // Checked before posePushed so a ghost copy's nested RETURN cannot consume the flag or pop
        // the outer pose.
        if (itemstack$ghostCopy) {
            return;
        }
        if (!itemstack$posePushed) {
            return;
        }
        itemstack$posePushed = false;
        SlotShakeAnim.Shake shake = itemstack$shake;
        itemstack$shake = null;
        if (shake == null) {
            return;
        }
        GuiGraphics g = (GuiGraphics) (Object) this;
        if (shake.frag) {
            // instability fragments, inside the pose, so they shake with the item
            g.m_280509_(x + shake.fx, y + shake.fy, x + shake.fx + 2,
                    y + shake.fy + 2, MIXIN_FRAGMENT_COLOR);
            // The second fragment swaps and halves the offsets from a 13-pixel corner: fx = 4, fy
            // = 6 puts it at x + 10 to x + 12 and y + 11 to y + 13.
            g.m_280509_(x + 13 - shake.fy / 2, y + 13 - shake.fx / 2,
                    x + 15 - shake.fy / 2, y + 15 - shake.fx / 2,
                    MIXIN_FRAGMENT_COLOR);
        }
        if (shake.ghost) {
            drawGhostCopy(g, stack, x + shake.ghostDx, y + shake.ghostDy);
            // The far ghost sits at 1.9 times the near offset, truncated toward zero, and is
            // fainter (0.14 against 0.35): ghostDx = 3 gives 5, ghostDx = -3 gives -5.
            drawGhostCopy(g, stack, x + (int) (shake.ghostDx * 1.9F),
                    y + (int) (shake.ghostDy * 1.9F), 0.14F);
        }
        ((GuiGraphics) (Object) this).m_280168_().m_85849_();
    }

    /**
     * Reality Breaker's morph effects, drawn after the item.
     */
    @Inject(
            method = "renderItem(Lnet/minecraft/world/item/ItemStack;II)V",
            at = @At("RETURN")
    )
    private void itemstack$rbMorphAfter(ItemStack stack, int x, int y, CallbackInfo ci) {
        if (itemstack$ghostCopy) {
            return;
        }
        // Skipped while a ghost copy is being drawn.
        RealityBreakerFx.drawMorph((GuiGraphics) (Object) this, stack, x, y, RealityBreakerFx.timeTicks());
    }

    @Unique
    private void drawGhostCopy(GuiGraphics g, ItemStack stack, int x, int y) {
        drawGhostCopy(g, stack, x, y, 0.35F);
    }

    @Unique
    private void drawGhostCopy(GuiGraphics g, ItemStack stack, int x, int y, float alpha) {
        // The finally block restores the guard and opaque white even if drawing throws, so later
        // items are not left faded or unguarded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        itemstack$ghostCopy = true;
        try {
            g.m_280480_(stack, x, y);
        } finally {
            itemstack$ghostCopy = false;
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    @Unique
    private static float timeTicks(Level level) {
        // Game time counts as 0 when level is null, leaving just the m_91296_ value.
        long gameTime = level != null ? level.m_46467_() : 0L;
        return gameTime + Minecraft.m_91087_().m_91296_();
    }
}
