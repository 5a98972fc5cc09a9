/*
 * Adds instability styling to item tooltips on the client when SlotShakeAnim is enabled, editing
 * the list returned by getTooltipLines in place. For REALITY_BREAKER, RealityBreakerFx supplies
 * both the first line and the appended lines. Any other stack gets its first line recolored by
 * unstableColor, using SlotShakeAnim.intensity of its count. It also gains one warning line,
 * picked by whether the intensity reaches 0.75.
 */
package mod.arsam.itemstack.mixin;

import java.util.List;

import mod.arsam.itemstack.ItemstackMod;
import mod.arsam.itemstack.client.RealityBreakerFx;
import mod.arsam.itemstack.client.SlotShakeAnim;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@OnlyIn(Dist.CLIENT)
@Mixin(ItemStack.class)
public abstract class ItemStackTooltipMixin {

    @Inject(method = "getTooltipLines(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/TooltipFlag;)Ljava/util/List;",
        at = @At("RETURN"))
    private void itemstack$unstableTooltip(Player player, TooltipFlag flag,
            CallbackInfoReturnable<List<Component>> cir) {
        ItemStack self = (ItemStack) (Object) this;
        if (!SlotShakeAnim.enabled() || self.m_41619_()) return;
        List<Component> lines = cir.getReturnValue();
        // Empty lists are skipped because both branches below rewrite index 0.
        if (lines == null || lines.isEmpty()) return;

        if (ItemstackMod.REALITY_BREAKER.get() == self.m_41720_()) {
            lines.set(0, RealityBreakerFx.animatedName(RealityBreakerFx.now()));
            lines.addAll(RealityBreakerFx.tooltipLines(RealityBreakerFx.now()));
            return;
        }

        float intensity = SlotShakeAnim.intensity(self.m_41613_());
        int color = unstableColor(intensity);
        lines.set(0, lines.get(0).m_6881_().m_130938_(s -> s.m_178520_(color)));
        // At 0.75 and above the red bold key is added; below that, the yellow early key. So a
        // non-empty stack gets exactly one warning line whenever this branch runs.
        if (intensity >= 0.75f) {
            lines.add(Component.m_237115_("itemstack.tooltip.unstable")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        } else {
            lines.add(Component.m_237115_("itemstack.tooltip.unstable_early")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    /**
     * Keeps red at 255 and lowers green and blue as intensity rises: 0 gives (255, 224, 200), 1
     * gives (255, 56, 64), and 0.5 gives g = 224 - 84 = 140 and b = 200 - 68 = 132.
     */
    private static int unstableColor(float intensity) {
        int r = 255;
        int g = (int) (0xE0 - 168 * intensity);
        int b = (int) (0xC8 - 136 * intensity);
        return (r << 16) | (g << 8) | b;
    }
}
