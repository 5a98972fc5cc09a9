/*
 * After the Gui draws each hotbar slot, SlotExtraFx.render receives that slot's position, stack
 * and seed together with a float clock of game time read from f_91073_ plus the m_91296_ value.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.client.SlotExtraFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders extra effects for hotbar slots via {@link SlotExtraFx}.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(Gui.class)
public abstract class HotbarSlotExtraMixin {

    @Inject(
            method = "renderSlot(Lnet/minecraft/client/gui/GuiGraphics;IIFLnet/minecraft/world/entity/player/Player;"
                    + "Lnet/minecraft/world/item/ItemStack;I)V",
            at = @At("RETURN")
    )
    private void itemstack$hotbarSlotExtra(
            GuiGraphics g, int x, int y, float partialTicks, Player player, ItemStack stack, int seed, CallbackInfo ci
    ) {
        // Injected at RETURN, so the effects are drawn after the slot's own item.
        SlotExtraFx.render(g, x, y, stack, seed, timeTicks());
    }

    @Unique
    private static float timeTicks() {
        // Game time counts as 0 when f_91073_ is null, leaving just the m_91296_ part.
        long gameTime = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
        return gameTime + Minecraft.m_91087_().m_91296_();
    }
}
