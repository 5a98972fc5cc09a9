/*
 * Shows a yes/no modal and reports the player's choice to CinematicDirector once. Each button
 * calls onConfirmed with its answer, sets answered, then closes the screen. The teardown override
 * at the end checks answered, so a close with no button pressed (Esc or an outside close) calls
 * cancel instead. The flag is what keeps a button-driven close from also cancelling.
 */
package mod.arsam.itemstack.client.cinematic;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Yes/No confirmation modal for the cinematic sequence. It reports the answer to the
 * {@link CinematicDirector}; an unanswered close (Esc / external close) counts as cancel.
 */
@OnlyIn(Dist.CLIENT)
public final class CinematicConfirmScreen extends Screen {

    private static final Component TITLE = Component.m_237113_("Reality Collapse");
    private static final Component MESSAGE = Component.m_237113_("Collapse reality at this location?");
    private static final Component WARN = Component.m_237113_("This will permanently destroy your Reality Breaker.");

    private boolean answered;

    public CinematicConfirmScreen() {
        super(TITLE);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int w = this.f_96543_, h = this.f_96544_;
        // Buttons are 110 wide and centred. The Yes row starts 10 below the vertical middle and No
        // sits 26 lower; on a 400x300 screen, bx = 145, Yes is at y 160 and No at y 186.
        int bw = 110, bx = w / 2 - bw / 2, cy = h / 2 + 10;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> {
            CinematicDirector.instance().onConfirmed(true);
            // The flag has to be set before closing, because closing runs the teardown override,
            // which would otherwise call cancel as well.
            answered = true;
            m_7379_();
        }).m_252987_(bx, cy, bw, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> {
            CinematicDirector.instance().onConfirmed(false);
            answered = true;
            m_7379_();
        }).m_252987_(bx, cy + 26, bw, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int w = this.f_96543_, h = this.f_96544_;
        // A translucent vertical gradient covers the whole screen. The text rows at 40, 20 and 8
        // above the middle stay clear of the buttons, which start 10 below it.
        g.m_280024_(0, 0, w, h, 0xAA000000, 0xAA110011);
        int cx = w / 2;
        g.m_280653_(this.f_96547_, TITLE, cx, h / 2 - 40, 0xFFDD44);
        g.m_280653_(this.f_96547_, MESSAGE, cx, h / 2 - 20, 0xFFFFFFFF);
        g.m_280653_(this.f_96547_, WARN, cx, h / 2 - 8, 0xFFFF7777);
        // The base call comes last so the buttons draw over the background and text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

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
        if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Setting the flag here as well means a repeated teardown cannot cancel twice.
        super.m_7861_();
        // If closed without choosing (Esc / external close), treat as cancel.
        if (!answered) { answered = true; CinematicDirector.instance().cancel(); }
    }
}
