// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget of Minecraft 1.20.1, not the real code: no GPU; a size and a framebuffer id.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    private static int nextId = 1;
    public int f_83915_, f_83916_;
    public final int f_83920_ = nextId++;

    public RenderTarget(int width, int height) { f_83915_ = width; f_83916_ = height; }

    public void m_83941_(int width, int height, boolean onOsx) { f_83915_ = width; f_83916_ = height; }
}
