/*
 * Around the six-argument renderItem, a HEAD pose push and RETURN pop apply InstabilityLayers'
 * tilt, scale pulse and drift to stacks with intensity above 0.02, and the RETURN half adds up to
 * two translucent afterimages, or the Reality Breaker morph instead. Within renderItemDecorations,
 * a static field carries the current stack from a HEAD hook to a redirect of String.valueOf(int)
 * that builds a compact count label, and a drawString redirect animates the ∞ label.
 */
package mod.arsam.itemstack.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.LargeStackHandler;
import mod.arsam.itemstack.client.InstabilityLayers;
import mod.arsam.itemstack.client.RealityBreakerFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Item animations in the 2D GUI: the Instability Layers pulse (scale/tilt/drift)
 * plus a ghost-copy afterimage, and the Reality Breaker's morph. The pose is
 * applied around the {@code renderItem} call, so the stack number stays steady
 * under the moving glyph. Also renders compact and animated stack counts.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(GuiGraphics.class)
public abstract class GuiItemLayerMixin {

    /** Reentry guard: the afterimage draws the item a second time. */
    @Unique
    private boolean itemstack$guarding;

    /**
     * True between a HEAD that pushed a pose and the RETURN that pops it.
     */
    @Unique
    private boolean itemstack$pushed;

    /**
     * The stack currently being decorated — captured by the renderItemDecorations
     * HEAD hook so the count-label redirect can see tags (compact bigint numbers).
     */
    @Unique
    private static ItemStack itemstack$currentRenderStack;

    @Inject(
            method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At("HEAD")
    )
    private void itemstack$captureStack(Font font, ItemStack stack, int x, int y, String count, CallbackInfo ci) {
        // Static because the label code reading it is static; the redirect receives only the int
        // count, so this field is its only route to the stack's tags.
        itemstack$currentRenderStack = stack;
    }

