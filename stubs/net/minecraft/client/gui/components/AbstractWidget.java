// Stand-in for net.minecraft.client.gui.components.AbstractWidget of Minecraft 1.20.1, not the real code: a box with a message that takes left clicks and drags inside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y;
    protected int f_93618_, f_93619_;
    public boolean f_93623_ = true, f_93624_ = true;
    protected boolean f_93622_;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public Tooltip m_278622_() { return tooltip; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean m_274382_() { return f_93622_; }
    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }

    /** render: notes the hover, then renderWidget when visible. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // This stub never shows the tooltip, unlike Minecraft, which calls updateTooltip after
        // renderWidget.
        f_93622_ = inside(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
    protected abstract void m_168797_(NarrationElementOutput narration);
    protected void m_168802_(NarrationElementOutput narration) {}

    public void m_5716_(double mouseX, double mouseY) {}
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    /** mouseClicked: a left click inside an active, visible widget calls onClick. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_93680_(mouseX, mouseY)) return false;
        // No click sound is played in this stub, unlike Minecraft, which calls playDownSound
        // before onClick.
        m_5716_(mouseX, mouseY);
        return true;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { return button == 0; }
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
    public boolean m_5534_(char c, int modifiers) { return false; }

    protected boolean m_93680_(double mouseX, double mouseY) { return m_5953_(mouseX, mouseY); }
    public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && f_93624_ && inside(mouseX, mouseY); }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
}
