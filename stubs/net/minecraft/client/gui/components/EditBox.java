// Stand-in for net.minecraft.client.gui.components.EditBox of Minecraft 1.20.1, not the real code: a text value with a cursor, a maximum length, a filter and a responder; typing and backspace when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32, cursor;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    public int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94202_(int color) { textColor = color; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeTo(value.substring(0, maxLength), maxLength);
    }

    /** setValue: a value the filter accepts, cut to the maximum length, cursor at its end. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changeTo(cut, cut.length());
    }

    /** charTyped: inserts at the cursor while focused, if it fits and passes the filter. */
    @Override public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !f_93624_ || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) {
            String next = value.substring(0, cursor) + c + value.substring(cursor);
            if (filter.test(next)) changeTo(next, cursor + 1);
        }
        return true;
    }

    /** keyPressed: backspace deletes the character before the cursor. */
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_() || key != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (cursor > 0) {
            String next = value.substring(0, cursor - 1) + value.substring(cursor);
            if (filter.test(next)) changeTo(next, cursor - 1);
        }
        return true;
    }

    @Override public void m_5716_(double mouseX, double mouseY) { cursor = value.length(); }
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override protected void m_168797_(NarrationElementOutput narration) {}

    private void changeTo(String next, int cursor) {
        value = next;
        this.cursor = cursor;
        if (responder != null) responder.accept(next);
    }
}
