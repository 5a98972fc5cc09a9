// Stand-in for net.minecraft.client.gui.components.AbstractSliderButton of Minecraft 1.20.1, not the real code: a 0..1 value set from the mouse x on click and drag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();
    protected abstract void m_5697_();

    @Override public void m_5716_(double mouseX, double mouseY) { setValueFromMouse(mouseX); }
    @Override protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) { setValueFromMouse(mouseX); }
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override protected void m_168797_(NarrationElementOutput narration) {}

    /** The knob's 8 px are left out at the ends; the value applies if it changed, then the message follows. */
    private void setValueFromMouse(double mouseX) {
        double old = f_93577_;
        f_93577_ = Math.max(0, Math.min(1, (mouseX - (m_252754_() + 4)) / (m_5711_() - 8)));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
}
