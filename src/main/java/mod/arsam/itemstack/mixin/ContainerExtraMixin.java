/*
 * After each slot in a container screen is drawn, SlotExtraFx.render adds its effects for that
 * slot, driven by a float clock of game time read from f_91073_ plus the m_91296_ value.
 */
package mod.arsam.itemstack.mixin;

import mod.arsam.itemstack.client.SlotExtraFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the extra effects for slots inside container screens via the shared
 * {@link SlotExtraFx} layer.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(AbstractContainerScreen.class)
public abstract class ContainerExtraMixin {

    @Inject(
            method = "renderSlot(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/inventory/Slot;)V",
            at = @At("RETURN")
    )
    private void itemstack$slotExtra(GuiGraphics g, Slot slot, CallbackInfo ci) {
        // Runs at RETURN so the extra effects draw after the slot's own contents.
        SlotExtraFx.render(g, slot, timeTicks());
    }

    @Unique
    private static float timeTicks() {
        // With f_91073_ null the game-time part is 0, so the clock falls back to the m_91296_
        // value alone.
        long gameTime = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
        return gameTime + Minecraft.m_91087_().m_91296_();
    }
}
