// Stand-in for net.minecraft.client.gui.Font of Minecraft 1.20.1, not the real code: plain measuring, 6 px per character and 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text.length() * 6; }
    public int m_92852_(Component text) { return m_92895_(text.m_6111_()); }
}
