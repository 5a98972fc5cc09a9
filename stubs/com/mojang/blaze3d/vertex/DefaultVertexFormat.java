// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat of Minecraft 1.20.1, not the real code: the two formats the mod draws with.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");
}
