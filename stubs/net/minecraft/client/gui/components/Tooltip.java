// Stand-in for net.minecraft.client.gui.components.Tooltip of Minecraft 1.20.1, not the real code: the tooltip's text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    public final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }
}
