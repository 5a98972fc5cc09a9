// Stand-in for net.minecraft.network.chat.Style of Minecraft 1.20.1, not the real code: an RGB colour and a set of formats, immutable.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    public final Integer color;
    public final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style m_178520_(int rgb) { return new Style(rgb, formats); }

    /** A colour sets the colour, a format adds to the formats. */
    public Style m_131157_(ChatFormatting format) {
        // Unlike the game, a RESET format never gives back the empty style here.
        if (format.color != null) return new Style(format.color, formats);
        EnumSet<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(formats);
        more.add(format);
        return new Style(color, more);
    }
}
