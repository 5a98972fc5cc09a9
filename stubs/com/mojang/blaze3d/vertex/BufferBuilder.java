// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder of Minecraft 1.20.1, not the real code: accepts vertices and only counts them.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public int vertices;
    public static int created;

    public BufferBuilder(int capacity) { created++; }

    /**
     * Unlike Minecraft's begin, which throws when already building, this stub just resets the
     * count.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { vertices = 0; }
    public RenderedBuffer m_231175_() { RenderedBuffer b = new RenderedBuffer(vertices); vertices = 0; return b; }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public void m_5752_() { vertices++; }

    public record RenderedBuffer(int vertexCount) {}
}
