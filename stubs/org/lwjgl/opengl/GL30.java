// Stand-in for org.lwjgl.opengl.GL30 of LWJGL 3.3, not the real code: the GPU is a device that isn't here; the constants the mod uses and a blit that does nothing.
package org.lwjgl.opengl;

public class GL30 {
    public static final int GL_COLOR_BUFFER_BIT = 0x4000, GL_NEAREST = 0x2600, GL_FRAMEBUFFER = 0x8D40,
            GL_READ_FRAMEBUFFER = 0x8CA8, GL_DRAW_FRAMEBUFFER = 0x8CA9;

    /**
     * Does nothing here; LWJGL copies the pixel rectangle between framebuffers.
     */
    public static void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {}
}
