// Stand-in for com.mojang.blaze3d.vertex.BufferUploader of Minecraft 1.20.1, not the real code: a draw that only counts itself; an empty buffer draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static int drawCalls;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { if (buffer.vertexCount() > 0) drawCalls++; }
}