    @Inject(
            method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At("RETURN")
    )
    private void itemstack$clearStack(Font font, ItemStack stack, int x, int y, String count, CallbackInfo ci) {
        // Cleared so the field holds no stack between decoration calls.
        itemstack$currentRenderStack = null;
    }

    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/world/item/ItemStack;IIII)V",
            at = @At("HEAD")
    )
    private void itemstack$layerBefore(
            LivingEntity entity, Level level, ItemStack stack,
            int x, int y, int seed, int extra, CallbackInfo ci
    ) {
        if (itemstack$guarding) {
            return;
        }
        float I = InstabilityLayers.intensity(stack);
        // At or below 0.02 nothing is pushed and pushed stays false, so RETURN has nothing to pop.
        if (I <= 0.02F) {
            return;
        }
        float t = timeTicks(level);
        PoseStack pose = ((GuiGraphics) (Object) this).m_280168_();
        pose.m_85836_();
        // tilt, scale pulse and drift around the slot centre
        pose.m_252880_(x + 8.0F, y + 8.0F, 0.0F);
        float tilt = InstabilityLayers.tilt(I, seed, t);
        if (tilt != 0.0F) {
            pose.m_252781_(Axis.f_252403_.m_252977_(tilt));
        }
        // scalePulse is an offset from 1: a pulse of 0.1 draws the item at 110%, and exactly 1.0
        // skips the scale call.
        float sc = 1.0F + InstabilityLayers.scalePulse(I, seed, t);
        if (sc != 1.0F) {
            pose.m_85841_(sc, sc, 1.0F);
        }
        // Coming after tilt and scale in the chain, the drift is itself scaled and rotated before
        // the item is moved back from the slot centre.
        pose.m_252880_(InstabilityLayers.driftX(I, seed, t), InstabilityLayers.driftY(I, seed, t), 0.0F);
        pose.m_252880_(-(x + 8.0F), -(y + 8.0F), 0.0F);
        itemstack$pushed = true;
    }

    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/world/item/ItemStack;IIII)V",
            at = @At("RETURN")
    )
    private void itemstack$layerAfter(
            LivingEntity entity, Level level, ItemStack stack,
            int x, int y, int seed, int extra, CallbackInfo ci
    ) {
        // A Reality Breaker outside a guarded draw takes the morph branch; other stacks, and every
        // draw during an afterimage, take the pop branch.
        boolean rb = !itemstack$guarding && ItemstackMod.REALITY_BREAKER.get() == stack.m_41720_();
        if (!rb) {
            if (!itemstack$pushed) {
                return;
            }
            // Cleared before the afterimages: their nested renderItem reaches this method while
            // guarding, finds pushed false and returns without popping the outer pose.
            itemstack$pushed = false;
            if (!itemstack$guarding) {
                float I = InstabilityLayers.intensity(stack);
                float t = timeTicks(level);
                float ai = InstabilityLayers.afterimage(I, seed, t);
                // Example: ai = 0.5 and ox = 4 draw one copy at alpha 0.175 shifted 2 pixels and
                // one at 0.09 shifted 4; both are drawn before the pop, so they share the item's
                // transform.
                if (ai > 0.03F) {
                    float ox = InstabilityLayers.afterimageOffsetX(seed, t);
                    float oy = InstabilityLayers.afterimageOffsetY(seed, t);
                    // two translucent ghost copies trailing the glitching glyph
                    drawAfterimage((GuiGraphics) (Object) this, stack, x, y, ai * 0.35F, ox * ai, oy * ai);
                    drawAfterimage((GuiGraphics) (Object) this, stack, x, y, ai * 0.18F, ox * ai * 2.0F, oy * ai * 2.0F);
                }
            }
            ((GuiGraphics) (Object) this).m_280168_().m_85849_();
        } else {
            RealityBreakerFx.drawMorph((GuiGraphics) (Object) this, stack, x, y, RealityBreakerFx.timeTicks());
        }
    }

    @Unique
    private void drawAfterimage(GuiGraphics g, ItemStack stack, int x, int y, float alpha, float ox, float oy) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, Mth.m_14036_(alpha, 0.0F, 1.0F));
        itemstack$guarding = true;
        try {
            // Offsets truncate to whole pixels (x = 20, ox = 2.7 draws at 22); the finally block
            // restores the guard and opaque shader colour even if drawing throws.
            g.m_280480_(stack, (int) (x + ox), (int) (y + oy));
        } finally {
            itemstack$guarding = false;
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    @Unique
    private static float timeTicks(Level level) {
        // Game time counts as 0 when level is null, leaving just the m_91296_ value.
        long gameTime = level != null ? level.m_46467_() : 0L;
        return gameTime + Minecraft.m_91087_().m_91296_();
    }

    // --- compact count labels ---

    @Redirect(
            method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At(value = "INVOKE", target = "Ljava/lang/String;valueOf(I)Ljava/lang/String;")
    )
    private String itemstack$compactCount(int count) {
        // Each String.valueOf(int) call inside renderItemDecorations is routed here, replacing the
        // plain count string.
        return itemstack$countLabel(count);
    }

    /**
     * The count label: a big count's display name, the infinity glyph, or the
     * count abbreviated with K/M/B so it fits the slot.
     */
    @Unique
    private static String itemstack$countLabel(int count) {
        ItemStack stack = itemstack$currentRenderStack;
        // Outside a decorations call the field is null and only the count decides the label.
        if (stack != null) {
            // An exact big count stored on the stack renders as its display name.
            String bigInt = LargeStackHandler.getBigIntCount(stack);
            if (bigInt != null) {
                String name = LargeStackHandler.bigIntDisplayName(bigInt);
                if (name != null) {
                    return name;
                }
            }
        }
        // With INFINITY_STACK on, any count at or above MAX_STACK_SIZE shows ∞ before the FINITY
        // and K/M/B rules are tried.
        if (LargeStackHandler.INFINITY_STACK && count >= LargeStackHandler.MAX_STACK_SIZE) {
            return "\u221e";
        }
        if (count >= Integer.MAX_VALUE) {
            return "FINITY";
        }
        // Counts below 1,000, including zero and negatives, print in full.
        if (count < 1_000) {
            return String.valueOf(count);
        }
        // Examples: 1,234 gives 1.2K, 9,999 rounds up to 10K, 45,678 truncates to 45K, 1,500,000
        // gives 1.5M, 12,345,678 gives 12M, 1,234,567,890 gives 1.2B.
        if (count < 10_000) {
            return itemstack$oneDecimal(count / 1_000.0) + "K";
        }
        if (count < 1_000_000) {
            return String.valueOf(count / 1_000) + "K";
        }
        if (count < 10_000_000) {
            return itemstack$oneDecimal(count / 1_000_000.0) + "M";
        }
        if (count < 1_000_000_000) {
            return String.valueOf(count / 1_000_000) + "M";
        }
        return itemstack$oneDecimal(count / 1_000_000_000.0) + "B";
    }

    @Unique
    private static String itemstack$oneDecimal(double value) {
        // Rounds to tenths and drops a trailing .0: 2.0 gives 2, 1.234 gives 1.2, 9.999 gives 10.
        long scaled = Math.round(value * 10.0);
        if (scaled % 10 == 0) {
            return String.valueOf(scaled / 10);
        }
        return (scaled / 10) + "." + (scaled % 10);
    }

    /**
     * Frames for the animated infinity count: the ∞ blinks, cycles through hues
     * and jitters by a pixel. Every other label draws unchanged.
     */
    @Unique
    private static final String[] itemstack$infFrames = new String[] {"∞", "∞", "∞", "", "∞", "∞"};

    @Redirect(
            method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)I"
            )
    )
    private int itemstack$animatedInf(
            GuiGraphics self, Font font, String text, int x, int y, int color, boolean dropShadow
    ) {
        if (!"\u221e".equals(text)) {
            return self.m_280056_(font, text, x, y, color, dropShadow);
        }
        float t = timeTicks(Minecraft.m_91087_().f_91073_);
        // The index advances every 0.2 ticks through six entries, so the blank fourth entry hides
        // the glyph for one sixth of each 1.2-tick cycle.
        String frame = itemstack$infFrames[(int) (t * 5.0F) % itemstack$infFrames.length];
        // Hue wraps every 1/0.35, about 2.86 ticks; OR-ing 0xFF000000 sets the top byte of the
        // colour from Mth.m_14169_.
        float hue = (t * 0.35F) % 1.0F;
        int animated = 0xFF000000 | Mth.m_14169_(hue, 0.85F, 1.0F);
        // The 1-pixel sideways jitter flips every 1/13 of a tick.
        int jx = (int) (t * 13.0F) % 2 == 0 ? 0 : 1;
        return self.m_280056_(font, frame, x + jx, y, animated, dropShadow);
    }
}
