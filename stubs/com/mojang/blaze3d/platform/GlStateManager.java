// Stand-in for com.mojang.blaze3d.platform.GlStateManager of Minecraft 1.20.1, not the real code: no GPU; the blend factors and a framebuffer bind that does nothing.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public enum SourceFactor { ONE, SRC_ALPHA }
    public enum DestFactor { ONE, ZERO, ONE_MINUS_SRC_ALPHA }
}
