// Stand-in for net.minecraft.client.model.geom.builders.CubeListBuilder of Minecraft 1.20.1, not the real code: an empty cube list (the placeholder rigs have bones only).
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }
}
