// Stand-in for net.minecraft.ChatFormatting of Minecraft 1.20.1, not the real code: the colours and formats the mod names, each colour with its RGB.
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555), YELLOW(0xFFFF55), OBFUSCATED(null), BOLD(null), ITALIC(null);

    public final Integer color;

    ChatFormatting(Integer color) { this.color = color; }
}
