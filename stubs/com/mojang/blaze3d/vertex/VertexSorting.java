// Stand-in for com.mojang.blaze3d.vertex.VertexSorting of Minecraft 1.20.1, not the real code: a sorting mode as a value.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() {};
}
