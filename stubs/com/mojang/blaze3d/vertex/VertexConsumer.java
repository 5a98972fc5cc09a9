// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer of Minecraft 1.20.1, not the real code: vertex calls the mod chains; they draw nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_6122_(int r, int g, int b, int a);
    VertexConsumer m_85950_(float r, float g, float b, float a);
    VertexConsumer m_7421_(float u, float v);
    void m_5752_();
}
