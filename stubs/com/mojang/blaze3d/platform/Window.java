// Stand-in for com.mojang.blaze3d.platform.Window of Minecraft 1.20.1, not the real code: a window size and its GUI scale (no real window).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85445_() { return (width + guiScale - 1) / guiScale; }
    public int m_85446_() { return (height + guiScale - 1) / guiScale; }
}
