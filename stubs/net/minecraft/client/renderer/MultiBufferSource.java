// Stand-in for net.minecraft.client.renderer.MultiBufferSource of Minecraft 1.20.1, not the real code: hands out a vertex consumer per render type; ending a batch draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) { this.builder = builder; }

        @Override public VertexConsumer m_6299_(RenderType type) { return builder; }
        public void m_109911_() { builder.m_231175_(); }
    }
}
