/*
 * Modal confirm screen for the Reality Collapse. open() shows it over the game, and each of its
 * two buttons reports the player's choice to AbilityController.confirmCollapse before closing it.
 * Esc also closes it, but through onClose alone, which reports no choice.
 */
package mod.arsam.itemstack.client.ability;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Plain confirm screen for the Reality Collapse, with a Collapse and a Cancel button.
 */
@OnlyIn(Dist.CLIENT)
public final class CollapseConfirmScreen extends Screen {

    private final Component title = Component.m_237113_("Reality Collapse");
    private final Component message = Component.m_237113_(
            "Collapsing reality at this location will permanently destroy your Reality Breaker.");
    private final Component warn = Component.m_237113_(
            "Warning: this cannot be undone. You will be locked into the cinematic.");

    /**
     * Private, so within this class the screen is only built by open(), which first checks for a
     * local player.
     */
    private CollapseConfirmScreen() {
        super(Component.m_237113_("Reality Collapse"));
    }

    /** Opens the screen when a local player is present. */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            mc.m_91152_(new CollapseConfirmScreen());
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int w = this.f_96543_;
        int h = this.f_96544_;
        // The buttons are 120 wide and centred: on a 320-wide screen bx = 160 - 60 = 100.
        int bw = 120;
        int bx = w / 2 - bw / 2;
        int cy = h / 2 + 10;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Collapse (Yes)"), b -> {
            AbilityController.confirmCollapse(true);
            // The choice is reported before closing, because closing by itself reports nothing.
            this.m_7379_();
        }).m_252987_(bx, cy, bw, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel (No)"), b -> {
            AbilityController.confirmCollapse(false);
            this.m_7379_();
        }).m_252987_(bx, cy + 26, bw, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int w = this.f_96543_;
        int h = this.f_96544_;
        // Dim the world; keep it readable but unmistakably a "are you sure" modal.
        g.m_280024_(0, 0, w, h, 0xCC000000, 0xCC110011);
        // The three text lines sit at h/2 - 40, - 20 and - 8, above the buttons that start at h/2
        // + 10.
        int cx = w / 2;
        g.m_280653_(this.f_96547_, this.title, cx, h / 2 - 40, 0xFFDD44);
        g.m_280653_(this.f_96547_, this.message, cx, h / 2 - 20, 0xFFFFFFFF);
        g.m_280653_(this.f_96547_, this.warn, cx, h / 2 - 8, 0xFFFF7777);
        // The widgets are drawn last so the buttons appear over the gradient backdrop.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // Does not pause the game; Esc closes the screen.
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public void m_7379_() {
        // Clearing the client's screen is guarded for a screen that has no client set.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        }
        super.m_7379_();
    }
}
