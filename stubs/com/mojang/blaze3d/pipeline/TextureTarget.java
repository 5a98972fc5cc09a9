// Stand-in for com.mojang.blaze3d.pipeline.TextureTarget of Minecraft 1.20.1, not the real code: an offscreen RenderTarget of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) { super(width, height); }
}
